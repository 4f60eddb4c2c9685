/*
 * Stand-in for the video player app's provider (authority com.sec.android.app.videoplayer.provider),
 * which this machine lacks: the table of nearby (AllShare) device items that ASFUtil fills after a
 * browse and the lists read. Kept in memory (SQLite) while the process runs; the root path holds
 * the rows (query / insert / bulk insert / update / delete with the caller's selection), "#" one
 * row. Changes are announced on the root uri.
 */
package com.sec.android.app.videoplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import standin.ProviderData;

public class VideoPlayerProvider extends ContentProvider {
    public static final String AUTHORITY = "com.sec.android.app.videoplayer.provider";
    private static final Uri ROOT = Uri.parse("content://" + AUTHORITY);

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE allshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, device TEXT,"
                + " duration INTEGER, _size INTEGER, mime_type TEXT, thumbnail TEXT, resolution TEXT, _data TEXT,"
                + " seed TEXT, extension TEXT, seekmode TEXT, provider_id TEXT, provider_name TEXT,"
                + " date_modified TEXT, is_playing INTEGER DEFAULT 0, delete_required INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mDb.query("allshare", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ROOT);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        synchronized (this) {
            id = mDb.insert("allshare", null, values);
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(ROOT, null);
        return ContentUris.withAppendedId(ROOT, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        synchronized (this) {
            count = mDb.update("allshare", values, where(uri, selection), args(uri, selectionArgs));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(ROOT, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (this) {
            count = mDb.delete("allshare", where(uri, selection), args(uri, selectionArgs));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(ROOT, null);
        }
        return count;
    }

    /** The row of a "root/#" uri, within the caller's selection. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().isEmpty()) {
            return selection;
        }
        return ProviderData.and(selection, "_id=?");
    }

    /** The caller's selection args, then the "#" of a "root/#" uri. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().isEmpty() ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
