/*
 * Wraps the platform media provider and a few related providers behind one process-wide instance.
 * It builds selection strings, runs queries and updates, and returns cursors, ids, URIs and single
 * column values for video items. List queries take the provider, projection and sort order from a
 * ListType and stored preferences, add path filters, can drop DRM files through DRMUtil, and
 * position a non-empty result on its first row. Getters that take an item URI read one column of
 * its first row through fetchInt, fetchLong or fetchString. Path lookups try the external, cloud,
 * optional SKT cloud and internal stores in that order, and the static cloud and SLink helpers are
 * created lazily by getUri and cleared by destroyInstance.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class DB {
    public static final Uri EXTERNAL_MEDIA_DB_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri INTERNAL_MEDIA_DB_URI = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
    /**
     * Cloud and AllShare addresses come from their helper classes; getUri and getUriByPath choose
     * among these tables when turning rows or paths into item URIs.
     */
    public static final Uri CLOUD_DB_URI = CloudUtil.CLOUD_URI;
    public static final Uri ALLSHARE_DB_URI = ASFUtil.CONTENT_URI;

    /**
     * Default selection for list queries: keeps only rows whose _data path is non-blank and lies
     * outside the cloud agent cache directory. Callers append further clauses with a leading AND.
     */
    public static final String DEFAULT_WHERE_NORMAL = "length(trim(_data)) > 0 AND _data not like '/storage/sdcard0/cloudagent/cache%'";
    /**
     * Same cache-directory exclusion without the blank-path test, used for the folder query and
     * the first-bucket lookup.
     */
    public static final String DEFAULT_WHERE_FOLDER_BASE = "_data not like '/storage/sdcard0/cloudagent/cache%'";
    /**
     * Appended after each LIKE pattern built with getQuerySafeString, so '!' is the escape
     * character for the literal %, _ and ! that method marks.
     */
    public static final String SEARCH_ESCAPE_STRING = " escape '!'";
    /**
     * Appended after a column name in ORDER BY; LOCALIZED is Android's locale-aware collation, so
     * titles sort in the device language's alphabetical order.
     */
    public static final String TITLE_ASCENDING_ORDER = " COLLATE LOCALIZED ASC";

    /**
     * Playback position and played flag columns; the default projection reads them, and
     * setResumePosition and updatePlayedState write them.
     */
    public static final String VIDEO_DB_COLUMN_RESUME_POS = "resumePos";
    public static final String VIDEO_DB_COLUMN_RECENTLY_PLAYED = "isPlayed";

    public static final String COLUMN_FLAG_COUNT = "-100";
    public static final String SEC_MEDIA_DB_FIELD_RECORDING_MODE = "recording_mode";
    public static final String VIDEO_DB_COLUMN_IS_SECRET_BOX = "is_secretbox";

    /**
     * Built from the Context passed to the first getInstance call; later calls keep that instance
     * and its context until destroyInstance clears it.
     */
    private static DB mInstance = null;
    private Context mContext = null;
    private ContentResolver mResolver = null;
    /**
     * Static and assigned only inside getUri, so methods that use mCloudUtil need getUri to have
     * run since the last destroyInstance.
     */
    private static CloudUtil mCloudUtil = null;
    private static SLinkUtil mSLinkUtil = null;

    private DB(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Projection for local list cursors. The order matters because excludeDRMFiles builds its
     * MatrixCursor from these columns and adds row values in exactly this order.
     */
    public static final String[] getDefaultVideoColumns() {
        final String[] returnValue = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                VIDEO_DB_COLUMN_RESUME_POS,
                VIDEO_DB_COLUMN_RECENTLY_PLAYED
        };
        return returnValue;
    }

    /**
     * Projection for folder rows: bucket id, one item id, bucket display name and a path, giving
     * one row per bucket after the GROUP BY in getVideoCursorFolder.
     */
    private static final String[] getFolderColumns() {
        final String[] returnValue = {
                android.provider.MediaStore.Video.VideoColumns.BUCKET_ID,
                android.provider.MediaStore.MediaColumns._ID,
                android.provider.MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                android.provider.MediaStore.Video.Media.DATA
        };
        return returnValue;
    }

    /**
     * Projection for the AllShare provider. It has no resumePos or isPlayed column, so these
     * cursors cannot go through excludeDRMFiles, whose getColumnIndexOrThrow calls need both.
     */
    public static final String[] getAllShareVideoColumns() {
        final String[] returnValue = {
                "_id",
                "title",
                "duration",
                "date_modified",
                "_data",
                "thumbnail",
                "seed"
        };
        return returnValue;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context argument is
     * used only when no instance exists yet.
     */
    public static synchronized DB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DB(context);
        }
        return mInstance;
    }

    /**
     * Drops the singleton and both cached helpers; the next getInstance builds a fresh DB and the
     * next getUri recreates the helpers.
     */
    public static synchronized void destroyInstance() {
        if (mInstance != null) {
            mInstance = null;
        }

        mCloudUtil = null;
        mSLinkUtil = null;
    }

    /**
     * Maps a stored preference to an ORDER BY clause. Nearby lists read allsharesortorder and
     * shift 0 and 1 up by two, so they can only sort by title, size or MIME type; for example a
     * stored 1 becomes 3 and yields size descending. Other lists read sortorder and may reach any
     * case. Unknown values fall back to title.
     */
    private String getSortOrderString(final ListType listType) {
        String orderBy;
        int order;
        if (listType.isNearbyFileList() || listType.isNearbyDownloadAttr()) {
            order = Pref.get(mContext).loadInt("allsharesortorder", 0);
            if (order < 2) {
                order += 2;
            }
        } else {
            order = Pref.get(mContext).loadInt("sortorder", 0);
        }

        Utils.log("DB getSortOrderString() order:" + order);
        switch (order) {
            case 2:
                orderBy = MediaStore.Video.Media.TITLE + TITLE_ASCENDING_ORDER;
                break;
            case 1:
                // Newest first by added date, then modified date, then taken date. Multiplying by
                // 1 makes SQLite compare the values as numbers even if they are stored as text.
                orderBy = "(" + MediaStore.Video.Media.DATE_ADDED + " * 1) DESC" + ", "
                        + "(" + MediaStore.Video.Media.DATE_MODIFIED + " * 1) DESC" + ", "
                        + "(" + MediaStore.Video.Media.DATE_TAKEN + " * 1) DESC";
                break;
            case 0:
                // Rows with the played flag set to 1 by updatePlayedState sort ahead of the rest.
                orderBy = VIDEO_DB_COLUMN_RECENTLY_PLAYED + " DESC";
                break;
            case 3:
                orderBy = "(" + MediaStore.Video.Media.SIZE + " * 1) DESC";
                break;
            case 4:
                orderBy = MediaStore.Video.Media.MIME_TYPE + " ASC";
                break;
            default:
                orderBy = MediaStore.Video.Media.TITLE + TITLE_ASCENDING_ORDER;
                break;
        }
        return orderBy;
    }

    /**
     * Convenience form that treats the request as a plain local list.
     */
    public Cursor getVideoCursor(
            int bucketId, String strFilter, boolean excludeDRM) {
        ListType listType = new ListType(ListType.Type.LIST);
        return getVideoCursor(bucketId, strFilter, excludeDRM, listType);
    }

    /**
     * Builds and runs a list query. Nearby lists go to the AllShare provider with its own columns,
     * and download mode also excludes DTCP MIME types. Other lists use the external store with the
     * default selection, an optional bucket filter, the KNOX path restriction and the
     * private-folder exclusion. A bucketId of 0 means no bucket filter. Any query failure yields
     * null.
     */
    public Cursor getVideoCursor(
            int bucketId, String strFilter, boolean excludeDRM, ListType listType) {
        Cursor cursorVideo = null;
        final StringBuilder stringBuilder = new StringBuilder();
        Uri uri;
        String orderByClause;
        String[] cols;
        if (listType.isNearbyFileList() || listType.isNearbyDownloadAttr()) {
            uri = ALLSHARE_DB_URI;
            orderByClause = getSortOrderString(listType);
            cols = getAllShareVideoColumns();
            if (listType.isNearbyDownloadAttr()) {
                stringBuilder.append(MediaStore.MediaColumns.MIME_TYPE + " NOT LIKE 'application/x-dtcp1%'");
            }
        } else {
            uri = EXTERNAL_MEDIA_DB_URI;
            orderByClause = getSortOrderString(listType);
            cols = getDefaultVideoColumns();
            stringBuilder.append(DEFAULT_WHERE_NORMAL);

            if (bucketId != 0) {
                stringBuilder.append(
                        " AND " + MediaStore.Video.Media.BUCKET_ID + "=" + bucketId);
            }

            // Both path restrictions are added only for local lists; nearby queries skip them.
            checkKNOXPath(listType, stringBuilder);
            addPrivatePathClause(stringBuilder);
        }
        // The filter is escaped by getQuerySafeString and wrapped in % for a substring match; for
        // example, filter a_b becomes title like '%a!_b%' escape '!'.
        if (strFilter != null && !strFilter.isEmpty()) {
            // This branch adds no leading AND, so it expects the selection built so far to be
            // empty.
            if (listType.isNearbySearchFileList()) {
                stringBuilder.append(
                        MediaStore.Video.Media.TITLE + " like '%"
                                + getQuerySafeString(strFilter) + "%'" + SEARCH_ESCAPE_STRING);
            } else {
                stringBuilder.append(
                        " AND " + MediaStore.Video.Media.TITLE + " like '%"
                                + getQuerySafeString(strFilter) + "%'" + SEARCH_ESCAPE_STRING);
            }
        }
        // SQLite and unsupported-operation errors return null at once. A SecurityException leaves
        // cursorVideo null, which also ends in a null return below.
        try {
            cursorVideo = mResolver.query(uri, cols, stringBuilder.toString(),
                    null, orderByClause);
        } catch (SQLiteException sqle) {
            Utils.log("getVideoCursor - SQLiteException :" + sqle);
            return null;
        } catch (UnsupportedOperationException ex) {
            Utils.log("getVideoCursor - UnsupportedOperationException :" + ex);
            return null;
        } catch (SecurityException e) {
            Utils.log("getVideoCursor - SecurityException :" + e);
        }

        // DRM filtering runs before positioning because excludeDRMFiles may close this cursor and
        // return a different one or null.
        if (excludeDRM) {
            cursorVideo = excludeDRMFiles(cursorVideo);
        }

        // Empty cursors are returned open and unpositioned. Non-empty ones are moved to the first
        // row so callers can read at once.
        if (cursorVideo == null) {
            cursorVideo = null;
        } else if (cursorVideo.getCount() <= 0) {
            Utils.log("cursorVideo.getCount() <= 0");
        } else {
            cursorVideo.moveToFirst();
        }
        return cursorVideo;
    }

    /**
     * Lists the AllShare items of one provider device. Single quotes in the device id are doubled
     * for the literal, and a null id becomes the text null through String.valueOf. Download mode
     * drops DTCP MIME types, and a title filter is escaped as in getVideoCursor. Failure handling
     * and positioning match getVideoCursor, with no DRM step.
     */
    public Cursor getAllshareListVideoCursor(String strFilter, final ListType listType, String device_id) {
        Cursor cursorVideo = null;
        final StringBuilder stringBuilder = new StringBuilder("provider_id = '"
                + String.valueOf(device_id).replace("'", "''") + "'");
        if (listType.isNearbyDownloadAttr()) {
            stringBuilder.append(" AND " + MediaStore.MediaColumns.MIME_TYPE + " NOT LIKE 'application/x-dtcp1%'");
        }
        if (strFilter != null && !strFilter.isEmpty()) {
            stringBuilder.append(" AND title like '%"
                    + getQuerySafeString(strFilter) + "%'" + SEARCH_ESCAPE_STRING);
        }
        try {
            cursorVideo = mResolver.query(ALLSHARE_DB_URI,
                    getAllShareVideoColumns(),
                    stringBuilder.toString(),
                    null,
                    getSortOrderString(listType));
        } catch (SQLiteException sqle) {
            Utils.log("getVideoCursor - SQLiteException :" + sqle);
            return null;
        } catch (UnsupportedOperationException ex) {
            Utils.log("getVideoCursor - UnsupportedOperationException :" + ex);
            return null;
        } catch (SecurityException e) {
            Utils.log("getVideoCursor - SecurityException :" + e);
        }
        if (cursorVideo == null) {
            cursorVideo = null;
        } else if (cursorVideo.getCount() <= 0) {
            Utils.log("cursorVideo.getCount() <= 0");
        } else {
            cursorVideo.moveToFirst();
        }
        return cursorVideo;
    }

    /**
     * Returns one row per video folder from the external store, sorted by folder display name. The
     * private-folder exclusion is added whenever a listType is passed.
     */
    public Cursor getVideoCursorFolder(final ListType listType) {
        Cursor cursorVideo = null;
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DEFAULT_WHERE_FOLDER_BASE);
        String orderByClause = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                + TITLE_ASCENDING_ORDER;

        if (listType != null) {
            addPrivatePathClause(stringBuilder);
        }

        // Puts a GROUP BY on bucket id inside the selection text. The unbalanced parentheses only
        // form valid SQL when the provider wraps the selection in parentheses; the result is one
        // row per bucket.
        stringBuilder.append(")  GROUP BY (" + MediaStore.Video.Media.BUCKET_ID);
        try {
            cursorVideo = mResolver.query(EXTERNAL_MEDIA_DB_URI,
                    getFolderColumns(),
                    stringBuilder.toString(),
                    null, orderByClause);
        } catch (SQLiteException sqle) {
            Utils.log("getVideoCursorFolder - SQLiteException :" + sqle);
            return null;
        } catch (UnsupportedOperationException ex) {
            Utils.log("getVideoCursorFolder - UnsupportedOperationException :" + ex);
            return null;
        } catch (SecurityException e) {
            Utils.log("getVideoCursorFolder - SecurityException :" + e);
        }
        if (cursorVideo == null) {
            cursorVideo = null;
        } else if (cursorVideo.getCount() <= 0) {
            Utils.log("getVideoCursorFolder - cursorVideo.getCount() <= 0");
        } else {
            cursorVideo.moveToFirst();
        }
        return cursorVideo;
    }

    /**
     * Hides files under the private directory while it is not mounted. When it is mounted, or
     * Utils reports no such directory, nothing is added. Returns the same builder.
     */
    private StringBuilder addPrivatePathClause(StringBuilder stringBuilder){
        final String secretModePath = Utils.getPrivateDir(mContext);
        // Add filtering for secret mode
        if (secretModePath != null
                && !Utils.isPrivateMounted(mContext)) {
            stringBuilder.append(" AND " + MediaStore.Video.Media.DATA + " not like '"
                    + secretModePath + "%'");
        }
        return stringBuilder;
    }

    /**
     * For KNOX lists, restricts results to paths under the external storage root; other list types
     * leave the selection unchanged.
     */
    private StringBuilder checkKNOXPath(final ListType listType, StringBuilder stringBuilder) {
        if (listType.isKNOXAttr()) {
            stringBuilder.append(" AND " + MediaStore.Video.Media.DATA + " like '"
                    + Environment.getExternalStorageDirectory() + "%'");
        }
        Utils.log("checkKNOXPath:"+stringBuilder.toString());
        return stringBuilder;
    }

    /**
     * Returns the bucket id of the first folder in localized name order, or 0 when there are no
     * videos or the query throws. Since getVideoCursor treats 0 as no bucket filter, passing this
     * result there lists all videos when no folder exists.
     */
    public int getVideoFirstBucketId() {
        int iReturnValue = 0;
        Cursor cursor = null;
        String aStrings[] = {
                MediaStore.Video.VideoColumns.BUCKET_ID
        };
        String where = DEFAULT_WHERE_FOLDER_BASE;
        final String orderBy = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                + TITLE_ASCENDING_ORDER + " LIMIT 1";
        try {

            cursor = mResolver.query(EXTERNAL_MEDIA_DB_URI, aStrings, where, null,
                    orderBy
                    );
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                iReturnValue = cursor.getInt(0);
            }
        } catch (Exception e) {
            Utils.log("getVideoFirstBucketId:" + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return iReturnValue;
    }

    /**
     * Escapes user text for a LIKE pattern used with SEARCH_ESCAPE_STRING. '!' is doubled first so
     * the escapes added later are not escaped again. Quotes are doubled for the SQL literal, and _
     * and % get a leading '!'. Example: 50%_a'b becomes 50!%!_a''b. A null input becomes a single
     * _, which matches any one character.
     */
    public static String getQuerySafeString(String s) {
        if (s == null) {
            s = "_";
        } else {
            s = s.replace("!", "!!");
            s = s.replace("'", "''");
            s = s.replace("_", "!_");
            s = s.replace("%", "!%");
        }
        return s;
    }

    /**
     * Keeps only rows whose path DRMUtil reports as non-DRM, and takes ownership of the input. If
     * every row passes, the same cursor is rewound and returned. If none pass or the cursor is
     * empty, it is closed and null is returned. Otherwise the passing rows are copied into a new
     * MatrixCursor, the input is closed, and the copy is returned at its first row. The input must
     * hold all default video columns.
     */
    private Cursor excludeDRMFiles(Cursor cursor) {
        Cursor cursorToReturn = null;

        if (cursor == null) {
            // Do nothing
        } else if (cursor.getCount() < 1 || !cursor.moveToFirst()) {
            cursor.close();
        } else {
            int index = 0;
            int noDRMCount = 0;
            // Positions of passing rows; sized to the row count, the most that can pass.
            int[] noDRMIndex = new int[cursor.getCount()];
            final DRMUtil drm = DRMUtil.getInstance(mContext
                    .getApplicationContext());

            do {
                final String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                if (drm.isNotDrmFile(path)) {
                    noDRMIndex[noDRMCount++] = index;
                }
                index++;
            } while (cursor.moveToNext());

            // Example: of 5 rows, if rows 1 and 3 are DRM, noDRMIndex holds 0, 2 and 4 and a
            // three-row copy is built; 5 passing out of 5 returns the original cursor.
            if (noDRMCount == cursor.getCount()) {
                cursor.moveToFirst();
                cursorToReturn = cursor;
            } else if (noDRMCount == 0) {
                cursor.close();
            } else {
                final String[] cols = getDefaultVideoColumns();
                cursorToReturn = new MatrixCursor(cols);
                for (int i = 0; i < noDRMCount; i++) {
                    cursor.moveToPosition(noDRMIndex[i]);

                    final String videoId = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    final String title = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    final String duration = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    final String data = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    final int played = cursor.getInt(cursor
                            .getColumnIndexOrThrow(VIDEO_DB_COLUMN_RECENTLY_PLAYED));
                    final long resumePos = cursor.getLong(cursor
                            .getColumnIndexOrThrow(VIDEO_DB_COLUMN_RESUME_POS));
                    // MatrixCursor rows are given as strings here, so the numeric resume position
                    // and played flag are converted. Values stay in getDefaultVideoColumns order.
                    String resumePosition = String.valueOf(resumePos);
                    String isPlayed = String.valueOf(played);

                    Utils.log("isPlayed = " + isPlayed + ", resumePosition : " + resumePosition );
                    ((MatrixCursor) cursorToReturn).addRow(new String[] {
                            videoId, title, duration, data,
                            resumePosition, isPlayed });
                }
                cursor.close();
                Utils.log("excludeDRMFiles. cursorToReturn count = " + cursorToReturn.getCount());
                /*
                 * Set cursor to ready.
                 */
                cursorToReturn.moveToFirst();
            }
        }

        return cursorToReturn;
    }

    /**
     * get file count on local db
     *
     * @return file count on local db.
     */
    public int getLocalVideoCount() {
        // Counts every row in the external video table with count(*), without DEFAULT_WHERE_NORMAL
        // or the private-folder filter, so cache and private files are counted too. Returns 0 when
        // the query returns null.
        int count = 0;
        String[] projection = new String[] {
                "count(*) AS count",
        };
        Uri contentUri = EXTERNAL_MEDIA_DB_URI;
        Cursor cursor = mContext.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public int getBucketID(Uri uri) {
        return fetchInt(uri, MediaStore.Video.Media.BUCKET_ID);
    }

    public long getSize(Uri uri) {
        return fetchLong(uri, MediaStore.Video.Media.SIZE);
    }

    /**
     * Sums the SIZE column over rows whose bucket display name equals this item's folder name, so
     * same-named folders in different places add together. Dropbox items query the cloud table,
     * SKT cloud items the SKT table when its URI exists, and all others the external store.
     * Returns 0 without exactly one result row or on a SQLite or security error. mCloudUtil must
     * already be set by getUri.
     */
    public long getCurrentFolderSizeOnExternalDB(Uri uri) {
        String column[] = { "sum(" + MediaStore.Video.Media.SIZE + ")" };
        String whereCls = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                + " LIKE '" + String.valueOf(getFolderName(uri)).replace("'", "''") + "'";
        Cursor c = null;
        long folderSize;

        try {
            if (mCloudUtil.isDropboxContent(uri)) {
                c = mResolver.query(CLOUD_DB_URI,
                        column, whereCls.toString(), null, null);
            } else if (mCloudUtil.isSKTCloudContent(uri) && CloudUtil.SKTCLOUD_URI != null) {
                c = mResolver.query(CloudUtil.SKTCLOUD_URI, column, whereCls.toString(), null, null);
            } else {
                c = mResolver.query(EXTERNAL_MEDIA_DB_URI,
                        column, whereCls.toString(), null, null);
            }

            if (c != null && c.getCount() == 1) {
                c.moveToFirst();
                folderSize = c.getLong(0);
            } else {
                folderSize = 0;
            }
        } catch (SQLiteException sqle) {
            Utils.log("getCurrentFolderSizeOnExternalDB - SQLiteException :"
                    + sqle);
            return 0;
        } catch (SecurityException se) {
            Utils.log("getCurrentFolderSizeOnExternalDB - SecurityException :"
                    + se);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return folderSize;
    }

    /**
     * Resolves each file of a bucket to a content URI through getUriByPath, which may search
     * several stores per path and adds null for a path it cannot find. Returns null rather than an
     * empty list when the bucket has no rows.
     */
    public ArrayList<Uri> getFileListsInCurrentFolder(int bucketId) {
        String column[] = { MediaStore.Video.Media.DATA };
        String whereCls = MediaStore.Video.Media.BUCKET_ID + " = "
                + bucketId;
        Cursor c = null;
        ArrayList<Uri> fileList = new ArrayList<Uri>();
        try {
            c = mResolver.query(EXTERNAL_MEDIA_DB_URI,
                    column, whereCls.toString(), null, null);

            if (c == null || c.getCount() <= 0) {
                fileList = null;
            } else {
                c.moveToFirst();
                do {
                    Uri uri = getUriByPath(c.getString(0));
                    fileList.add(uri);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return fileList;
    }

    /**
     * Reads DATE_MODIFIED, the same column getStringDateTaken returns as text.
     */
    public long getDateTaken(Uri uri) {
        return fetchLong(uri, MediaStore.Video.Media.DATE_MODIFIED);
    }

    public long getDurationTime(Uri uri) {
        return fetchLong(uri, MediaStore.Video.Media.DURATION);
    }

    public long getFileId(Uri uri) {
        return fetchLong(uri, MediaStore.Video.Media._ID);
    }

    /**
     * Returns -1 when the row or column cannot be read, like every fetchLong-based getter.
     */
    public long getResumePosition(Uri uri) {
        return fetchLong(uri, VIDEO_DB_COLUMN_RESUME_POS);
    }

    public long getSecretBox(Uri uri) {
        return fetchLong(uri, VIDEO_DB_COLUMN_IS_SECRET_BOX);
    }

    public String getFilePath(Uri uri) {
        return fetchString(uri, MediaStore.Video.Media.DATA);
    }

    public String getTitleName(Uri uri) {
        return fetchString(uri, MediaStore.Video.Media.TITLE);
    }

    public String getDisplayName(Uri uri) {
        return fetchString(uri, MediaStore.Video.Media.DISPLAY_NAME);
    }

    public String getMimeType(Uri uri) {
        return fetchString(uri, MediaStore.Video.Media.MIME_TYPE);
    }

    public String getResolution(Uri uri) {
        return fetchString(uri, MediaStore.Video.Media.RESOLUTION);
    }

    public String getStringDateTaken(Uri uri) {
        return fetchString(uri, MediaStore.Video.Media.DATE_MODIFIED);
    }

    public String getFolderName(Uri uri) {
        return fetchString(uri, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
    }

    /**
     * Reads the folder name from any row in the bucket, comparing the id as a quoted literal.
     * Returns null when no row matches or the query throws.
     */
    public String getFolderNameByBucketID(int bucketid) {
        Cursor c = null;

        String cols[] = { MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
        String selection = MediaStore.Video.Media.BUCKET_ID + " = '"
                + Integer.toString(bucketid)
                + "'";

        String foldername = null;

        try {
            c = mResolver.query(EXTERNAL_MEDIA_DB_URI, cols,
                    selection, null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                foldername = c.getString(0);
            }

        } catch (Exception e) {
            Utils.log("getFileNameByBucketID() " + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return foldername;
    }

    /**
     * fetchLong gives -1 for missing data, so an unreadable item counts as not secret.
     */
    public boolean isSecretContent(Uri uri) {
        return getSecretBox(uri) > 0;
    }

    /**
     * Deletes the file on disk first, using the path read from the row, and then the provider row.
     * The path must be read before the row is gone.
     */
    public int deleteSecretContent(Uri uri) {
        File f = new File(getFilePath(uri));
        if (f != null) {
            f.delete();
        }
        String whereClause = "";
        return mResolver.delete(uri, whereClause, null);
    }

    public boolean isMediaFolder(int bucketID) {
        // -1 is the not-found value of getBucketIdbyPath, so it is rejected without a query.
        // Otherwise this returns true when at least one external row has that bucket id; the null
        // projection fetches all columns just to count rows.
        if (bucketID == -1) {
            return false;
        }

        Cursor cursor = mResolver.query(EXTERNAL_MEDIA_DB_URI,
                null, MediaStore.Video.Media.BUCKET_ID + "=" + bucketID, null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }

    /**
     * Consults only the external store, unlike getFileIdByPath(String), so cloud and internal
     * items report false.
     */
    public boolean isLocalContent(String file_path) {
        return getFileIdByPath(file_path, EXTERNAL_MEDIA_DB_URI) != -1L;
    }

    public boolean isLocalContent(Uri uri) {
        final String path = getFilePath(uri);
        if (path != null) {
            return isLocalContent(path);
        }
        return false;
    }

    /**
     * Exact path match through a bound argument; returns -1 when nothing matches. The bucket id is
     * read as text and then parsed.
     */
    public int getBucketIdbyPath(String path) {
        int nBucketId = -1;
        Cursor c = null;
        String cols[] = {
                MediaStore.Video.Media.BUCKET_ID
        };
        StringBuilder where = new StringBuilder();

        where.append(MediaStore.Images.Media.DATA + " = ?");
        String selectionArg[] = new String[1];
        selectionArg[0] = path;

        try {

            c = mResolver.query(EXTERNAL_MEDIA_DB_URI, cols, where.toString(),
                    selectionArg, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                String sBucketId = c.getString(0);
                nBucketId = Integer.valueOf(sBucketId);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nBucketId;
    }

    /**
     * Tries the external store, the cloud table, the SKT cloud table when its URI is set, and then
     * the internal store, stopping at the first that knows the path. Each miss leaves a URI ending
     * in -1 that the next step overwrites. A miss everywhere returns null, as does a null or empty
     * path.
     */
    public Uri getUriByPath(String path) {
        Uri uri = null;
        long id = -1;

        if (path == null || path.equals("")) {
        } else {
            if (id == -1) {
                id = getFileIdByPath(path, EXTERNAL_MEDIA_DB_URI);
                uri = ContentUris.withAppendedId(
                        EXTERNAL_MEDIA_DB_URI, id);
            }

            if (id == -1) {
                id = getFileIdByPath(path, CLOUD_DB_URI);
                uri = ContentUris.withAppendedId(CLOUD_DB_URI,
                        id);
            }

            if (CloudUtil.SKTCLOUD_URI != null && id == -1) {
                id = getFileIdByPath(path, CloudUtil.SKTCLOUD_URI);
                // The SKT cloud URI carries the id as an id query parameter instead of an appended
                // path segment, matching how getUri builds it.
                uri = CloudUtil.SKTCLOUD_URI.buildUpon()
                        .appendQueryParameter("id", String.valueOf(id)).build();
            }

            if (id == -1) {
                id = getFileIdByPath(path, INTERNAL_MEDIA_DB_URI);
                uri = ContentUris.withAppendedId(
                        INTERNAL_MEDIA_DB_URI, id);
            }

            if (id == -1) {
                uri = null;
            }
        }

        return uri;
    }

    /**
     * Same search order as getUriByPath, but returns the raw id, or -1 when the path is null or
     * found nowhere.
     */
    public long getFileIdByPath(String path) {
        long id = -1;

        if (path == null) {
        } else {
            id = getFileIdByPath(path, EXTERNAL_MEDIA_DB_URI);

            if (id == -1) {
                id = getFileIdByPath(path, CLOUD_DB_URI);
            }

            if (CloudUtil.SKTCLOUD_URI != null && id == -1) {
                id = getFileIdByPath(path, CloudUtil.SKTCLOUD_URI);
            }

            if (id == -1) {
                id = getFileIdByPath(path, INTERNAL_MEDIA_DB_URI);
            }
        }

        return id;
    }

    /**
     * Writes the playback position to the row the URI names. Returns the number of rows updated,
     * or 0 when the provider throws.
     */
    public int setResumePosition(Uri uri, long pos) {
        Utils.log("setResumePosition() - pos : " + pos);
        int UpdateCnt = 0;
        ContentValues newValues = new ContentValues();
        newValues.put(VIDEO_DB_COLUMN_RESUME_POS, Long.valueOf(pos));

        try {
            UpdateCnt = mResolver.update(uri, newValues, null, null);
        } catch (Exception e) {
            Utils.log("setResumePosition - Exception occured:" + e.toString());
        }

        return UpdateCnt;
    }

    /**
     * Stores pos in the DURATION column; same return rule as setResumePosition.
     */
    public int setContentDuration(Uri uri, long pos) {
        Utils.log("setContentDuration() - pos : " + pos);
        int UpdateCnt = 0;
        ContentValues newValues = new ContentValues();
        newValues.put(MediaStore.Video.Media.DURATION, Long.valueOf(pos));

        try {
            UpdateCnt = mResolver.update(uri, newValues, null, null);
        } catch (Exception e) {
            Utils.log("setResumePosition - Exception occured:" + e.toString());
        }

        return UpdateCnt;
    }

    /**
     * Sets the played flag to 1, which moves the item to the top of lists sorted with sort order
     * 0. Failures are only logged.
     */
    public void updatePlayedState(Uri uri) {
        int UpdateCnt = 0;
        ContentValues newValues = new ContentValues();
        newValues.put(VIDEO_DB_COLUMN_RECENTLY_PLAYED, 1);

        try {
            UpdateCnt = mResolver.update(uri, newValues, null, null);
        } catch (Exception e) {
            Utils.log("updatePlayedState - Exception occured:" + e.toString());
        }

        Utils.log(
                "updatePlayedState. return = " + UpdateCnt + ", uri : "
                        + uri);
    }

    /**
     * Deletes the external store row with this id; unlike deleteVideo(Uri), it does not evict the
     * cached image.
     */
    public int deleteVideo(long id) {
        Uri deleteUri = ContentUris.withAppendedId(EXTERNAL_MEDIA_DB_URI, id);
        String whereClause = "";

        return mResolver.delete(deleteUri, whereClause, null);
    }

    /**
     * Reads the path and evicts its cached image before deleting the row, because the path cannot
     * be looked up once the row is gone.
     */
    public int deleteVideo(Uri uri) {
        final String path = getFilePath(uri);
        ImageCache.remove(path);

        String whereClause = "";
        return mResolver.delete(uri, whereClause, null);
    }

    /**
     * Evicts the cached image of every file in the bucket, then deletes all external rows of that
     * bucket in one call and returns the provider's deleted row count.
     */
    public int deleteLocalFolder(int bucketId) {
        String whereClause = android.provider.MediaStore.Video.Media.BUCKET_ID
                + " = " + bucketId;

        ArrayList<Uri> fileList = getFileListsInCurrentFolder(bucketId);
        if (fileList != null) {
            for (Uri file : fileList) {
                final String path = getFilePath(file);
                ImageCache.remove(path);
            }
        }

        Uri deleteUri = EXTERNAL_MEDIA_DB_URI;
        return mResolver.delete(deleteUri, whereClause, null);
    }

    /**
     * Finds the first row whose _data contains path anywhere, since the bound argument is wrapped
     * in % on both sides; for example, /a/b.mp4 also matches /x/a/b.mp4. Binding the argument
     * means quotes need no escaping, but % or _ in the path still act as wildcards. Returns -1 on
     * no match or any exception.
     */
    public long getFileIdByPath(String path, Uri uri) {
        long id = -1;
        String cols[] = {
                MediaStore.Video.VideoColumns._ID
        };

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Video.VideoColumns.DATA + " LIKE '%' || ? || '%'");

        Cursor cursor = null;

        try {

            cursor = mResolver.query(uri, cols, where.toString(),
                    new String[] {
                        path
                    }, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Reads the thumbnail column of a remote item. Returns an empty string for a null URI but null
     * when the row is missing or the query throws, so callers must check for both.
     */
    public String getRemoteThumbnailPath(Uri uri) {
        String ret = "";
        if (uri == null) {
            return ret;
        }
        ret = null;

        Utils.log("getFileNameById. uri : " + uri);
        // Cursor generation
        Cursor c = null;
        final String cols[] = { "thumbnail" };

        try {

            c = mContext.getContentResolver().query(uri, cols, null, null, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                ret = c.getString(0);
            }
        } catch (Exception e) {
            Utils.log("getRemoteThumbnailPath() " + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Utils.log("getRemoteThumbnailPath. thumbnail path : " + ret);
        return ret;
    }

    /**
     * Reads one int column from the first row of the URI's result; returns -1 for a null URI, no
     * rows, or any exception. The cursor is closed whenever one was returned.
     */
    public int fetchInt(Uri uri, String column) {
        if (uri == null) {
            return -1;
        }
        Cursor c = null;
        final String[] col = {
                column
        };

        int result = -1;
        try {
            c = mResolver.query(uri, col, null, null, null);

            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    result = c.getInt(0);
                }
            }
        } catch (Exception e) {
            Utils.log("returnInt() uri:" + uri + " column:" + column
                    + " e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Long variant of fetchInt with the same -1 fallback.
     */
    public long fetchLong(Uri uri, String column) {
        if (uri == null) {
            return -1;
        }

        Cursor c = null;
        final String[] col = {
                column
        };

        long result = -1;

        try {
            c = mResolver.query(uri, col, null, null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                result = c.getLong(0);
            }
        } catch (Exception e) {
            Utils.log("returnLong() uri:" + uri + " column:" + column
                    + " e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * String variant of fetchInt; null takes the place of -1 as the fallback.
     */
    public String fetchString(Uri uri, String column) {
        if (uri == null) {
            return null;
        }

        Cursor c = null;
        final String[] col = {
                column
        };
        String result = null;

        try {
            c = mResolver.query(uri, col, null, null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                result = c.getString(0);
            }
        } catch (Exception e) {
            Utils.log("returnString() uri:" + uri + " column:" + column
                    + " e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Builds a content URI for the cursor's current row, choosing the store in this order: Dropbox
     * or Baidu rows go to the cloud table, SKT cloud rows to the SKT URI, nearby lists to
     * AllShare, SLink lists through SLinkUtil, and all others to the external store. It also
     * creates the shared cloud and SLink helpers on first use. Returns null for a null or empty
     * cursor or an id of -1.
     */
    public static Uri getUri(Context context, Cursor c, final ListType listType) {
        Uri uri = null;

        if (mCloudUtil == null) {
            mCloudUtil = CloudUtil.get(context);
        }
        if (mSLinkUtil == null) {
            mSLinkUtil = SLinkUtil.getInstance(context);
        }

        if (c != null && c.getCount() > 0) {
            long id = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));

            if (id != -1) {
                if (mCloudUtil.isDropboxContent(c) || mCloudUtil.isBaiduContent(c)) {
                    uri = ContentUris.withAppendedId(CLOUD_DB_URI, id);
                } else if (mCloudUtil.isSKTCloudContent(c)) {
                        uri = CloudUtil.SKTCLOUD_URI.buildUpon()
                                .appendQueryParameter(
                                ("id"),
                                String.valueOf(id)).build();
                } else if (listType.isNearbyFileList()) {
                    uri = ContentUris.withAppendedId(ALLSHARE_DB_URI, id);
                } else if (listType.isSLinkFileList()) {
                    uri = mSLinkUtil.getUriById(id);
                } else {
                    uri = ContentUris.withAppendedId(EXTERNAL_MEDIA_DB_URI, id);
                }
            }
        }
        return uri;
    }

    /**
     * Asks the video player's provider for the path of its last played item; returns null when the
     * query returns no cursor or the read fails.
     */
    public String getLastPlayedPathFromVideoDB() {
        return VideoPlayerDB.getLastPlayedFromVideoPlayerDB(mResolver);
    }

    /**
     * Holds the address of another app's provider table for the last played item; only its _data
     * column is read.
     */
    private static class VideoPlayerDB {
        private static final String AUTHORITY = "com.sec.android.app.videoplayer.provider";
        private static final String SCHEME = "content://";
        private static final String VIDEO_LASTPLAYEDITEM_TABLE = "video_lastplayitem";

        private static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY);
        private static final Uri LAST_PLAYED_URI = Uri.withAppendedPath(CONTENT_URI,
                VIDEO_LASTPLAYEDITEM_TABLE);

        private static final String[] PROJECTION_DATA = {
                MediaStore.Video.VideoColumns.DATA
        };

        /**
         * Reads _data from the first row. Any exception while reading is caught and leaves the
         * result null, and the cursor is closed in every case.
         */
        public static String getLastPlayedFromVideoPlayerDB(ContentResolver resolver) {

            Cursor cursor = resolver.query(LAST_PLAYED_URI, PROJECTION_DATA, null,
                    null, null);
            String strPath = null;
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    strPath = cursor.getString(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return strPath;
        }
    }
}
