/*
 * Reads and writes the video hub content provider at baseUri and reaches other app parts through
 * broadcasts. Hub queries build SQL selections from stored preferences (view option, sort order)
 * and an optional search keyword; mergeHubCursor then places the hub rows after the local ones.
 * Account checks compare the first device account of type com.osp.app.signin with the account name
 * and user id stored in the hub. The remaining methods only send fixed-action broadcasts, such as
 * sign-in, store, help or settings requests. One lazily created instance is shared, and
 * resetInstance drops it.
 */
package com.samsung.everglades.video.myvideo.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.MediaColumns;

public class HubUtil {

    private static HubUtil instance;
    private ContentResolver resolver;
    private Context context;

    /**
     * Serves both as the table uri for row queries and as the base for per-row uris built with
     * ContentUris.withAppendedId.
     */
    public static final Uri baseUri = Uri.parse("content://com.samsung.videohub");
    public static final Uri drmCustomDataUri = Uri.withAppendedPath(baseUri, "tb_drm_custom_data_table");

    /**
     * Each single-value hub setting is a child path of this uri, and queryStringFromHub reads
     * column 0 of its first row.
     */
    private static final Uri mediaHubDataUri = Uri.withAppendedPath(baseUri, "tb_mediahub_data");
    private static final Uri serverTimeUri = Uri.withAppendedPath(mediaHubDataUri, "server_time");
    private static final Uri deviceTimeUri = Uri.withAppendedPath(mediaHubDataUri, "device_time");
    private static final Uri samsungAccountUri = Uri.withAppendedPath(mediaHubDataUri, "samsung_account");
    private static final Uri userIdUri = Uri.withAppendedPath(mediaHubDataUri, "user_id");

