/*
 * Finds remote media-server devices through the AllShare service, copies the selected device's
 * video list into the video player's content provider, and downloads chosen items to local
 * storage. One instance per process holds the service provider, device finder, device list,
 * selected device and browse item list. createASFRemoteServiceProvider must run first, because its
 * connect listener sets up the finder and fills the device list; setSelectedRemoteDevice must then
 * come before getRemoteDeviceFiles or any download. Browse callbacks insert rows in batches, and
 * needUpdate with the delete_required column keeps a device's rows while one of its items plays,
 * then removes the ones not seen again. Every state change reaches registered observers through
 * notifySettingChanged, which posts to a Handler.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.widget.Toast;

import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.DeviceFinder;
import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;
import com.samsung.android.allshare.ServiceConnector;
import com.samsung.android.allshare.ServiceProvider;
import com.samsung.android.allshare.extension.DeviceChecker;
import com.samsung.android.allshare.extension.FlatProvider;
import com.samsung.android.allshare.extension.ItemExtractor;
import com.samsung.android.allshare.extension.SECDownloader;
import com.samsung.android.allshare.extension.UniqueItemArray;
import com.samsung.android.allshare.media.MediaServiceProvider;
import com.samsung.android.allshare.media.Provider;
import com.samsung.everglades.video.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ASFUtil {
    /**
     * Column names used in projections and selections against CONTENT_URI and as ContentValues
     * keys for inserted rows, so they must match the provider's schema.
     */
    public static final String ALLSHARE_VIDEO_ID = "_id";

    public static final String ALLSHARE_VIDEO_TITLE = "title";
    public static final String ALLSHARE_VIDEO_DEVICE = "device";
    public static final String ALLSHARE_VIDEO_DURATION = "duration";
    public static final String ALLSHARE_VIDEO_SIZE = "_size";
    public static final String ALLSHARE_VIDEO_MIME_TYPE = "mime_type";
    public static final String ALLSHARE_VIDEO_THUMBNAIL_DATA = "thumbnail";
    public static final String ALLSHARE_VIDEO_RESOLUTION = "resolution";
    public static final String ALLSHARE_VIDEO_URI_DATA = "_data";
    public static final String ALLSHARE_VIDEO_ITEM_SEED = "seed";
    public static final String ALLSHARE_VIDEO_EXTENSION = "extension";
    public static final String ALLSHARE_VIDEO_SEEKMODE = "seekmode";
    public static final String ALLSHARE_DEVICE_ID = "provider_id";
    public static final String ALLSHARE_DEVICE_NAME = "provider_name";
    public static final String ALLSHARE_VIDEO_DATE = "date_modified";
    public static final String ALLSHARE_IS_PLAYING = "is_playing";
    public static final String ALLSHARE_NEED_DELETION = "delete_required";

    /**
     * Used as Message.what for every notification; the keys below travel in arg1 and reach
     * observers through OnAllShareStateChanged.
     */
    public static final int VIDEO_ALLSHARE_NOTIFICATION = 0;
    public static final int VIDEO_ALLSHARE_STATE_CHANGED = 1;
    public static final int VIDEO_ALLSHARE_VOLUME_CHANGED = 2;
    public static final int VIDEO_ALLSHARE_DEVICE_CHANGED = 3;
    public static final int VIDEO_ALLSHARE_START_CONNECT = 4;
    public static final int VIDEO_ALLSHARE_FINISH_CONNECT = 5;
    public static final int VIDEO_ALLSHARE_DISCONNECT = 6;
    public static final int VIDEO_ALLSHARE_ERROR_STATE = 7;
    public static final int VIDEO_ALLSHARE_START_SEEK = 8;
    public static final int VIDEO_ALLSHARE_REMOTE_DEVICE_CHANGED = 9;
    public static final int VIDEO_ALLSHARE_COMPLETED_DOWNLOAD_SUBTITLE = 10;
    public static final int VIDEO_ALLSHARE_START_GET_REMOTE_FILES = 11;
    public static final int VIDEO_ALLSHARE_COMPLETED_GET_REMOTE_FILES = 12;
    public static final int VIDEO_ALLSHARE_ERROR_GET_REMOTE_FILES = 13;
    public static final int VIDEO_ALLSHARE_CANCEL_GET_REMOTE_FILES = 14;
    public static final int VIDEO_ALLSHARE_DISCONNECTED_SELECTED_REMOTE_DEVICE = 15;
    public static final int VIDEO_ALLSHARE_CLOSE_PROCESSING_DIALOG = 16;

    private static final String SCHEME = "content://";
    private static final String AUTHORITY = "com.sec.android.app.videoplayer.provider";
    /**
     * Every row this class reads, inserts, updates or deletes goes through this one provider URI,
     * filtered by provider_id, is_playing or seed.
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY);

    /**
     * Process-wide singleton; after destroyInstance, the next getInstance builds a new one.
     */
    private static ASFUtil mUniqueInstance = null;
    private DB mDB = null;

    /**
     * Position in mItemList of the first item not yet written to the provider. onStart resets it
     * to 0, and each updateRemoteFilesDB batch moves it to the end of the list.
     */
    private int mAllShareDBIndex;
    private Context mApplicationContext = null;
    /**
     * Context for toasts; downloadRemoteFiles falls back to the application context while this is
     * unset.
     */
    private Context mContextForUI = null;
    private List<Device> mRemoteDeviceList = new ArrayList<Device>();
    private DeviceFinder mRemoteDeviceFinder = null;
    private ServiceProvider mDeviceServiceProvider = null;
    private Device mSelectedRemoteDevice = null;
    private Provider mSelectedDeviceProvider = null;
    private FlatProvider mFlatProvider = null;

    private SECDownloader mSecDownloadManager = null;
    /**
     * Collects every item reported during the current flat browse; onStart clears it.
     */
    private UniqueItemArray mItemList = null;

    /**
     * True while a browse runs for a device that had a playing item. In that case the existing
     * rows are flagged for deletion instead of being deleted up front, and the browse callbacks
     * resolve the flags. Static, so it is shared by every instance.
     */
    private static boolean needUpdate = false;
    /**
     * Set when the service connects with state ENABLED and cleared on destroy or deletion; it
     * stops createASFRemoteServiceProvider from connecting a second time.
     */
    private boolean mUseASF = false;

    public final int DRM_PROTECTED_ERROR = -1;
    public final int DRM_PROTECTED_FALSE = 0;
    public final int DRM_PROTECTED_TRUE = 1;

    /**
     * synchronized, so concurrent first calls create a single instance. Only the context from the
     * first call is kept; later arguments are ignored.
     */
    public static synchronized ASFUtil getInstance(Context context) {
        if (mUniqueInstance == null) {
            Utils.log("ASFUtil : create instance");
            mUniqueInstance = new ASFUtil(context);
        }
        return mUniqueInstance;
    }

    /**
     * Only clears the static reference; the service connection is torn down only by
     * destroyASFRemoteServiceProvider.
     */
    public static void destroyInstance() {
        if (mUniqueInstance != null) {
            mUniqueInstance = null;
        }
    }

    private ASFUtil(Context context) {
        super();
        // Kept for the singleton's whole lifetime and used for the content resolver, system
        // settings and broadcasts.
        mApplicationContext = context;
        mDB = DB.getInstance(context);
    }

    public void setContextForUI(Context contextUI) {
        mContextForUI = contextUI;
    }

    /**
     * Asynchronous. The result arrives in mRemoteDeviceServiceConnectListener.onCreated, which
     * sets mUseASF, the finder and the device list. The call is skipped while already connected.
     */
    public void createASFRemoteServiceProvider() {
        Utils.log("createASFRemoteServiceProvider() : mUseASF = " + mUseASF);
        if (!mUseASF) {
            ServiceConnector.createServiceProvider(mApplicationContext, mRemoteDeviceServiceConnectListener,
                    "com.samsung.android.allshare.media");
        }
    }

    /**
     * mUseASF is cleared before the provider is deleted, so onDeleted sees false and does not
     * reconnect. The finder listener is detached before the finder is dropped, so no discovery
     * event can refill the list after teardown.
     */
    public void destroyASFRemoteServiceProvider() {
        Utils.log("destroyASFRemoteServiceProvider");

        mUseASF = false;

        mRemoteDeviceList.clear();
        if (mRemoteDeviceFinder != null) {
            mRemoteDeviceFinder.setDeviceFinderEventListener(null, null);
            mRemoteDeviceFinder = null;
        }

        if (mDeviceServiceProvider != null) {
            ServiceConnector.deleteServiceProvider(mDeviceServiceProvider);
            mDeviceServiceProvider = null;
        }

    }

    /**
     * Returns the live list, which updateRemoteDeviceList clears and refills on every discovery
     * event; positions passed to setSelectedRemoteDevice index into it.
     */
    public List<Device> getRemoteDeviceList() {
        return mRemoteDeviceList;
    }

    /**
     * Matches the device's ID against this handset's own provider through DeviceChecker.
     */
    public boolean isMyDevice(Device selectedDevice) {
        Utils.log("isMyDevice()");
        return DeviceChecker.isMyLocalProvider(mApplicationContext, selectedDevice.getID());
    }

    /**
     * position indexes getRemoteDeviceList(). The device is cast to Provider because only
     * DEVICE_PROVIDER devices are discovered. A new FlatProvider is built for each selection, so
     * the next browse targets the newly chosen device. An empty list leaves the previous selection
     * in place.
     */
    public void setSelectedRemoteDevice(int position) {
        Utils.log("setSelectedRemoteDevice()");
        if (mRemoteDeviceList != null && mRemoteDeviceList.size() > 0) {
            mSelectedRemoteDevice = mRemoteDeviceList.get(position);
            mSelectedDeviceProvider = (Provider) mRemoteDeviceList.get(position);
            mFlatProvider = new FlatProvider(mSelectedDeviceProvider);
        }
    }

    public Provider getSelectedRemoteProvider() {
        return mSelectedDeviceProvider;
    }

    /**
     * Asks the finder to rediscover devices, with results arriving through
     * mRemoteDeviceDiscoveryListener. Does nothing before the service connects.
     */
    public void refreshRemoteDevice() {
        Utils.log("refreshRemoteDeviceFinder()");
        if (mRemoteDeviceFinder != null) {
            mRemoteDeviceFinder.refresh();
        }
    }

    /**
     * Adds up the stored size of each selected Uri, checks it against free space in the download
     * folder, then shows a toast and starts the download. Example: files of 300 MB and 500 MB need
     * 800 MB; with 700 MB free, only the not-enough-memory toast appears and nothing downloads. A
     * null or empty list does nothing.
     */
    public void downloadRemoteFiles(ArrayList<Uri> selectedFileList) {
        if (selectedFileList != null) {
            long downloadContentSize = 0;
            int downloadContentCnt = selectedFileList.size();
            if (downloadContentCnt < 1) {
                return;
            }
            for (int i = 0; i < downloadContentCnt; i++) {
                long size = mDB.getSize(selectedFileList.get(i));
                downloadContentSize += size;
            }

            Context toastContext = mContextForUI;
            if (mContextForUI == null) {
                toastContext = mApplicationContext;
            }

            if (!checkAvailableStorage(downloadContentSize)) {
                Toast.makeText(toastContext, R.string.error_not_enough_memory, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(toastContext, R.string.start_download, Toast.LENGTH_SHORT).show();
                download(selectedFileList);
            }
        }
    }

    /**
     * Fails only when the needed size is larger than the free space, so an exact fit passes.
     * Because getAvailableStorage returns 0 on any problem, every nonzero total is then refused.
     */
    private boolean checkAvailableStorage(long contentsSize) {
        boolean ret = true;
        long availableSize = getAvailableStorage();
        if (availableSize < contentsSize) {
            Utils.log("ASFUtil - checkAvailableStorage() contents size to download is bigger than available size. availableSize :  " + availableSize);
            ret = false;
        }
        return ret;
    }

    private long getAvailableStorage() {
        long availableSize = 0;
        // The download folder comes from the NearbyDownloadTo system setting; when it is absent, 0
        // is returned.
        String strDownloadPath = Settings.System.getString(mApplicationContext.getContentResolver(), "NearbyDownloadTo");

        if (strDownloadPath == null) {
            return availableSize;
        }

        File fileDownloadPath = new File(strDownloadPath);
        // The folder is created first so StatFs has a real path to measure.
        if ((fileDownloadPath != null) && (fileDownloadPath.exists() == false)) {
            fileDownloadPath.mkdirs();
        }

        try {
            StatFs fs = new StatFs(strDownloadPath);
            // Below API 18 only the int getters exist, so one operand is cast to long before
            // multiplying. Example: 2,000,000 blocks of 4096 bytes is 8,192,000,000, which is
            // beyond int range.
            if (Build.VERSION.SDK_INT < 18) {
                availableSize = (long) fs.getAvailableBlocks() * fs.getBlockSize();
            } else {
                availableSize = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
            }
        } catch (RuntimeException ex) {
            Utils.log("ASFUtil - getAvailableStorage() exception. return 0");
        }

        return availableSize;
    }

    /**
     * Turns each local Uri back into a remote Item through the seed column stored during the
     * browse. Rows without a seed are skipped, and the collected items go to the service
     * provider's downloader, labelled with the selected device's name. Needs a connected provider.
     */
    private void download(ArrayList<Uri> selectedFiles) {
        Utils.log("downloadRemoteFiles(Uri)");
        String ItemSeed = null;

        if (selectedFiles == null) {
            Utils.log("download. selectedFiles is null");
            return;
        }

        if (mDeviceServiceProvider == null) {
            Utils.log("downLoadRemoteFiles. downLoadRemoteFiles is null");
            return;
        }

        // Only the seed is read; ItemExtractor.create rebuilds the Item from it, reversing
        // ItemExtractor.extract in updateRemoteFilesDB.
        String[] cols = new String[] {
                ALLSHARE_VIDEO_ITEM_SEED
        };
        int fileCnt = selectedFiles.size();
        Utils.log("downloadRemoteFiles. fileCnt : " + fileCnt);

        ArrayList<Item> items = new ArrayList<Item>();

        for (int i = 0; i < fileCnt; i++) {
            Uri tmpUri = selectedFiles.get(i);
            // Reset on every pass so a failed query cannot reuse the previous file's seed.
            ItemSeed = null;
            Cursor c = null;
            Utils.log(true, "downloadRemoteFiles. selectedfile uri  : " + selectedFiles.get(i));
            try {
                c = mApplicationContext.getContentResolver().query(tmpUri, cols, null, null, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    ItemSeed = c.getString(0);
                    Utils.log(true, "downloadRemoteFiles. ItemSeed : " + ItemSeed);
                } else {
                    Utils.log("downloadRemoteFiles. c is null.");
                }
            } catch (Exception e) {
                // A query failure skips only this file; the loop continues with the next one.
                Utils.log("getRemoteItemSeed() " + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (ItemSeed != null) {
                Item tmpItem = ItemExtractor.create(ItemSeed);
                items.add(tmpItem);
            }

        }

        // The downloader is fetched again from the service provider on every download.
        mSecDownloadManager = mDeviceServiceProvider.getDownloader();

        if (mSecDownloadManager != null) {
            mSecDownloadManager.Download(mSelectedRemoteDevice.getName(), items);
        } else {
            Utils.log("downLoadRemoteFiles. mSecDownloadManager is null");
        }
    }

    /**
     * isEnter true starts browsing the selected device's videos; false cancels a running browse.
     * When no device is selected, nothing happens. Before browsing, the device's rows are either
     * deleted or flagged delete_required=1 with needUpdate set. During the browse, rows seen again
     * get flag 0 in updateRemoteFilesDB, and onFinish deletes those still at 1.
     */
    public void getRemoteDeviceFiles(boolean isEnter) {
        if (mSelectedDeviceProvider != null) {
            if (isEnter) {
                // setSelectedRemoteDevice normally builds the FlatProvider; this covers the case
                // where it is missing.
                if (mFlatProvider == null) {
                    mFlatProvider = new FlatProvider(mSelectedDeviceProvider);
                }

                // With neither player running, every is_playing flag is stale. Clearing them makes
                // the check below take the delete-all path instead of keeping old rows.
                if (!Utils.isMoviePlayerRunning(mApplicationContext) && !Utils.isPopupPlayerRunning(mApplicationContext)) {
                    resetIsPlayingForAllshareDevices();
                }

                // While an item of this device is playing, keep its rows and only drop the stale ones after browsing
                if (getIsPlayingItemsForDevice(mFlatProvider.getID()) == false) {
                    deleteAllShareContentForDeviceId(mFlatProvider.getID());
                    needUpdate = false;
                } else {
                    needUpdate = true;
                    ContentValues values = new ContentValues();
                    values.put(ALLSHARE_NEED_DELETION, 1);
                    updateAllItemDeleteRequired(mFlatProvider.getID(), values);
                }

                // Results arrive through the mFlatBrowseResponseListener callbacks.
                mFlatProvider.startFlatBrowse(Item.MediaType.ITEM_VIDEO, mFlatBrowseResponseListener);
            } else {
                mFlatProvider.cancelFlatBrowse(mFlatBrowseResponseListener);
            }
        }
    }

    /**
     * Network interface of the selected device, or null when none is selected.
     */
    public String getSelectedDmsNIC() {
        String nic = null;
        if (mSelectedRemoteDevice != null) {
            nic = mSelectedRemoteDevice.getNIC();
        }
        return nic;
    }

    /**
     * Receives the outcome of createServiceProvider. Only the ENABLED state is handled; any other
     * state leaves mUseASF false and the finder unset.
     */
    private ServiceConnector.IServiceConnectEventListener mRemoteDeviceServiceConnectListener = new ServiceConnector.IServiceConnectEventListener() {
        public void onCreated(ServiceProvider sprovider, ServiceConnector.ServiceState state) {
            Utils.log("mRemoteDeviceServiceConnectListener onCreated. state : " + state);
            switch (state) {
                case ENABLED:
                    mUseASF = true;
                    mDeviceServiceProvider = (MediaServiceProvider) sprovider;
                    // The discovery listener is registered first and the current devices are read
                    // right away, so devices already known appear without waiting for an add
                    // event.
                    mRemoteDeviceFinder = mDeviceServiceProvider.getDeviceFinder();
                    mRemoteDeviceFinder.setDeviceFinderEventListener(Device.DeviceType.DEVICE_PROVIDER, mRemoteDeviceDiscoveryListener);
                    updateRemoteDeviceList();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDeleted(ServiceProvider sprovider) {
            Utils.log("mRemoteDeviceServiceConnectListener onDeleted. mUseASF : " + mUseASF);
            if (mUseASF) {
                mUseASF = false;
                ServiceConnector.deleteServiceProvider(mDeviceServiceProvider);
                createASFRemoteServiceProvider();
            }
        }
    };

    /**
     * Rebuilds the list from the finder's current providers as filtered by DeviceChecker, then
     * notifies observers even if nothing changed. List positions can shift after each rebuild.
     */
    private void updateRemoteDeviceList() {
        Utils.log("updateRemoteDeviceList");
        mRemoteDeviceList.clear();
        if (mDeviceServiceProvider != null) {
            ArrayList<Device> providers = DeviceChecker.getDeviceCheckedList(mRemoteDeviceFinder.getDevices(Device.DeviceType.DEVICE_PROVIDER));
            mRemoteDeviceList.addAll(providers);
        }
        notifySettingChanged(VIDEO_ALLSHARE_REMOTE_DEVICE_CHANGED, 0);
    }

    /**
     * Every add or remove event triggers a full rebuild instead of an incremental edit.
     */
    private final DeviceFinder.IDeviceFinderEventListener mRemoteDeviceDiscoveryListener = new DeviceFinder.IDeviceFinderEventListener() {
        public void onDeviceAdded(Device.DeviceType deviceType, Device device, com.samsung.android.allshare.ERROR error) {
            Utils.log("mRemoteDeviceDiscoveryListener - onDeviceAdded");
            updateRemoteDeviceList();
        }

        public void onDeviceRemoved(Device.DeviceType deviceType, Device device, com.samsung.android.allshare.ERROR error) {
            Utils.log("mRemoteDeviceDiscoveryListener - onDeviceRemoved");
            updateRemoteDeviceList();

            // Compares references, so this fires only when the removed Device object is the
            // selected one. The contains check after the rebuild confirms it is gone before
            // observers are told.
            if (mSelectedRemoteDevice == device) {
                if (!mRemoteDeviceList.contains(mSelectedRemoteDevice)) {
                    Utils.log("mRemoteDeviceDiscoveryListener - Selected Device is disconnected");
                    notifySettingChanged(VIDEO_ALLSHARE_DISCONNECTED_SELECTED_REMOTE_DEVICE, 0);
                }
            }
        }
    };

    private final FlatProvider.IFlatProviderConnection mFlatBrowseResponseListener = new FlatProvider.IFlatProviderConnection() {
        @Override
        public void onStart() {
            // Clears the collected items and the write index so a new browse writes from item 0.
            Utils.log(true, "mFlatBrowseResponseListener. onStart()");
            if (mItemList == null) {
                mItemList = new UniqueItemArray();
            }
            mItemList.clear();
            mAllShareDBIndex = 0;
            notifySettingChanged(VIDEO_ALLSHARE_START_GET_REMOTE_FILES, 0);
        }

        @Override
        public void onFinish() {
            // When rows were flagged, those still at 1 were not seen in this browse and are
            // deleted. The broadcast then asks for the playlist to be rebuilt.
            Utils.log(true, "mFlatBrowseResponseListener onFinish()");
            if (needUpdate) {
                deleteAllshareContentForDeviceIdDeleteRequired(mFlatProvider.getID());
                mApplicationContext.sendBroadcast(new Intent("com.sec.android.app.videoplayer.create.allshare.playlist"));
            }
            needUpdate = false;
            notifySettingChanged(VIDEO_ALLSHARE_COMPLETED_GET_REMOTE_FILES, 0);
        }

        @Override
        public void onCancel() {
            // An interrupted browse resets every flag to 0, so no row is deleted; old rows stay
            // alongside any rows this browse inserted.
            Utils.log(true, "mFlatBrowseResponseListener onCancel()");
            if (needUpdate) {
                ContentValues values = new ContentValues();
                values.put(ALLSHARE_NEED_DELETION, 0);
                updateAllItemDeleteRequired(mFlatProvider.getID(), values);
                mApplicationContext.sendBroadcast(new Intent("com.sec.android.app.videoplayer.create.allshare.playlist"));
            }
            needUpdate = false;
            notifySettingChanged(VIDEO_ALLSHARE_CANCEL_GET_REMOTE_FILES, 0);
        }

        @Override
        public void onError(ERROR error) {
            Utils.log(true, "mFlatBrowseResponseListener onError() error : " + error);
            if (needUpdate) {
                ContentValues values = new ContentValues();
                values.put(ALLSHARE_NEED_DELETION, 0);
                updateAllItemDeleteRequired(mFlatProvider.getID(), values);
                mApplicationContext.sendBroadcast(new Intent("com.sec.android.app.videoplayer.create.allshare.playlist"));
            }
            needUpdate = false;
            notifySettingChanged(VIDEO_ALLSHARE_ERROR_GET_REMOTE_FILES, 0);
        }

        @Override
        public void onProgress(ArrayList<Item> item) {
            // Each batch is appended, and only the new tail is written, starting at
            // mAllShareDBIndex. The dialog-close notice is sent even for an empty batch.
            Utils.log(true, "mFlatBrowseResponseListener onProgress() size : " + item.size());
            if (item.size() > 0) {
                mItemList.addAll(item);
                updateRemoteFilesDB(mFlatProvider.getID(), mFlatProvider.getName(), needUpdate);
            }
            notifySettingChanged(VIDEO_ALLSHARE_CLOSE_PROCESSING_DIALOG, 0);
        }
    };

    /**
     * Writes the items from mAllShareDBIndex to the end of the list. It drops items with a null or
     * empty URI, and, when needUpdate is set, items whose seed already matches a row. Each
     * remaining item becomes a full row for bulkInsert.
     */
    private void updateRemoteFilesDB(String deviceId, String deviceName, boolean needUpdate) {
        Utils.log("updateRemoteFilesDB");
        ContentValues[] values;
        int count = 0;
        Uri url;
        int totalCnt = mItemList.size();

        Utils.log(true,
                mFlatProvider.getName() + " : searchResponseListener un-registerd. mUniqueItemArray.size() : " + totalCnt);

        // Sized for the whole list, but only the first count slots are filled, since skipped and
        // earlier-batch items get no entry; only those count rows are inserted.
        values = new ContentValues[totalCnt];

        // After a remove, i-- keeps the loop on the element that shifted into slot i, and
        // totalCnt-- keeps the bound equal to the list size. Example: size 5, start 2, item 3
        // empty; after removal the size is 4 and the former item 4 is handled next at index 3.
        for (int i = mAllShareDBIndex; i < totalCnt; i++) {
            String seed = null;
            Item item = mItemList.get(i);
            if (item == null || item.getURI() == null) {
                mItemList.remove(i);
                totalCnt--;
                i--;
                continue;
            }
            url = item.getURI();
            if (url != null) {
                String path = url.toString();
                if (path != null && path.length() > 0) {
                } else {
                    Utils.log(true, "updateRemoteFilesDB. Video uri is NULL");
                    mItemList.remove(i);
                    totalCnt--;
                    i--;
                    continue;
                }
            }

            // The item duration is scaled by 1000 before storing; for example, 95 becomes 95000.
            long newDuration = item.getDuration() * 1000L;
            Uri newThumb = item.getThumbnail();
            ItemExtractor.Seed itemSeed = ItemExtractor.extract(item);
            if (itemSeed != null) {
                seed = itemSeed.getSeedString();
            }
            String thumb;
            // A missing thumbnail is stored as the text "NULL", not as an SQL null.
            if (newThumb == null) {
                thumb = "NULL";
            } else {
                thumb = newThumb.toString();
            }
            ContentValues newValue = new ContentValues();
            // The flag is set first, so both the seed update below and a fresh insert carry
            // delete_required=0.
            newValue.put(ALLSHARE_NEED_DELETION, 0);

            // updateDBForDelete clears the flag on a row with the same seed. A true result means
            // the row already exists, so the item is removed from the list and not inserted again.
            if (needUpdate && updateDBForDelete(seed, newValue)) {
                Utils.log(true, "updateRemoteFilesDB. video already in db, seed = " + seed);
                mItemList.remove(i);
                totalCnt--;
                i--;
                continue;
            }

            newValue.put(ALLSHARE_VIDEO_TITLE, item.getTitle());
            // A fixed placeholder; the real device identity goes into provider_id and
            // provider_name.
            newValue.put(ALLSHARE_VIDEO_DEVICE, "UnKnown");
            newValue.put(ALLSHARE_VIDEO_DURATION, (int) newDuration);
            newValue.put(ALLSHARE_VIDEO_SIZE, item.getFileSize());
            newValue.put(ALLSHARE_VIDEO_MIME_TYPE, item.getMimetype());
            newValue.put(ALLSHARE_VIDEO_THUMBNAIL_DATA, thumb);
            newValue.put(ALLSHARE_VIDEO_RESOLUTION, item.getResolution());
            newValue.put(ALLSHARE_VIDEO_URI_DATA, item.getURI().toString());
            newValue.put(ALLSHARE_VIDEO_ITEM_SEED, seed);
            newValue.put(ALLSHARE_VIDEO_EXTENSION, item.getExtension());

            // Seek mode is optional; without it the column is left out of the row.
            if (item.getSeekMode() != null) {
                newValue.put(ALLSHARE_VIDEO_SEEKMODE, item.getSeekMode().toString());
            }

            newValue.put(ALLSHARE_DEVICE_ID, deviceId);
            newValue.put(ALLSHARE_DEVICE_NAME, deviceName);
            try {
                // The date is formatted in the user's locale date format. The catch lets the row
                // be inserted without the date column when formatting throws.
                Date date = item.getDate();
                DateFormat sdf = android.text.format.DateFormat.getDateFormat(mApplicationContext);
                String dateString = sdf.format(date);
                newValue.put(ALLSHARE_VIDEO_DATE, dateString);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            Utils.log(true, "updateRemoteFilesDB. insert DB . Title : " + item.getTitle() + ", newDuration : " + newDuration
                    + ", size : " + item.getFileSize() + ", mime type : " + item.getMimetype() + ", resolution : "
                    + item.getResolution() + ", extension : " + item.getExtension()
                    + ", videoItem.getURI() : " + item.getURI() + ", videoItem.getThumbnail() : " + thumb
                    + ", count : " + count);

            values[count++] = newValue;
        }
        // Set to the list size after the removals, so it points just past every kept item and the
        // next batch starts there.
        mAllShareDBIndex = mItemList.size();
        // copyOf trims the array to the count filled slots, so bulkInsert gets no null entries. A
        // batch where every item was skipped passes an empty array, inserts 0 rows and logs the
        // failure.
        if (updateRemoteFile(java.util.Arrays.copyOf(values, count)) <= 0) {
            Utils.log(true, "updateRemoteFilesDB. fail to update DB");
        }
    }

    /**
     * Returns the number of rows inserted, or 0 when no resolver is available.
     */
    private int updateRemoteFile(ContentValues[] values) {
        Utils.log(true, "updateRemoteFile E. values size = " + values.length);
        int count = 0;
        if (mApplicationContext != null && mApplicationContext.getContentResolver() != null) {
            count = mApplicationContext.getContentResolver().bulkInsert(CONTENT_URI, values);
        }
        return count;
    }

    /**
     * Built with the no-argument Handler constructor on the thread that creates the singleton, so
     * observers run on that thread's looper whichever thread the service callbacks use.
     */
    private NotificationHandler mNotificationHandler = new NotificationHandler();

    private class NotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            handleNotification(msg.arg1, msg.arg2);
        }
    }

    /**
     * Duplicates are allowed, so an observer registered twice is called twice per notification.
     */
    private List<OnAllShareDeviceChangedObserver> mObservers = new ArrayList<OnAllShareDeviceChangedObserver>();

    public interface OnAllShareDeviceChangedObserver {
        void OnAllShareStateChanged(int key, int value);
    }

    /**
     * Posts instead of calling directly; the key travels in arg1 and the value in arg2. Every call
     * in this class passes value 0.
     */
    public void notifySettingChanged(int key, int value) {
        Utils.log(true, "notifySettingChanged E");
        mNotificationHandler.sendMessage(Message.obtain(mNotificationHandler, VIDEO_ALLSHARE_NOTIFICATION, key, value));
    }

    /**
     * Iterates the live list, so an observer must not register or remove observers inside its
     * callback, or the iterator throws ConcurrentModificationException.
     */
    private void handleNotification(int key, int value) {
        Utils.log(true, "handleNotification key = " + key + " value = " + value);
        Iterator<OnAllShareDeviceChangedObserver> iter = mObservers.iterator();
        while (iter.hasNext()) {
            iter.next().OnAllShareStateChanged(key, value);
        }
    }

    public void setOnAllShareDeviceChangedObserver(OnAllShareDeviceChangedObserver o) {
        Utils.log(true, "setOnAllShareDeviceChangedObserver E. o = " + o);
        if (mObservers != null) {
            mObservers.add(o);
        }
    }

    /**
     * Removes only the first matching registration.
     */
    public void removeObserver(OnAllShareDeviceChangedObserver o) {
        mObservers.remove(o);
    }

    public void clearObserver() {
        Utils.log(true, "clearObserver");
        mObservers.clear();
    }

    /**
     * True when any row of the device has is_playing = 1. False when there is no such row or the
     * query returns null. Only _id is projected because only the row count matters.
     */
    public boolean getIsPlayingItemsForDevice(String deviceId) {
        String where = ALLSHARE_DEVICE_ID + " = ?" + " AND " + ALLSHARE_IS_PLAYING + " = 1";
        Cursor aCursor = mApplicationContext.getContentResolver().query(CONTENT_URI,
                new String[] {
                    ALLSHARE_VIDEO_ID
                }, where, new String[] {
                    String.valueOf(deviceId)
                }, null);
        if (aCursor != null) {
            if (aCursor.getCount() > 0) {
                aCursor.close();
                return true;
            }
            aCursor.close();
        }
        return false;
    }

    /**
     * Clears is_playing on the rows of every device, not just the selected one.
     */
    private void resetIsPlayingForAllshareDevices() {
        ContentValues values = new ContentValues();
        values.put(ALLSHARE_IS_PLAYING, 0);
        mApplicationContext.getContentResolver().update(CONTENT_URI, values,
                ALLSHARE_IS_PLAYING + " = 1", null);
    }

    /**
     * Deletes every row that belongs to the device.
     */
    public void deleteAllShareContentForDeviceId(String deviceId) {
        mApplicationContext.getContentResolver().delete(CONTENT_URI,
                ALLSHARE_DEVICE_ID + " = ?", new String[] {
                    String.valueOf(deviceId)
                });
    }

    /**
     * Deletes only the device's rows still flagged 1, which are the ones not seen again during the
     * browse.
     */
    private void deleteAllshareContentForDeviceIdDeleteRequired(String deviceId) {
        ContentResolver resolver = null;
        if (mApplicationContext != null) {
            resolver = mApplicationContext.getContentResolver();
        } else {
            return;
        }

        if (resolver != null) {
            String where = ALLSHARE_DEVICE_ID + " = ?" + " and " + ALLSHARE_NEED_DELETION + " = 1";
            resolver.delete(CONTENT_URI, where, new String[] {
                    String.valueOf(deviceId)
            });
        }
    }

    /**
     * Writes the given values to every row of the device; used to set the flag to 1 before a
     * browse and back to 0 after a cancel or error.
     */
    private void updateAllItemDeleteRequired(String deviceId, ContentValues aContentValue) {
        ContentResolver resolver = null;
        if (mApplicationContext != null) {
            resolver = mApplicationContext.getContentResolver();
        } else {
            return;
        }

        if (resolver != null) {
            String where = ALLSHARE_DEVICE_ID + " = ?";
            resolver.update(CONTENT_URI, aContentValue, where, new String[] {
                    String.valueOf(deviceId)
            });
        }
    }

    /**
     * Updates every row with the given seed and returns true if at least one matched, so one call
     * both checks whether the item exists and clears its flag.
     */
    private boolean updateDBForDelete(String seed, ContentValues aContentValue) {
        int count = 0;
        ContentResolver resolver = null;
        if (mApplicationContext != null) {
            resolver = mApplicationContext.getContentResolver();
        } else {
            return false;
        }

        if (resolver != null) {
            String where = ALLSHARE_VIDEO_ITEM_SEED + " = ?";
            count = resolver.update(CONTENT_URI, aContentValue, where, new String[] {
                    String.valueOf(seed)
            });
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
}
