/*
 * Exposes S-Link operations through ISLinkUtil as one process-wide instance and forwards each call
 * to one of two delegates. One delegate calls the S-Link SDK and its content providers. The other
 * returns false, null, 0 or -1, or does nothing. The delegate is chosen when the instance is
 * built, and chosen again by updateEnabledAndGetBeRefreshed, based on whether the S-Link SDK
 * package is installed and enabled and whether Features.SUPPORT_SLINK is set. The SDK-backed inner
 * class reads this object's mContext, thread pool and wake lock fields. Calling getInstance
 * refreshes mContext, and destroy shuts the pool down, releases any wake lock and drops the
 * instance so that the next getInstance builds a new one.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;

import com.samsung.android.sdk.samsunglink.SlinkDevicePhysicalType;
import com.samsung.android.sdk.samsunglink.SlinkDeviceTransportType;
import com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils;
import com.samsung.android.sdk.samsunglink.SlinkFrameworkUserPortal;
import com.samsung.android.sdk.samsunglink.SlinkMediaSet;
import com.samsung.android.sdk.samsunglink.SlinkMediaStore;
import com.samsung.android.sdk.samsunglink.SlinkNetworkManager;
import com.samsung.android.sdk.samsunglink.SlinkNetworkMode;
import com.samsung.android.sdk.samsunglink.SlinkSignInUtils;
import com.samsung.android.sdk.samsunglink.SlinkViewerUtils;
import com.samsung.everglades.video.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Performs S-Link-related operations.
 */
public class SLinkUtil implements ISLinkUtil {


    public static final Uri CONTENT_URI_DEVICE = SlinkMediaStore.Device.CONTENT_URI;
    public static final Uri CONTENT_URI_VIDEOS = SlinkMediaStore.Video.Media.CONTENT_URI;

    /**
     * Created lazily by getInstance and cleared by destroy.
     */
    private static SLinkUtil mUniqueInstance = null;
    /**
     * Cached pool created in the constructor and used only by callScsCoreInitServiceIfNeeded,
     * which skips its work once destroy has set this to null.
     */
    private ExecutorService mThreadPool = null;
    private Context mContext;
    /**
     * Marker that thumbIdToString puts into thumbnail id strings and that isSLinkThumbId looks
     * for. It contains no colon, so getThumbId's split on ":" yields exactly four parts.
     */
    private static final String BITMAP_KEY = "SEC_S-LINK_ITEM_BITMAP-KEY";
    public static final String DEVICE_ID = "device_id";
    public static final String TRANSPORT_TYPE = "transport_type";
    /**
     * At most one wake lock is held: acquireWakeLock creates one only while this is null, and
     * releaseWakeLock and destroy release it and clear the field.
     */
    private SlinkNetworkManager.SlinkWakeLock mWakeLock = null;
    /**
     * True exactly when mCurrentApi is mEnabledApi, as set together in updatePlatformEnabledState.
     */
    private boolean mSupportSLink = false;
    /**
     * Target of every forwarding method below; it is always one of mEnabledApi or mDummyApi.
     */
    private ISLinkUtil mCurrentApi;
    private ISLinkUtil mEnabledApi;
    private ISLinkUtil mDummyApi;
    /**
     * Last recorded enabled state of the SDK package; updateEnabledAndGetBeRefreshed compares it
     * before and after a fresh check.
     */
    private boolean mPlatformEnabled;

    /**
     * The first call builds the instance. Every call then stores the given context, so the
     * SDK-backed delegate always uses the context from the most recent call.
     */
    public static SLinkUtil getInstance(Context context) {
        if (mUniqueInstance == null) {
            mUniqueInstance = new SLinkUtil(context);
        }
        mUniqueInstance.mContext = context;
        return mUniqueInstance;
    }

    /**
     * Tears down the pool and wake lock before dropping the reference. After this, a later
     * getInstance call starts from a fresh constructor run.
     */
    public static void destroy() {
        if (mUniqueInstance != null) {
            if (mUniqueInstance.mThreadPool != null) {
                mUniqueInstance.mThreadPool.shutdown();
                mUniqueInstance.mThreadPool = null;
            }

            if (mUniqueInstance.mWakeLock != null) {
                mUniqueInstance.mWakeLock.release();
                mUniqueInstance.mWakeLock = null;
            }

            mUniqueInstance.mEnabledApi = null;
            mUniqueInstance.mDummyApi = null;
            mUniqueInstance = null;
        }
    }