    private HubUtil(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Only the first caller's context is kept, until resetInstance clears the instance.
     */
    public static HubUtil getInstance(Context context) {

        if (instance == null) {
            instance = new HubUtil(context);
        }
        return instance;

    }

    /**
     * The next getInstance call then builds a fresh instance around its own context.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns true when the device account differs from the account stored in the hub
     * or the hub has no user id.
     */
    public boolean isAccountChanged(){

        String samsungAccount = queryStringFromHub(samsungAccountUri);
        String userId = queryStringFromHub(userIdUri);

        String name = getSamsungAccountName();

        boolean result = false;

        // For example, if the hub stores name A plus a user id and the device account is also A,
        // the result is false. A device account B, or a missing user id, gives true.
        if(name == null || samsungAccount == null || !name.equals(samsungAccount) || userId == null){
            result = true;
        }

        return result;
    }

    /**
     * it returns samsung account.
     * @return samsung account
     */
    public String getSamsungAccountName(){
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = null;
        if (manager != null) {
            accounts = manager.getAccountsByType("com.osp.app.signin");
        }

        String name = null;
        try {
            if (accounts != null && accounts.length != 0) {
                // When several accounts of the type exist, only the first one's name is used.
                name = accounts[0].name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * it checks whether samsung account exists.
     */
    public boolean hasSamsungAccount() {

        AccountManager manager = AccountManager.get(context);
        Account[] accounts = null;

        if (manager != null) {
            accounts = manager.getAccountsByType("com.osp.app.signin");
        }

        boolean result = false;
        // Only checks that an account of the type exists, not whether it is signed in.
        if (accounts != null && accounts.length > 0) {
            result = true;
        }

        return result;
    }

    /**
     * The broadcast is sent only when an account exists. The reply reaches HubReceiver as
     * CHECK_SIGNIN_RESPONSE, which calls requestSignIn if signin_result is false.
     */
    public void checkSignIn() {
        if(hasSamsungAccount()){
            Utils.log("HubUtil - signInWhenAccountAvailable() account available so, check currently sign in state");
            Intent intent = new Intent(
                    "com.samsung.everglades.video.CHECK_SIGNIN");
            context.sendBroadcast(intent);
        }
    }

    public void requestSignIn() {
        Intent intent = new Intent("com.samsung.everglades.video.REQUEST_SIGNIN");
        context.sendBroadcast(intent);
    }

    public void goToStore() {
        Intent intent = new Intent("com.samsung.everglades.video.ACTION_GO_TO_STORE");
        context.sendBroadcast(intent);
    }

    public void startHelpActivity() {
        Intent intent = new Intent("com.samsung.everglades.video.START_ACTIVITY_HELP");
        context.sendBroadcast(intent);
    }

    public void startSettingActivity() {
        Intent intent = new Intent("com.samsung.everglades.video.START_ACTIVITY_SETTING");
        context.sendBroadcast(intent);
    }

    public void deleteExpiredDatabase() {
        Intent intent = new Intent(
                "com.samsung.everglades.video.ACTION_DELETE_DATABASE_EXPIRED");
        context.sendBroadcast(intent);
    }

    public void reportMyVideoPrepared(){
        Intent intent = new Intent("com.samsung.everglades.video.REPORT_MY_VIDEO_PREPARED");
        context.sendBroadcast(intent);
        Utils.log("HubUtil - reportMyVideoPrepared() has sent");
    }

    /**
     * Returns null when the cursor is null or empty, or when the query throws; the exception is
     * logged with the uri. The cursor is closed in finally on every path.
     */
    private String queryStringFromHub(Uri uri) {

        String value = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            Utils.log("HubUtil - getStringFromHubDB() uri:" + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    public String getServerTime(){
        return queryStringFromHub(serverTimeUri);
    }

    public String getDeviceTime(){
        return queryStringFromHub(deviceTimeUri);
    }

    public final static String[] getHubColumns() {

        // A new array is built on each call, so a caller that changes it affects no other caller.
        final String[] hubColumns = new String[] { BaseColumns._ID, // 0
                MediaColumns.TITLE, Audio.Media.DURATION,
                MediaStore.MediaColumns.DATA, // 3
                "product_id", "file_status", "download_status",
                "product_type_code", "pricing_type_code", "drm_license_status",
                "due_date", "rent_days", "large_poster_url",
                "video_attr_type_code", "current_download_size",
                "hd_file_size", "sd_file_size", "resumePos" };

        return hubColumns;
    }


    /**
     * If either cursor is null, the other is returned; if both are null, the result is null. In a
     * merge, local rows come before hub rows.
     */
    public Cursor mergeHubCursor(Cursor localCursor, String keyword) {
        Cursor cloudCursor = getHubCursor(keyword);

        // if there is no local contents, show cloud items
        if (localCursor == null) return cloudCursor;

        // if there is no cloud contents, show local items
        if (cloudCursor == null) return localCursor;

        return new MergeCursor(new Cursor[] { localCursor, cloudCursor });
    }

    private Cursor getHubCursor (String keyword) {
        final String[] hubColumns = getHubColumns();
        StringBuilder selection = new StringBuilder();

        selection.append(buildViewOptionSelection());

        // A null or empty keyword adds no title filter. For example, view option 2 with keyword
        // "abc" gives "(file_status = 'Downloadable') AND title like '%abc%' escape '!'", after
        // DB.getQuerySafeString.
        if (keyword != null && !keyword.isEmpty()) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("title like '%" + DB.getQuerySafeString(keyword) + "%' escape '!'");
        }

        Cursor cursor = null;

        try {
            // On SQLiteException or UnsupportedOperationException the method returns null. An
            // empty cursor is still returned (only logged), and a non-empty one is left on its
            // first row.
            cursor = resolver.query(baseUri, hubColumns, selection.toString(), null, getSortOrder());

            if (cursor == null)
                return null;
        } catch (SQLiteException e) {
            Utils.log("HubUtil - getHubCursor() SQLiteException :" + e);
            return null;
        } catch (UnsupportedOperationException e) {
            Utils.log("HubUtil - getHubCursor() UnsupportedOperationException :" + e);
            return null;
        }

        if (cursor.getCount() <= 0) {
            Utils.log("HubUtil - getHubCursor() cursor.getCount() <= 0");

        } else {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Returns the selection for the current hub view option.
     *
     * @return selection, empty when all items are shown
     */
    private String buildViewOptionSelection() {
        int viewOption = Pref.get(context).loadInt(
                "lastHubViewOption", 0);
        String selection = "";
        // Option 1 keeps downloaded or downloading rows, and option 2 keeps downloadable rows. Any
        // other value, including the default 0, leaves the selection empty, so all rows match.
        switch (viewOption) {
            case 1:
                selection = "(" + "file_status = " + "'" + "Downloaded" + "'"
                        + " OR " + "file_status = " + "'" + "Downloading" + "'"
                        + ")";
                break;
            case 2:
                selection = "(" + "file_status = " + "'" + "Downloadable" + "'"
                        + ")";
                break;
        }

        return selection;
    }

    /**
     * Returns sort order of Hub DB
     *
     * @return sort order
     */
    private String getSortOrder() {
        // For example, order 3 sorts by file_status descending, then by video_attr_type_code
        // ascending. Unknown values fall back to the title order used for 0. The same "sortorder"
        // preference is sent to the movie player as "sortby" by PlayVideoCmd.
        int order = Pref.get(context).loadInt("sortorder", 0);
        String orderString = "";
        Utils.log("HubUtil - getSortOrderString() order:" + order);
        switch (order) {
            case 0:
                orderString = MediaColumns.TITLE + " COLLATE LOCALIZED ASC";
                break;
            case 1:
                orderString = "purchase_date DESC";
                break;
            case 2:
                orderString = "sd_file_size DESC";
                break;
            case 3:
                orderString = "file_status DESC,video_attr_type_code ASC";
                break;
            default:
                orderString = MediaColumns.TITLE + " COLLATE LOCALIZED ASC";
                break;
        }
        return orderString;

    }

    public long getHubIdByPath(String path) {
        String[] hubColumns = new String[] { BaseColumns._ID };
        // The pattern has wildcards on both sides, so any _data containing the path matches. With
        // several matches, the first row's id is used.
        String selection = "_data like '%" + DB.getQuerySafeString(path) + "%' escape '!'";
        Cursor cursor = null;
        // Stays -1 when nothing matches or the query throws; getHubUriByPath treats -1 as not
        // found and returns null.
        long id = -1;
        try {
            cursor = resolver.query(baseUri, hubColumns, selection, null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            Utils.log("HubUtil - getHubIdByPath() path:" + path);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    public Uri getHubUriByPath(String path) {
        Uri uri = null;

        long id = getHubIdByPath(path);

        if (id != -1) {
            uri = ContentUris.withAppendedId(baseUri, id);
        }
        return uri;
    }

    /**
     * Reads pricing_type_code from the cursor's current row. The result is false when the cursor
     * is null, closed or empty, lacks the column, has its value null, or is not on a valid row;
     * CursorIndexOutOfBoundsException is caught for that last case. Any non-null value gives true.
     */
    public boolean hasPricingInfo(Cursor cursor) {
        boolean result = false;

        if (cursor != null && !cursor.isClosed()
                && (cursor == null || cursor.getCount() > 0)) {
            int pricingInfoIndex = cursor.getColumnIndex("pricing_type_code");
            String pricingInfo = null;
            try {
                if (pricingInfoIndex != -1) {
                    pricingInfo = cursor.getString(pricingInfoIndex);
                }
            } catch (CursorIndexOutOfBoundsException e) {
            }
            if (null != pricingInfo) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same rule as hasPricingInfo, applied to the value DB.fetchString reads for the uri; a
     * null uri gives false.
     */
    public boolean hasPricingInfoForUri(Uri uri) {
        boolean result = false;
        if (uri != null) {
            DB db = DB.getInstance(context);
            String pricingInfo = db.fetchString(uri, "pricing_type_code");

            if (null != pricingInfo) {
                result = true;
            }
        }
        return result;
    }

    public void updateDownloadSize(long id, long size){
        // Targets one hub row; for example, id 42 updates the row at baseUri with /42 appended.
        Uri uri = ContentUris.withAppendedId(HubUtil.baseUri, id);
        Utils.log("HubUtil - updateHubCurrentDownloadSize() URI :" + uri);
        ContentValues contentValues = new ContentValues();
        contentValues.put("current_download_size", size);
        context.getContentResolver().update(uri, contentValues, null, null);
    }
}
