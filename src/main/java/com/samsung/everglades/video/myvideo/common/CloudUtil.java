/*
 * Lets a video list show and handle videos from two cloud content providers: the agent behind
 * CLOUD_URI, which serves Dropbox or, when its vendor name is BAIDU, Baidu content, and the T
 * cloud agent behind SKTCLOUD_URI. A process-wide singleton detects at construction which agents
 * are installed, enabled and signed in, and keeps the results in static flags that nearly every
 * method checks first. Query methods add the providers' rows to a caller's local cursor as a
 * MergeCursor, ordered local, then CLOUD_URI, then SKTCLOUD_URI. Predicates classify one item,
 * given as a cursor row, path, URI or id, as cloud, cached or server-only. A private looper thread
 * debounces provider change notifications and counts rows in the background, then calls a single
 * registered listener.
 */
package com.samsung.everglades.video.myvideo.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.sec.android.cloudagent.CloudStore;
import com.cysanix.tcloud.service.lib.TcloudException;
import com.cysanix.tcloud.service.lib.TcloudStore;

import java.util.ArrayList;

/**
 * Create it only through get(); the constructor runs detection, sync and thread start once, and
 * the static flags it sets stay in place for the life of the process.
 */
public class CloudUtil {

    /**
     * Request code passed to startActivityForResult by the sign-in dialog, so the host activity
     * can tell that result apart in onActivityResult.
     */
    public static final int ACTION_SETUP_DROPBOX_ACCOUNT = 4500;
    public static final String ACTION_DROPBOX_AUTH = "com.sec.android.cloudagent.DROPBOX_AUTH";
    public static final String REQUEST_SIGNIN = "requestSignIn";

    /**
     * Message code for the debounced count check; both observers remove pending messages with this
     * code before posting a new one.
     */
    private static final int HANDLE_CLOUD_DB_COUNT_CHECKER = 100;

    // Dropbox Cloud Content Provider
    public static final Uri CLOUD_URI = CloudStore.Videos.getContentUri();
    /**
     * Column names in the CLOUD_URI provider; a non-null server id marks a row as cloud content,
     * and an is-cached value of "1" marks a local copy at the cached path.
     */
    public static final String CLOUD_SERVER_ID = "cloud_server_id";
    public static final String CLOUD_IS_CACHED = "cloud_is_cached";
    public static final String CLOUD_CACHED_PATH = "cloud_cached_path";
    public static final String CLOUD_THUMB_PATH = "cloud_thumb_path";
    /**
     * Vendor name compared with CloudStore.API.getCloudVendorName; a match switches the CLOUD_URI
     * rows from Dropbox handling to Baidu handling.
     */
    private static final String BAIDU_SERVER = "BAIDU";
    // SKT T cloud video provider
    public static Uri SKTCLOUD_URI = null;
    public static String SKTCLOUD_SERVER_ID = null;
    public static String SKTCLOUD_IS_CACHED = null;

    public static final String ID = MediaStore.Video.Media._ID;
    public static final String TITLE = MediaStore.Video.Media.TITLE;
    public static final String DURATION = MediaStore.Video.Media.DURATION;
    public static final String DATA = MediaStore.Video.Media.DATA;
    public static final String DISPLAY_NAME = MediaStore.Video.Media.DISPLAY_NAME;
    public static final String DATE_MODIFIED = MediaStore.Video.Media.DATE_MODIFIED;
    public static final String BUCKET_DISPLAY_NAME = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
    public static final String BUCKET_ID = MediaStore.Video.Media.BUCKET_ID;
    public static final String SIZE = MediaStore.Video.Media.SIZE;
    public static final String MIME_TYPE = MediaStore.Video.Media.MIME_TYPE;

    /**
     * Single instance created lazily by get() and cleared by destroyInstance().
     */
    private static CloudUtil mUniqueInstance = null;
    Context mContext = null;
    private DB mDB = null;
    private ContentResolver mResolver = null;

    /**
     * Set from the package check for com.sec.android.cloudagent; it also gates every Baidu method,
     * because Baidu content comes from the same agent and provider.
     */
    private static boolean mCloudAgentExistence = false;
    // SKT Cloud service - disabled/enabled state
    private static boolean mSKTCloudAgentExistence = false;
    /**
     * True when the T cloud agent package exists and is enabled; it only decides whether T cloud
     * setup runs, while mSKTCloudAgentExistence also requires an account and a live agent.
     */
    private static boolean mSKTCloudServiceEnable = false;
    /**
     * Static, so the package check runs once per process even if destroyInstance() and get() build
     * a new instance.
     */
    private static boolean isCheckedSKTCloudServiceFeature = false;
    // Baidu Cloud Agent
    private static boolean mBaiduCloudAgentExistence = false;
    /**
     * Last CLOUD_URI row count seen by CloudCountChecker; -1 means no count yet, so the first
     * non-empty count always fires the listener.
     */
    private static int mCloudCount = -1;

    /**
     * Result of the last setOnlyDropboxContent call; it stays unchanged when that call's query
     * returns null.
     */
    private boolean mOnlyDropboxContent = false;
    // Tcloud only content check
    private boolean mOnlyTcloudContent = false;

    /**
     * Assigned on the handler thread and read by observer callbacks on other threads, hence
     * volatile; it is null until that thread has run Looper.prepare().
     */
    private volatile Handler mHandler;
    /**
     * Looper thread that receives the debounced messages and starts CloudCountChecker from there;
     * destroyInstance() ends it by quitting the looper.
     */
    private final Thread mHandlerThread = new Thread(new Runnable() {
        public void run() {
            Looper.prepare();

            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == HANDLE_CLOUD_DB_COUNT_CHECKER) {
                        new CloudCountChecker().execute(new Void[0]);
                    }
                }
            };

