/*
 * Stand-in for the T cloud agent app's video list provider (authority com.cysanix.tcloud, the uri of
 * TcloudStore.Videos), which this machine lacks: the member's T cloud videos as the agent lists
 * them. Data file: system property "tcloud.videos", default stubs/tcloud/videos.json (no file: no
 * videos). Format: {"videos": [{"id", "server_id" (the item's mc key on the T cloud server),
 * "title", "display_name", "bucket_id", "bucket_display_name", "duration" (ms), "size",
 * "mime_type", "date_modified" (s), "cached" (bool)}]}. Paths: video (rows, the caller's selection
 * as given), video/# and video?id=# (one row); delete removes rows. Thumbnails and downloads go to
 * the agent (TcloudStore.API), not to this provider.
 */
package tcloudagent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TcloudVideoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.cysanix.tcloud";
    public static final String PROPERTY = "tcloud.videos";
    private static final String DEFAULT_PATH = "stubs/tcloud/videos.json";
    private static final Uri VIDEOS = Uri.parse("content://" + AUTHORITY + "/video");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
                + " date_modified INTEGER, datetaken INTEGER, resumePos INTEGER DEFAULT 0, isPlayed INTEGER DEFAULT 0,"
                + " tcloud_server_id TEXT, tcloud_is_cached TEXT)");
        JSONArray videos = readData().optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            if (video == null) {
                continue;
            }
            String name = video.optString("display_name", video.optString("title") + ".mp4");
            ContentValues values = new ContentValues();
            values.put("_id", video.optLong("id"));
            values.put("title", video.optString("title"));
            values.put("_display_name", name);
            values.put("_data", "/tcloud/" + name);
            values.put("bucket_id", video.optInt("bucket_id"));
            values.put("bucket_display_name", video.optString("bucket_display_name", "T cloud"));
            values.put("duration", video.optLong("duration"));
            values.put("_size", video.optLong("size"));
            values.put("mime_type", video.optString("mime_type", "video/mp4"));
            values.put("date_modified", video.optLong("date_modified"));
            values.put("datetaken", video.optLong("date_modified") * 1000);
            values.put("tcloud_server_id", video.optString("server_id"));
            values.put("tcloud_is_cached", video.optBoolean("cached") ? "1" : "0");
            mDb.insert("video", null, values);
        }
        return true;
    }

    private static JSONObject readData() {
        File file = new File(System.getProperty(PROPERTY, DEFAULT_PATH));
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w("TcloudAgent", "unreadable data file " + file + ": " + e);
            return new JSONObject();
        }
    }

    /** The row of a "video/#" or "video?id=#" uri, within the caller's selection. */
    private static String where(Uri uri, String selection) {
        String id = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : uri.getQueryParameter("id");
        if (id == null) {
            return selection;
        }
        String row = "_id=" + Long.parseLong(id);
        return selection == null || selection.isEmpty() ? row : "(" + selection + ") AND " + row;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mDb.query("video", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), VIDEOS);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (this) {
            count = mDb.delete("video", where(uri, selection), selectionArgs);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(VIDEOS, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
