/*
 * Stand-in for the cloud agent app's provider (authority com.sec.android.cloudagent, package
 * com.sec.android.cloudagent), which this machine lacks: the videos of the signed-in cloud account
 * (Dropbox, or Baidu by the "vendor"), their thumbnails and the CloudStore.API actions. Data file:
 * system property "cloudagent.data", default stubs/cloudagent/videos.json (no file: no videos).
 * Format: {"vendor": "DROPBOX", "videos": [{"id", "title", "display_name", "bucket_id",
 * "bucket_display_name", "duration" (ms), "size", "mime_type", "date_modified" (s), "server_file"
 * (the file as on the server), "thumbnail" (PNG file), "cached" (bool)}]}.
 * Paths: video (rows; the selection goes in parentheses as SQLiteQueryBuilder puts it), video/#.
 * Calls (method, arg = item uri): getCloudVendorName, sync (reads the file again; deleted items stay
 * gone), download / makeAvailableOffline (copies the server file into the agent's cache and marks
 * the row cached), revertAvailableOffline (drops the cached copy). Changes are announced on video.
 */
package com.sec.android.cloudagent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;

import standin.ProviderData;

public class CloudAgentProvider extends ContentProvider {
    public static final String PROPERTY = "cloudagent.data";
    private static final String DEFAULT_PATH = "stubs/cloudagent/videos.json";
    private static final String TAG = "CloudAgent";

    private SQLiteDatabase mDb;
    private String mVendor;
    private final HashSet<Long> mDeleted = new HashSet<Long>();

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE video (" + ProviderData.CLOUD_VIDEO_COLUMNS + " cloud_server_id TEXT, cloud_is_cached TEXT, cloud_cached_path TEXT, cloud_thumb_path TEXT,"
                + " server_file TEXT)");
        sync();
        return true;
    }

    /** Takes the account's videos as the server has them; a cached copy stays cached. */
    private synchronized void sync() {
        JSONObject data = ProviderData.read(PROPERTY, DEFAULT_PATH, TAG);
        mVendor = data.optString("vendor", "DROPBOX");
        JSONArray videos = data.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            if (video == null || mDeleted.contains(video.optLong("id"))) {
                continue;
            }
            long id = video.optLong("id");
            ContentValues values = ProviderData.cloudVideo(video, "/cloud/" + mVendor.toLowerCase() + "/", mVendor);
            values.put("cloud_server_id", "srv-" + id);
            values.put("cloud_thumb_path", video.optString("thumbnail", null));
            values.put("server_file", video.optString("server_file", null));
            if (mDb.update("video", values, "_id=?", new String[] {String.valueOf(id)}) == 0) {
                values.put("_id", id);
                values.put("cloud_is_cached", "0");
                mDb.insert("video", null, values);
                if (video.optBoolean("cached")) {
                    cache(id);
                }
            }
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("getCloudVendorName".equals(method)) {
            result.putString("vendor", mVendor);
            return result;
        }
        if ("sync".equals(method)) {
            sync();
        } else if ("download".equals(method) || "makeAvailableOffline".equals(method)) {
            cache(Long.parseLong(Uri.parse(arg).getLastPathSegment()));
        } else if ("revertAvailableOffline".equals(method)) {
            uncache(Long.parseLong(Uri.parse(arg).getLastPathSegment()));
        } else {
            return null;
        }
        notifyChanged();
        return result;
    }

    /** Copies the server file into the agent's cache directory. */
    private synchronized void cache(long id) {
        String serverFile = column(id, "server_file");
        if (serverFile == null) {
            return;
        }
        File cached = new File(new File(getContext().getCacheDir(), "cloudagent"), id + "-" + new File(serverFile).getName());
        try {
            cached.getParentFile().mkdirs();
            Files.copy(new File(serverFile).toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w(TAG, "download of " + serverFile + " failed: " + e);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cloud_is_cached", "1");
        values.put("cloud_cached_path", cached.getPath());
        mDb.update("video", values, "_id=?", new String[] {String.valueOf(id)});
    }

    private synchronized void uncache(long id) {
        String cached = column(id, "cloud_cached_path");
        if (cached != null) {
            new File(cached).delete();
        }
        ContentValues values = new ContentValues();
        values.put("cloud_is_cached", "0");
        values.putNull("cloud_cached_path");
        mDb.update("video", values, "_id=?", new String[] {String.valueOf(id)});
    }

    private String column(long id, String column) {
        Cursor c = mDb.query("video", new String[] {column}, "_id=?", new String[] {String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("video");
        if (uri.getPathSegments().size() > 1) {
            builder.appendWhere("_id=?");
            selectionArgs = selectionArgs == null ? new String[] {uri.getLastPathSegment()}
                    : DatabaseUtils.appendSelectionArgs(new String[] {uri.getLastPathSegment()}, selectionArgs);
        }
        Cursor cursor = builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CloudStore.Videos.getContentUri());
        return cursor;
    }

    /** Deletes the items from the account (and their cached copies). */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        synchronized (this) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("video");
            if (uri.getPathSegments().size() > 1) {
                builder.appendWhere("_id=?");
                selectionArgs = selectionArgs == null ? new String[] {uri.getLastPathSegment()}
                        : DatabaseUtils.appendSelectionArgs(new String[] {uri.getLastPathSegment()}, selectionArgs);
            }
            Cursor c = builder.query(mDb, new String[] {"_id"}, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    uncache(c.getLong(0));
                    mDeleted.add(c.getLong(0));
                    count += mDb.delete("video", "_id=?", new String[] {c.getString(0)});
                }
            } finally {
                c.close();
            }
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(CloudStore.Videos.getContentUri(), null);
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
