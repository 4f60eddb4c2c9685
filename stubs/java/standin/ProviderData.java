/*
 * Not a stand-in itself: what the provider stand-ins (cloud agent, Samsung Link platform, T cloud
 * agent, video player) share. Reading a stand-in's JSON data file, the columns and row of a cloud
 * account's video, and one row's clause within a caller's selection.
 */
package standin;

import android.content.ContentValues;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ProviderData {
    /** The columns a cloud account's video table starts with (the agent's own columns follow). */
    public static final String CLOUD_VIDEO_COLUMNS = "_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
            + " bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
            + " date_modified INTEGER, datetaken INTEGER, resumePos INTEGER DEFAULT 0, isPlayed INTEGER DEFAULT 0,";

    private ProviderData() {
    }

    /** The data file named by the system property (unset: defaultPath); no file or unreadable: empty. */
    public static JSONObject read(String property, String defaultPath, String tag) {
        File file = new File(System.getProperty(property, defaultPath));
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w(tag, "unreadable data file " + file + ": " + e);
            return new JSONObject();
        }
    }

    /** The caller's selection (may be null or empty) and clause, both. */
    public static String and(String selection, String clause) {
        return selection == null || selection.isEmpty() ? clause : "(" + selection + ") AND " + clause;
    }

    /**
     * The common columns of a cloud video from its data: its file is folder + display name, its
     * bucket name defaultBucket unless the data names one.
     */
    public static ContentValues cloudVideo(JSONObject video, String folder, String defaultBucket) {
        String name = video.optString("display_name", video.optString("title") + ".mp4");
        ContentValues values = new ContentValues();
        values.put("title", video.optString("title"));
        values.put("_display_name", name);
        values.put("_data", folder + name);
        values.put("bucket_id", video.optInt("bucket_id"));
        values.put("bucket_display_name", video.optString("bucket_display_name", defaultBucket));
        values.put("duration", video.optLong("duration"));
        values.put("_size", video.optLong("size"));
        values.put("mime_type", video.optString("mime_type", "video/mp4"));
        values.put("date_modified", video.optLong("date_modified"));
        values.put("datetaken", video.optLong("date_modified") * 1000);
        return values;
    }
}
