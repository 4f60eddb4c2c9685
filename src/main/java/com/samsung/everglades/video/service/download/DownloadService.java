/*
 * Runs a foreground service that downloads video and subtitle files one at a time from a queue of
 * DownloadInfo entries, whose head is the active job. A job moves from requestDownload to
 * runRequestProcess. That method marks the database row and sends request 503, or first raises a
 * charge dialog whose answer arrives in onChargeDialogResult. responseReceiver then copies the
 * returned URLs and starts a DownloadThread, which reports back through workFinishHandler. The
 * handler updates the database, broadcasts completion or cancellation and calls startNextRequest.
 * Receivers for connectivity, media mounts, player pauses and account events cancel, restart or
 * resume work, and the binder exposes the public methods to clients.
 */
package com.samsung.everglades.video.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VHContentPorvider;
import com.samsung.everglades.video.playback.PlaybackLauncher;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.dialog.ShowCurrentTime;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DownloadService extends Service {

    // declare member variable ----------------------------------------------------
    private final int NOTIFICATION_ID						= 9876543;
    private ConnectivityReceiver mConnectivityReceiver;
    private PausedPositionReceiver mPausedPositionReceiver;
    private AccountStore mDatabase;
    private ContentProviderClient mRequestManager;
    /**
     * Id of the outstanding download request (503). responseReceiver matches responses against it,
     * and zero means no request is in flight, which cancelDownload requires before it starts the
     * next job.
     */
    private long mRequestId;
	/**
	 * Id of the outstanding server-time request, sent on a clock change; its response is handled
	 * in the second branch of responseReceiver.
	 */
	private long mCheckTimeRequestId;
    /**
     * Static, so it outlives one service instance within the process. ConnectivityReceiver sets it
     * when a network change hits a live download. While it is set, what-2 retries return early,
     * and the next connectivity event tears down the old thread and restarts the queue head.
     */
    private static boolean mIsReStartDownload = false;
    /**
     * Set when a thread is started and cleared by workFinishHandler on any final message;
     * ConnectivityReceiver turns it into mIsReStartDownload.
     */
    private static boolean mIsDownloadPending = false;
    /**
     * Network type seen at the previous connectivity event, or -1 if none was available. It is
     * compared with the new type so that repeated events of type 1 are ignored.
     */
    private static int mLastNetworkType = -1;
    /**
     * Index of the most recently added thread, read by startDownloadThread and getProgress. Most
     * other code addresses the thread at index 0, so the two agree while the list holds a single
     * thread.
     */
    private static int mThreadIndex = -1;
    /**
     * Queue of DownloadInfo jobs. Index 0 is the one being requested or downloaded, and an entry
     * stays until it completes, fails or is canceled. Entries are matched on productId plus
     * videoAttrType, and the stored videoAttrType is dereferenced by equals.
     */
    private ArrayList pendingInfos					= new ArrayList();
    /**
     * DownloadThread list, normally empty or holding one thread; most paths test for emptiness
     * before calling startNextRequest.
     */
    private ArrayList mDownloadThreads               	= new ArrayList();
    /**
     * Static flag that is true while the charge dialog is up. runRequestProcess refuses every job
     * while it holds, and onChargeDialogResult clears it.
     */
    private static boolean mChargesDialog;
    /**
     * Set on ACTION_SHUTDOWN; the abandon paths then leave the stored status message alone.
     */
    private boolean mShuttingDown = false;
    /**
     * True when runRequestProcess deferred a job because provider settings were missing.
     * cancelDownload then sends a what-1 message to workFinishHandler instead of touching threads,
     * and clears the flag at its end.
     */
    private boolean mIsDownloadRequestPending = false;
    /**
     * Latest connectivity result; what-1 handling clears the status message only while this is
     * true.
     */
    private boolean mNetworkConnect = false;

	/**
	 * Limit on consecutive what-2 retries; reaching it abandons the whole queue.
	 */
	private final int MAX_RETRY_COUNT = 10;
	/**
	 * Counts retries run by the delayed retry runnable. It is reset when a thread had received
	 * data, when a job completes, when a request arrives and when a retry is scheduled without
	 * delay.
	 */
	private static int mDownloadRetryCount = 0;
	/**
	 * Cause of the current cancel, -1 meaning none. Handlers set 1, 2 or 4, and cancelDownload
	 * copies its cause argument. The value goes into cancel broadcasts, and what-1 handling resets
	 * it to -1.
	 */
	private static int mCancelCause = -1;
	/**
	 * Progress value written to AppStateHelper whenever the download state is reset.
	 */
	private final int idleCode = 0;
	/**
	 * Job whose request or download is in progress. Its productId is zeroed on completion, so
	 * lookups by currentInfo then miss the finished job.
	 */
	private DownloadInfo currentInfo;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the AIDL stub, so bound clients drive the same queue and threads as the
        // service's own methods.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A bare Notification is enough to hold foreground priority while downloads run;
        // stopForeground in onDestroy releases it.
        startForeground(NOTIFICATION_ID, new Notification());
        mDatabase = AccountStore.getInstance(this);
		mRequestManager = ContentProviderClient.getInstance(this);

		// mLastNetworkType is static, so with no network up it keeps whatever value an earlier
		// instance left.
		if (CommonUtils.isNetworkAvailable(this)) {
			mLastNetworkType = CommonUtils.getNetworkType(this);
		}

		// Pending flags set to true and progress set to idleCode tell the progress broadcast
		// handler to register the next content and subtitle files afresh.
		AppStateHelper.setContentPending(true);
		AppStateHelper.setSubtitlePending(true);
		AppStateHelper.setContentProgress(idleCode);
		AppStateHelper.setSubtitleProgress(idleCode);
 
		mConnectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityReceiver, intentFilter);

        // Player broadcasts carrying a paused position go to PausedPositionReceiver, which stores
        // the position and may resume a held-back download.
        mPausedPositionReceiver = new PausedPositionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.android.app.videoplayer.ACTION_MEDIA_HUB_STATUS");
        filter.addAction("com.sec.android.app.videoplayer.ACTION_MEDIA_HUB_PROGRESS");
        filter.addAction("com.sdgtl.stamhubb.PAUSED_POSITION");
        filter.addAction("com.sec.android.app.videoplayer.PAUSED_POSITION");
        registerReceiver(mPausedPositionReceiver, filter);

        // Receiver for mounted ExternalStorage
        IntentFilter mountFilter = new IntentFilter();
        mountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount broadcasts carry a file URI, and an intent with data matches a filter only
        // if the filter declares a matching scheme.
        mountFilter.addDataScheme("file");
        registerReceiver(mMountReceiver, mountFilter);

        // Receiver for request responses, Samsung Account and system events
        IntentFilter responseFilter = new IntentFilter();
        responseFilter.addAction("osp.signin.SAMSUNG_ACCOUNT_SIGNOUT");
        responseFilter.addAction("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED");
    	responseFilter.addAction("android.intent.action.REGISTRATION_CANCELED");
    	responseFilter.addAction("update_downloading");
    	responseFilter.addAction(Intent.ACTION_SHUTDOWN);
    	responseFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Shutdown and clock-change events share this receiver; a clock change triggers a
        // server-time check.
        registerReceiver(responseReceiver, responseFilter);
        // Request responses and the charge consent come from the app alone.
        IntentFilter ownFilter = new IntentFilter("com.samsung.everglades.video.contentProvider.RESPONSE");
        ownFilter.addAction("download_request_charge_dialog_ok");
        ownFilter.addAction("download_request_charge_dialog_cancel");
        CommonUtils.registerOwnReceiver(this, responseReceiver, ownFilter);
    }

    @Override
    public void onDestroy() {
    	// Stopping threads here also writes each queued job's row through clearPendingInfos before
    	// the receivers go away.
    	if (isDownloading()) {
    		stopAllThreads();
    	}
    	
    	if (mConnectivityReceiver != null) {
    		unregisterReceiver(mConnectivityReceiver);
    		mConnectivityReceiver = null;
    	}

        if (mPausedPositionReceiver != null) {
            unregisterReceiver(mPausedPositionReceiver);
            mPausedPositionReceiver = null;
        }

        // Both receivers are registered unconditionally in onCreate, so they are unregistered
        // without null checks.
        unregisterReceiver(responseReceiver);
        unregisterReceiver(mMountReceiver);
        stopForeground(true);
        
		// Releases the request client after every receiver that could send a request is gone.
		mRequestManager.release();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read; work arrives only through the binder and through broadcasts.
        return START_STICKY;
    }

	/**
	 * Removes the first queued entry that matches productId and type. Before dropping it, a
	 * storage shortage of zero or less deletes the job's database row; otherwise the row gets
	 * download_status 1. With no match nothing changes, and a null videoType matches nothing
	 * because equals is called on the stored value.
	 */
	private void removePendingInfo(int productId, String videoType) {
		for (int i = 0; i < pendingInfos.size(); i++) {
			if (((DownloadInfo) pendingInfos.get(i)).productId == productId && ((DownloadInfo) pendingInfos.get(i)).videoAttrType.equals(videoType)) {
				if (CommonUtils.getStorageShortage(getBaseContext(),
						((DownloadInfo) pendingInfos.get(i)).productId,
						((DownloadInfo) pendingInfos.get(i)).contentId,
						((DownloadInfo) pendingInfos.get(i)).videoAttrType) <= 0) {
					CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, productId, videoType);
				} else {
					mDatabase.setDownloadStatus(((DownloadInfo) pendingInfos.get(i)).productId,
							((DownloadInfo) pendingInfos.get(i)).videoAttrType, 1);
				}
				// Breaking right after remove keeps the loop from reading shifted indices.
				pendingInfos.remove(i);
				break;
			}
		}
	}

	/**
	 * Applies removePendingInfo's storage-based row update to every queued entry, then empties the
	 * queue; it runs whenever all work is abandoned.
	 */
	private void clearPendingInfos() {
    	for (int i = 0; i < pendingInfos.size(); i++) {
    		if (CommonUtils.getStorageShortage(getBaseContext(), 
    				((DownloadInfo) pendingInfos.get(i)).productId,
    				((DownloadInfo) pendingInfos.get(i)).contentId,
    				((DownloadInfo) pendingInfos.get(i)).videoAttrType) <= 0) {
    			CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, ((DownloadInfo) pendingInfos.get(i)).productId, ((DownloadInfo) pendingInfos.get(i)).videoAttrType);	
    		} else {
    			mDatabase.setDownloadStatus(((DownloadInfo) pendingInfos.get(i)).productId,
    					((DownloadInfo) pendingInfos.get(i)).videoAttrType, 1);
    		}
    	}
    	pendingInfos.clear();
    }	

	/**
	 * Position of the first entry with this productId and type, or -1 when none matches.
	 */
	public int findPendingIndex(int productId, String videoType) {
		int position = -1;
		for (int i = 0; i < pendingInfos.size(); i++) {
			if (((DownloadInfo) pendingInfos.get(i)).productId == productId && ((DownloadInfo) pendingInfos.get(i)).videoAttrType.equals(videoType)) {
				position = i;
				break;
			}
		}
		return position;
	}

    /**
     * Always restarts from the queue head and does nothing on an empty queue. runRequestProcess
     * itself declines if that head already has a thread or the charge dialog is up.
     */
    private void startNextRequest() {
        if (pendingInfos.size() > 0) {
        	runRequestProcess((DownloadInfo) pendingInfos.get(0));
        }
    }


	/**
	 * Index of a thread whose DownloadInfo has this productId and type, or -1; runRequestProcess
	 * uses it so the same job is never started twice.
	 */
	public int findThreadIndex(int productId, String videoType) {
		int position = -1;
		DownloadInfo info = null;
		for (int i = 0; i < mDownloadThreads.size(); i++) {
			info = ((DownloadThread) mDownloadThreads.get(i)).getDownloadInfo();
			if (info.productId == productId && info.videoAttrType.equals(videoType)) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Handles playback-paused broadcasts. The product and type come from PlaybackLauncher's static
	 * state, not from the intent, so they refer to whatever it launched last.
	 */
	public class PausedPositionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();

			// Both an action and extras are required, because the paused position is read from the
			// extras.
			if (action != null && bundle != null) {
				if (action.equals("com.sdgtl.stamhubb.PAUSED_POSITION") ||
						action.equals("com.sec.android.app.videoplayer.PAUSED_POSITION")) {
					AccountStore database = AccountStore.getInstance(context);
					int productId = PlaybackLauncher.getProductId();
					String videoAttrType = PlaybackLauncher.getVideoAttrType();
					long resumePosition = bundle.getLong("paused_position");
					boolean exitPlayerByAppinApp = bundle.getBoolean("exitPlayerByAppinApp", false);
					// Saving the position means the next playback of that product resumes there.
					database.setResumePosition(productId, videoAttrType, resumePosition);
					String srcStr = PlaybackLauncher.getSourcePath();
					CommonUtils.logDebug("EGVideoAPP", "VideoPlayerReceiver - resumePosition = " + resumePosition + ", exitPlayerByAppinApp = " + exitPlayerByAppinApp);
					// When a rescan is flagged, the content is unregistered, and only a return of
					// 0 clears the flag and resyncs the database; without the flag the content
					// file is registered again.
					PlaybackLauncher.setPlaybackActive(false);
					if (AppStateHelper.isRescanRequired()) {
						if (AppStateHelper.unregisterContent(CommonUtils.getContentFilePath(context, productId, srcStr, videoAttrType), productId, videoAttrType) == 0) {
							AppStateHelper.setRescanRequired(false);
							CommonUtils.syncDatabase(context, database);
						}
					} else {
						AppStateHelper.registerContent(CommonUtils.getContentFilePath(context, productId, srcStr, videoAttrType), productId, videoAttrType);
					}
					
					// A download held back during playback is requested again now, with isWifiOnly
					// false, unless the player closed because of an app-in-app switch.
					if (PlaybackLauncher.getPendingDownload() != null) {
						if (!exitPlayerByAppinApp) {
							requestDownload(PlaybackLauncher.getPendingDownload(), false);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps the numeric type in Message.arg2 back to its code: 1 to "01", 2 to "02", 4 to "04", and
	 * any other value to null. cancelDownload builds arg2 with Integer.parseInt, so "02" travels
	 * as 2 and comes back as "02".
	 */
	private String getAttrTypeCode(int typeCode) {
		String attrTypeCode = null;
		if (typeCode == 1) {
			attrTypeCode = "01";
		} else if (typeCode == 2) {
			attrTypeCode = "02";
		} else if (typeCode == 4) {
			attrTypeCode = "04";
		}
		return attrTypeCode;
	}

	/**
	 * Starts the request stage for info unless a thread for the same product and type exists or
	 * the charge dialog is showing. It defers the job, raises the charge dialog, or marks the row
	 * as downloading, creates the thread and sends request 503. responseReceiver starts the thread
	 * later.
	 */
	private void runRequestProcess(final DownloadInfo info) {
		if (findThreadIndex(info.productId, info.videoAttrType) >= 0 || mChargesDialog) {
			CommonUtils.logDebug("EGVideoDownload", "Service - runRequestProcess return - info.mProductId = " + info.productId);
			return;
		}

		final ContentProviderHelper gcdHelper = ContentProviderHelper.getInstance(this
				.getBaseContext());
		// Every provider setting must be present to build a request; any null defers the job.
		if (gcdHelper == null || gcdHelper.getConfig(true) == null
				|| gcdHelper.getCountryCode() == null || gcdHelper.getLanguageCode() == null
				|| gcdHelper.getServerUrl() == null) {
			// provider data is not ready yet, retry later
			mIsDownloadRequestPending = true;
			// The retry after 3000 ms runs only while no thread exists and info's product still
			// heads the queue, so a job that was canceled or replaced meanwhile is not revived.
			// The Handler binds to the calling thread's looper.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mDownloadThreads.size() <= 0 && 
							pendingInfos.size() > 0 && 
							((DownloadInfo) pendingInfos.get(0)).productId == info.productId) {
						runRequestProcess(info);
					}
				}
			}, 3000);
			return;
		}

		// Any non-negative policy other than 3 asks the user first; -1 and 3 go straight to the
		// request.
		final int chargePolicy = CommonUtils.getChargePolicy(DownloadService.this);

		CommonUtils.logDebug("EGVideoDownload", "runRequestProcess mChargesDialog = "
				+ mChargesDialog);
		CommonUtils.logDebug("EGVideoDownload",
				"runRequestProcess Utils.isDisplayChargePopupForDownload(DownloadService.this) = "
						+ chargePolicy);
        if (chargePolicy > -1 && 
        		chargePolicy != 3) {

            CommonUtils.logDebug("EGVideoDownload", "runRequestProcess Show ChargePopup");

            final Bundle bundle = new Bundle();
            bundle.putInt("product_id", ((DownloadInfo) pendingInfos.get(0)).productId);
            bundle.putString("product_type_code", ((DownloadInfo) pendingInfos.get(0)).videoAttrType);

			// No request is sent on this path. Once the dialog answers, onChargeDialogResult
			// builds the thread and the request from the queue head rather than from info.
			getApplicationContext()
					.getContentResolver()
					.notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);

			sendBroadcast(new Intent("download_request_charge_dialog"));

			// Set after the broadcast; until it is cleared, runRequestProcess returns immediately
			// for every job.
			mChargesDialog = true;

        } else {

            CommonUtils.logDebug("EGVideoDownload", "runRequestProcess request Download ");

			mIsDownloadRequestPending = false;
			ContentValues cValues = new ContentValues();
			cValues.put("download_status", Integer.valueOf(0));
			cValues.put("file_status", "Downloading");

			String whereCvdl = null;
			// Types "01" and "04" share the row stored under "01", and any other type updates the
			// "02" row. For example, type "04" for product 12 updates product_id='12' AND
			// video_attr_type_code='01'.
			if ("04".equals(info.videoAttrType) || "01".equals(info.videoAttrType)) {
				whereCvdl = "product_id='" + info.productId + "' AND video_attr_type_code='01'";
			} else {
				whereCvdl = "product_id='" + info.productId + "' AND video_attr_type_code='02'";
			}
			mDatabase.updateWhere(cValues, whereCvdl);

			getApplicationContext()
					.getContentResolver()
					.notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);

			// mThreadIndex points at the new thread; the setup calls below address index 0, which
			// is the same thread when the list was empty.
			mDownloadThreads.add(new DownloadThread(this, info));
			mThreadIndex = mDownloadThreads.size() - 1;
			((DownloadThread) mDownloadThreads.get(0)).prepare();
			// currentInfo must be set before the response arrives, because responseReceiver looks
			// the job up by its productId and type.
			currentInfo = info;
			((DownloadThread) mDownloadThreads.get(0)).setName("Product ID - "
					+ Integer.toString(currentInfo.productId));
			((DownloadThread) mDownloadThreads.get(0)).setCancelCause(-1);

			CommonUtils.logDebug("EGVideoDownload",
					"Service - runRequestProcess - info.mProductId = "
							+ info.productId);

			Bundle bundle = new Bundle();
			bundle.putLong("order_id", info.orderId);
			bundle.putLong("order_Item_Id", info.orderItemId);
			bundle.putInt("product_id", info.productId);
			bundle.putString("video_attr_type_code", info.videoAttrType);
			bundle.putInt("download_type", info.downloadType);

			// The returned id is kept so responseReceiver can match the answer; a response of the
			// wrong type makes it resend this same bundle.
			mRequestId = mRequestManager.sendRequest(503, bundle);
        }
    }

    /**
     * Starts the thread that runRequestProcess prepared, once the response has filled in
     * currentInfo's URLs. It needs currentInfo, a queued job and a thread, and does nothing if any
     * of them is missing.
     */
    private void startDownloadThread() {
		if (currentInfo == null) {
			return;
		} else if (pendingInfos.size() == 0 || mDownloadThreads.size() == 0) {
			return;
		}

		String fileName = null;
		// If a download folder already exists, its first file with one of the four media
		// extensions supplies the target name, so an interrupted download continues into the same
		// file.
		String filePath = CommonUtils.findDownloadPath(DownloadService.this, currentInfo.videoAttrType, currentInfo.productId, currentInfo.contentId);
		if (filePath != null) {
			File sourceFile = new File(filePath);
			if (sourceFile.exists() && sourceFile.isDirectory()) {
				File[] fileList = sourceFile.listFiles();
				for (File file : fileList) {
					if (file.getName().endsWith(".pyv")
							|| file.getName().endsWith(".pya")
							|| file.getName().endsWith(".wmv")
							|| file.getName().endsWith(".mp4")) {
						fileName = file.getName();
						break;
					}
				}
			}
		} else {
    		// With no existing folder, the path comes from the storage preference: null or "0"
    		// selects storage 0, and any other value selects storage 1.
    		String extendedStorage = CommonUtils.getPreference(this, "download_storage");
    		filePath = CommonUtils.getDownloadPath(DownloadService.this,
    				(extendedStorage != null && !extendedStorage.equals("0")) ? 1 : 0, currentInfo.videoAttrType, currentInfo.productId);
		}

		// Fallback name: the base of contentId plus the extension of contentUrl.
		if (fileName == null) {
			fileName = CommonUtils.getFileBaseName(currentInfo.contentId) + CommonUtils.getFileExtension(currentInfo.contentUrl);
		}

        String subFileName = null;
		// The subtitle file takes the content file's name up to its last dot plus the subtitle
		// URL's extension. For example, "movie.mp4" with a ".srt" URL gives "movie.srt".
		if (currentInfo.subtitleUrl != null && currentInfo.subtitleUrl.length() > 0) {
			int index = fileName.lastIndexOf(".");
			subFileName = fileName.substring(0, index) + CommonUtils.getFileExtension(currentInfo.subtitleUrl);
		}

		try {
			// Only a thread still in state NEW is configured and started, because Thread.start on
			// a thread that has already started throws IllegalThreadStateException.
			if (((DownloadThread) mDownloadThreads.get(mThreadIndex)).getState() == Thread.State.NEW) {
			   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setHandler(workFinishHandler);
			   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setDownloadInfo(currentInfo);
			   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setFilePath(currentInfo.filePath);
			   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setFileLocation(currentInfo.fileLocation);
			   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setFileName(fileName);
			   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setSubtitleFileName(subFileName);
			   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).start();
			}
		} catch (IndexOutOfBoundsException e) {
			// If mThreadIndex is outside the list, the same setup is applied to the thread at
			// index 0.
			if (((DownloadThread) mDownloadThreads.get(0)).getState() == Thread.State.NEW) {
			   ((DownloadThread) mDownloadThreads.get(0)).setHandler(workFinishHandler);
			   ((DownloadThread) mDownloadThreads.get(0)).setDownloadInfo(currentInfo);
			   ((DownloadThread) mDownloadThreads.get(0)).setFilePath(currentInfo.filePath);
			   ((DownloadThread) mDownloadThreads.get(0)).setFileLocation(currentInfo.fileLocation);
			   ((DownloadThread) mDownloadThreads.get(0)).setFileName(fileName);
			   ((DownloadThread) mDownloadThreads.get(0)).setSubtitleFileName(subFileName);
			   ((DownloadThread) mDownloadThreads.get(0)).start();
			}
		}
		
		// The database gets the full target path, and this happens even when no thread was
		// started.
		mDatabase.setFilePath(currentInfo.productId, currentInfo.videoAttrType, filePath + "/" + fileName);
		
        // Marks a live download, so a later connectivity change turns into a restart.
        mIsDownloadPending = true;
        mIsReStartDownload = false;
	}

	/**
	 * Subtitle-only variant for downloadType 2 jobs: the content and subtitle file names are both
	 * the subtitle name built from contentId. With no subtitle URL nothing starts.
	 */
	private void startSubtitleDownload() {
		if (currentInfo == null) {
			return;
		} else if (pendingInfos.size() == 0 || mDownloadThreads.size() == 0) {
			return;
		}

		if (currentInfo.subtitleUrl != null && currentInfo.subtitleUrl.length() > 0) {
			String subFileName = CommonUtils.getFileBaseName(currentInfo.contentId) + CommonUtils.getFileExtension(currentInfo.subtitleUrl);

			try {
				if (((DownloadThread) mDownloadThreads.get(mThreadIndex)).getState() == Thread.State.NEW) {
				   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setHandler(workFinishHandler);
				   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setDownloadInfo(currentInfo);
				   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setFilePath(currentInfo.filePath);
				   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setFileLocation(currentInfo.fileLocation);
				   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setFileName(subFileName);
	               ((DownloadThread) mDownloadThreads.get(mThreadIndex)).setSubtitleFileName(subFileName);
				   ((DownloadThread) mDownloadThreads.get(mThreadIndex)).start();
				}
			} catch (IndexOutOfBoundsException e) {
				if (((DownloadThread) mDownloadThreads.get(0)).getState() == Thread.State.NEW) {
				   ((DownloadThread) mDownloadThreads.get(0)).setHandler(workFinishHandler);
				   ((DownloadThread) mDownloadThreads.get(0)).setDownloadInfo(currentInfo);
				   ((DownloadThread) mDownloadThreads.get(0)).setFilePath(currentInfo.filePath);
				   ((DownloadThread) mDownloadThreads.get(0)).setFileLocation(currentInfo.fileLocation);
				   ((DownloadThread) mDownloadThreads.get(0)).setFileName(subFileName);
	               ((DownloadThread) mDownloadThreads.get(0)).setSubtitleFileName(subFileName);
				   ((DownloadThread) mDownloadThreads.get(0)).start();
				}
			}
		}
	}

	/**
	 * Receives DownloadThread results on the looper of the thread that built the service. arg1 is
	 * the product id, arg2 the numeric type decoded by getAttrTypeCode, and obj an optional error
	 * string. what gives the outcome: 0 complete, 1 canceled, 2 interrupted with retry, 3 out of
	 * storage, -1 request failed.
	 */
	public Handler workFinishHandler = new Handler() {
		public void handleMessage(Message msg) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			String errorMsg = (String) msg.obj;
			int productId = msg.arg1;
			String videoType = getAttrTypeCode(msg.arg2);
			
			CommonUtils.logDebug("EGVideoDownload", "Service - mHandlerWorkFinish - productId = " + productId);
			CommonUtils.logDebug("EGVideoDownload", "Service - mHandlerWorkFinish - msg.what = " + msg.what);

			if (msg.what == 0) { // download completed
				if (mDownloadThreads.size() > 0) {
					// The thread at index 0 is taken to be the one that finished.
					mDownloadThreads.remove(0);
				}

				Bundle bundle = new Bundle();
				bundle.putInt("com.samsung.videohub.download.cancel_productId", productId);
				bundle.putString("com.samsung.videohub.download.attr_type", videoType);
				bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", productId);
				bundle.putString("com.samsung.mediahub.ics.download.attr_type", videoType);
				bundle.putBoolean("is_everglades", true);
				
				// Every status broadcast in this service goes out under two action names with
				// identical extras.
				Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_COMPLETE");
				intent.putExtras(bundle);
				sendBroadcast(intent);

				// ICS Box
				Intent intentIcsBox = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_COMPLETE");
				intentIcsBox.putExtras(bundle);
				sendBroadcast(intentIcsBox);

				// The queue entry is removed before the row is marked. removePendingInfo may
				// delete the row or set it to status 1, and the update that follows sets status 3
				// and "Downloaded" on whatever row remains.
				removePendingInfo(productId, videoType);

				ContentValues cValues = new ContentValues();
				cValues.put("download_status", Integer.valueOf(3));
				cValues.put("file_status", "Downloaded");
				String whereCvdl = null;
				// The row is chosen from currentInfo, not from the message fields.
				if (!"04".equals(currentInfo.videoAttrType)
						&& !"01".equals(currentInfo.videoAttrType)) {
					whereCvdl = "product_id='" + currentInfo.productId
							+ "' AND video_attr_type_code='02'";
				} else {
					whereCvdl = "product_id='" + currentInfo.productId
							+ "' AND video_attr_type_code='01'";
				}
				mDatabase.updateWhere(cValues, whereCvdl);

				getApplicationContext()
						.getContentResolver()
						.notifyChange(Uri.parse("content://" + VHContentPorvider.authority),
								null);

				mDownloadRetryCount = 0;
				// Zeroing the product id makes later lookups by currentInfo miss this finished
				// job.
				currentInfo.productId = 0;

				// A new job starts only when no thread is left; the AppStateHelper reset prepares
				// file registration for it.
				if (mDownloadThreads.size() <= 0) {
					startNextRequest();
					AppStateHelper.setContentPending(true);
					AppStateHelper.setSubtitlePending(true);
					AppStateHelper.setContentProgress(idleCode);
					AppStateHelper.setSubtitleProgress(idleCode);
				}
			
				// Clearing the status message and the stored notification id ends the visible
				// progress state.
				CommonUtils.setStatusMessage(getBaseContext(), "", "");
				CommonUtils.setPreference(getBaseContext(), "downloading_notification_id", "");
			
			} else if (msg.what == 1) { // download canceled
				// With no recorded cause and no error string the message is ignored, and nothing
				// below runs.
				if (mCancelCause < 0 && errorMsg == null) {
					return;
				}

				// While connected and not shutting down, the status is cleared unless the error
				// was "IOException", which leaves it showing.
				if (!mShuttingDown && mNetworkConnect) {
					if (errorMsg == null || !errorMsg.equals("IOException")) {
						CommonUtils.setStatusMessage(getBaseContext(), "", "");
						CommonUtils.setPreference(getBaseContext(), "downloading_notification_id", "");
					}
				}

				// An error string means the thread failed by itself. Its thread leaves the list,
				// the row's resume position is reset and its file_status set to "Downloadable",
				// and the job leaves the queue.
				if (errorMsg != null) {
					if (mDownloadThreads.size() > 0) {
						mDownloadThreads.remove(0);
					}
			        
			        // error handling! 
			        ContentValues cValues = new ContentValues();
			        cValues.put("resumePos", 0);
			        cValues.put("file_status", "Downloadable");

			        String whereCvdl = null;
					if (!"04".equals(videoType) && !"01".equals(videoType)) {
						whereCvdl = "product_id='" + productId
								+ "' AND video_attr_type_code='02'";
					} else {
						whereCvdl = "product_id='" + productId
								+ "' AND video_attr_type_code='01'";
					}
			        mDatabase.updateWhere(cValues, whereCvdl);

			        // remove from pendingInfos
			        removePendingInfo(productId, videoType);

					// Corrupt or missing files set cause 2 and delete both the files and the
					// database row; any other error sets cause 4.
					if (errorMsg.equals("corrupt_content_file")) {
						mCancelCause = 2;
						DialogHelper
								.showToast(getBaseContext(),
										getText(R.string.corrupt_content_file),
										1);
						deleteDownloadFiles(productId,
								videoType);
					} else if (errorMsg
							.equals("DownloadFileNotExistException")) {
						mCancelCause = 2;
						DialogHelper.showToast(getBaseContext(),
								getText(R.string.downloading_file_removed), 1);
				        deleteDownloadFiles(productId,
								videoType);
					} else {
						mCancelCause = 4;
					}
				}

				Bundle bundle = new Bundle();
				// The broadcast carries the cause as recorded, so a cancel started by
				// cancelDownload reports that caller's cause.
				bundle.putInt("com.samsung.videohub.download.cause", mCancelCause);
				bundle.putInt("com.samsung.videohub.download.cancel_productId", productId);
				bundle.putString("com.samsung.videohub.download.attr_type",
						videoType);
				bundle.putInt("com.samsung.mediahub.ics.download.cause", mCancelCause);
				bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", productId);
				bundle.putString("com.samsung.mediahub.ics.download.attr_type", videoType);
				bundle.putBoolean("is_everglades", true);
				
				Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
				intent.putExtras(bundle);
				sendBroadcast(intent);
			
				//ICS Box
				Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
				icsIntent.putExtras(bundle);
				sendBroadcast(icsIntent);
	
				getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
				mDownloadRetryCount = 0;

				if (videoType != null) {
					// Per-download notification ids are the decimal concatenation of product id
					// and type code: product 345 with "02" gives "34502", which parses to 34502.
					String id = String.format("%d%s", productId, videoType);
					notificationManager.cancel(Integer.parseInt(id));
				}

				// The next job starts only when no thread is left, the cause is not 0 and
				// downloads are not paused. Cause 0 comes from requestDownload replacing the
				// running job, and requestDownload starts the next request itself.
				if (mDownloadThreads.size() <= 0 && mCancelCause != 0 && !CommonUtils.isDownloadPaused(DownloadService.this)) {
					startNextRequest();
					AppStateHelper.setContentPending(true);
					AppStateHelper.setSubtitlePending(true);
					AppStateHelper.setContentProgress(idleCode);
					AppStateHelper.setSubtitleProgress(idleCode);
				}
			
				// Resetting the cause makes a later what-1 message with no error string be
				// ignored.
				mCancelCause = -1;
			} else if (msg.what == 2) { // one download canceled, retry if possible
				if (mDownloadThreads.size() > 0) {
					// Data received before the interruption resets the counter, so only
					// consecutive attempts without progress count toward MAX_RETRY_COUNT.
					if(((DownloadThread)mDownloadThreads.get(0)).hasReceivedData() == true) {
						mDownloadRetryCount = 0;
					}
					mDownloadThreads.remove(0);
				}
				if (videoType != null) {
					String id = String.format("%d%s", productId, videoType);
					notificationManager.cancel(Integer.parseInt(id));
				}

				CommonUtils.logDebug("EGVideoDownload", "Service - mHandlerWorkFinish - cancelCause = " + mCancelCause +
						", mIsReStartDownload = " + mIsReStartDownload + ", mDownloadRetryCount = " + mDownloadRetryCount);
				
				// A pending restart or a lost network leaves the retry to ConnectivityReceiver.
				if (mIsReStartDownload || !CommonUtils.isNetworkAvailable(DownloadService.this)) {
					return;
				}

				// A missing storage preference is stored as "0", so later reads agree with this
				// one.
				String extendedStorage = CommonUtils.getPreference(getBaseContext(), "download_storage");
				if (extendedStorage == null) {
					extendedStorage = "0";
					CommonUtils.setPreference(getBaseContext(), "download_storage", "0");
				}

				if (pendingInfos.size() > 0) {
					// retry
					long fileSize = CommonUtils.getAvailableSize(Integer.parseInt(extendedStorage));
					
					// The queue is abandoned after MAX_RETRY_COUNT retries, or at once when
					// external storage is selected and reports no free space; the toast text says
					// which of the two happened.
					if (mDownloadRetryCount >= MAX_RETRY_COUNT || 
							(extendedStorage.equals("1") && fileSize <= 0)) {
						mDownloadRetryCount = 0;
						if (extendedStorage.equals("1") && fileSize <= 0) {
							DialogHelper.showToast(getBaseContext(),getText(R.string.downloading_file_removed), 1);
						} else {
							DialogHelper.showToast(getBaseContext(),getText(R.string.not_enough_memory),1);
						}
						
						// Files and row are removed only when the storage shortage is zero or
						// less; otherwise they stay for a later resume.
						if (CommonUtils.getStorageShortage(DownloadService.this, 
								currentInfo.productId,	currentInfo.contentId, currentInfo.videoAttrType) <= 0) {
							CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, currentInfo.productId, currentInfo.videoAttrType);
							CommonUtils.deleteContentFile(currentInfo.filePath, DownloadService.this, currentInfo.productId, currentInfo.videoAttrType);
							CommonUtils.deleteContentFolder(getBaseContext(), currentInfo.filePath, currentInfo.productId, currentInfo.videoAttrType);
						} 
						Bundle bundle = new Bundle();
						bundle.putInt("com.samsung.videohub.download.cause", 4);
						bundle.putInt("com.samsung.videohub.download.cancel_productId", productId);
						bundle.putString("com.samsung.videohub.download.attr_type", videoType);
						bundle.putBundle("com.samsung.videohub.download.playinfo", null);
						bundle.putInt("com.samsung.mediahub.ics.download.cause", 4);
						bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", productId);
						bundle.putString("com.samsung.mediahub.ics.download.attr_type", videoType);
						bundle.putBundle("com.samsung.mediahub.ics.download.playinfo", null);
						bundle.putBoolean("is_everglades", true);
						
						Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
						intent.putExtras(bundle);
						sendBroadcast(intent);
						
						// ICS Box
						Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
						icsIntent.putExtras(bundle);
						sendBroadcast(icsIntent);

						getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
						
						// All threads and queued jobs are dropped, and every notification this app
						// has posted is canceled.
						mDownloadThreads.clear();
						clearPendingInfos();
						notificationManager.cancelAll();
						
						if (!mShuttingDown) {
							CommonUtils.setStatusMessage(getBaseContext(), "", "");
							CommonUtils.setPreference(getBaseContext(), "downloading_notification_id", "");
						}
						
						AppStateHelper.setContentPending(true);
						AppStateHelper.setSubtitlePending(true);
						AppStateHelper.setContentProgress(idleCode);
						AppStateHelper.setSubtitleProgress(idleCode);
						
					} else {
						// An interruption with a recorded cause or an error waits 30 s before
						// retrying; one without either retries at once with the counter reset.
						long delayed = 0;
						if (mCancelCause >= 0 || errorMsg != null) {
							delayed = 30 * 1000;
						} else {
							mDownloadRetryCount = 0;
						}
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// DownloadScheduler decides whether the retry may run, and the
								// counter grows only for runs it allows. For example, after ten
								// allowed runs without received data, the next what-2 message
								// reaches the limit.
								if (DownloadScheduler.canRetry()) {
									if (mDownloadThreads.size() <= 0) {
										startNextRequest();
									}
									mDownloadRetryCount++;
								}
							}
						}, delayed);
					}
				} else {
					// With an empty queue there is nothing to retry, so only a cause-4 cancel is
					// broadcast.
					Bundle bundle = new Bundle();
					bundle.putInt("com.samsung.videohub.download.cause", 4);
					bundle.putInt("com.samsung.videohub.download.cancel_productId", productId);
					bundle.putString("com.samsung.videohub.download.attr_type", videoType);
					bundle.putBundle("com.samsung.videohub.download.playinfo", null);						
					bundle.putInt("com.samsung.mediahub.ics.download.cause", 4);
					bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", productId);
					bundle.putString("com.samsung.mediahub.ics.download.attr_type", videoType);
					bundle.putBundle("com.samsung.mediahub.ics.download.playinfo", null);
					bundle.putBoolean("is_everglades", true);
					
					Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
					intent.putExtras(bundle);
					sendBroadcast(intent);

					//ICS Box
					Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
					icsIntent.putExtras(bundle);
					sendBroadcast(icsIntent);

					getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
				}
			} else if (msg.what == 3) { // not enough memory

				// Storage exhaustion ends the whole queue. With external storage selected, zero
				// free space there gets the file-removed text; every other case gets the
				// not-enough-memory text.
				mDownloadRetryCount = 0;
				String extendedStorage = CommonUtils.getPreference(getBaseContext(), "download_storage");
		    	if (extendedStorage == null) {
		    		extendedStorage = "0";
		    		CommonUtils.setPreference(getBaseContext(), "download_storage", "0");
		    	}
		    	
				if (extendedStorage.equals("1")) {
					long fileSize = CommonUtils.getAvailableSize(Integer.parseInt(extendedStorage));
					if (fileSize <= 0) {
						showToast(getBaseContext(), getText(R.string.downloading_file_removed));
					} else {
						showToast(getBaseContext(), getText(R.string.not_enough_memory));
					}
				} else {
					showToast(getBaseContext(), getText(R.string.not_enough_memory));
				}
				// The same storage-shortage rule as the retry limit decides whether the job's row,
				// files and folder are deleted.
				if (CommonUtils.getStorageShortage(getBaseContext(), currentInfo.productId, currentInfo.contentId, currentInfo.videoAttrType) <= 0) {
					CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, currentInfo.productId, currentInfo.videoAttrType);
					CommonUtils.deleteContentFile(currentInfo.filePath, DownloadService.this, currentInfo.productId, currentInfo.videoAttrType);
					CommonUtils.deleteContentFolder(getBaseContext(), currentInfo.filePath, currentInfo.productId, currentInfo.videoAttrType);
				}  

				Bundle bundle = new Bundle();
				bundle.putInt("com.samsung.videohub.download.cause", 2);
				bundle.putInt("com.samsung.videohub.download.cancel_productId", productId);
				bundle.putString("com.samsung.videohub.download.attr_type", videoType);
				bundle.putInt("com.samsung.mediahub.ics.download.cause", 2);
				bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", productId);
				bundle.putString("com.samsung.mediahub.ics.download.attr_type", videoType);
				bundle.putBoolean("is_everglades", true);
				
				Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
				intent.putExtras(bundle);
				sendBroadcast(intent);

				// ICS Box
				Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
				icsIntent.putExtras(bundle);
				sendBroadcast(icsIntent);

				getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
				mDownloadThreads.clear();
				clearPendingInfos();
				notificationManager.cancelAll();

				if (!mShuttingDown) {
					CommonUtils.setStatusMessage(getBaseContext(), "", "");
					CommonUtils.setPreference(getBaseContext(), "downloading_notification_id", "");
				}
				
				AppStateHelper.setContentPending(true);
				AppStateHelper.setSubtitlePending(true);
				AppStateHelper.setContentProgress(idleCode);
				AppStateHelper.setSubtitleProgress(idleCode);

			} else {
				// -1 means the request stage failed, and the job leaves the queue without a
				// broadcast; any other what value is ignored.
				if (msg.what == -1) {
					CommonUtils.logDebug("EGVideoDEBUG", "Download Request : Failed");
					removePendingInfo(productId, videoType);
				}
			}
			
			// mIsDownloadPending stays set only while a what-2 retry may still follow, so a
			// network change during that wait still marks a restart.
			if (msg.what != 2 || 
					(msg.what == 2 && mDownloadRetryCount >= MAX_RETRY_COUNT)) {
				mIsDownloadPending = false;
			}
		}
	};
	
	/**
	 * Deletes a job's files from storage 0, and from storage 1 only when getStorageCount returns
	 * exactly 3, then removes its database row.
	 */
	private void deleteDownloadFiles(int productId, String videoType) {
        String intFilePath = CommonUtils.getDownloadPath(this, 0, videoType, productId);
        CommonUtils.deleteContentFile(intFilePath, DownloadService.this, productId, videoType);
        CommonUtils.deleteContentFolder(getBaseContext(), intFilePath, productId, videoType);
        if (CommonUtils.getStorageCount() == 3) {
            String extFilePath = CommonUtils.getDownloadPath(this, 1, videoType, productId);
            CommonUtils.deleteContentFile(extFilePath, DownloadService.this, productId, videoType);
            CommonUtils.deleteContentFolder(getBaseContext(), extFilePath, productId, videoType);
        }
        
        // remove from DB.
        CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, productId, videoType);
	}
	
    /**
     * Shows the text for any errorCode except -1.
     */
    private void showErrorIfNeeded(int errorCode, Context context, CharSequence text) {
		if (errorCode != -1) {
			showToast(context, text);
		}        
    }
    
	/**
	 * Unlike DialogHelper.showToast, this always uses LENGTH_SHORT.
	 */
	private void showToast(Context context, CharSequence text) {
		Toast toast;
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

    /**
     * Explains a lost connection. With no active network, "network not available" appears when the
     * SIM is not ready, data is disconnected or no telephony service exists. With a network that
     * is present but not usable while mobile data is up, the download_network preference picks the
     * text: "02" gives the 3G text, and "03", null or any other value gives the mobile-network
     * text.
     */
    private void showNetworkDialog(Context context, NetworkInfo networkInfo) {
    	TelephonyManager tmManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if (networkInfo == null) {
    		if (tmManager != null) {
    			int simState = tmManager.getSimState();
    			int dataState = tmManager.getDataState();
    			if (simState != TelephonyManager.SIM_STATE_READY || dataState == TelephonyManager.DATA_DISCONNECTED) {
    				DialogHelper.showToast(this, context.getText(R.string.network_not_available), Toast.LENGTH_LONG);
    			}
			} else {
    			DialogHelper.showToast(this, context.getText(R.string.network_not_available), Toast.LENGTH_LONG);
    		}
    	} else {
    		if (tmManager != null) {
    			int simState = tmManager.getSimState();
    			int dataState = tmManager.getDataState();
    			if (simState == TelephonyManager.SIM_STATE_READY && dataState != TelephonyManager.DATA_DISCONNECTED) {
    				String network = CommonUtils.getPreference(context, "download_network");
    				if ("03".equals(network) || network == null) {
    					DialogHelper.showToast(context, context.getText(R.string.unable_to_download_via_mobile_network), Toast.LENGTH_SHORT);
    				} else if("02".equals(network)) {
    					DialogHelper.showToast(context, context.getText(R.string.unable_to_download_via_3g_network), Toast.LENGTH_SHORT);
    				} else {
    					DialogHelper.showToast(context, context.getText(R.string.unable_to_download_via_mobile_network), Toast.LENGTH_SHORT);
    				}
    			}
			} else {
	    		DialogHelper.showToast(this, context.getText(R.string.network_not_available), Toast.LENGTH_LONG);
			}    		
    	}
    }

    /**
     * Queues info and, when no thread runs, starts its request. Returns -1 for null info or when
     * the running thread already serves the same productId and downloadType, and 1 otherwise.
     */
    public long requestDownload(DownloadInfo info, boolean isWifiOnly) {

    	if (info == null) {
    		return -1;

		} else if ((mDownloadThreads.size() > 0
				&& info.productId == ((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().productId
				&& (info.downloadType == ((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().downloadType))) {
			// do not dup download
			CommonUtils.logDebug("EGVideoDownload",
					"Service - requestDownload - exist download thread");
			return -1;
		}

		int pendingIndex = findPendingIndex(info.productId, info.videoAttrType);
		String extendedStorage = CommonUtils.getPreference(this, "download_storage");
		boolean suff = CommonUtils.hasEnoughSpace(
				this, info.productId, info.contentId, info.videoAttrType, extendedStorage);
		
    	// An entry already queued moves to the head. A new entry goes to the head if it is a
    	// downloadType 2 job, or has enough space and is not wifi-only; otherwise it goes to the
    	// tail. For example, queue [A] plus B with space and isWifiOnly false gives [B, A].
    	if(pendingIndex >= 0) {
    		pendingInfos.remove(pendingIndex);
    		pendingInfos.add(0, info);
    	} else if (info.downloadType == 2 || (suff && !isWifiOnly)) {
    		pendingInfos.add(0, info);
    	} else {
        	pendingInfos.add(info);
    	}

		for (int i=0;i<pendingInfos.size();i++) {
			CommonUtils.logDebug("EGVideoDownload",
					"Service - requestDownload - index = " + i + ", productId = "
							  + ((DownloadInfo) pendingInfos.get(i)).productId);
		}

		// filePath and fileLocation are derived here from the storage preference, before
		// runRequestProcess, because startDownloadThread hands them to the thread.
		mDownloadRetryCount = 0;
		info.filePath = CommonUtils.getDownloadPath(this,
					(extendedStorage == null || extendedStorage.equals("0")) ? 0 : 1, info.videoAttrType, info.productId);
		
		info.fileLocation = CommonUtils.getFileLocation(info.filePath);

		CommonUtils.logDebug("EGVideoDownload",
				"Service - requestDownload - mDownloadThread.size() = " + mDownloadThreads.size());

        ContentValues values = new ContentValues();
    	values.put("download_status", Integer.valueOf(2));

    	// For types "01" and "04" the stored file size is also written as hd_file_size.
    	long hdPlusSize = mDatabase.getFileSize(info.productId, info.videoAttrType);
    	if ("04".equals(info.videoAttrType) || "01".equals(info.videoAttrType)) {
    		values.put("hd_file_size", Long.valueOf(hdPlusSize));
    	}
        
    	String whereCvdl = null;
		if (!"04".equals(info.videoAttrType)
				&& !"01".equals(info.videoAttrType)) {
			whereCvdl = "product_id='" + info.productId
					+ "' AND video_attr_type_code='02'";
		} else {
			whereCvdl = "product_id='" + info.productId
					+ "' AND video_attr_type_code='01'";
		}
        
        // With no thread running, the row is marked downloading and the request stage starts for
        // info itself, wherever info sits in the queue.
        if (mDownloadThreads.size() <= 0) {
        	values.put("file_status", "Downloading");
			mDatabase.updateWhere(values, whereCvdl); 
    		runRequestProcess(info);
    		
    		AppStateHelper.setContentPending(true);
    		AppStateHelper.setSubtitlePending(true);
    		AppStateHelper.setContentProgress(idleCode);
    		AppStateHelper.setSubtitleProgress(idleCode);
    		
        } else if (mDownloadThreads.size() > 0 && pendingInfos.size() > 0) {
        	values.put("file_status", "Downloading");
			mDatabase.updateWhere(values, whereCvdl); 

    		// With a thread running, a queue head for another product, or a different
    		// downloadType, preempts it. The thread is canceled with cause 0, its row is deleted
    		// or set back to status 2, and the new head starts.
    		if (((DownloadInfo) pendingInfos.get(0)).productId != ((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().productId ||
    				(info.downloadType != ((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().downloadType)) {
    			((DownloadThread) mDownloadThreads.get(0)).setCanceled(true);
	        	((DownloadThread) mDownloadThreads.get(0)).setCancelCause(0);
	        	
				if (CommonUtils.getStorageShortage(getBaseContext(),
						((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().productId,
						((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().contentId,
						((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().videoAttrType) <= 0){
					CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, ((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().productId, 
								((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().videoAttrType);	
				}
			else {
					mDatabase.setDownloadStatus(((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().productId,
					((DownloadThread) mDownloadThreads.get(0)).getDownloadInfo().videoAttrType, 2);
			}
	        	mDownloadThreads.remove(0);
				startNextRequest();
				
				AppStateHelper.setContentPending(true);
				AppStateHelper.setContentProgress(idleCode);
    		}
    	} 
		
		// downloadType 1 and 3 jobs also get a content-change notice and a UI update broadcast.
		if (info.downloadType == 1 || info.downloadType == 3) {
			getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_everglades", true);
			
			Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
			intent.putExtras(bundle);
			sendBroadcast(intent);
			
			// ICS Box
			Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
			icsIntent.putExtras(bundle);
			sendBroadcast(icsIntent);
		}
		return 1;
    }

    /**
     * Cancels info for the given cause. Causes 0, 1 and 5 stop the running thread whatever info
     * names, and 5 also marks the content "Expired". Cause 2 stops the thread only when it serves
     * info; otherwise it deletes info's files and queue entry. With no thread, a deferred request
     * gets a what-1 message, and otherwise the entry or row is removed and a cancel is broadcast.
     */
    public void cancelDownload(DownloadInfo info, int cause) {
    	if (info == null) {
    		return;
    	}
    	
    	int threadProductId = -1;
    	String currentVideoType = null;
    	int tempProductId = -1;
    	int videoType = -1;
    	
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CommonUtils.logDebug("EGVideoDownload", "Service - cancelDownload - cause = " + cause);

		if (mDownloadThreads.size() > 0) { // Download is executing!
			threadProductId = ((DownloadThread) mDownloadThreads.get(0)).getProductId();
			String threadAttrType = ((DownloadThread) mDownloadThreads.get(0)).getVideoAttrType();

			// Recorded for workFinishHandler, which reads it when the thread's cancel message
			// arrives.
			mCancelCause = cause;
			switch(cause) {
			case 0:
			case 1:
			case 5:

				// A thread already canceled with a cause is left alone, so a repeated call does
				// not cancel the request a second time.
				if (!((DownloadThread) mDownloadThreads.get(0)).isCanceled() || ((DownloadThread) mDownloadThreads.get(0)).getCancelCause() == -1) {
					((DownloadThread) mDownloadThreads.get(0)).setCanceled(true);
					((DownloadThread) mDownloadThreads.get(0)).setCancelCause(cause);
					mNotificationManager.cancel(Integer.parseInt(String.format("%d%s", threadProductId, threadAttrType)));
					// Zeroing mRequestId lets the restart check at the end see no request in
					// flight.
					mRequestManager.cancelRequest(mRequestId);
					mRequestId = 0;
					if (cause == 5) {
						mDatabase.setContentState(this, info.productId, info.videoAttrType, "Expired");
					}
				}
				break;

			case 2:
				if (threadProductId == info.productId && threadAttrType.equals(info.videoAttrType)) {
					((DownloadThread) mDownloadThreads.get(0)).setCanceled(true);
					((DownloadThread) mDownloadThreads.get(0)).setCancelCause(cause);
					mNotificationManager.cancel(Integer.parseInt(String.format("%d%s", threadProductId, threadAttrType)));
					mRequestManager.cancelRequest(mRequestId);
					mRequestId = 0;
				} else {
					currentVideoType = info.videoAttrType;

					// remove the pending download files
			        String intFilePath = CommonUtils.getDownloadPath(this, 0, currentVideoType, info.productId);
			        CommonUtils.deleteContentFile(intFilePath, DownloadService.this, info.productId, currentVideoType);
			        CommonUtils.deleteContentFolder(getBaseContext(), intFilePath, info.productId, currentVideoType);
			        // Storage 1 is also cleaned when getStorageCount is 2 or more.
			        if (CommonUtils.getStorageCount() >= 2) {
			            String extFilePath = CommonUtils.getDownloadPath(this, 1, currentVideoType, info.productId);
			            CommonUtils.deleteContentFile(extFilePath, DownloadService.this, info.productId, currentVideoType);
			            CommonUtils.deleteContentFolder(getBaseContext(), extFilePath, info.productId, currentVideoType);
			        }
			        
					// A queued job leaves through removePendingInfo; an unqueued one only has its
					// row deleted.
					if (hasPendingInfo(info.productId, info.videoAttrType)) {
						removePendingInfo(info.productId, info.videoAttrType);
					} else {
						// remove from DB.
						CommonUtils.deleteFromDatabase(this, mDatabase, info.productId, info.videoAttrType);
					}

					Bundle bundle = new Bundle();
					bundle.putInt("com.samsung.videohub.download.cause", cause);
					bundle.putInt("com.samsung.videohub.download.cancel_productId", info.productId);
					bundle.putString("com.samsung.videohub.download.attr_type", info.videoAttrType);
					bundle.putInt("com.samsung.mediahub.ics.download.cause", cause);
					bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", info.productId);
					bundle.putString("com.samsung.mediahub.ics.download.attr_type", info.videoAttrType);
					bundle.putBoolean("is_everglades", true);
					
					Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
					intent.putExtras(bundle);
					sendBroadcast(intent);
					
					// ICS Box
					Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
					icsIntent.putExtras(bundle);
					sendBroadcast(icsIntent);
					
					getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
				}

				break;
			} //end of switch

		} else if (mIsDownloadRequestPending) {
			// retry
			Message msg = new Message();
			msg.what = 1;

			msg.arg1 = info.productId;
			if (info.videoAttrType != null) {
				msg.arg2 = Integer.parseInt(info.videoAttrType);
			}
			msg.obj = null;
			if (workFinishHandler != null) {
				workFinishHandler.sendMessage(msg);
			}
		} else { // No thread  
			if (hasPendingInfo(info.productId, info.videoAttrType)) {
				removePendingInfo(info.productId, info.videoAttrType);
			} else {
				// remove from DB.
				CommonUtils.deleteFromDatabase(this, mDatabase, info.productId, info.videoAttrType);
			}
			if (info.productId > 0 && info.videoAttrType != null) {
	        	String id = String.format("%d%s", info.productId, info.videoAttrType);
	        	mNotificationManager.cancel(Integer.parseInt(id));
			}

			Bundle bundle = new Bundle();
			bundle.putInt("com.samsung.videohub.download.cause", cause);
			bundle.putInt("com.samsung.videohub.download.cancel_productId", info.productId);
			bundle.putString("com.samsung.videohub.download.attr_type", info.videoAttrType);
			bundle.putInt("com.samsung.mediahub.ics.download.cause", cause);
			bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", info.productId);
			bundle.putString("com.samsung.mediahub.ics.download.attr_type", info.videoAttrType);
			bundle.putBoolean("is_everglades", true);
			
			Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
			intent.putExtras(bundle);
			sendBroadcast(intent);

			// ICS Box
			Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
			icsIntent.putExtras(bundle);
			sendBroadcast(icsIntent);
						
			getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
		}

        // remove the canceled thread
    	if (mDownloadThreads.size() > 0) {
    		tempProductId = ((DownloadThread)mDownloadThreads.get(0)).getProductId();
    		// videoType here holds getContentId() and is passed as the content id to
    		// getStorageShortage below.
    		videoType = ((DownloadThread)mDownloadThreads.get(0)).getContentId();
			currentVideoType = ((DownloadThread) mDownloadThreads.get(0)).getVideoAttrType();
			
	        if (cause == 2) {
		        if (tempProductId == info.productId && currentVideoType.equals(info.videoAttrType)) {
		        	// keep the running thread
		        } else {
		            mDownloadThreads.remove(0);
		        }
	        } else {
	        	mDownloadThreads.remove(0);
	        }
    	}

		// Cause 2 removes info's files from both storages and deletes its row; cause 1 removes
		// them only when the storage shortage is zero or less.
		if (cause == 2) {
	        String intFilePath = CommonUtils.getDownloadPath(this, 0, info.videoAttrType, info.productId);
	        CommonUtils.deleteContentFile(intFilePath, this, info.productId, info.videoAttrType);
	        CommonUtils.deleteContentFolder(getBaseContext(), intFilePath, info.productId, info.videoAttrType);
	        
	        if (CommonUtils.getStorageCount() >= 2) {
	            String extFilePath = CommonUtils.getDownloadPath(this, 1, info.videoAttrType, info.productId);
	            CommonUtils.deleteContentFile(extFilePath, this, info.productId, info.videoAttrType);
	            CommonUtils.deleteContentFolder(getBaseContext(), extFilePath, info.productId, info.videoAttrType);
	        }
	        
	        // remove from DB.
	        CommonUtils.deleteFromDatabase(this, mDatabase, info.productId, info.videoAttrType);
		} else if (cause == 1) {
			if (CommonUtils.getStorageShortage(this,
					info.productId, info.contentId, info.videoAttrType) <= 0) {
				CommonUtils.deleteFromDatabase(this, mDatabase, info.productId, info.videoAttrType);
				CommonUtils.deleteContentFile(info.filePath, this, info.productId, info.videoAttrType);
				CommonUtils.deleteContentFolder(getBaseContext(), info.filePath, info.productId, info.videoAttrType);
			}
		}

		// Cause 0 updates the row of the thread removed above, deleting it or setting status 1;
		// every other cause drops info from the queue.
		if (cause == 0) {
			if (tempProductId > 0) {
        		if (CommonUtils.getStorageShortage(getBaseContext(),
        				tempProductId,
        				videoType,
        				currentVideoType) <= 0) {
					CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, tempProductId, currentVideoType);
        		} else {
					mDatabase.setDownloadStatus(tempProductId, currentVideoType, 1);
				}
			}
		} else {
			removePendingInfo(info.productId, info.videoAttrType);
		}

		if (info.videoAttrType != null) {
			String id = String.format("%d%s", info.productId, info.videoAttrType);
			mNotificationManager.cancel(Integer.parseInt(id));
		}

		if (info.downloadType == 1 || info.downloadType == 3) {
			getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_everglades", true);
			
			Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
			intent.putExtras(bundle);
			sendBroadcast(intent);
			
			// ICS Box
			Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
			icsIntent.putExtras(bundle);
			sendBroadcast(icsIntent);
		}

		// The next job starts only for causes 1 and 2, and only when the network is up, no request
		// is deferred or in flight and no thread remains.
		if (CommonUtils.isNetworkAvailable(this) && !mIsDownloadRequestPending && mRequestId == 0 &&
				mDownloadThreads.size() <= 0 && (cause == 1 || cause == 2)) {
			startNextRequest();

			AppStateHelper.setContentPending(true);
			AppStateHelper.setSubtitlePending(true);
			AppStateHelper.setContentProgress(idleCode);
			AppStateHelper.setSubtitleProgress(idleCode);
		}

		// Every cancel ends the deferred-request state.
		mIsDownloadRequestPending = false;
    }

    /**
     * Flags each thread canceled, cancels its notification, and drops all threads and queued jobs,
     * writing each job's row through clearPendingInfos.
     */
    public void stopAllThreads() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        for (int i = 0; i < mDownloadThreads.size(); i++) {
            ((DownloadThread)mDownloadThreads.get(i)).setCanceled(true);
        	mNotificationManager.cancel(Integer.parseInt(String.format("%d%s", ((DownloadThread)mDownloadThreads.get(i)).getProductId(), ((DownloadThread)mDownloadThreads.get(i)).getVideoAttrType())));
        }
        mDownloadThreads.clear();
        
        clearPendingInfos();
    }

    public boolean isDownloading() {
    	return mDownloadThreads != null && mDownloadThreads.size() > 0;
    }

	/**
	 * A null videoType matches any type of the product.
	 */
	public boolean hasPendingInfo(int productID, String videoType) {
		boolean rtn = false;
		for (int i = 0; i < pendingInfos.size(); i++) {
			if (((DownloadInfo) pendingInfos.get(i)).productId == productID && 
					(videoType == null || ((DownloadInfo) pendingInfos.get(i)).videoAttrType.equals(videoType))) {
				rtn = true;
				break;
			}
		}

		return rtn;
	}

	public boolean hasPendingProduct(int productID) {
		boolean rtn = false;
		for (int i = 0; i < pendingInfos.size(); i++) {
			if (((DownloadInfo) pendingInfos.get(i)).productId == productID) {
				rtn = true;
				break;
			}
		}

		return rtn;
	}

	/**
	 * Returns the type of the first queued entry for the product, "99" when a second entry for it
	 * exists, or null when there is none. For example, [(7,"01"),(7,"02")] gives "99" and
	 * [(7,"02")] gives "02".
	 */
	public String getAttrTypeForProduct(int productID) {
		String strUHD = null;
		String strHD_FHD = null;
		for (int i = 0; i < pendingInfos.size(); i++) {
			if (strHD_FHD == null && ((DownloadInfo) pendingInfos.get(i)).productId == productID) {
				strHD_FHD = (((DownloadInfo) pendingInfos.get(i)).videoAttrType);
			} else if(strUHD == null && ((DownloadInfo) pendingInfos.get(i)).productId == productID) {
				strUHD = (((DownloadInfo) pendingInfos.get(i)).videoAttrType);
				break;
			}
		}
		if (strHD_FHD != null && strUHD != null) {
			strHD_FHD = "99";
		}

		return strHD_FHD;
	}

	public DownloadInfo getFirstPendingInfo() {
		DownloadInfo info = null;
		if (pendingInfos.size() > 0) {
			info = (DownloadInfo)pendingInfos.get(0);
		}
		return info;
	}

	/**
	 * Product id of the queue head, but only while a thread runs, and -1 otherwise;
	 * getFirstAttrType follows the same rule and returns null instead.
	 */
	public int getFirstProductId() {
		return mDownloadThreads.size() > 0 && pendingInfos.size() > 0 ? ((DownloadInfo)pendingInfos.get(0)).productId : -1;
	}

	public String getFirstAttrType() {
		return mDownloadThreads.size() > 0 && pendingInfos.size() > 0 ? ((DownloadInfo)pendingInfos.get(0)).videoAttrType : null;
	}

	/**
	 * Progress of the newest thread, reported only when that thread serves the queue head. A
	 * progress of 0 and the absence of a thread both yield -1.
	 */
	public long getProgress() {
		long progress = -1;
		if (mDownloadThreads.size() > mThreadIndex && mThreadIndex >= 0) {
			DownloadThread thread = (DownloadThread) mDownloadThreads.get(mThreadIndex);
			DownloadInfo info = thread.getDownloadInfo();
			if (info != null && 
				getFirstProductId() == info.productId) {
				progress = thread.getProgress();
			}
			if (progress == 0) {
				progress = -1;
			}
		}
		return progress;
	}

	/**
	 * Setting cause 1 first lets the threads' later what-1 messages pass the no-cause check in
	 * workFinishHandler.
	 */
	public void cancelAllForUnmount() {
		mCancelCause = 1;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		for (int i = 0; i < mDownloadThreads.size(); i++) {
			((DownloadThread) mDownloadThreads.get(i)).setCanceled(true);
			mNotificationManager.cancel(Integer.parseInt(String.format("%d%s",
					((DownloadThread) mDownloadThreads.get(i)).getProductId(),
					((DownloadThread) mDownloadThreads.get(i)).getVideoAttrType())));
		}

		mDownloadThreads.clear();
		clearPendingInfos();
	}

	/**
	 * Handles the charge dialog answer. 0 drops the queue head and tries the next job. 1 does, for
	 * the queue head, the row marking, thread creation and request 503 that runRequestProcess
	 * skipped. Other values only clear the flag, and a UI update follows for downloadType 1 and 3.
	 */
	public void onChargeDialogResult(int result) {
		mChargesDialog = false;

		switch (result) {
		case 0:
			CommonUtils.setStatusMessage(getBaseContext(), "", "");
			
            if (pendingInfos.size() > 0) {
	        	removePendingInfo(((DownloadInfo) pendingInfos.get(0)).productId, ((DownloadInfo) pendingInfos.get(0)).videoAttrType);
	            startNextRequest();
            }
			break;
		case 1:
			CommonUtils.setStatusMessage(getBaseContext(), "", "");

            if (pendingInfos.size() > 0) {
				mIsDownloadRequestPending = false;
	            ContentValues cValues = new ContentValues();
				cValues.put("download_status", Integer.valueOf(0));
				cValues.put("file_status", "Downloading");

		        String whereCvdl = null;
		        if (!"04".equals(((DownloadInfo) pendingInfos.get(0)).videoAttrType) && 
		        		!"01".equals(((DownloadInfo) pendingInfos.get(0)).videoAttrType)) {
		        	whereCvdl = "product_id='" + ((DownloadInfo) pendingInfos.get(0)).productId 
		        			+ "' AND video_attr_type_code='02'";	        	
		        } else {
		        	whereCvdl = "product_id='" + ((DownloadInfo) pendingInfos.get(0)).productId 
		        			+ "' AND video_attr_type_code='01'";
		        }
				mDatabase.updateWhere(cValues, whereCvdl);
				
				mDownloadThreads.add(new DownloadThread(this, (DownloadInfo) pendingInfos.get(0)));
				mThreadIndex = mDownloadThreads.size() - 1;
		        ((DownloadThread)mDownloadThreads.get(0)).prepare();
		        currentInfo = (DownloadInfo) pendingInfos.get(0);
		        ((DownloadThread)mDownloadThreads.get(0)).setName("Product ID - " + Integer.toString(currentInfo.productId));
		        ((DownloadThread)mDownloadThreads.get(0)).setCancelCause(-1);
	
	        	CommonUtils.logDebug("EGVideoDownload", "Service - chargesPopupHandling - info.mProductId = " + ((DownloadInfo) pendingInfos.get(0)).productId);
				
				Bundle bundle = new Bundle();
				bundle.putLong("order_id", ((DownloadInfo) pendingInfos.get(0)).orderId);
				bundle.putLong("order_Item_Id", ((DownloadInfo) pendingInfos.get(0)).orderItemId);
				bundle.putInt("product_id", ((DownloadInfo) pendingInfos.get(0)).productId);
				bundle.putString("video_attr_type_code", ((DownloadInfo) pendingInfos.get(0)).videoAttrType);
				bundle.putInt("download_type", ((DownloadInfo) pendingInfos.get(0)).downloadType);
				
				mRequestId = mRequestManager.sendRequest(503, bundle);
            }

			break;
		}
		mIsReStartDownload = false;

		if (currentInfo != null && (currentInfo.downloadType == 1 || currentInfo.downloadType == 3)) {
			getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);

			Bundle bundle = new Bundle();
			bundle.putBoolean("is_everglades", true);
			
			Intent intent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
			intent.putExtras(bundle);
			sendBroadcast(intent);
			
			// ICS Box
			Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
			icsIntent.putExtras(bundle);
			sendBroadcast(icsIntent);
		}	
	}

	public boolean isChargesDialogShown () {
		return mChargesDialog;
	}

	/**
	 * AIDL stub that forwards every call to the service methods, so bound clients act on the same
	 * queue. Calls from other processes arrive on binder threads rather than on the main looper.
	 */
	private DownloadServiceCallback.Stub binder = new DownloadServiceCallback.Stub() {

		@Override
		public long requestDownload(DownloadInfo info, boolean isWifiOnly) {
			return DownloadService.this.requestDownload(info, isWifiOnly);
		}

		@Override
		public void cancelDownload(DownloadInfo info, int cause) {
			DownloadService.this.cancelDownload(info, cause);
		}

		@Override
		public void stopAllThreads() {
			DownloadService.this.stopAllThreads();
		}

		@Override
		public boolean isDownloading() {
			return DownloadService.this.isDownloading();
		}

		@Override
		public boolean hasPendingInfo(int productID, String videoType) {
			return DownloadService.this.hasPendingInfo(productID, videoType);
		}

		@Override
		public boolean hasPendingProduct(int productID) {
			return DownloadService.this.hasPendingProduct(productID);
		}

		@Override
		public String getAttrTypeForProduct(int productID) {
			return DownloadService.this.getAttrTypeForProduct(productID);
		}

		@Override
		public DownloadInfo getFirstPendingInfo() {
			return DownloadService.this.getFirstPendingInfo();
		}

		@Override
		public int getFirstProductId() {
			return DownloadService.this.getFirstProductId();
		}

		@Override
		public String getFirstAttrType() {
			return DownloadService.this.getFirstAttrType();
		}

		@Override
		public long getProgress() {
			return DownloadService.this.getProgress();
		}

		@Override
		public void onChargeDialogResult(int result) {
			DownloadService.this.onChargeDialogResult(result);
		}

		@Override
		public void cancelAllForUnmount() {
			DownloadService.this.cancelAllForUnmount();
		}

		@Override
		public boolean isChargesDialogShown() {
			return DownloadService.this.isChargesDialogShown();
		}
	};

	/**
	 * Reacts to connectivity changes: it resumes, restarts or suspends the queue, and treats a
	 * switch to type 1 while the charge dialog is up as acceptance.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && 
					action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

				// For signed-in users, each stored result code is pushed into the status message.
				if (CommonUtils.isSignedIn(DownloadService.this)) {
					ArrayList info = mDatabase.getResultCodes();
					if (info != null) {
						for (int i = 0; i < info.size(); i++) {
							CommonUtils.setStatusMessage(DownloadService.this,
										   String.valueOf(((CommonStructure.ResultCode)info.get(i)).code),
										   ((CommonStructure.ResultCode)info.get(i)).message);
						}
					}
				}
				
				if (CommonUtils.isNetworkAvailable(DownloadService.this) && networkInfo != null
						&& networkInfo.isConnected()) {

					mNetworkConnect = true;
					int lastType = mLastNetworkType;
					mLastNetworkType = CommonUtils.getNetworkType(DownloadService.this);
					// With the dialog up, only a change to type 1 has an effect: the dialog is
					// dismissed and cancelHandler delivers result 1, so the job proceeds as if
					// accepted. Repeated type-1 events are ignored.
					if (mChargesDialog) {
						// charges dialog is shown.
						if (mLastNetworkType == 1) {
							if (lastType == mLastNetworkType) {
								return;
							}
							mChargesDialog = false;
							sendBroadcast(new Intent("dismiss_download_request_charge_dialog"));

							cancelHandler.sendEmptyMessage(1);
						}
					} else if (mIsReStartDownload) {
						// Previous download canceled
						if (mDownloadThreads.size() > 0) {
							((DownloadThread) mDownloadThreads.get(0)).setCanceled(true);
							mDownloadThreads.remove(0);
						}
						// A restart was flagged earlier: the old thread is canceled, rows still
						// "Downloading" get status 2, and the queue head starts again when no
						// thread is left.
						mIsReStartDownload = false;
						mDatabase.setDownloadStatusByFileStatus("Downloading", 2);

						if (mDownloadThreads.size() <= 0) {
							startNextRequest();

							AppStateHelper.setContentPending(true);
							AppStateHelper.setSubtitlePending(true);
							AppStateHelper.setContentProgress(idleCode);
							AppStateHelper.setSubtitleProgress(idleCode);
						}
					} else {
						// Otherwise a repeated type-1 event is ignored. Any other change marks a
						// live download for restart and broadcasts a cause-1 cancel for
						// currentInfo, while its thread stays in the list until the next event.
						if (mLastNetworkType == 1) {
							if (lastType == mLastNetworkType) {
								return;
							}
						}
						if (mIsDownloadPending) {
							mIsReStartDownload = true;
							mIsDownloadPending = false;
						}
						if (currentInfo != null) {
							NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancel(Integer.parseInt(String.format("%d%s", currentInfo.productId, currentInfo.videoAttrType)));
			
							Bundle bundle = new Bundle();
							bundle.putInt("com.samsung.videohub.download.cause", 1);
							bundle.putInt("com.samsung.videohub.download.cancel_productId", currentInfo.productId);
							bundle.putString("com.samsung.videohub.download.attr_type", currentInfo.videoAttrType);
							bundle.putBundle("com.samsung.videohub.download.playinfo", null);
							bundle.putInt("com.samsung.mediahub.ics.download.cause", 1);
							bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", currentInfo.productId);
							bundle.putString("com.samsung.mediahub.ics.download.attr_type", currentInfo.videoAttrType);
							bundle.putBundle("com.samsung.mediahub.ics.download.playinfo", null);
							bundle.putBoolean("is_everglades", true);
							
							Intent videoHubIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
							videoHubIntent.putExtras(bundle);
							sendBroadcast(videoHubIntent);
			
							// ICS Box
							Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
							icsIntent.putExtras(bundle);
							sendBroadcast(icsIntent);
						}
					}

					if (currentInfo != null && (currentInfo.downloadType == 1 || currentInfo.downloadType == 3)) {
						getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
			
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_everglades", true);
						
						Intent videoHubIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
						videoHubIntent.putExtras(bundle);
						sendBroadcast(videoHubIntent);
						
						// ICS Box
						Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
						icsIntent.putExtras(bundle);
						sendBroadcast(icsIntent);
					}	
					
				} else {
					// Disconnected: a live download is marked for restart, every thread is
					// canceled, rows still "Downloading" get status 4 and a cause-1 cancel is
					// broadcast. Queued jobs stay for the reconnect.
					mNetworkConnect = false;
					if (mIsDownloadPending) {
						mIsReStartDownload = true;
						mIsDownloadPending = false;
					}
					
					if (currentInfo != null) {
						// Removing from the back keeps the indices valid while the list shrinks.
						for (int i = mDownloadThreads.size() - 1; i >= 0; i--) {
						    ((DownloadThread)mDownloadThreads.get(i)).setCanceled(true);
						    mDownloadThreads.remove(i);
						}
				
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(Integer.parseInt(String.format("%d%s", currentInfo.productId, currentInfo.videoAttrType)));
						
					    mDatabase.setDownloadStatusByFileStatus("Downloading", 4);
						
						Bundle bundle = new Bundle();
						bundle.putInt("com.samsung.videohub.download.cause", 1);
						bundle.putInt("com.samsung.videohub.download.cancel_productId", currentInfo.productId);
						bundle.putString("com.samsung.videohub.download.attr_type", currentInfo.videoAttrType);
						bundle.putBundle("com.samsung.videohub.download.playinfo", null);
						bundle.putInt("com.samsung.mediahub.ics.download.cause", 1);
						bundle.putInt("com.samsung.mediahub.ics.download.cancel_productId", currentInfo.productId);
						bundle.putString("com.samsung.mediahub.ics.download.attr_type", currentInfo.videoAttrType);
						bundle.putBundle("com.samsung.mediahub.ics.download.playinfo", null);
						bundle.putBoolean("is_everglades", true);
						
						Intent videoHubIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED");
						videoHubIntent.putExtras(bundle);
						sendBroadcast(videoHubIntent);
						
						// ICS Box
						Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
						icsIntent.putExtras(bundle);
						sendBroadcast(icsIntent);
					}

					// The explanation toast appears only when jobs are waiting.
					if (pendingInfos != null && pendingInfos.size() > 0) {
						showNetworkDialog(context, networkInfo);
					}

					if (currentInfo != null && (currentInfo.downloadType == 1 || currentInfo.downloadType == 3)) {
						getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
			
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_everglades", true);
						
						Intent videoHubIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
						videoHubIntent.putExtras(bundle);
						sendBroadcast(videoHubIntent);
						
						// ICS Box
						Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
						icsIntent.putExtras(bundle);
						sendBroadcast(icsIntent);
					}	
				}
				
				CommonUtils.logNetworkState(DownloadService.this, "EGVideoDownload");
			}
		}
	}

	/**
	 * On message 1 it starts the queue head if no thread runs; other messages are ignored.
	 */
	public final Handler chargeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
	        case 1:
	        	if (mDownloadThreads.size() <= 0) {
					startNextRequest();
					AppStateHelper.setContentPending(true);
					AppStateHelper.setSubtitlePending(true);
					AppStateHelper.setContentProgress(idleCode);
					AppStateHelper.setSubtitleProgress(idleCode);
	        	}
	            break;
	        default:
	        	break;
			}
		}
	};

	/**
	 * Passes what to onChargeDialogResult as the result, so 1 accepts and 0 declines; going
	 * through a Handler runs it on the looper that built the service.
	 */
	public final Handler cancelHandler = new Handler() {
		public void handleMessage(Message msg) {
			DownloadService.this.onChargeDialogResult(msg.what);
		}
	};

	/**
	 * Handles request responses, account sign-out, progress updates, shutdown, charge dialog
	 * answers and clock changes.
	 */
	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {

				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					return;
				}

				// A response is matched to the outstanding download request first and to the time
				// check second; any other response is ignored.
				RequestMessage msg = mRequestManager.parseMessage(bundle);

				if (mRequestManager.matchesRequest(msg, mRequestId)) {
					try {
						CommonStructure.CouponInfo couponInfo = (CommonStructure.CouponInfo) ResponseParser.parse(mRequestId);

						// A response for a job that is no longer queued is dropped without
						// resetting mRequestId.
						int position = findPendingIndex(currentInfo.productId, currentInfo.videoAttrType);

						if (position < 0) {
							return;
						}

						// Result code 0 means success; the URLs and coupon data are copied onto
						// currentInfo before any thread reads them.
						if (couponInfo != null && couponInfo.resultCode == 0) {
							currentInfo.contentUrl = couponInfo.contentUrl;
							currentInfo.couponData = couponInfo.couponData;
							currentInfo.subtitleUrl = couponInfo.subtitleUrl;

							if (currentInfo.downloadType == 2) { // in case of subtitle download
								// The subtitle thread starts, the next queued job is handed to
								// PlaybackLauncher, and the player starts on contentUrl. The job
								// then leaves the queue and its thread leaves the list, so the
								// service is free for the next request.
								startSubtitleDownload();
								if (pendingInfos.size() > 1) {
									PlaybackLauncher.setNextDownloadInfo((DownloadInfo) pendingInfos.get(1));
								}
								PlaybackLauncher.launchPlayer(DownloadService.this,
								                currentInfo.productId,
								                currentInfo.videoAttrType,
								                currentInfo.contentId,
								                currentInfo.orderId,
								                currentInfo.contentUrl);
								removePendingInfo(currentInfo.productId, currentInfo.videoAttrType);

			        			getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);

								Bundle notify = new Bundle();
								notify.putBoolean("is_everglades", true);
								
								Intent videoHubIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
								videoHubIntent.putExtras(notify);
								sendBroadcast(videoHubIntent);
								
								// ICS Box
								Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
								icsIntent.putExtras(notify);
								sendBroadcast(icsIntent);

								if (mDownloadThreads.size() > 0) {
									mDownloadThreads.remove(0);
								}
							} else { // in case of normal download

								// A file size of zero or less keeps the earlier value, and the
								// size is stored in the database either way.
								if (couponInfo.fileSize > 0) {
									currentInfo.fileSize = couponInfo.fileSize;
								}

								AccountStore database = AccountStore.getInstance(getBaseContext());
					    		if (database != null) {
					    			database.setFileSize(currentInfo.productId, currentInfo.videoAttrType, currentInfo.fileSize);
					    		}

								// start to Download!!
								startDownloadThread();
							}
						} else {

							// On a failure result or no result, threads are canceled, the job is
							// dropped, and its files and row are removed when the storage shortage
							// is zero or less.
							for (int i = mDownloadThreads.size() - 1; i >= 0; i--) {
								((DownloadThread)mDownloadThreads.get(i)).setCanceled(true);
					            mDownloadThreads.remove(i);
		        			}

							removePendingInfo(currentInfo.productId, currentInfo.videoAttrType);
							
					    	if (CommonUtils.getStorageShortage(DownloadService.this,
									currentInfo.productId,
									currentInfo.contentId,
									currentInfo.videoAttrType) <= 0) {
					    		CommonUtils.deleteFromDatabase(getBaseContext(), mDatabase, currentInfo.productId, currentInfo.videoAttrType);
								CommonUtils.deleteContentFile(currentInfo.filePath, DownloadService.this, currentInfo.productId, currentInfo.videoAttrType);
								CommonUtils.deleteContentFolder(getBaseContext(), currentInfo.filePath, currentInfo.productId, currentInfo.videoAttrType);
			        		} 
					    	
							if (currentInfo != null && (currentInfo.downloadType == 1 || currentInfo.downloadType == 3)) {
								getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
									
								Bundle bundleUI = new Bundle();
								bundleUI.putBoolean("is_everglades", true);
								
								Intent videoHubIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
								videoHubIntent.putExtras(bundleUI);
								sendBroadcast(videoHubIntent);
								
								// ICS Box
								Intent icsIntent = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
								icsIntent.putExtras(bundleUI);
								sendBroadcast(icsIntent);
							}	
							
							CharSequence errMsg = null;
							int errCode = -1;
							if (couponInfo != null) { // error from server
								errMsg = CommonUtils.getErrorMessage(context, couponInfo.resultMessage, couponInfo.resultCode);
								errCode = couponInfo.resultCode;
							} else {
								errMsg = getText(R.string.network_or_server_unstable);
							}

							if (mDownloadThreads.size() <= 0) {
								startNextRequest();

								AppStateHelper.setContentPending(true);
								AppStateHelper.setSubtitlePending(true);
								AppStateHelper.setContentProgress(idleCode);
								AppStateHelper.setSubtitleProgress(idleCode);
							}

							NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							String id = String.format("%d%s", currentInfo.productId, currentInfo.videoAttrType);
							mNotificationManager.cancel(Integer.parseInt(id));

							// The failure broadcast carries the message and the code; errCode
							// stays -1 when there was no result at all.
							Intent failIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_REQUEST_FAIL");
							failIntent.putExtra("error_msg", errMsg);
							failIntent.putExtra("error_code", errCode);
							sendBroadcast(failIntent);

							// errorCode 10 is not -1, so the toast always shows.
							showErrorIfNeeded(10, currentInfo.context, errMsg);
							
							CommonUtils.setStatusMessage(getBaseContext(), "", "");
						}

						// Zeroed only after a handled response, so cancelDownload's restart check
						// sees no request in flight.
						mRequestId = 0;
					} catch (ClassCastException cse) {
						// A result of a different type resends the same request and keeps waiting
						// for its answer.
						Bundle arg = new Bundle();
						arg.putLong("order_id", currentInfo.orderId);
						arg.putLong("order_Item_Id", currentInfo.orderItemId);
						arg.putInt("product_id", currentInfo.productId);
						arg.putString("video_attr_type_code", currentInfo.videoAttrType);
						arg.putInt("download_type", currentInfo.downloadType);
						mRequestId = mRequestManager.sendRequest(503, arg);
					}
				} else if (mRequestManager.matchesRequest(msg, mCheckTimeRequestId)) {
				
					try {
						CommonUtils.logDebug("EGVideoDEBUG", "CHECK TIME");
						CommonStructure.VideoDetail videoDetail = (CommonStructure.VideoDetail) ResponseParser.parse(msg.requestId);
						
						if (videoDetail != null && videoDetail.resultCode == 0) { // Success
							videoDetail.serverTime = null;
							videoDetail.myTime = null;
							
							// Timestamps shorter than 14 characters are skipped.
							if (videoDetail.serverTimestamp != null && videoDetail.serverTimestamp.length() >= 14) {
	        		    		Date myDate = new Date();
	        		    		Date serverDate = CommonUtils.parseServerDate(videoDetail.serverTimestamp);
	        		    		// When the times are in sync, the server time is saved and a UI
	        		    		// update is broadcast. Otherwise both times and the zone are
	        		    		// formatted, all downloads stop and ShowCurrentTime opens.
	        		    		if (CommonUtils.isTimeInSync(myDate, serverDate)) {
	        		    			CommonUtils.saveServerTime(getBaseContext(), serverDate);	
	        		    			
	    							Bundle notify = new Bundle();
	    							notify.putBoolean("is_everglades", true);
	    							
	    							Intent updateIntent = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_UI_UPDATE");
	    							updateIntent.putExtras(notify);
	    							sendBroadcast(updateIntent);
	    							
	    							// ICS Box
	    							Intent intentIcsBox = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_UI_UPDATE");
	    							intentIcsBox.putExtras(notify);
	    							sendBroadcast(intentIcsBox);
	        		    		} else {
	        		    			
	        		    			SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	        		    			videoDetail.myTime = ft.format(myDate).toString();
	        		    			videoDetail.serverTime = ft.format(serverDate).toString(); 
	        		    			SimpleDateFormat zoneFmt = new SimpleDateFormat ("Z");
	        		    			// The offset from pattern "Z" is split after three characters,
	        		    			// so "+0900" becomes "+09:00", appended to the localized gmt
	        		    			// text.
	        		    			videoDetail.gmt = getText(R.string.gmt) + zoneFmt.format(myDate).toString().substring(0,3) + ":"
	        		    					  + zoneFmt.format(myDate).toString().substring(3,5);
	        		    			
	        		    			if (isDownloading()) {
	        		    				stopAllThreads();
	        		    			}

	        		    			Bundle timeBundle = new Bundle();
	        		    			timeBundle.putString("gmt", videoDetail.gmt);
	        		    			timeBundle.putString("server_time", videoDetail.serverTime);
	        		    			timeBundle.putString("my_time", videoDetail.myTime);
	        		    			
	        		    			Intent detailActivity = new Intent(DownloadService.this.getBaseContext(), ShowCurrentTime.class);
	        			        	// FLAG_ACTIVITY_NEW_TASK is required when an activity is
	        			        	// started from a service context.
	        			        	detailActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	        			        			Intent.FLAG_ACTIVITY_SINGLE_TOP |
	        			        			Intent.FLAG_ACTIVITY_NEW_TASK);
	        			        	detailActivity.putExtras(timeBundle);
	        			        	DownloadService.this.startActivity(detailActivity);
	        		    		}
	        		    	} 
						}
					} catch (ClassCastException cse) {
						mCheckTimeRequestId = mRequestManager.sendRequest(3, null);
					}
				}
			} else if (action.equals("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED")) {
				// Cause 2 is recorded before stopping, so the threads' cancel messages are not
				// ignored.
				mCancelCause = 2;
				stopAllThreads();
			} else if (action.equals("osp.signin.SAMSUNG_ACCOUNT_SIGNOUT") ||
					action.equals("android.intent.action.REGISTRATION_CANCELED")) {
				// nothing to do for these actions
			} else if (action.equals("update_downloading")) {

				Bundle bundle = intent.getExtras();
	        	if(bundle != null) {
	        		// Progress is used only while a thread runs and no streaming is active.
	        		if (mDownloadThreads.size() > 0 && !PlaybackLauncher.isStreamingActive()) {
						File contentFile = ((DownloadThread) mDownloadThreads.get(0)).getContentFile();
						File subtitleFile = ((DownloadThread) mDownloadThreads.get(0)).getSubtitleFile();

						DownloadInfo downloadInfo = getFirstPendingInfo();
						String lang = null;

						if (downloadInfo != null) {
							lang = downloadInfo.subtitleUrl;
						}
						
		        		// productId here is read from the order_id extra, as a long.
		        		long productId = bundle.getLong("order_id");
		        		long total = bundle.getLong("total");
		        		long current = bundle.getLong("current");

						// Percent is computed in double: current 512 of total 2048 gives 25, and
						// negative results are clamped to -1.
						int percent = (int) (current * 100.0 / total);
						if (percent <= -1) {
							percent = -1;
						}

						// Files are registered once progress reaches the stored threshold while
						// the pending flag is set; subtitles with the .smi extension are never
						// registered.
						if (contentFile != null && percent >= AppStateHelper.getContentProgress()) {

							if (AppStateHelper.isContentPending()) {
								AppStateHelper.registerContentFile(contentFile.getAbsolutePath(), productId);
							}

							if (lang != null && !lang.isEmpty() && 
									percent >= AppStateHelper.getSubtitleProgress() && 
									!".smi".equals(CommonUtils.getFileExtension(lang))) {
								if (AppStateHelper.isSubtitlePending() && subtitleFile != null) {
									AppStateHelper.registerSubtitleFile(subtitleFile.getAbsolutePath());
								}
							}
						}
		        	}
				}
			} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
				// Later abandon paths read this flag and leave the status message alone.
				mShuttingDown = true;
			} else if (action.equals("download_request_charge_dialog_ok")) {
				cancelHandler.sendEmptyMessage(1);
			} else if (action.equals("download_request_charge_dialog_cancel")) {
				cancelHandler.sendEmptyMessage(0);
			} else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
				// check server time when date setting is changed.
				if (CommonUtils.isSignedIn(DownloadService.this.getBaseContext())) {
					PowerManager mPowerManager = (PowerManager) DownloadService.this.getBaseContext().getSystemService(Context.POWER_SERVICE);
					boolean isScreenOn = mPowerManager.isScreenOn();
		    		// The check is sent only when the app state is at least 5 and the screen is
		    		// on.
		    		if (BaseActivity2.appState >= 5 & isScreenOn) {
						mCheckTimeRequestId = mRequestManager.sendRequest(3, null);
		    		}
				}
			}
		}
	};

	/**
	 * Tracks storage mounts. On unmount, a download to storage 1 is stopped if the primary
	 * external storage is still mounted, and the preference falls back to "0". On mount of a path
	 * outside the primary external storage, the insert-card dialog is offered when nothing is
	 * downloading.
	 */
	private BroadcastReceiver mMountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mcontext, Intent mintent) {
			if (mintent == null) {
				return;
			}

			String action = mintent.getAction();

			// Storage paths are refreshed before any state is read.
			CommonUtils.refreshStorage();
			CommonUtils.logDebug("EGVideoAPP", "mMountReceiver = " + action);

			// There are only two cases : mounted or unmounted.
			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				String mounted = Environment.getExternalStorageState();
					if (mounted.equals(Environment.MEDIA_MOUNTED)) {
						String downloadStorage = CommonUtils.getPreference(DownloadService.this.getBaseContext(), "download_storage");
						CommonUtils.logDebug("EGVideoAPP", "mMountReceiver unmounted downloadStorage = " + downloadStorage);
						CommonUtils.logDebug("EGVideoAPP", "mMountReceiver unmounted isExistRunningThreadUseService = " + isDownloading());
						if ("1".equals(downloadStorage)) {
							if (isDownloading()) {
								// after unmounted sdcard
								mCancelCause = 2;
								stopAllThreads();
								getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
							}
						}
					}
				// The preference is reset and the dialog dismissed on every unmount, whether or
				// not a download was stopped.
				CommonUtils.setPreference(DownloadService.this.getBaseContext(), "download_storage", "0");
				sendBroadcast(new Intent("dismiss_insert_sdcard_dialog"));
				
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)){
				String mountedPath = mintent.getDataString();
				CommonUtils.logDebug("EGVideoAPP", "mMountReceiver mounted mountedPath = " + mountedPath);
				CommonUtils.logDebug("EGVideoAPP", "mMountReceiver mounted isExistRunningThreadUseService = " + isDownloading());

				// A mounted path that contains the primary external storage directory is not
				// treated as an inserted card.
				if (mountedPath != null && 
						// not Internal SDCARD
						(!mountedPath
								.contains(Environment.getExternalStorageDirectory().toString())))  {
					if (!isDownloading()) {
					    sendBroadcast(new Intent("create_insert_sdcard_dialog"));
					}
				}
			}
		}
	};
}