            Looper.loop();
        }
    });

    /**
     * Callback fired when the CLOUD_URI row count changes to a new non-zero value; it runs on the
     * AsyncTask worker thread, so UI work must be posted to the main thread.
     */
    public interface OnCloudDBCountChanged {
        public void onCountChanged();
    }
    private OnCloudDBCountChanged mOnCloudDBCountChanged;

    // This allows receiving updates from the Cloud provider.
    ContentObserver mCloudContentObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            Handler handler = mHandler;
            if (handler != null) {
                // Dropping the pending message and posting a fresh one 200 ms later folds a burst
                // of changes into one count check; ten changes 50 ms apart give one check 200 ms
                // after the last change.
                handler.removeMessages(HANDLE_CLOUD_DB_COUNT_CHECKER);
                handler.sendEmptyMessageDelayed(HANDLE_CLOUD_DB_COUNT_CHECKER, 200);
            }
        }
    };

    /**
     * Same debounce as mCloudContentObserver, used for SKTCLOUD_URI so each provider can be
     * unregistered on its own.
     */
    ContentObserver mSKTCloudContentObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            Handler handler = mHandler;
            if (handler != null) {
                handler.removeMessages(HANDLE_CLOUD_DB_COUNT_CHECKER);
                handler.sendEmptyMessageDelayed(HANDLE_CLOUD_DB_COUNT_CHECKER, 200);
            }
        }
    };

    /**
     * A null context leaves every flag false and the handler thread unstarted, so the methods that
     * check flags return their default values.
     */
    private CloudUtil(Context context) {
        if (context != null) {
            mContext = context;
            mResolver = mContext.getContentResolver();
            mDB = DB.getInstance(mContext);
            // Runs first because syncWithDropbox and checkBaiduCloudAgentExistence both read the
            // flag it sets.
            checkDropboxCloudAgentExistence();
            syncWithDropbox();

            // Must run before the T cloud block below: the URI and column-name statics are filled
            // in only when this check finds the service enabled.
            checkSKTCloudServiceFeature();
            if (Utils.isChinaModel()) {
                checkBaiduCloudAgentExistence();
            }
            if (mSKTCloudServiceEnable) {
                SKTCLOUD_URI = TcloudStore.Videos.getContentUri();
                SKTCLOUD_SERVER_ID = "tcloud_server_id";
                SKTCLOUD_IS_CACHED = "tcloud_is_cached";
                // The account and availability check runs only after SKTCLOUD_URI is set, and
                // initAndSyncSKTCloud needs its result.
                checkSKTCloudAgentExistence();
                initAndSyncSKTCloud();
            }

            // Guards against starting the same Thread twice, which would throw
            // IllegalThreadStateException.
            if (mHandlerThread.getState() == Thread.State.NEW) {
                mHandlerThread.start();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context argument is
     * used only on that first call and ignored afterwards.
     */
    public synchronized static CloudUtil get(Context context) {
        if (mUniqueInstance == null) {
            mUniqueInstance = new CloudUtil(context);
        }
        return mUniqueInstance;
    }

    /**
     * The instance is cleared only when the handler exists with a looper; quitting the looper ends
     * mHandlerThread, and the next get() builds a new instance.
     */
    public static synchronized void destroyInstance() {
        if (mUniqueInstance != null) {
            if (mUniqueInstance.mHandler != null && mUniqueInstance.mHandler.getLooper() != null) {
                mUniqueInstance.mHandler.getLooper().quit();
                mUniqueInstance = null;
            }
        }
    }

    /**
     * Reports only whether the agent package is installed, not whether an account is signed in.
     */
    public boolean isDropboxCloudActivated() {
        return mCloudAgentExistence;
    }

    /**
     * Projection for CLOUD_URI video queries; "resumePos" and "isPlayed" are provider columns, and
     * the "isPlayed DESC" sort order depends on the latter.
     */
    private final static String[] getCloudVideoColumns() {
        String[] returnValue =
            { ID, TITLE, DURATION, DATA, CLOUD_SERVER_ID, CLOUD_IS_CACHED, DISPLAY_NAME,
                "resumePos", "isPlayed" };
        return returnValue;
    }

    private final static String[] getCloudFolderColumns() {
        String[] returnValue =
            { BUCKET_ID, ID, BUCKET_DISPLAY_NAME, DATA, CLOUD_SERVER_ID };
        return returnValue;
    }

    /**
     * Same layout as getCloudVideoColumns but with the T cloud column names, so the merged rows
     * line up column by column; those names are null until the constructor sets them.
     */
    private final static String[] getSKTCloudVideoColumns() {
        String[] returnValue =
            { ID, TITLE, DURATION, DATA, SKTCLOUD_SERVER_ID, SKTCLOUD_IS_CACHED, DISPLAY_NAME,
                "resumePos", "isPlayed" };
        return returnValue;
    }

    private final static String[] getSKTCloudFolderColumns() {
        String[] returnValue =
            { BUCKET_ID, ID, BUCKET_DISPLAY_NAME, DATA, SKTCLOUD_SERVER_ID };
        return returnValue;
    }

    /**
     * Escapes text for a LIKE pattern with '!' as escape character, and doubles single quotes for
     * the SQL string literal. '!' is replaced first so the escapes added later are not doubled;
     * "50%_off" becomes "50!%!_off". A null key yields "_", an unescaped single-character
     * wildcard.
     */
    private String getQuerySafeString(String searchKey) {
        return (searchKey == null) ? "_"
                : searchKey.replace("!", "!!")
                        .replace("'", "''")
                        .replace("_", "!_")
                        .replace("%", "!%");
    }

    /**
     * View option 0 shows every source, 2 shows Dropbox only, 3 shows T cloud only and 1 (see
     * isContentInPhone) shows neither cloud.
     */
    private boolean isViewDropbox() {
        int viewOption = Pref.get(mContext).loadInt("lastCloudViewOption", 0);
        return (viewOption == 0 || viewOption == 2);
    }

    private boolean isViewTcloud() {
        int viewOption = Pref.get(mContext).loadInt("lastCloudViewOption", 0);
        return (viewOption == 0 || viewOption == 3);
    }

    /**
     * A bucketID of 0 means no folder filter, and a null or empty key means no name filter, so
     * both together return null (all rows). Bucket 12 with key "a_b" gives "bucket_id=12 AND
     * _display_name like '%a!_b%' ESCAPE '!'".
     */
    private String getSelectionString(String searchKey, int bucketID) {

        String where = null;

        if (bucketID != 0) {
            where = BUCKET_ID + "=" + bucketID;
        }

        if (searchKey != null && searchKey.length() > 0) {
            // '!' is the escape character used by getQuerySafeString()
            String condition = DISPLAY_NAME + " like '%" + getQuerySafeString(searchKey) + "%' ESCAPE '!'";
            if (where != null) {
                where += " AND " + condition;
            } else {
                where = condition;
            }
        }

        return where;
    }

    /**
     * SQLite and permission errors give null, which the merge helpers treat as "no cloud rows".
     */
    private Cursor queryMergedCursor(String where) {
        Cursor cursor;
        try {
            cursor = mResolver.query(CLOUD_URI,
                    getCloudVideoColumns(),
                    where,
                    null,
                    getSortOrderString());
        } catch (SQLiteException e) {
            Utils.log("CloudUtil - queryMergedCursor - SQLiteException :" + e);
            cursor = null;
        } catch (SecurityException e) {
            Utils.log("CloudUtil - queryMergedCursor - SecurityException :" + e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns the local cursor unchanged when no cloud agent is usable. Otherwise rows from each
     * provider allowed by the view option (or all when searchList is true) are appended in order
     * local, CLOUD_URI, SKTCLOUD_URI. Empty provider cursors are closed and dropped, and the
     * result is null only when nothing is left.
     */
    public Cursor getMergedCursor(Cursor cursor,
            String searchKey,
            int bucketID,
            boolean searchList) {

        if (!(mCloudAgentExistence || mSKTCloudAgentExistence) || mResolver == null) {
            return cursor;
        }

        Cursor cloudCursor = null;
        String where = getSelectionString(searchKey, bucketID);
        // A search list always includes cloud rows regardless of the saved view option.
        if (searchList || isViewDropbox()) {
            cloudCursor = queryMergedCursor(where);
        }

        // SKT T cloud merge process
        if (mSKTCloudAgentExistence == true) {
            if (searchList || isViewTcloud()) {
                // Local and CLOUD_URI rows are merged first so that cloudCursor can be reused for
                // the T cloud query without losing them.
                cursor = getFilteredCursor(cursor, cloudCursor);
                try {
                    // Only a SecurityException is caught here; the T cloud rows then count as
                    // absent.
                    cloudCursor = mResolver.query(SKTCLOUD_URI,
                            getSKTCloudVideoColumns(),
                            where,
                            null,
                            getSortOrderString());
                } catch (java.lang.SecurityException e) {
                    cloudCursor = null;
                    Utils.log("CloudUtil - getMergedCursor - SecurityException :" + e);
                }
            }
        }
        return getFilteredCursor(cursor, cloudCursor);
    }

    /**
     * Like getMergedCursor limited to CLOUD_URI, and applied even when the view option hides that
     * source; CloudCountChecker calls it with a null cursor to get just the provider rows.
     */
    public Cursor getMergedCursorDropboxOnly(Cursor cursor, String searchKey, int bucketID) {

        if (!mCloudAgentExistence || mResolver == null) {
            return cursor;
        }

        String where = getSelectionString(searchKey, bucketID);

        Cursor cloudCursor = queryMergedCursor(where);

        return getFilteredCursor(cursor, cloudCursor);
    }

    /**
     * Unlike the merge methods it returns null, not a passed cursor, when no agent is usable. A
     * bucket that isSKTCloudFolder finds goes to SKTCLOUD_URI; any other bucket goes to CLOUD_URI
     * with all columns, sorted by name.
     */
    public Cursor getCursorByBucketId(int bucketID) {

        if (!(mCloudAgentExistence || mSKTCloudAgentExistence) || mResolver == null) {
            return null;
        }

        Cursor cursor = null;

        String where = BUCKET_ID + "=" + bucketID;
        if (isSKTCloudFolder(bucketID)) {
            cursor = mResolver.query(SKTCLOUD_URI,
                    null,
                    where,
                    null,
                    DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } else {
            cursor = mResolver.query(CLOUD_URI,
                    null,
                    where,
                    null,
                    DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        }

        return cursor;
    }

    private Cursor queryMergedCursorFolder() {
        // The provider wraps the selection in parentheses, so this text turns the WHERE clause
        // into "(1 = 1) GROUP BY ( bucket_id )" and yields one row per folder; the extra
        // parentheses keep the wrap balanced.
        String where = "1 = 1) GROUP BY ( " + BUCKET_ID;
        Cursor cloudCursor = mResolver.query(CLOUD_URI,
                getCloudFolderColumns(),
                where,
                null,
                BUCKET_DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        return cloudCursor;

    }

    /**
     * Builds the folder list. Unlike getFilteredCursor, the final step keeps an empty cloud cursor
     * and merges it, so the result can hold empty parts.
     */
    public Cursor getMergedCursorFolder(Cursor cursor) {

        if (!(mCloudAgentExistence || mSKTCloudAgentExistence) || mResolver == null) {
            return cursor;
        }

        Cursor cloudCursor = null;
        if (isViewDropbox()) {
            cloudCursor = queryMergedCursorFolder();
        }

        // SKT T cloud merge process
        if (mSKTCloudAgentExistence == true) {
            if (isViewTcloud()) {
                // The intermediate merge is skipped when both cursors are null, so cursor stays
                // null and the T cloud result alone can be returned below.
                if (!hasNoCursor(cursor, cloudCursor)) {
                    cursor = getFilteredCursor(cursor, cloudCursor);
                }
                // Passed as is, with no balancing parentheses like the CLOUD_URI folder query, so
                // the result depends on how the T cloud provider builds its statement.
                String where = "1 = 1 GROUP BY " + BUCKET_ID;
                try {
                    cloudCursor = mResolver.query(SKTCLOUD_URI,
                            getSKTCloudFolderColumns(),
                            where,
                            null,
                            BUCKET_DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                } catch (java.lang.SecurityException e) {
                    cloudCursor = null;
                    Utils.log("CloudUtil - getMergedCursorFolder - SecurityException :" + e);
                }
            }
        }
        if (hasNoCursor(cursor, cloudCursor)) {
            return null;
        }

        if (isLocalOnly(cursor, cloudCursor)) {
            return cursor;
        }

        if (isCloudOnly(cursor, cloudCursor)) {
            return cloudCursor;
        }

        return mergeCursor(cursor, cloudCursor);
    }

    /**
     * Folder counterpart of getMergedCursorDropboxOnly; a null or empty local cursor combined with
     * no cloud rows gives null.
     */
    public Cursor getMergedCursorFolderDropboxOnly(Cursor cursor) {

        if (!mCloudAgentExistence || mResolver == null) {
            return cursor;
        }

        Cursor cloudCursor = queryMergedCursorFolder();

        if (hasNoCursor(cursor, cloudCursor)) {
            return null;
        }

        if (isLocalOnly(cursor, cloudCursor)) {
            return cursor;
        }

        if (isCloudOnly(cursor, cloudCursor)) {
            return cloudCursor;
        }

        return mergeCursor(cursor, cloudCursor);
    }

    /**
     * Maps the saved "sortorder" preference to an ORDER BY clause for the cloud queries; 3 gives
     * "_size DESC", and unknown values fall back to localized name order, the same as 2.
     */
    private String getSortOrderString() {
        String string = null;

        int sortOrder = Pref.get(mContext).loadInt("sortorder", 0);
        switch (sortOrder) {
            case 0:
                string = "isPlayed DESC";
                break;
            case 1:
                string = DATE_MODIFIED + " DESC";
                break;
            case 2:
                string = DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                break;
            case 3: // Size descending order
                string = SIZE + " DESC";
                break;
            case 4:
                string = MIME_TYPE + " ASC";
                break;
            default:
                string = DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                break;
        }

        return string;
    }

    /**
     * An id of -1 gives null. An id that resolves to a T cloud file is fetched through that agent
     * with the id as an "id" query parameter; any other id is tried on the Dropbox agent as
     * CLOUD_URI/id. T cloud errors are logged and give null.
     */
    public Bitmap requestThumbnail(long videoId) {

        if (!(mCloudAgentExistence || mSKTCloudAgentExistence) || mContext == null) {
            return null;
        }

        Bitmap bitmap = null;

        Log.d("CloudUtil", "requestThumbnail() : videoId:" + videoId);

        if (videoId == -1) {
            return bitmap;
        }

        // Resolves the id as a URI, then as a file path and back to an id in the T cloud provider,
        // so only ids of existing T cloud rows take this branch.
        if (isSKTCloudContent(videoId)) {
            Uri uri = SKTCLOUD_URI.buildUpon()
                    .appendQueryParameter("id", String.valueOf(videoId))
                    .build();
            try {
                bitmap = TcloudStore.API.getThumbnail(mContext, uri);
            } catch (TcloudException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = Uri.withAppendedPath(CLOUD_URI, String.valueOf(videoId));
            bitmap = CloudStore.API.getThumbnail(mContext, uri);
        }

        return bitmap;
    }

    /**
     * The path is looked up in the T cloud provider first; if it is not found there,
     * getUriByFilepath looks it up in CLOUD_URI, and a path found in neither gives null with no
     * agent call.
     */
    public Bitmap requestThumbnail(String filePath) {

        if (!(mCloudAgentExistence || mSKTCloudAgentExistence) || mContext == null || filePath == null) {
            return null;
        }

        Bitmap bitmap = null;

        Log.d("CloudUtil", "requestThumbnail() : filePath:" + filePath);

        if (isSKTCloudContent(filePath)) {
            Uri uri = SKTCLOUD_URI.buildUpon()
                    .appendQueryParameter("id", String.valueOf(mDB.getFileIdByPath(filePath, SKTCLOUD_URI)))
                    .build();
            try {
                bitmap = TcloudStore.API.getThumbnail(mContext, uri);
            } catch (TcloudException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = getUriByFilepath(filePath);
            if (uri != null) {
                bitmap = CloudStore.API.getThumbnail(mContext, uri);
            }
        }

        return bitmap;
    }

    /**
     * Wi-Fi counts as soon as the radio is enabled, even if it is not associated; mobile data
     * counts only in the DATA_CONNECTED state.
     */
    public boolean isDataNetworkConnected() {
        return isWifiOn() || isDataOn();
    }

    public void openWifiConnecting() {
        if (mContext != null) {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required because mContext need not be an Activity; starting an activity
            // from a non-activity context without it throws.
            intent.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    ));
            intent.putExtra("wifiSettingsAppear", true);
            try {
                mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            } catch (ActivityNotFoundException e) {
                Utils.log("Activity Not found!!!");
                e.printStackTrace();
                Toast.makeText(mContext, "Target Activity Not Found", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Determine Dropbox content.
    public boolean isDropboxContent(Cursor cursor) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        if (cursor != null && cursor.getCount() <= 0) {
            return false;
        }
        int inServerIndex = -1;
        String inCloud = null;
        inServerIndex = cursor.getColumnIndex(CLOUD_SERVER_ID);
        if (inServerIndex != -1) {
            // A cursor that is still before its first row throws here; the exception is logged and
            // the row counts as local.
            try {
                inCloud = cursor.getString(inServerIndex);
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        if (inCloud != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the path has a row in CLOUD_URI, i.e. getFileIdByPath returns something other than
     * -1.
     */
    public boolean isDropboxContent(String path) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }

        if (mDB != null && path != null) {
            Log.d("CloudUtil", "isDropboxContent(string)");
            if (-1 != mDB.getFileIdByPath(path, CLOUD_URI)) {
                return true;
            }
        }

        return false;
    }

    public boolean isDropboxContent(Uri uri) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }

        if (mDB != null && uri != null) {
            Log.d("CloudUtil", "isDropboxContent(uri)");
            // A string starting with '/' is taken as a file path as it is; any other URI is
            // resolved to a path through mDB first.
            return isDropboxContent((uri != null && uri.toString().charAt(0) == '/')
                    ? uri.toString()
                    : mDB.getFilePath(uri));
        }
        return false;
    }

    /**
     * The id becomes CLOUD_URI/id, which is then resolved to a path and looked up again by path.
     */
    public boolean isDropboxContent(long videoId) {
        if (mCloudAgentExistence == false || mBaiduCloudAgentExistence) {
            return false;
        }

        Uri uri = Uri.withAppendedPath(CLOUD_URI, String.valueOf(videoId));
        return isDropboxContent(uri);
    }

    /**
     * Short-circuits in Dropbox, T cloud, Baidu order; the Dropbox and Baidu checks cannot both be
     * true because each depends on the Baidu flag in the opposite way.
     */
    public boolean isCloudTypeContent(Cursor cursor) {
        if (mCloudAgentExistence || mSKTCloudAgentExistence || mBaiduCloudAgentExistence) {
            return isDropboxContent(cursor) || isSKTCloudContent(cursor) || isBaiduContent(cursor);
        }
        return false;
    }

    public boolean isCloudTypeContent(Uri uri) {
        if (mCloudAgentExistence || mSKTCloudAgentExistence || mBaiduCloudAgentExistence) {
            return isDropboxContent(uri) || isSKTCloudContent(uri) || isBaiduContent(uri);
        }
        return false;
    }

    /**
     * Of the three overloads, only this one is synchronized on the instance.
     */
    public synchronized boolean isCloudTypeContent(String path) {
        if (mCloudAgentExistence || mSKTCloudAgentExistence || mBaiduCloudAgentExistence) {
            return isDropboxContent(path) || isSKTCloudContent(path) || isBaiduContent(path);
        }
        return false;
    }

    /**
     * True when CLOUD_URI has at least one row with this bucket id; -1 and the Baidu mode give
     * false without a query, and the cursor is closed on both result paths.
     */
    public boolean isDropboxFolder(int bucketID) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }

        if (bucketID == -1) {
            return false;
        }
        if (mContext == null) {
            return false;
        }
        Cursor cursor = null;
        cursor = mResolver.query(CLOUD_URI, null, BUCKET_ID + "=" + bucketID, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Row test like isDropboxContent(Cursor) but on the T cloud server-id column; with no T cloud
     * agent that column name is null and the method returns earlier.
     */
    public boolean isSKTCloudContent(Cursor cursor) {
        if (!mSKTCloudAgentExistence) {
            return false;
        }
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        if (cursor != null && cursor.getCount() <= 0) {
            return false;
        }
        int inServerIndex = -1;
        String inCloud = null;
        inServerIndex = cursor.getColumnIndex(SKTCLOUD_SERVER_ID);
        if (inServerIndex != -1) {
            try {
                inCloud = cursor.getString(inServerIndex);
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        if (inCloud != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSKTCloudContent(String path) {
        if (mSKTCloudAgentExistence && mDB != null && path != null) {
            Log.d("CloudUtil", "isSKTCloudContent(string)");
            if (-1 != mDB.getFileIdByPath(path, SKTCLOUD_URI)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only URIs whose string starts with SKTCLOUD_URI are considered; those are resolved to a path
     * through mDB and then looked up in the T cloud provider.
     */
    public boolean isSKTCloudContent(Uri uri) {
        if (mSKTCloudAgentExistence && mDB != null && uri != null) {
            if (uri.toString().startsWith(SKTCLOUD_URI.toString()) == true) {
                Log.d("CloudUtil", "isSKTCloudContent(uri)");
                return isSKTCloudContent((uri != null && uri.toString().charAt(0) == '/')
                        ? uri.toString()
                        : mDB.getFilePath(uri));
            }
        }
        return false;
    }

    /**
     * T cloud ids are addressed as an "id" query parameter on SKTCLOUD_URI, not as an appended
     * path segment as on CLOUD_URI.
     */
    public boolean isSKTCloudContent(long videoId) {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }

        Uri uri = SKTCLOUD_URI.buildUpon()
                .appendQueryParameter("id", String.valueOf(videoId))
                .build();

        return isSKTCloudContent(uri);
    }

    /**
     * Like isDropboxFolder for SKTCLOUD_URI, but a SecurityException is logged and counts as "not
     * a T cloud folder".
     */
    public boolean isSKTCloudFolder(int bucketID) {
        if (!mSKTCloudAgentExistence) {
            return false;
        }
        if (bucketID == -1) {
            return false;
        }
        if (mContext == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = mResolver.query(SKTCLOUD_URI, null, BUCKET_ID + "=" + bucketID, null, null);
        } catch (java.lang.SecurityException e) {
            Utils.log("CloudUtil - isSKTCloudFolder - SecurityException :" + e);
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same row test as isDropboxContent(Cursor), but true only when the CLOUD_URI agent reports
     * the Baidu vendor; both flags must be set.
     */
    public boolean isBaiduContent(Cursor cursor) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        if (cursor != null && cursor.getCount() <= 0) {
            return false;
        }
        int inServerIndex = -1;
        String inCloud = null;
        inServerIndex = cursor.getColumnIndex(CLOUD_SERVER_ID);
        if (inServerIndex != -1) {
            try {
                inCloud = cursor.getString(inServerIndex);
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        if (inCloud != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBaiduContent(String path) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }
        if (mDB != null && path != null) {
            if (-1 != mDB.getFileIdByPath(path, CLOUD_URI)) {
                return true;
            }
        }
        return false;
    }

    public boolean isBaiduContent(Uri uri) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }
        if (mDB != null && uri != null) {
            return isBaiduContent((uri != null && uri.toString().charAt(0) == '/')
                    ? uri.toString()
                    : mDB.getFilePath(uri));
        }
        return false;
    }

    public boolean isBaiduContent(long videoId) {
        if (mCloudAgentExistence && mBaiduCloudAgentExistence) {
            Uri uri = Uri.withAppendedPath(CLOUD_URI, String.valueOf(videoId));
            return isBaiduContent(uri);
        }
        return false;
    }

    /**
     * Maps an item to the provider that owns it: CLOUD_URI for Dropbox or Baidu content,
     * SKTCLOUD_URI for T cloud content, and null for local items.
     */
    public Uri getProviderUri(Uri uri) {
        if (mCloudAgentExistence || mSKTCloudAgentExistence) {
            if (isDropboxContent(uri) || isBaiduContent(uri)) {
                return CLOUD_URI;
            } else if (isSKTCloudContent(uri)) {
                return SKTCLOUD_URI;
            }
        }
        return null;
    }

    /**
     * Strips the text after the last dot: "trip.mp4" gives "trip", "a.b.mkv" gives "a.b", and
     * ".mp4" gives an empty string; a title without a dot comes back unchanged.
     */
    public String getCloudTitle(String videoTitle) {
        int index = videoTitle.lastIndexOf('.');
        return (index != -1) ? videoTitle.substring(0, index) : videoTitle;
    }

    /**
     * A path with CLOUD_URI id 42 gives CLOUD_URI/42; a path the provider does not know gives
     * null.
     */
    public Uri getUriByFilepath(String filePath) {

        if (!mCloudAgentExistence) {
            return null;
        }

        if (mContext != null) {
            long fileId = mDB.getFileIdByPath(filePath, CLOUD_URI);
            return (fileId == -1) ? null : ContentUris.withAppendedId(CLOUD_URI, fileId);
        }

        return null;
    }

    /**
     * Any exception from the agent counts as unavailable; in Baidu mode this returns false and
     * isBaiduCloudAvailable makes the same agent call instead.
     */
    public boolean isDropboxCloudAvailable() {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }
        try {
            return CloudStore.API.isCloudAvailable(mContext);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSKTCloudAvailable() {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }
        try {
            return TcloudStore.API.isCloudAvailable(mContext);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isBaiduCloudAvailable() {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }
        try {
            return CloudStore.API.isCloudAvailable(mContext);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when any of the three agents reports itself available; isContentInPhone and the other
     * view checks use it as a gate.
     */
    public boolean isCloudAvailable() {
        if (mCloudAgentExistence || mSKTCloudAgentExistence || mBaiduCloudAgentExistence) {
            return isDropboxCloudAvailable() || isSKTCloudAvailable() || isBaiduCloudAvailable();
        }
        return false;

    }

    /**
     * True only when some cloud agent is available and the CLOUD_URI provider has at least one
     * row.
     */
    public boolean isDropboxCloudAccountCheck(Context context) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (isCloudAvailable()) {
            return isDropboxCloudVideoAvailable();
        }

        return false;
    }

    /**
     * Counts every row in CLOUD_URI and closes the cursor before deciding; one row is enough.
     */
    public boolean isDropboxCloudVideoAvailable() {
        if (!mCloudAgentExistence) {
            return false;
        }

        Cursor checkCursor = mResolver.query(CLOUD_URI, null, null, null, null);
        if (checkCursor != null) {
            int checkCount = checkCursor.getCount();
            checkCursor.close();
            if (checkCount > 0) {
                return true;
            }
        }

        return false;
    }

    public boolean isTcloudVideoAvailable() {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }

        Cursor checkCursor = null;
        try {
            checkCursor = mResolver.query(SKTCLOUD_URI, null, null, null, null);
        } catch (java.lang.SecurityException e) {
            Utils.log("CloudUtil - isTcloudVideoAvailable - SecurityException :" + e);
        }
        if (checkCursor != null) {
            int checkCount = checkCursor.getCount();
            checkCursor.close();
            if (checkCount > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when no T cloud agent is detected or the query gives null; the cursor is closed
     * before the count is returned.
     */
    public int getTcloudCount() {
        if (mSKTCloudAgentExistence == false) {
            return 0;
        }

        Cursor checkCursor = mResolver.query(SKTCLOUD_URI, null, null, null, null);
        int checkCount = 0;
        if (checkCursor != null) {
            checkCount = checkCursor.getCount();
            checkCursor.close();
        }
        return checkCount;
    }

    /**
     * Server-only means the item belongs to a cloud but has no local cached copy, so playing it
     * needs the network.
     */
    public boolean isCloudServerOnlyContent(Cursor cursor) {
        if (mCloudAgentExistence || mSKTCloudAgentExistence || mBaiduCloudAgentExistence) {
            return isDropboxServerOnlyContent(cursor) || isSKTCloudServerOnlyContent(cursor) || isBaiduServerOnlyContent(cursor);
        }
        return false;
    }

    public boolean isDropboxServerOnlyContent(Uri uri) {
        if (!mCloudAgentExistence) {
            return false;
        }

        if (!isDropboxContent(uri)) {
            return false;
        }
        if (isDropboxCachedContent(uri)) {
            return false;
        }

        return true;
    }

    public boolean isDropboxServerOnlyContent(Cursor cursor) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!isDropboxContent(cursor)) {
            return false;
        }
        if (isDropboxCachedContent(cursor)) {
            return false;
        }
        return true;
    }

    public boolean isSKTCloudServerOnlyContent(Uri uri) {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }

        if (!isSKTCloudContent(uri)) {
            return false;
        }
        if (isSKTCachedContent(uri)) {
            return false;
        }

        return true;
    }

    public boolean isSKTCloudServerOnlyContent(Cursor cursor) {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }

        if (!isSKTCloudContent(cursor)) {
            return false;
        }
        if (isSKTCachedContent(cursor)) {
            return false;
        }
        return true;
    }

    public boolean isBaiduServerOnlyContent(Uri uri) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!isBaiduContent(uri)) {
            return false;
        }
        if (isBaiduCachedContent(uri)) {
            return false;
        }
        return true;
    }

    public boolean isBaiduServerOnlyContent(Cursor cursor) {
        if (!mCloudAgentExistence) {
            return false;
        }

        if (!isBaiduContent(cursor)) {
            return false;
        }
        if (isBaiduCachedContent(cursor)) {
            return false;
        }
        return true;
    }

    /**
     * Playable now when a cached copy exists or any network is up; an item that is not cached,
     * with Wi-Fi off and mobile data connected, still counts as ready.
     */
    public boolean isContentReady(Uri uri) {
        if (mCloudAgentExistence || mSKTCloudAgentExistence || mBaiduCloudAgentExistence) {
            return isDropboxCachedContent(uri) || isSKTCachedContent(uri) || isBaiduCachedContent(uri) || isDataNetworkConnected();
        }
        return false;
    }

    public boolean isContentReady(Cursor cursor) {
        if (mCloudAgentExistence || mSKTCloudAgentExistence || mBaiduCloudAgentExistence) {
            return isDropboxCachedContent(cursor) || isSKTCachedContent(cursor) || isBaiduCachedContent(cursor) || isDataNetworkConnected();
        }
        return false;
    }

    /**
     * Queries the URI for the single cached-flag column and takes the first row; only the string
     * "1" counts as cached. Any exception leaves the value null and gives false, and the cursor is
     * closed in every case.
     */
    public boolean isDropboxCachedContent(Uri uri) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }
        String isCached = null;
        String[] col =
            { CLOUD_IS_CACHED
            };
        if (uri != null) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(uri, col, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        isCached = cursor.getString(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isCached != null && isCached.equals("1");
    }

    /**
     * Despite its name it returns the date_modified column of the first row as a string; no rows,
     * an SQLite error or a permission error give null.
     */
    public String getStringDateTaken(Uri uri) {
        Cursor cursor = null;
        ContentResolver cr = mContext.getContentResolver();
        String[] cols =
            { MediaStore.Images.Media.DATE_MODIFIED
            };
        String retDate = null;
        try {
            cursor = cr.query(uri, cols, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    retDate = cursor.getString(0);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retDate;
    }

    public boolean isDropboxCachedContent(String filePath) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }
        if (filePath != null) {
            Uri uri = mDB.getUriByPath(filePath);
            return isDropboxCachedContent(uri);
        }
        return false;
    }

    /**
     * Rows from the T cloud provider are ruled out before the CLOUD_URI cached column is read, so
     * in a merged list each row is tested against its own provider's columns only.
     */
    public boolean isDropboxCachedContent(Cursor cursor) {
        if (!mCloudAgentExistence) {
            return false;
        }

        if (isSKTCloudContent(cursor)) {
            return false;
        }

        if (mBaiduCloudAgentExistence) {
            return false;
        }
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        String isCached = null;
        int cachedIndex = cursor.getColumnIndex(CLOUD_IS_CACHED);
        try {
            if (cachedIndex != -1) {
                isCached = cursor.getString(cachedIndex);
            }
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return isCached != null && isCached.equals("1");
    }

    /**
     * An id of 0 gives false without a query; any other id is checked through CLOUD_URI/id.
     */
    public boolean isDropboxCachedContent(long videoId) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mBaiduCloudAgentExistence) {
            return false;
        }
        if (videoId != 0) {
            Uri uri = Uri.withAppendedPath(CLOUD_URI, String.valueOf(videoId));
            return isDropboxCachedContent(uri);
        }
        return false;
    }

    /**
     * Same lookup as isDropboxCachedContent(Uri) using the T cloud cached-flag column.
     */
    public boolean isSKTCachedContent(Uri uri) {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }
        String isCached = null;
        String[] col =
            { SKTCLOUD_IS_CACHED
            };
        if (uri != null) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(uri, col, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        isCached = cursor.getString(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isCached != null && isCached.equals("1");
    }

    public boolean isSKTCachedContent(String filePath) {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }

        if (filePath != null) {
            Uri uri = mDB.getUriByPath(filePath);
            return isSKTCachedContent(uri);
        }
        return false;
    }

    /**
     * Dropbox rows and rows that the Baidu check reports as cached give false before the T cloud
     * cached column is read.
     */
    public boolean isSKTCachedContent(Cursor cursor) {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }

        if (isDropboxContent(cursor)) {
            return false;
        }

        if (isBaiduCachedContent(cursor)) {
            return false;
        }

        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        String isCached = null;
        try {
            int cachedIndex = cursor.getColumnIndex(SKTCLOUD_IS_CACHED);
            if (cachedIndex != -1) {
                isCached = cursor.getString(cachedIndex);
            }
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return isCached != null && isCached.equals("1");
    }

    /**
     * An id of 0 gives false; any other id is queried as SKTCLOUD_URI with an "id" query
     * parameter.
     */
    public boolean isSKTCachedContent(long videoId) {
        if (mSKTCloudAgentExistence == false) {
            return false;
        }

        if (videoId != 0) {
            Uri uri = SKTCLOUD_URI.buildUpon()
                    .appendQueryParameter("id", String.valueOf(videoId))
                    .build();
            return isSKTCachedContent(uri);
        }
        return false;
    }

    /**
     * Unlike the Dropbox version, only index and permission errors are caught here; other
     * exceptions from the query reach the caller.
     */
    public boolean isBaiduCachedContent(Uri uri) {

        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }
        String isCached = null;
        String[] col =
            { CLOUD_IS_CACHED
            };
        if (uri != null) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(uri, col, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        isCached = cursor.getString(0);
                    }
                }
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isCached != null && isCached.equals("1");
    }

    public boolean isBaiduCachedContent(String filePath) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }
        if (filePath != null) {
            Uri uri = mDB.getUriByPath(filePath);
            return isBaiduCachedContent(uri);
        }
        return false;
    }

    /**
     * Rows from the T cloud provider are ruled out first, then the CLOUD_URI cached-flag column of
     * the current row decides.
     */
    public boolean isBaiduCachedContent(Cursor cursor) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }

        if (isSKTCloudContent(cursor)) {
            return false;
        }

        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        String isCached = null;

        try {
            int cachedIndex = cursor.getColumnIndex(CLOUD_IS_CACHED);
            if (cachedIndex != -1) {
                isCached = cursor.getString(cachedIndex);
            }
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return isCached != null && isCached.equals("1");
    }

    public boolean isBaiduCachedContent(long videoId) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (!mBaiduCloudAgentExistence) {
            return false;
        }

        if (videoId != 0) {
            Uri uri = Uri.withAppendedPath(CLOUD_URI, String.valueOf(videoId));
            return isBaiduCachedContent(uri);
        }
        return false;
    }

    /**
     * Returns the cached file path only when the cached flag is "1"; a row with flag "0" and a
     * stale path gives null, as do query errors.
     */
    public String getCloudCachedPath(Uri uri) {
        if (!mCloudAgentExistence) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        String isCached = null;
        String cachedPath = null;
        String[] col =
            { CLOUD_IS_CACHED, CLOUD_CACHED_PATH
            };
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, col, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    isCached = cursor.getString(0);
                    cachedPath = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return (isCached != null && isCached.equals("1")) ? cachedPath : null;
    }

    /**
     * True only when exactly one row with this id was deleted; zero rows or more than one give
     * false.
     */
    public boolean deleteContent(long videoId) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mResolver != null) {
            int deletedContentCount = mResolver.delete(CLOUD_URI, ID + "=" + videoId, null);
            if (deletedContentCount == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean deleteContent(Uri uri) {
        if (!mCloudAgentExistence) {
            return false;
        }
        if (mResolver != null) {
            int deletedContentCount = mResolver.delete(uri, null, null);
            if (deletedContentCount == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes every CLOUD_URI row in the bucket and returns how many went; it does not check the
     * agent flag first.
     */
    public int deleteCloudFolder(int bucketId) {
        String where = BUCKET_ID + " = " + bucketId;
        int deletedContentCount = mResolver.delete(CLOUD_URI, where, null);
        return deletedContentCount;
    }

    /**
     * On the first call after install the dialog is shown only when isDropboxCloudActivated
     * reports false, and the first-run flag is then cleared; every later call starts a background
     * sync instead.
     */
    public void checkInitializedState() {
        if (!mCloudAgentExistence) {
            return;
        }
        if (isFirstTime()) {
            if (!isDropboxCloudActivated()) {
                showFirstCloudActivationDialog();
            }
            takeMeHome();
        } else {
            syncWithDropbox();
        }
    }

    /**
     * Presence is decided by whether the package manager knows the agent package;
     * NameNotFoundException is swallowed, leaving pi null.
     */
    private void checkDropboxCloudAgentExistence() {
        if (mContext == null) {
            mCloudAgentExistence = false;
        } else {
            PackageInfo pi = null;

            try {
                pi = mContext.getPackageManager().getPackageInfo("com.sec.android.cloudagent",
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (pi == null) {
                mCloudAgentExistence = false;
            } else {
                mCloudAgentExistence = true;
            }
        }
    }

    /**
     * Depends on mCloudAgentExistence, so it must run after checkDropboxCloudAgentExistence; an
     * IllegalArgumentException from the agent is logged and leaves the Baidu flag unchanged.
     */
    private void checkBaiduCloudAgentExistence() {
        if (mContext != null && mCloudAgentExistence) {
            try {
                String vendorName = CloudStore.API.getCloudVendorName(mContext);
                if (vendorName != null && vendorName.equals(BAIDU_SERVER)) {
                    mBaiduCloudAgentExistence = true;
                }
            } catch (IllegalArgumentException e) {
                Log.e("CloudUtil", "IllegalArgumentException e");
            }
        } else {
            mBaiduCloudAgentExistence = false;
        }
    }

    private void syncWithDropbox() {
        if (mContext != null) {
            if (isDropboxCloudActivated()) {
                // The sync runs on an AsyncTask worker thread so the agent call does not block the
                // caller.
                new SyncWithDropbox(mContext).execute(new Void[0]);
            }
        }
    }

    private void syncWithTcloud() {
        if (mContext != null) {
            if (mSKTCloudAgentExistence) {
                new SyncWithTcloud(mContext).execute(new Void[0]);
            }
        }
    }

    /**
     * Asks the CLOUD_URI agent to keep a local copy; the call is skipped when the agent is
     * missing.
     */
    public void makeAvailableOffline(Uri uri) {
        if (mContext != null) {
            if (mCloudAgentExistence) {
                CloudStore.API.makeAvailableOffline(mContext, uri);
            }
        }
    }

    public void makeAvailableOffline(ArrayList<Uri> selectedListUri) {
        if (mContext != null) {
            if (mCloudAgentExistence) {
                for (Uri uri : selectedListUri) {
                    CloudStore.API.makeAvailableOffline(mContext, uri);
                }
            }
        }
    }

    /**
     * Shows a start toast, then downloads on a new thread, choosing the agent by testing whether
     * the URI belongs to T cloud; a failure is only logged.
     */
    public void downloadCloudFile(Uri uri) {
        if (mContext != null) {
            if (mCloudAgentExistence || mSKTCloudAgentExistence) {
                Toast.makeText(mContext, R.string.start_download, Toast.LENGTH_SHORT).show();
                Thread loadingThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (CloudUtil.this.isSKTCloudContent(uri)) {
                                TcloudStore.API.download(mContext, uri);
                            } else {
                                CloudStore.API.download(mContext, uri);
                            }
                        } catch (Exception e) {
                            Log.e("CloudUtil", "Failed download com.sec.android.cloudagent selectedListUri");
                            Log.e("CloudUtil", e.toString());
                        }
                    }
                });
                loadingThread.start();
            }
        }
    }

    /**
     * Downloads the URIs one after another on a single new thread; each failure is logged and the
     * loop goes on to the next URI. Unlike the single-URI version it shows no toast.
     */
    public void downloadCloudFile(ArrayList<Uri> selectedListUri) {
        if (mContext != null) {
            if (mCloudAgentExistence || mSKTCloudAgentExistence) {
                final ArrayList<Uri> mUriList = selectedListUri;
                Thread loadingThread = new Thread(new Runnable() {
                    public void run() {
                        for (Uri uri : mUriList) {
                            try {
                                if (CloudUtil.this.isSKTCloudContent(uri)) {
                                    TcloudStore.API.download(mContext, uri);
                                } else {
                                    CloudStore.API.download(mContext, uri);
                                }
                            } catch (Exception e) {
                                Log.e("CloudUtil", "Failed download com.sec.android.cloudagent selectedListUri");
                                Log.e("CloudUtil", e.toString());
                            }
                        }
                    }
                });
                loadingThread.start();
            }
        }
    }

    /**
     * Undoes makeAvailableOffline for each URI through the CLOUD_URI agent.
     */
    public void revertAvailableOffline(ArrayList<Uri> selectedListUri) {
        if (mContext != null) {
            if (mCloudAgentExistence) {
                for (Uri uri : selectedListUri) {
                    CloudStore.API.revertAvailableOffline(mContext, uri);
                }
            }
        }
    }

    private static final String TAG = "CloudUtil";

    /**
     * A missing preference counts as first time; a null context counts as not first time.
     */
    private boolean isFirstTime() {
        if (mContext == null) {
            return false;
        }
        return Pref.get(mContext).loadBoolean("is_first_time_without_dropbox_account", true);
    }

    private void takeMeHome() {
        if (mContext != null) {
            Pref.get(mContext).saveState("is_first_time_without_dropbox_account", false);
        }
    }

    /**
     * The positive button starts the agent's sign-in action with requestSignIn set, but only when
     * mContext is an Activity, and the result comes back with ACTION_SETUP_DROPBOX_ACCOUNT; the
     * negative button just closes the dialog.
     */
    private void showFirstCloudActivationDialog() {
        if (mContext != null) {
            final AlertDialog dialog =
                new AlertDialog.Builder(mContext).setTitle(R.string.sync_with_dropbox_cloud)
                    .setMessage(R.string.first_sync_notice)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction(CloudUtil.ACTION_DROPBOX_AUTH);
                            i.putExtra(CloudUtil.REQUEST_SIGNIN, true);
                            try {
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).startActivityForResult(i,
                                            CloudUtil.ACTION_SETUP_DROPBOX_ACCOUNT);
                                }
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "No activity to handle " + CloudUtil.ACTION_DROPBOX_AUTH);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * An empty cloud cursor is closed and treated as absent. Then null and null gives null, local
     * only gives the local cursor, cloud only gives the cloud cursor, and both give a MergeCursor
     * with local rows first; local 5 and cloud 0 gives the local cursor alone.
     */
    private Cursor getFilteredCursor(Cursor cursor, Cursor cloudCursor) {
        if (cloudCursor != null && cloudCursor.getCount() <= 0) {
            cloudCursor.close();
            cloudCursor = null;
        }

        if (hasNoCursor(cursor, cloudCursor)) {
            return null;
        }

        if (isLocalOnly(cursor, cloudCursor)) {
            return cursor;
        }
        if (isCloudOnly(cursor, cloudCursor)) {
            return cloudCursor;
        }
        return mergeCursor(cursor, cloudCursor);
    }

    /**
     * MergeCursor lists the rows of its cursors in array order, and closing it closes both parts.
     */
    private Cursor mergeCursor(Cursor cursor, Cursor cloudCursor) {
        Cursor[] cursorArray =
            { cursor, cloudCursor
            };
        return new MergeCursor(cursorArray);
    }

    private boolean isCloudOnly(Cursor cursor, Cursor cloudCursor) {
        return (cursor == null && cloudCursor != null);
    }

    private boolean isLocalOnly(Cursor cursor, Cursor cloudCursor) {
        return (cursor != null && cloudCursor == null);
    }

    private boolean hasNoCursor(Cursor cursor, Cursor cloudCursor) {
        return (cursor == null && cloudCursor == null);
    }

    /**
     * Reports whether the Wi-Fi radio is enabled, not whether it is connected.
     */
    private boolean isWifiOn() {
        if (mContext == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        return wifiManager.isWifiEnabled();
    }

    private boolean isDataOn() {
        if (mContext != null) {
            TelephonyManager tpManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Only DATA_CONNECTED counts; connecting or suspended states give false.
            if (tpManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Descendant notifications are on, so changes to single-row URIs also trigger the debounced
     * count; each call must be matched by unregisterCloudDBObserver to release the observers.
     */
    public void registerCloudDBObserver() {
        if (mResolver != null) {
            mResolver.registerContentObserver(CLOUD_URI, true, mCloudContentObserver);
            if (mSKTCloudAgentExistence == true) {
                mResolver.registerContentObserver(SKTCLOUD_URI, true, mSKTCloudContentObserver);
            }
        }
    }

    public void unregisterCloudDBObserver() {
        if (mResolver != null) {
            mResolver.unregisterContentObserver(mCloudContentObserver);
            // Uses the same T cloud flag as registration, so the two calls stay paired only if
            // that flag is unchanged between them.
            if (mSKTCloudAgentExistence == true) {
                mResolver.unregisterContentObserver(mSKTCloudContentObserver);
            }
        }
    }

    /**
     * Keeps only one listener; a new call replaces the old one, and null turns notification off.
     */
    public void setOnCloudDBCountChanged(OnCloudDBCountChanged l) {
        mOnCloudDBCountChanged = l;
    }

    /**
     * Runs on an AsyncTask worker thread. If the last count was 5 and CLOUD_URI now has 7 rows,
     * the listener fires and 7 is stored; a drop to 0 fires nothing and keeps the old count.
     */
    private class CloudCountChecker extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Cursor c = getMergedCursorDropboxOnly(null, null, 0);
            if (c != null) {
                int count = c.getCount();
                if (count > 0 && mCloudCount != count) {
                    if (mOnCloudDBCountChanged != null) {
                        mOnCloudDBCountChanged.onCountChanged();
                    }
                    mCloudCount = count;
                }
                c.close();
            }
            return null;
        }
    }

    private class SyncWithTcloud extends AsyncTask<Void, Void, Void> {
        public SyncWithTcloud(Context context) {
            // Writes the outer mContext field, so the singleton keeps whichever context the task
            // was built with.
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mSKTCloudAgentExistence) {
                try {
                    // NullPointerException and other exceptions from the agent are logged
                    // separately and end the task quietly.
                    TcloudStore.API.sync(mContext);
                } catch (NullPointerException e) {
                    Log.e("CloudUtil", "sync() - NullPointerException");
                } catch (Exception e) {
                    Log.e("CloudUtil", "sync() - Exception");
                }
            }
            return null;
        }
    }

    private class SyncWithDropbox extends AsyncTask<Void, Void, Void> {
        public SyncWithDropbox(Context context) {
            // Same write to the outer mContext as SyncWithTcloud.
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mCloudAgentExistence) {
                try {
                    CloudStore.API.sync(mContext);
                } catch (NullPointerException e) {
                    Log.e("CloudUtil", "sync() - NullPointerException");
                } catch (Exception e) {
                    Log.e("CloudUtil", "sync() - Exception");
                }
            }
            return null;
        }
    }

    /**
     * Reads mContext without a null check; the constructor calls it only inside its non-null
     * branch. A disabled agent package counts as absent, the same as a missing one.
     */
    private void checkSKTCloudServiceFeature() {
        if (isCheckedSKTCloudServiceFeature == false) /* Check service feature once */ {
            PackageInfo pi = null;
            try {
                pi = mContext.getPackageManager().getPackageInfo("com.cysanix.tcloud.agent",
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (pi == null) {
                mSKTCloudServiceEnable = false;
            } else {
                if (pi.applicationInfo.enabled) {
                    Utils.log("CloudUtil - checkSKTCloudServiceFeature() : enabled");
                    mSKTCloudServiceEnable = true;
                } else {
                    Utils.log("CloudUtil - checkSKTCloudServiceFeature() : disabled");
                    mSKTCloudServiceEnable = false;
                }
            }
            isCheckedSKTCloudServiceFeature = true;
        }
    }

    /**
     * T cloud counts as present only when an account of type "com.cysanix.tcloud" exists and the agent
     * reports itself available; any exception counts as absent.
     */
    private void checkSKTCloudAgentExistence() {

        if (mContext == null) {
            mSKTCloudAgentExistence = false;
        } else if (existsTcloudAccount(mContext) == false) {
            mSKTCloudAgentExistence = false;
        } else {
            try {
                mSKTCloudAgentExistence = TcloudStore.API.isCloudAvailable(mContext);
            } catch (Exception e) {
                mSKTCloudAgentExistence = false;
            }
        }
    }

    /**
     * A null AccountManager or zero accounts of the type gives false; one or more accounts give
     * true.
     */
    private boolean existsTcloudAccount(Context ctx) {
        boolean returnValue = true;
        AccountManager am = AccountManager.get(ctx);
        Account[] accounts = null;

        if (am != null) {
            accounts = am.getAccountsByType("com.cysanix.tcloud");
        }

        if (accounts == null || accounts.length <= 0) {
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * The agent is initialized before the sync task starts, and only when the account and
     * availability check passed.
     */
    private void initAndSyncSKTCloud() {
        if (mContext != null) {
            if (mSKTCloudAgentExistence) {
                TcloudStore.API.init(mContext);
                syncWithTcloud();
            }
        }
    }

    /**
     * Returns null unless a context exists and the T cloud agent was detected; otherwise the URI
     * comes from TcloudStore.Videos.
     */
    public Uri getSKTCloudVideoUriById(long id) {
        if (mContext != null) {
            if (mSKTCloudAgentExistence == true) {
                return TcloudStore.Videos.getVideoUri(id);
            }
        }
        return null;
    }

    /**
     * The three isContentIn methods map view options 1, 2 and 3 to phone, Dropbox and T cloud, and
     * all return false whenever no cloud agent is available, whatever the saved option.
     */
    public boolean isContentInPhone() {
        if (isCloudAvailable() == false) {
            return false;
        }

        if (Pref.get(mContext).loadInt("lastCloudViewOption", 0) == 1) {
            return true;
        }

        return false;
    }

    public boolean isContentInDropbox() {
        if (isCloudAvailable() == false) {
            return false;
        }

        if (Pref.get(mContext).loadInt("lastCloudViewOption", 0) == 2) {
            return true;
        }

        return false;
    }

    public boolean isContentInTcloud() {
        if (isCloudAvailable() == false) {
            return false;
        }

        if (Pref.get(mContext).loadInt("lastCloudViewOption", 0) == 3) {
            return true;
        }

        return false;
    }

    /**
     * Compares the total CLOUD_URI row count with the caller's count; local 7 and provider 7 set
     * the flag, while 7 against 6 clears it. A count below 1 clears it without a query, and a null
     * cursor leaves it unchanged.
     */
    public void setOnlyDropboxContent(int localcontent) {
        if (!mCloudAgentExistence) {
            mOnlyDropboxContent = false;
            return;
        }

        if (localcontent < 1) {
            mOnlyDropboxContent = false;
        } else {
            Cursor checkCursor = mResolver.query(CLOUD_URI, null, null, null, null);
            if (checkCursor != null) {
                int checkCount = checkCursor.getCount();
                checkCursor.close();
                if (checkCount == localcontent) {
                    mOnlyDropboxContent = true;
                } else {
                    mOnlyDropboxContent = false;
                }
            }
        }
        Utils.log("CloudUtil - setOnlyDropboxContent : localcontent - " + localcontent + " mOnlyDropboxContent : " + mOnlyDropboxContent);
    }

    public boolean isOnlyDropboxContent() {
        return mOnlyDropboxContent;
    }

    // Determines whether the given content count consists of tcloud content only
    public void setOnlyTcloudContent(int localcontent) {
        if (!mSKTCloudAgentExistence) {
            mOnlyTcloudContent = false;
            return;
        }

        if (localcontent < 1) {
            mOnlyTcloudContent = false;
        } else {
            Cursor checkCursor = null;
            try {
                checkCursor = mResolver.query(SKTCLOUD_URI, null, null, null, null);
            } catch (java.lang.SecurityException e) {
                Utils.log("CloudUtil - setOnlyTcloudContent - SecurityException :" + e);
            }
            if (checkCursor != null) {
                int checkCount = checkCursor.getCount();
                checkCursor.close();
                if (checkCount == localcontent) {
                    mOnlyTcloudContent = true;
                } else {
                    mOnlyTcloudContent = false;
                }
            }
        }
        Utils.log("CloudUtil - setOnlyTcloudContent : localcontent - " + localcontent + " mOnlyTcloudContent : " + mOnlyTcloudContent);
    }

    public boolean isOnlyTcloudContent() {
        return mOnlyTcloudContent;
    }
}