    /**
     * The constructor uses the context only for the package check and does not keep it;
     * getInstance assigns mContext straight after construction.
     */
    private SLinkUtil(Context context) {
        mEnabledApi = new EnabledAPIClass();
        mDummyApi = new DummyAPIClass();
        mThreadPool = Executors.newCachedThreadPool();
        updatePlatformEnabledState(context);
    }

    /**
     * Any exception during the lookup, such as the package not being installed, counts as
     * disabled. The real delegate is chosen only when the package is enabled and the feature flag
     * is on; otherwise the stub is used.
     */
    private void updatePlatformEnabledState(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            mPlatformEnabled = pm.getPackageInfo("com.samsung.android.sdk.samsunglink",
                    PackageManager.GET_META_DATA).applicationInfo.enabled;

        } catch (Exception e) {
            mPlatformEnabled = false;
        }
        if (mPlatformEnabled && Features.SUPPORT_SLINK) {
            mCurrentApi = mEnabledApi;
            mSupportSLink = true;
        } else {
            mCurrentApi = mDummyApi;
            mSupportSLink = false;
        }
    }

    /**
     * Reports whether the enabled state flipped and switches the delegate to match. For example,
     * if the state was true and the package has since been disabled, it becomes false, mCurrentApi
     * becomes the stub, and true is returned.
     */
    public boolean updateEnabledAndGetBeRefreshed() {
        boolean temp = mPlatformEnabled;
        updatePlatformEnabledState(mContext);
        return temp != mPlatformEnabled;
    }

    /**
     * Independent of mCurrentApi. It requires the feature flag, a non-null context, a package
     * versionCode of at least 1000 and the recorded mPlatformEnabled. For example, versionCode 999
     * gives false even when the package is enabled.
     */
    public boolean isSLinkProviderAvailable() {
        int version_code = 0;

        // if SUPPORT_SLINK feature is disable, it returns always 'false'
        if (!Features.SUPPORT_SLINK || mContext == null) {
            return false;
        }

        PackageManager pm = mContext.getPackageManager();
        String packageName = "com.samsung.android.sdk.samsunglink";

        try {
            version_code = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (RuntimeException e1) {
            e1.printStackTrace();
            return false;
        }

        if (version_code < 1000 || mPlatformEnabled == false) {
            return false;
        }

        return true;
    }

    public boolean isSupportSlink() {
        Utils.log("isSupportSlink() : " + mSupportSLink);
        return mSupportSLink;
    }

    /**
     * This and each following override only forward to mCurrentApi, so while S-Link is unavailable
     * the caller gets the stub's false, null, 0 or -1, or no action.
     */
    @Override
    public boolean isSignedIn() {
        return mCurrentApi.isSignedIn();
    }

    @Override
    public boolean isSamsungAccountExists() {
        return mCurrentApi.isSamsungAccountExists();
    }

    @Override
    public void callScsCoreInitServiceIfNeeded() {
        mCurrentApi.callScsCoreInitServiceIfNeeded();
    }

    @Override
    public Cursor getDevicesCursor() {
        return mCurrentApi.getDevicesCursor();
    }

    @Override
    public Cursor getFileCursorByDeviceId(int deviceId, String strFilter) {
        return mCurrentApi.getFileCursorByDeviceId(deviceId, strFilter);
    }

    @Override
    public Uri getUriById(long videoId) {
        return mCurrentApi.getUriById(videoId);
    }

    @Override
    public int getVideoCount(int deviceId) {
        return mCurrentApi.getVideoCount(deviceId);
    }

    @Override
    public String getLocalDeviceName() {
        return mCurrentApi.getLocalDeviceName();
    }

    @Override
    public String getDeviceNameByCursor(Cursor cursor) {
        return mCurrentApi.getDeviceNameByCursor(cursor);
    }

    @Override
    public Bitmap getDeviceIcon(long deviceId, Cursor cursor) {
        return mCurrentApi.getDeviceIcon(deviceId, cursor);
    }

    @Override
    public String getNetworkModeByCursor(Cursor cursor) {
        return mCurrentApi.getNetworkModeByCursor(cursor);
    }

    @Override
    public String thumbIdToString(Cursor cursor) {
        return mCurrentApi.thumbIdToString(cursor);
    }

    @Override
    public boolean isSLinkThumbId(String str) {
        return mCurrentApi.isSLinkThumbId(str);
    }

    @Override
    public long getThumbId(String str) {
        return mCurrentApi.getThumbId(str);
    }

    @Override
    public Intent getSignInActivityIntent() {
        return mCurrentApi.getSignInActivityIntent();
    }

    @Override
    public Intent getHowToUseViewIntent() {
        return mCurrentApi.getHowToUseViewIntent();
    }

    @Override
    public void requestDownload(ArrayList<Uri> arrayList) {
        mCurrentApi.requestDownload(arrayList);
    }

    @Override
    public Intent requestShareVia(ArrayList<Uri> arrayList) {
        return mCurrentApi.requestShareVia(arrayList);
    }

    @Override
    public void requestRefresh() {
        mCurrentApi.requestRefresh();
    }

    @Override
    public void setSyncPriority() {
        mCurrentApi.setSyncPriority();
    }

    @Override
    public void acquireWakeLock(Context context) {
        mCurrentApi.acquireWakeLock(context);
    }

    @Override
    public void releaseWakeLock() {
        mCurrentApi.releaseWakeLock();
    }

    @Override
    public void deleteFile(Uri uri) {
        mCurrentApi.deleteFile(uri);
    }

    @Override
    public Intent sendToAnotherDevice(ArrayList<Uri> arrayList) {
        return mCurrentApi.sendToAnotherDevice(arrayList);
    }

    @Override
    public List<Uri> getLocalUrisFromSuccessfulModalDownloadResult(Intent data) {
        return mCurrentApi.getLocalUrisFromSuccessfulModalDownloadResult(data);
    }

    @Override
    public boolean deregisterDevice(int deviceId) {
        return mCurrentApi.deregisterDevice(deviceId);
    }


    /**
     * Non-static so that it can read and write the outer mContext, mThreadPool and mWakeLock.
     */
    private class EnabledAPIClass implements ISLinkUtil {

        @Override
        public boolean isSignedIn() {
            boolean signedIn = false;
            // A SecurityException from the SDK is treated as not signed in rather than passed to
            // the caller.
            try {
                signedIn = SlinkSignInUtils.getInstance(mContext).isSignedIn();

            } catch (SecurityException e) {
                e.printStackTrace();
                signedIn = false;
            }

            return signedIn;

        }

        @Override
        public boolean isSamsungAccountExists() {
            SlinkSignInUtils mSignInUtils = SlinkSignInUtils.getInstance(mContext);
            return mSignInUtils.samsungAccountExists();
        }

        @Override
        public void callScsCoreInitServiceIfNeeded() {
            // The checks and the service start run on the cached pool, not on the caller's thread.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    //if service is already running or slink is not signed in just return.
                    if (Utils.isSCSCoreInitServiceRunning(mContext)) {
                        return;
                    }

                    if (!isSignedIn()) {
                        return;
                    }

                    // Starts the service by explicit component through the application context.
                    ComponentName cn = new ComponentName("com.sec.android.app.videoplayer",
                            "com.sec.android.app.videoplayer.slink.SCSCoreInitService");
                    Intent i = new Intent(Intent.ACTION_MAIN).setComponent(cn);
                    mContext.getApplicationContext().startService(i);

                }
            };
            if (mThreadPool != null) {
                mThreadPool.execute(r);
            }
        }

        @Override
        public Cursor getDevicesCursor() {
            Cursor cursor = null;

            String[] columns = null;
            // Keeps every web-storage device, plus any device whose transport is not LOCAL and
            // whose physical type is not TV. The three selection arguments fill the placeholders
            // in that order.
            String where = "transport_type == ? OR " +
                    "(transport_type != ? AND physical_type != ?)";
            String[] selectionArgs = new String[]{SlinkDeviceTransportType.WEB_STORAGE.name(),
                    SlinkDeviceTransportType.LOCAL.name(), SlinkDevicePhysicalType.TV.name()};
            // Groups rows by transport type, then puts higher network_mode values first within
            // each group.
            String orderBy = "transport_type, network_mode DESC";

            try {
                cursor = mContext.getContentResolver()
                        .query(CONTENT_URI_DEVICE, columns, where, selectionArgs, orderBy);

            } catch (SecurityException e) {
                e.printStackTrace();
                // On a SecurityException the method returns null, so callers must handle a null
                // cursor.
                cursor = null;
            }

            return cursor;
        }

        @Override
        public Cursor getFileCursorByDeviceId(final int deviceId, final String strFilter) {

            // With no filter there is no where clause and every video of the device is returned.
            // Otherwise the title must contain the text literally, with '!' as the LIKE escape
            // character. For example, "50%_off" becomes title like '%50!%!_off%' escape '!'.
            String filterString = null;
            if (strFilter != null) {
                filterString = "title like '%" + getQuerySafeString(strFilter) + "%' escape '!'";
            }

            return mContext.getContentResolver().query(
                    SlinkMediaStore.Video.Media.getContentUriForDevice(deviceId), null,
                    filterString, null, getSortOrderString());
        }

        /**
         * Maps the stored "slinksortorder" preference, default 0, to an ORDER BY clause. The
         * values are 0 played first, 1 newest by added, modified and then taken date, 2 title, 3
         * largest size, and 4 MIME type. Any other value falls back to title order.
         */
        private String getSortOrderString() {
            int order = Pref.get(mContext).loadInt("slinksortorder", 0);
            Utils.log("SLinkUtil - getSortOrderString() order:" + order);
            String sortOrder = "title COLLATE LOCALIZED ASC";
            switch (order) {
                case 0: {
                    sortOrder = "isPlayed DESC";
                    break;
                }

                case 1: {
                    // Multiplying by 1 makes SQLite compare the date columns as numbers even when
                    // they are stored as text.
                    sortOrder = "(" +
                            "date_added * 1) DESC, " +
                            "(" + "date_modified * 1) DESC, " +
                            "(" + "datetaken * 1) DESC";
                    break;
                }

                case 2: {
                    sortOrder = "title COLLATE LOCALIZED ASC";
                    break;
                }

                case 3: {
                    sortOrder = "(" + "_size * 1) DESC";
                    break;
                }

                case 4: {
                    sortOrder = "mime_type ASC";
                    break;
                }
                default:
                    sortOrder = "title COLLATE LOCALIZED ASC";
                    break;

            }

            return sortOrder;
        }

        /**
         * Makes user text literal inside a LIKE pattern that uses '!' as the escape character and
         * sits in single quotes. A null input yields "_", which in a LIKE pattern matches any
         * single character.
         */
        private String getQuerySafeString(String original) {
            if (original == null) {
                return "_";
            }

            String escapedString = original;
            // '!' must be doubled first; if this ran later, it would also double the escapes added
            // for '_' and '%'. Example: "it's 100%" becomes "it''s 100!%".
            escapedString = escapedString.replace("!", "!!");
            escapedString = escapedString.replace("'", "''");
            escapedString = escapedString.replace("_", "!_");
            escapedString = escapedString.replace("%", "!%");
            return escapedString;
        }

        @Override
        public Uri getUriById(long videoId) {
            return SlinkMediaStore.Video.Media.getEntryUri(videoId);

        }

        @Override
        public int getVideoCount(final int deviceId) {
            // The aggregate projection returns one row holding the count.
            String[] columns = {"count(*) AS count"};

            Cursor cursor = mContext.getContentResolver().query(
                    SlinkMediaStore.Video.Media.getContentUriForDevice(deviceId), columns,
                    null, null, null);

            // A null cursor yields 0. Otherwise the single value is read from column 0 and the
            // cursor is closed here.
            int count = 0;
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }

            return count;
        }

        @Override
        public String getLocalDeviceName() {
            // The name of the LOCAL transport constant, the same string used as a selection
            // argument in getDevicesCursor.
            return SlinkDeviceTransportType.LOCAL.name();
        }

        @Override
        public String getDeviceNameByCursor(Cursor cursor) {

            if (cursor == null) {
                return null;
            }

            return SlinkMediaStore.Device.getDisplayName(cursor);

        }

        @Override
        public Bitmap getDeviceIcon(long type, Cursor cursor) {
            Bitmap bitmap = null;
            try {
                int[] stateSet;
                SlinkNetworkMode mode = SlinkNetworkMode.getNetworkMode(cursor);
                // The icon is drawn in the enabled state unless the device's network mode is OFF,
                // in which case an empty state set is used.
                if (mode != SlinkNetworkMode.OFF) {
                    stateSet = new int[]{android.R.attr.state_enabled};
                } else {
                    stateSet = new int[0];
                }
                // The flag and the icon theme are crossed: with LIGHT_THEME the DARK icon set is
                // requested, and otherwise the LIGHT set.
                if (Features.LIGHT_THEME) {
                    bitmap = SlinkMediaStore.Device.getDeviceIcon(mContext, type,
                            SlinkMediaStore.Device.IconSize.SMALL, SlinkMediaStore.Device.IconTheme.DARK, stateSet);
                } else {
                    bitmap = SlinkMediaStore.Device.getDeviceIcon(mContext, type,
                            SlinkMediaStore.Device.IconSize.SMALL, SlinkMediaStore.Device.IconTheme.LIGHT, stateSet);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public String getNetworkModeByCursor(Cursor cursor) {

            // Returns null for a null cursor, an empty string for web-storage devices, a localized
            // Wi-Fi or WLAN label for WIFI mode (chosen by Utils.isChinaModel), and the enum's
            // toString for other modes.
            if (cursor == null) {
                return null;
            }

            SlinkDeviceTransportType transportType = SlinkDeviceTransportType.getDeviceTransportType(cursor);

            if (SlinkDeviceTransportType.WEB_STORAGE.equals(transportType)) {
                return "";
            }

            return ((SlinkNetworkMode.getNetworkMode(cursor) == SlinkNetworkMode.WIFI) ? (!Utils
                    .isChinaModel() ? mContext.getResources().getString(
                    R.string.wi_fi)
                    : mContext.getResources().getString(R.string.wlan))
                    : SlinkNetworkMode.getNetworkMode(cursor).toString());
        }

        /**
         * Builds the id from the cursor's current row. For example, device 3 and item 42 give
         * "device_id:3:SEC_S-LINK_ITEM_BITMAP-KEY:42".
         */
        @Override
        public String thumbIdToString(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
            long deviceId = cursor.getLong(cursor.getColumnIndex(DEVICE_ID));

            return DEVICE_ID + ":" + deviceId + ":" + BITMAP_KEY + ":" + itemId;
        }

        @Override
        public synchronized boolean isSLinkThumbId(String thumbId) {
            return thumbId.contains(BITMAP_KEY);
        }

        @Override
        public synchronized long getThumbId(String thumbId) {
            // Splitting the example above gives ["device_id", "3", "SEC_S-LINK_ITEM_BITMAP-KEY",
            // "42"], so index 3 parses to 42.
            String[] split = thumbId.split(":");

            // the item id follows the bitmap key
            return Long.parseLong(split[3]);
        }

        @Override
        public Intent getSignInActivityIntent() {
            SlinkSignInUtils mSignInUtils = SlinkSignInUtils.getInstance(mContext);
            return mSignInUtils.createSignInActivityIntent();

        }

        @Override
        public Intent getHowToUseViewIntent() {
            return SlinkViewerUtils.getInstance(mContext).createHowToUseViewIntent();
        }

        @Override
        public void requestDownload(ArrayList<Uri> list) {
            int count = list.size();
            long[] params = new long[count];
            for (int i = 0; i < count; i++) {
                long mediaId = ContentUris.parseId(list.get(i));
                params[i] = mediaId;
            }
            SlinkFileTransferUtils.TransferOptions options = new SlinkFileTransferUtils.TransferOptions();
            SlinkFileTransferUtils.getInstance(mContext).downloadFiles(
                    SlinkMediaSet.createFromSlinkMediaStoreIds(params), options);
        }

        @Override
        public Intent requestShareVia(ArrayList<Uri> list) {
            int count = list.size();

            long[] params = new long[count];
            for (int i = 0; i < count; i++) {
                long mediaId = ContentUris.parseId(list.get(i));
                params[i] = mediaId;
            }
            SlinkFileTransferUtils.TransferOptions options = new SlinkFileTransferUtils.TransferOptions();

            return SlinkFileTransferUtils
                    .getInstance(mContext)
                    .createModalDownloadActivityIntent(
                            SlinkMediaSet.createFromSlinkMediaStoreIds(params),
                            mContext.getResources().getString(R.string.menu_ShareVia),
                            mContext.getResources().getString(R.string.s_link_sharevia_download),
                            false, options);
        }

        @Override
        public void setSyncPriority() {
            SlinkNetworkManager.getInstance(mContext).setSyncMediaPriority(3);
        }

        @Override
        public void acquireWakeLock(Context context) {
            // Does nothing when the context is null or a lock is already held. The tag adds the
            // current elapsed realtime to the class's simple name, for example
            // "EnabledAPIClass123456", so each created lock gets its own tag.
            if (context != null && mWakeLock == null) {
                String tag = getClass().getSimpleName() + SystemClock.elapsedRealtime();
                mWakeLock = SlinkNetworkManager.getInstance(context).createWakeLock(tag);
                mWakeLock.acquire();
                Utils.log("SLinkUtil - acquireWakeLock");
            }
        }

        @Override
        public void releaseWakeLock() {
            if (mWakeLock != null) {
                mWakeLock.release();
                // Clearing the field lets the next acquireWakeLock create a new lock.
                mWakeLock = null;
                Utils.log("SLinkUtil - releaseWakeLock :");
            }
        }

        @Override
        public void requestRefresh() {
            SlinkNetworkManager.getInstance(mContext).requestRefresh();
        }

        @Override
        public void deleteFile(Uri uri) {
            long fid = ContentUris.parseId(uri);
            SlinkMediaStore.Files.deleteFile(mContext, fid);
        }

        @Override
        public Intent sendToAnotherDevice(ArrayList<Uri> list) {
            int count = list.size();

            long[] params = new long[count];

            for (int i = 0; i < count; i++) {
                long mediaId = ContentUris.parseId(list.get(i));
                params[i] = mediaId;
            }

            SlinkFileTransferUtils.TransferOptions options = new SlinkFileTransferUtils.TransferOptions();
            options.allowCloudStorageTargetDevice = false;

            // The first URI's authority decides for the whole list whether the ids are S-Link
            // media store ids or platform MediaStore ids.
            String uriString = list.get(0).getAuthority();
            Intent intent = null;
            if (uriString.contains("SLinkMedia")) {
                intent = SlinkFileTransferUtils.getInstance(mContext).createSendToActivityIntent(
                        SlinkMediaSet.createFromSlinkMediaStoreIds(params), options);
            } else {
                intent = SlinkFileTransferUtils.getInstance(mContext).createSendToActivityIntent(
                        SlinkMediaSet.createFromMediaStoreIds(params), options);
            }
            return intent;
        }

        @Override
        public List<Uri> getLocalUrisFromSuccessfulModalDownloadResult(
                Intent data) {
            return SlinkFileTransferUtils.getInstance(mContext)
                    .getLocalUrisFromSuccessfulModalDownloadResult(data);
        }

        @Override
        public boolean deregisterDevice(int seletedDeviceId) {
            boolean result = false;
            result = SlinkFrameworkUserPortal.getInstance(mContext).deregisterDevice(seletedDeviceId);
            return result;
        }
    }


    /**
     * Static and stateless; used whenever the SDK package is disabled, missing or the feature flag
     * is off.
     */
    private static class DummyAPIClass implements ISLinkUtil {

        @Override
        public boolean isSignedIn() {
            return false;
        }

        @Override
        public boolean isSamsungAccountExists() {
            return false;
        }

        @Override
        public void callScsCoreInitServiceIfNeeded() {
        }

        @Override
        public Cursor getDevicesCursor() {
            return null;
        }

        @Override
        public Cursor getFileCursorByDeviceId(final int deviceId, final String strFilter) {
            return null;
        }

        @Override
        public Uri getUriById(long videoId) {
            return null;
        }

        @Override
        public int getVideoCount(final int deviceId) {
            return 0;
        }

        @Override
        public String getLocalDeviceName() {
            return null;
        }

        @Override
        public String getDeviceNameByCursor(Cursor cursor) {
            return null;
        }

        @Override
        public Bitmap getDeviceIcon(long type, Cursor cursor) {
            return null;
        }

        @Override
        public String getNetworkModeByCursor(Cursor cursor) {
            return null;
        }

        @Override
        public String thumbIdToString(Cursor cursor) {
            return null;
        }

        @Override
        public synchronized boolean isSLinkThumbId(String thumbId) {
            return false;
        }

        @Override
        public synchronized long getThumbId(String thumbId) {
            // Returns -1 instead of parsing, since the stub never produces S-Link thumbnail ids.
            return -1;
        }

        @Override
        public Intent getSignInActivityIntent() {
            return null;
        }

        @Override
        public Intent getHowToUseViewIntent() {
            return null;
        }

        @Override
        public void requestDownload(ArrayList<Uri> list) {
        }

        @Override
        public void setSyncPriority() {
        }

        @Override
        public void acquireWakeLock(Context context) {
        }

        @Override
        public void releaseWakeLock() {
        }

        @Override
        public void requestRefresh() {

        }

        @Override
        public void deleteFile(Uri uri) {

        }

        @Override
        public Intent sendToAnotherDevice(ArrayList<Uri> list) {
            return null;
        }

        @Override
        public Intent requestShareVia(ArrayList<Uri> list) {
            return null;
        }

        @Override
        public List<Uri> getLocalUrisFromSuccessfulModalDownloadResult(
                Intent data) {
            return null;
        }

        @Override
        public boolean deregisterDevice(int seletedDeviceId) {
            return false;
        }
    }


}
