/*
 * Keeps one open helper per application context and reaches every table through it, so callers
 * never open the database themselves. Library rows are found by product id plus a quality folded
 * by rowAttr, so the FHD and HD codes land on the same row while other codes use the SD row. The
 * content provider methods pass the caller's projection, selection and sort straight to SQLite,
 * while the download, playback and DRM helpers each read or write a few columns of one product's
 * row. Every read closes its cursor in a finally block, so a failed read doesn't leak it.
 */
package com.samsung.everglades.video.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.samsung.everglades.video.common.CommonStructure;

import java.util.ArrayList;

/**
 * Local SQLite database of the signed-in account: its purchased titles and their downloads
 * (tb_mediahub_library_list, one row per product and quality, "01" for HD/FHD and "02" for SD),
 * the account values (tb_mediahub_data, key/value), the DRM custom data
 * (tb_drm_custom_data_table), the first plays (tb_mediahub_first_play), the last played item
 * (tb_last_played) and the stored result codes (tb_result_code). VHContentPorvider serves it
 * at content://com.samsung.videohub.
 */
public class AccountStore extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper creates the file under this name on first open and compares the stored
     * version with this number.
     */
    private static final String DB_NAME = "everglades_video.db";
    private static final int DB_VERSION = 1;

    /**
     * Package-private so other classes of the db package can name the same tables.
     */
    static final String TABLE_LIBRARY = "tb_mediahub_library_list";
    static final String TABLE_DATA = "tb_mediahub_data";
    static final String TABLE_DRM = "tb_drm_custom_data_table";
    static final String TABLE_FIRST_PLAY = "tb_mediahub_first_play";
    static final String TABLE_LAST_PLAYED = "tb_last_played";
    static final String TABLE_RESULT_CODE = "tb_result_code";

    /**
     * The second argument must already be folded by rowAttr, as productArgs and update(String,
     * String, ContentValues) do it.
     */
    private static final String WHERE_PRODUCT = "product_id=? AND video_attr_type_code=?";

    private static AccountStore instance;

    /**
     * Compared by identity in getInstance to tell whether the cached helper belongs to the current
     * application.
     */
    private final Context appContext;

    /** The database of the running application. */
    public static synchronized AccountStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the helper, while the same one returns the
        // cached helper, so every caller of one process shares a connection.
        if (instance == null || instance.appContext != app) {
            instance = new AccountStore(app);
        }
        return instance;
    }

    private AccountStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The defaults match what the readers return for a missing row: download_status -1 as in
        // getDownloadStatus, drm_license_status 1 as in getDrmStatus, and 0 for sizes and duration
        // as in getLong.
        db.execSQL("CREATE TABLE " + TABLE_LIBRARY + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "product_id INTEGER, video_attr_type_code TEXT, title TEXT, "
                + "product_type_code TEXT, pricing_type_code TEXT, sub_product_code TEXT, service_type TEXT, "
                + "product_category TEXT, product_grade TEXT, product_region TEXT, "
                + "content_id INTEGER, order_id INTEGER, order_item_id INTEGER, "
                + "drm_key TEXT, drm_license_status INTEGER DEFAULT 1, due_date TEXT, rent_days INTEGER, "
                + "large_poster_url TEXT, stream_url TEXT, duration INTEGER DEFAULT 0, "
                + "file_status TEXT DEFAULT 'Downloadable', download_status INTEGER DEFAULT -1, "
                + "current_download_size INTEGER DEFAULT 0, hd_file_size INTEGER DEFAULT 0, "
                + "sd_file_size INTEGER DEFAULT 0, file_size_720p INTEGER DEFAULT 0, "
                + "file_size_1080p INTEGER DEFAULT 0, resumePos INTEGER DEFAULT 0, _data TEXT)");
        // Because key is the primary key, setValue's replace overwrites an existing key instead of
        // adding a second row.
        db.execSQL("CREATE TABLE " + TABLE_DATA + " (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DRM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_guid TEXT, imei TEXT, app_Id TEXT, mv_id TEXT, svr_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FIRST_PLAY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "product_id INTEGER, video_attr_type_code TEXT, order_id INTEGER, first_play_time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_LAST_PLAYED + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "product_id INTEGER, video_attr_type_code TEXT, title TEXT, _data TEXT, resumePos INTEGER)");
        // No key or unique column, so the same code may be stored more than once.
        db.execSQL("CREATE TABLE " + TABLE_RESULT_CODE + " (code INTEGER, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Rows of one product: "04" (FHD) and "01" (HD) share the "01" row. */
    public static String rowAttr(String attrType) {
        // "04" and "01" give "01"; "02", null or any other code gives "02".
        return ("04".equals(attrType) || "01".equals(attrType)) ? "01" : "02";
    }

    private static String[] productArgs(int productId, String attrType) {
        // Selection arguments are strings; the INTEGER affinity of product_id turns "42" back into
        // 42 for the comparison.
        return new String[] { String.valueOf(productId), rowAttr(attrType) };
    }

    /** Forgets the signed-in account: its data, purchases, downloads and DRM data. */
    public void clearAccount() {
        // All six tables are emptied one after another, and each delete commits on its own.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_LIBRARY, null, null);
        db.delete(TABLE_DATA, null, null);
        db.delete(TABLE_DRM, null, null);
        db.delete(TABLE_FIRST_PLAY, null, null);
        db.delete(TABLE_LAST_PLAYED, null, null);
        db.delete(TABLE_RESULT_CODE, null, null);
    }

    // ---- content provider access ----------------------------------------------------------

    /** Library list (provider root). */
    public Cursor query(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(TABLE_LIBRARY, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** One library row by its _id (provider "#"). */
    public Cursor query(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder, String id) {
        // The caller's selection is ANDed after the id test, as in "(_id=?) AND (title=?)", so the
        // id argument must come first.
        String where = DatabaseUtils.concatenateWhere("_id=?", selection);
        // With id "7" and arguments {"X"} the result is {"7", "X"}, matching the order of the
        // placeholders.
        String[] args = selectionArgs == null ? new String[] { id }
                : DatabaseUtils.appendSelectionArgs(new String[] { id }, selectionArgs);
        return getReadableDatabase().query(TABLE_LIBRARY, projection, where, args, null, null, sortOrder);
    }

    /** Last played item (provider "tb_last_played"). */
    public Cursor query(Context context, String[] projection, String selection) {
        // The selection is used as written, because no arguments are passed for it.
        return getReadableDatabase().query(TABLE_LAST_PLAYED, projection, selection, null, null, null, null);
    }

    /** One account value, column 0 of the cursor (provider "tb_mediahub_data/key"). */
    public Cursor query(String key, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection, selection and sort are ignored: the cursor always has the single column
        // value of the key's row, which getValue reads as column 0.
        return getReadableDatabase().query(TABLE_DATA, new String[] { "value" }, "key=?", new String[] { key }, null, null, null);
    }

    /** One account value, null when the key is unset. */
    public String getValue(String key) {
        Cursor cursor = query(key, null, null, null, null);
        try {
            // No row means the key was never set or was deleted.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Sets one account value; a null value deletes the key. */
    public void setValue(String key, String value) {
        if (value == null) {
            // Deleting a key that isn't there changes nothing.
            getWritableDatabase().delete(TABLE_DATA, "key=?", new String[] { key });
        } else {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // setValue("token", "a") then setValue("token", "b") leaves one row holding "b".
            getWritableDatabase().replace(TABLE_DATA, null, values);
        }
    }

    /** DRM custom data (provider "tb_drm_custom_data_table"). */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(TABLE_DRM, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Library list with a plain selection. */
    public Cursor query(String[] projection, String selection) {
        return getReadableDatabase().query(TABLE_LIBRARY, projection, selection, null, null, null, null);
    }

    /** Deletes one library row by its _id. */
    public int delete(Context context, String id) {
        // Returns the number of rows removed, 0 when no row has that id.
        return getWritableDatabase().delete(TABLE_LIBRARY, "_id=?", new String[] { id });
    }

    /** Records a first play (provider "tb_mediahub_first_play"). */
    public long insert(ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return getWritableDatabase().insert(TABLE_FIRST_PLAY, null, values);
    }

    /** Library row of a product and its item type (provider "tb_mediahub_library_list/#/*"). */
    public long update(String productId, String itemType, ContentValues values) {
        // An item type of "04" updates the shared "01" row; the count of changed rows is returned
        // as a long.
        return getWritableDatabase().update(TABLE_LIBRARY, values, WHERE_PRODUCT, new String[] { productId, rowAttr(itemType) });
    }

    /** Library row by its _id. */
    public long update(ContentValues values, String id) {
        return getWritableDatabase().update(TABLE_LIBRARY, values, "_id=?", new String[] { id });
    }

    /** Last played item. */
    public long update(ContentValues values) {
        // No where clause, so every row of the last-played table gets the values.
        return getWritableDatabase().update(TABLE_LAST_PLAYED, values, null, null);
    }

    /** Library rows matching a where clause. */
    public long updateWhere(ContentValues values, String where) {
        // The clause is used without arguments, so any values must already be written into it.
        return getWritableDatabase().update(TABLE_LIBRARY, values, where, null);
    }

    // ---- downloads -------------------------------------------------------------------------

    public boolean isStored(int productId, String attrType) {
        // Counts the rows of the product in the folded quality, so a stored "01" row also counts
        // for "04".
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_LIBRARY, WHERE_PRODUCT,
                productArgs(productId, attrType)) > 0;
    }

    /** Copies the library columns of every row of a cursor (of the hub's own database); closes it. */
    public ArrayList<ContentValues> readDownloads(Cursor cursor) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        if (cursor == null) {
            return rows;
        }
        try {
            // The where "0" matches no row, but the empty cursor still carries the library's
            // column names, which decide what is copied below.
            Cursor columns = getReadableDatabase().query(TABLE_LIBRARY, null, "0", null, null, null, null);
            String[] names = columns.getColumnNames();
            columns.close();
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (String name : names) {
                    int index = cursor.getColumnIndex(name);
                    // Only columns present in both tables are copied, and _id is skipped so the
                    // rows get new ids when saveDownloads inserts them.
                    if (index >= 0 && !"_id".equals(name)) {
                        // Every value is copied as text; the INTEGER affinity of the library
                        // columns turns numeric text back into numbers when the rows are inserted.
                        values.put(name, cursor.getString(index));
                    }
                }
                rows.add(values);
            }
        } finally {
            // The caller's cursor is closed here even when reading fails, so callers must not use
            // it afterwards.
            cursor.close();
        }
        return rows;
    }

    /** Adds rows to the library list. */
    public void saveDownloads(Context context, ArrayList<ContentValues> rows, Handler handler, boolean replace) {
        SQLiteDatabase db = getWritableDatabase();
        for (ContentValues values : rows) {
            // a quality already in the library keeps its one row
            Integer productId = values.getAsInteger("product_id");
            // A row without product_id is always inserted; the check reads the database, so a row
            // later in the same list is also tested against those inserted before it.
            if (productId == null || !isStored(productId, values.getAsString("video_attr_type_code"))) {
                db.insert(TABLE_LIBRARY, null, values);
            }
        }
    }

    private long getLong(String column, int productId, String attrType) {
        // Gives 0 when the product has no row in that quality.
        Cursor cursor = libraryValue(column, productId, attrType);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The column of the library row of a product in a quality (at most one row). */
    private Cursor libraryValue(String column, int productId, String attrType) {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query(TABLE_LIBRARY, new String[] { column }, WHERE_PRODUCT,
                productArgs(productId, attrType), null, null, null);
    }

    private long setValues(int productId, String attrType, ContentValues values) {
        // Returns the count of changed rows; 0 when the product has no row in that quality, and
        // then the values are dropped.
        return getWritableDatabase().update(TABLE_LIBRARY, values, WHERE_PRODUCT, productArgs(productId, attrType));
    }

    /** Download status: -1 downloadable, 0 downloading, 1 paused, 2 queued, 3 downloaded, 4 suspended. */
    public int getDownloadStatus(int productId, String attrType) {
        Cursor cursor = libraryValue("download_status", productId, attrType);
        try {
            // A missing row reads as -1, the same as a row whose status was never set.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public void setDownloadStatus(int productId, String attrType, int status) {
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        setValues(productId, attrType, values);
    }

    /**
     * Changes every library row with that file_status, whatever its product or quality.
     */
    public void setDownloadStatusByFileStatus(String fileStatus, int status) {
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        getWritableDatabase().update(TABLE_LIBRARY, values, "file_status=?", new String[] { fileStatus });
    }

    /** Sets file_status ("Downloadable", "Downloading", "Downloaded", "Expired"). */
    public void setContentState(Context context, int productId, String attrType, String state) {
        ContentValues values = new ContentValues();
        values.put("file_status", state);
        // Like the other setters, this changes nothing when the product has no row in the folded
        // quality.
        setValues(productId, attrType, values);
    }

    public void setResumePosition(int productId, String attrType, long position) {
        ContentValues values = new ContentValues();
        values.put("resumePos", position);
        // Stored in the row's resumePos column.
        setValues(productId, attrType, values);
    }

    public String getFilePath(int productId, String attrType) {
        Cursor cursor = libraryValue("_data", productId, attrType);
        try {
            // Null when there is no row or no path has been stored.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void setFilePath(int productId, String attrType, String path) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        setValues(productId, attrType, values);
    }

    /** File size of a quality: "04" 1080p, "01" 720p, others SD. */
    public long getFileSize(int productId, String attrType) {
        // Both FHD and HD read from the shared "01" row, but from different size columns.
        if ("04".equals(attrType)) {
            return getLong("file_size_1080p", productId, attrType);
        } else if ("01".equals(attrType)) {
            return getLong("file_size_720p", productId, attrType);
        }
        return getLong("sd_file_size", productId, attrType);
    }

    public void setFileSize(int productId, String attrType, long size) {
        ContentValues values = new ContentValues();
        // hd_file_size follows the last HD or FHD size written: "04" then "01" with 100 and 80
        // leaves file_size_1080p 100, file_size_720p 80 and hd_file_size 80.
        if ("04".equals(attrType)) {
            values.put("file_size_1080p", size);
            values.put("hd_file_size", size);
        } else if ("01".equals(attrType)) {
            values.put("file_size_720p", size);
            values.put("hd_file_size", size);
        } else {
            values.put("sd_file_size", size);
        }
        setValues(productId, attrType, values);
    }

    /** The purchase of a product (its first row), or null when the account holds none. */
    public CommonStructure.MediaInfo getMediaInfo(Context context, int productId) {
        // Ordered by _id, so the row inserted earliest wins whatever its quality.
        Cursor cursor = getReadableDatabase().query(TABLE_LIBRARY,
                new String[] { "title", "order_id", "order_item_id", "service_type", "content_id" }, "product_id=?",
                new String[] { String.valueOf(productId) }, null, null, "_id");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CommonStructure.MediaInfo info = new CommonStructure.MediaInfo();
            info.productId = productId;
            info.title = cursor.getString(0);
            info.orderId = cursor.getLong(1);
            info.orderItemId = cursor.getLong(2);
            info.serviceType = cursor.getString(3);
            // The columns are read in the order of the projection above.
            info.contentId = cursor.getInt(4);
            return info;
        } finally {
            cursor.close();
        }
    }

    /** The stored purchase of a product in a quality, for playing it; null when there is none. */
    public CommonStructure.PlaybackInfo getPlaybackInfo(Context context, int productId, String quality) {
        // The quality is folded, so "04" reads the "01" row; the reads below follow the order of
        // this projection.
        Cursor cursor = getReadableDatabase().query(TABLE_LIBRARY, new String[] { "title", "content_id",
                "product_type_code", "pricing_type_code", "sub_product_code", "file_status", "due_date",
                "product_category", "product_grade", "product_region", "stream_url", "large_poster_url",
                "hd_file_size", "sd_file_size" }, WHERE_PRODUCT, productArgs(productId, quality), null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CommonStructure.PlaybackInfo info = new CommonStructure.PlaybackInfo();
            info.productId = productId;
            info.title = cursor.getString(0);
            info.contentId = cursor.getInt(1);
            info.kind = cursor.getString(2);
            info.purchaseType = cursor.getString(3);
            info.subProductCode = cursor.getString(4);
            info.expiryStatus = cursor.getString(5);
            info.expiryDate = cursor.getString(6);
            info.productCategory = cursor.getString(7);
            info.productGrade = cursor.getString(8);
            info.productRegion = cursor.getString(9);
            info.contentUrl = cursor.getString(10);
            info.imageUrl = cursor.getString(11);
            // "02" reads sd_file_size and "01" or "04" reads hd_file_size, so FHD reports the last
            // HD-or-FHD size that setFileSize stored.
            info.size = "02".equals(rowAttr(quality)) ? cursor.getLong(13) : cursor.getLong(12);
            return info;
        } finally {
            cursor.close();
        }
    }

    public long getDuration(int productId, String attrType) {
        // 0 when the product has no row in that quality.
        return getLong("duration", productId, attrType);
    }

    public ArrayList<CommonStructure.ResultCode> getResultCodes() {
        ArrayList<CommonStructure.ResultCode> codes = new ArrayList<CommonStructure.ResultCode>();
        // No order is given, so the codes come back in whatever order SQLite returns them.
        Cursor cursor = getReadableDatabase().query(TABLE_RESULT_CODE, new String[] { "code", "message" },
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                CommonStructure.ResultCode code = new CommonStructure.ResultCode();
                code.code = cursor.getInt(0);
                code.message = cursor.getString(1);
                codes.add(code);
            }
        } finally {
            cursor.close();
        }
        return codes;
    }

    // ---- DRM keys ----------------------------------------------------------------------------

    public String getDrmKey(int productId) {
        // Rows of both qualities are searched and no order is given, so when several rows hold
        // keys, any one of them may be returned.
        Cursor cursor = getReadableDatabase().query(TABLE_LIBRARY, new String[] { "drm_key" },
                "product_id=? AND drm_key IS NOT NULL", new String[] { String.valueOf(productId) }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean hasDrmKey(int productId) {
        // True when any row of the product has a non-null drm_key.
        return getDrmKey(productId) != null;
    }

    public void deleteDrmKey(int productId) {
        ContentValues values = new ContentValues();
        // The key is set to null on every row of the product, in both qualities.
        values.putNull("drm_key");
        getWritableDatabase().update(TABLE_LIBRARY, values, "product_id=?", new String[] { String.valueOf(productId) });
    }

    /** drm_license_status of the product's row with this key (0 = rental activated); 1 when none. */
    public int getDrmStatus(int productId, String drmKey) {
        if (drmKey == null) {
            // Without a key there is no row to match, so the same 1 as for a missing row is
            // returned.
            return 1;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_LIBRARY, new String[] { "drm_license_status" },
                "product_id=? AND drm_key=?", new String[] { String.valueOf(productId), drmKey }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 1;
        } finally {
            cursor.close();
        }
    }
}
