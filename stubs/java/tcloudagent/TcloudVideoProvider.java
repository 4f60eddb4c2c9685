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
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.ProviderData;

public class TcloudVideoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.cysanix.tcloud";
    public static final String PROPERTY = "tcloud.videos";
    private static final String DEFAULT_PATH = "stubs/tcloud/videos.json";
    private static final Uri VIDEOS = Uri.parse("content://" + AUTHORITY + "/video");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE video (" + ProviderData.CLOUD_VIDEO_COLUMNS + " tcloud_server_id TEXT, tcloud_is_cached TEXT)");
        JSONArray videos = ProviderData.read(PROPERTY, DEFAULT_PATH, "TcloudAgent").optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            if (video == null) {
                continue;
            }
            ContentValues values = ProviderData.cloudVideo(video, "/tcloud/", "T cloud");
            values.put("_id", video.optLong("id"));
            values.put("tcloud_server_id", video.optString("server_id"));
            values.put("tcloud_is_cached", video.optBoolean("cached") ? "1" : "0");
            mDb.insert("video", null, values);
        }
        return true;
    }

    /** The row of a "video/#" or "video?id=#" uri, within the caller's selection. */
    private static String where(Uri uri, String selection) {
        return id(uri) == null ? selection : ProviderData.and(selection, "_id=?");
    }

    /** The caller's selection args, then the uri's id. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = id(uri);
        return id == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {id});
    }

    private static String id(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : uri.getQueryParameter("id");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mDb.query("video", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), VIDEOS);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (this) {
            count = mDb.delete("video", where(uri, selection), args(uri, selectionArgs));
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
