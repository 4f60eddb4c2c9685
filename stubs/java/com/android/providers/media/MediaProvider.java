// Stand-in for the platform's media store provider (authority "media", android.provider.MediaStore),
// which Robolectric does not have. Like a device's media store it keeps one row per file a caller
// inserts (content://media/<volume>/video/media and content://media/<volume>/file), fills in what
// the scanner would (display name, title, size, mime type, dates, bucket id and name from the file
// on disk), answers queries with the caller's selection wrapped in parentheses, and deletes a
// video's file on disk together with its row. The Samsung columns the library reads (resumePos,
// isPlayed, is_secretbox, recording_mode) are plain columns that start at 0.
// Tests put it in place with Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final String AUTHORITY = "media";
    private static final int MEDIA_TYPE_VIDEO = 3;
    private static final int VIDEO_MEDIA = 1;
    private static final int VIDEO_MEDIA_ID = 2;
    private static final int FILES = 3;
    private static final int FILES_ID = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "*/video/media", VIDEO_MEDIA);
        MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "*/file", FILES);
        MATCHER.addURI(AUTHORITY, "*/file/#", FILES_ID);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The helper has no database name, so the store lives in memory and is gone with the
        // provider instance, unlike the platform's media store, which is kept on disk.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " media_type INTEGER, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER,"
                        + " mime_type TEXT, duration INTEGER, resolution TEXT, width INTEGER, height INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER,"
                        + " bucket_display_name TEXT, resumePos INTEGER DEFAULT 0, isPlayed INTEGER DEFAULT 0,"
                        + " is_secretbox INTEGER DEFAULT 0, recording_mode INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The rows a URI covers: its volume, videos only for video URIs, one row for an id URI. */
    private String scope(Uri uri, int match) {
        String where = "volume = ?";
        if (match == VIDEO_MEDIA || match == VIDEO_MEDIA_ID) {
            where += " AND media_type = " + MEDIA_TYPE_VIDEO;
        }
        if (match == VIDEO_MEDIA_ID || match == FILES_ID) {
            where += " AND _id = ?";
        }
        return where;
    }

    /** The values of scope's parameters, then the caller's selection args. */
    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        String volume = uri.getPathSegments().get(0);
        String[] scope = match == VIDEO_MEDIA_ID || match == FILES_ID
                ? new String[] { volume, String.valueOf(ContentUris.parseId(uri)) } : new String[] { volume };
        return selectionArgs == null ? scope : DatabaseUtils.appendSelectionArgs(scope, selectionArgs);
    }

    private int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        builder.appendWhere(scope(uri, match));
        Cursor c = builder.query(mHelper.getReadableDatabase(), projection, selection, args(uri, match, selectionArgs),
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // This provider reports no type for any URI, unlike the platform's media provider, which
        // answers with MIME types for its media URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        String path = row.getAsString("_data");
        File file = path == null ? null : new File(path);
        String name = file == null ? null : file.getName();
        String extension = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        if (match == VIDEO_MEDIA) {
            row.put("media_type", MEDIA_TYPE_VIDEO);
        }
        // Only name-based fields and, for an existing file, its size and date are filled in;
        // duration, resolution, width and height stay null unless the caller passes them, whereas
        // a device's scanner reads them from the media file itself.
        if (name != null) {
            putIfAbsent(row, "_display_name", name);
            putIfAbsent(row, "title", extension.isEmpty() ? name : name.substring(0, name.lastIndexOf('.')));
            putIfAbsent(row, "mime_type", mimeType(extension.toLowerCase(Locale.ROOT)));
            File parent = file.getParentFile();
            if (parent != null) {
                putIfAbsent(row, "bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
                putIfAbsent(row, "bucket_display_name", parent.getName());
            }
        }
        if (file != null && file.exists()) {
            putIfAbsent(row, "_size", file.length());
            putIfAbsent(row, "date_modified", file.lastModified() / 1000);
        }
        putIfAbsent(row, "date_added", System.currentTimeMillis() / 1000);
        long id = mHelper.getWritableDatabase().insert("files", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    /** The platform's type for the extension, else the common video types a scanner knows. */
    private static String mimeType(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type != null) {
            return type;
        }
        switch (extension) {
            case "mp4": case "m4v": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "mkv": return "video/x-matroska";
            case "webm": return "video/webm";
            case "avi": return "video/avi";
            default: return null;
        }
    }

    private static void putIfAbsent(ContentValues row, String key, Object value) {
        if (row.containsKey(key) || value == null) {
            return;
        }
        if (value instanceof Long) {
            row.put(key, (Long) value);
        } else if (value instanceof Integer) {
            row.put(key, (Integer) value);
        } else {
            row.put(key, value.toString());
        }
    }

    private static String and(String scope, String selection) {
        return (selection == null || selection.trim().isEmpty()) ? scope : scope + " AND (" + selection + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mHelper.getWritableDatabase().update("files", values, and(scope(uri, match), selection),
                args(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = match(uri);
        String where = and(scope(uri, match), selection);
        selectionArgs = args(uri, match, selectionArgs);
        List<String> paths = new ArrayList<String>();
        Cursor c = db.query("files", new String[] { "_data" }, where, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        int count = db.delete("files", where, selectionArgs);
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
