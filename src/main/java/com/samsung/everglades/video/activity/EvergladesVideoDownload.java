/*
 * Takes a download request from an intent, either starting a new download (action 0) or
 * controlling an existing one (actions 1 and 2), passes it to the download manager and then closes
 * itself. onCreate checks the extras, resolves the media info and attribute type, and then either
 * calls requestDownload directly or, for a new download while serverState is 0 or 3, first asks for
 * the country code with startActivityForResult. onActivityResult parses the returned store info,
 * sometimes after a round trip through the update manager, and handleStoreInfo sets up store data
 * before calling requestDownload. Dialog answers come back through the Handler fields, which
 * choose storage, check free space, start the download and finish. Almost every path ends in
 * finish(), so the activity keeps no lasting state.
 */
package com.samsung.everglades.video.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VHContentPorvider;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.download.DownloadInfo;
import com.samsung.everglades.video.service.download.VideoDownloadManager;
import com.sec.everglades.datastructure.HubStoreDataInfo;
import com.sec.everglades.launch.LaunchHelper;
import com.sec.everglades.launch.StoreInfoParser;
import com.sec.everglades.launch.UpdateIntentFactory;

/**
 * Fields such as networkState, serverState, accountStore, mDownloadManager, contentProviderClient
 * and userId are not declared here, so they are inherited from BaseActivity2.
 */
public class EvergladesVideoDownload extends BaseActivity2 {

	/**
	 * Action read from the "download_action" extra: 0 starts a new download, 1 and 2 are passed to
	 * controlDownload, and -1 means the extra was missing.
	 */
	int mState;
	/**
	 * Stays -1 when the product id extra is missing or not numeric, which makes onCreate finish.
	 */
	int mProductId;
	/**
	 * Taken from the intent first, then possibly replaced by resolveVideoAttrType once the media
	 * info is known.
	 */
	String mVideoAttrType;
	/**
	 * Null when the account store has no entry for the product, in which case requestDownload uses
	 * service id 1.
	 */
	CommonStructure.MediaInfo mMediaInfo;

	//Activity Variable
	ProgressDialog mLoadingDialog = null;

	// Result of the country code request, kept while the update manager runs
	private Intent mUpdateResultIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// EGVideoAPP For Debug Log
		CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload Start") ;
		CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload isNetworkAvailableForBrowsering = "+CommonUtils.isNetworkAvailable(EvergladesVideoDownload.this)) ;

		Intent localIntent = getIntent();
		
		// EGVideoAPP For Debug Log
		CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload Intent = " + localIntent) ;
		
		if (localIntent == null) {
			// local data check
			DialogHelper.showToast(this, getString(R.string.expired), 1);
			finish();
		} else {
			// local data check
			Bundle localBundle = localIntent.getExtras();
			
			// EGVideoAPP For Debug Log
			CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload Bundle = " + localBundle) ;
			
			if (localBundle == null) {
				// local data check
				DialogHelper.showToast(this, getString(R.string.expired), 1);
				finish();
			} else {
				// Init Action
				mState = localBundle.getInt(
						"download_action", -1);
				
				// Only a new download (action 0) is blocked when there is no network; control
				// actions 1 and 2 go on offline.
				if(CommonUtils.isNetworkAvailable(EvergladesVideoDownload.this) == false && mState == 0){
					DialogHelper.showToast(this, getString(R.string.network_not_available), 1);
					finish();
				} else if (networkState == 3) {
					DialogHelper.showToast(this, getString(R.string.not_supported_country), 1);
					finish();
				} else {
					String productIdText = localBundle.getString("downloading_product_id");

					mVideoAttrType = localBundle.getString("downloading_video_attr_type_code");

					// Defaults to -1 so a bad id fails the check below; for example "12a" throws
					// NumberFormatException, the value stays -1, and the activity finishes with
					// the expired toast.
					mProductId = -1;
					if (productIdText != null && productIdText.length() > 0) {
						try {
							mProductId = Integer.valueOf(productIdText);
						} catch (NumberFormatException e) {
							CommonUtils.logError("EGVideoAPP", "productId is not number format");
						}
					}

					// EGVideoAPP For Debug Log
					CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload mState = " + mState) ;
					CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload mProductId = " + mProductId) ;
					CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload mVideoAttrType = " + mVideoAttrType) ;
					
					// All three values are required; if any one is missing the request is treated
					// as expired.
					if (mState == -1 || mProductId == -1 || mVideoAttrType == null) {
						DialogHelper.showToast(this, getString(R.string.expired), 1);
						finish();
					} else {
						
						accountStore = AccountStore.getInstance(this);
                        if(accountStore != null) {
                            mMediaInfo = accountStore.getMediaInfo(this, mProductId);
                            if(mMediaInfo != null) {
                                // The attribute type is resolved again against the stored service
                                // type, and only when media info exists.
                                mVideoAttrType = CommonUtils.resolveVideoAttrType(getBaseContext(), mMediaInfo.serviceType, mVideoAttrType);
                            }
                        }
						
						// EGVideoAPP For Debug Log
						CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload mVideoAttrType1 = " + mVideoAttrType) ;
						CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload mEgToHub = " + serverState) ;

						// For a new download with serverState 0 or 3, store data is fetched first;
						// the return skips requestDownload, which runs later from handleStoreInfo
						// or onStoreDataReceived, and handleStoreInfo is also where
						// mDownloadManager gets assigned on that path.
						if (serverState == 3
								|| serverState == 0
								) {
							if (mState == 0) {
								requestCountryCode();
								return;
							}
						}


						// Must be set before requestDownload, which uses mDownloadManager in every
						// branch.
						mDownloadManager = VideoDownloadManager.getInstance(this);

						// Request Download from Intent
						requestDownload(mState) ;
					}
				}
			}
		}
	}

	private void requestCountryCode() {
		// Shows the non-cancelable loading dialog; it stays up until hideLoading runs on the
		// country code result.
		showLoading(false, false);

		try {
			CommonUtils.logDebug("EGVideoReq", "StartActivity COUNTRYCODE_REQUEST") ;
			final Intent intent = new Intent();
			intent.setAction("com.sec.everglades.main.countrycode.request");
			intent.putExtra("from_where",
					1118);

			// Request code 7, so the result is handled in the country code branch of
			// onActivityResult.
			startActivityForResult(intent,
					7);
		} catch (Exception e) {
			CommonUtils.logError("EGVideoReq", e.getMessage());
			hideLoading(true);
			DialogHelper.showToast(this, getString(R.string.download_failed), 1);
			finish();
		}
	}
	
	private void requestDownload(int state) {
		// Looks up the media info again; if there is none the activity only logs and finishes.
		CommonStructure.MediaInfo myMediaList = accountStore.getMediaInfo(this, mProductId);
		String videoAttrType = mVideoAttrType;

		if (myMediaList != null) {
			int productSeviceId = 1;
			if(mMediaInfo != null) {
				// The service id comes from the attribute type plus the stored service type, and
				// defaults to 1 without media info.
				productSeviceId = CommonUtils.getServiceId(videoAttrType, mMediaInfo.serviceType);
			}
			
			DownloadInfo info = new DownloadInfo(this, myMediaList, videoAttrType, productSeviceId);
			
			CommonUtils.logDebug("EGVideoAPP", "requestDownloadHelper - state = " + state);
			String potentialState;
			switch (state) {
			case 0:
				if(CommonUtils.isNetworkAvailable(EvergladesVideoDownload.this)) {
					if (CommonUtils.isDownloadNetworkAllowed(EvergladesVideoDownload.this)) {
						String preferenceStorage = CommonUtils
								.getPreference(this, "download_storage");

						// SD card ("1") selected but not available: fall back to phone storage ("0")
						if (preferenceStorage.equals("1") && CommonUtils.getStorageCount() < 2) {
							preferenceStorage = "0";
							CommonUtils.setPreference(this, "download_storage",
									"0");
						}
						// A non-null result means this content already has a download; the
						// dialog's answer goes to mExistDownloadHandler and the activity stays
						// open for it.
						potentialState = CommonUtils.checkExistingDownload(this, info);
						if (potentialState != null) {
							DialogHelper.showDownloadExistDialog(this, potentialState, info,
									mExistDownloadHandler);
						} else if (preferenceStorage.equals("0")) {
							// A non-null result carries the size shown in the not-enough-space
							// dialog, whose answer goes to mNotEnoughSpaceHandler; null means
							// there is room and the download starts at once.
							CommonStructure.DownloadFileSize neededSpace = CommonUtils.checkFreeSpace(info, preferenceStorage);
							if (neededSpace != null) {
								DialogHelper.showNotEnoughSpaceDialog(this, neededSpace,
										info, mNotEnoughSpaceHandler);
							} else {
								mDownloadManager.startDownload(info, false);
								finish();
							}
						}else {
							if(CommonUtils.getStorageCount() < 2){
								DialogHelper.showStorageSelectDialog(this, info,
										mStorageSelectHandler);
							}else{
								CommonStructure.DownloadFileSize neededSpace = CommonUtils
										.checkFreeSpace(info, preferenceStorage);
								if (neededSpace != null) {
									// Lack of space on the SD card only shows a failure alert, and
									// mFinishHandler closes the activity when it is dismissed.
									DialogHelper.showErrorDialog(this,getString(R.string.download_failed),String.format(getString(R.string.not_enough_space_sd_card),neededSpace.size),mFinishHandler);
								} else {
									mDownloadManager.startDownload(info, false);
									finish();
								}
							}
						}
					} else {
						// Download over the current network is not allowed: "02" gives the 3G
						// message, and any other value, including null or "03", gives the mobile
						// network message.
						potentialState = CommonUtils.getPreference(this,
								"download_network");
						if (!"03".equals(potentialState) && potentialState != null) {
							if ("02".equals(potentialState)) {
								DialogHelper.showToast(this,
										getText(R.string.unable_to_download_via_3g_network), 0);
							} else {
								DialogHelper.showToast(this,
										getText(R.string.unable_to_download_via_mobile_network), 0);
							}
						} else {
							DialogHelper.showToast(this,
									getText(R.string.unable_to_download_via_mobile_network), 0);
						}
						finish();
					}
				}else{
					DialogHelper.showToast(this,getText(R.string.network_not_available), 0);
					finish();
				}
				break;
			case 1:
				// Looks up which stored attribute type really has an entry; for example, a request
				// for "01" when only "04" is stored gives "04", which replaces info.videoAttrType
				// before the control call.
				potentialState = resolveDownloadState(this, mDownloadManager, mProductId, mVideoAttrType, 3);
				if (potentialState == null) {
					DialogHelper.showErrorDialog(this, getText(R.string.alert_attention), getText(R.string.can_not_control_download), mFinishHandler);
				} else {
					info.videoAttrType = potentialState;
					mDownloadManager.controlDownload(info, 1);
					finish();
				}

				break;
			case 2:
				long duration = accountStore.getDuration(mProductId,mVideoAttrType);
				// With a nonzero stored duration, the requested attribute type is used as it is;
				// with zero, the same lookup as action 1 picks the stored type.
				if(duration != 0){
					mDownloadManager.controlDownload(info, 2);
					finish();
				} 
				else {
					potentialState = resolveDownloadState(this, mDownloadManager, mProductId, mVideoAttrType, 3);
					if (potentialState == null) {
						DialogHelper.showErrorDialog(this, getText(R.string.alert_attention), getText(R.string.can_not_control_download), mFinishHandler);
					} else {
						info.videoAttrType = potentialState;
						mDownloadManager.controlDownload(info, 2);
						finish();
					}
				} 
				break;
			default:
				break;
			}
		} else {
			CommonUtils.logError("EGVideoAPP", "requestDownloadHelper - myMediaList is null");
			finish();
		}
	}

	/**
	 * Returns the video attribute type whose existing download can be controlled,
	 * or null when there is none.
	 */
	public String resolveDownloadState(Context context, VideoDownloadManager dbManager, int id_download, String videoAttrType, int state) {
		String state_possible = null;

		switch (state) {
		case 3: {
			if (dbManager == null) {
				dbManager = VideoDownloadManager.getInstance(context);
			}
			// "04" and "01" count as interchangeable: an entry for "04" is preferred, and "01" is
			// used only when no "04" entry exists.
			if (videoAttrType.equals("04")
					|| videoAttrType.equals("01")) {
				state_possible = null;
				if (dbManager.hasDownloadEntry(id_download,
								"04")) {
					state_possible = "04";
				} else if (dbManager.hasDownloadEntry(id_download,
								"01")) {
					state_possible = "01";
				}
			} else {
				state_possible = null;
				if (dbManager.hasDownloadEntry(id_download, videoAttrType)) {
					state_possible = videoAttrType;
				}
			}
			return state_possible;
		}
		}
		return state_possible;
	}

	@Override
	public void showLoading(boolean b, boolean b2) {
		if (mLoadingDialog == null) {

			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setMessage(getString(R.string.sv_loading));

			mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Events that are already canceled are consumed; otherwise only key-up events
					// (action 1) are acted on.
					if (!event.isCanceled()) {
						if (1 == event.getAction()) {
							// Back (KEYCODE_BACK, 4) on the loading dialog abandons the request
							// with a failure toast and closes the activity.
							if (4 == event.getKeyCode()) {
								dialog.dismiss();
								dialog.cancel();
								DialogHelper.showToast(EvergladesVideoDownload.this, getString(R.string.download_failed), 1);
								finish();
							}

							// Menu (KEYCODE_MENU, 82) is consumed so it has no effect while
							// loading.
							if (82 == event.getKeyCode()) {
								return true;
							}
						}
						return false;
					}
					return true;
				}
			});
			try {
				mLoadingDialog.show();
			} catch (WindowManager.BadTokenException e) {
				// If the window is already gone the dialog is not shown, but mLoadingDialog stays
				// set, so isLoading still returns true.
				CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
			}
		}
	}

	@Override
	public void hideLoading(boolean b) {
		// The argument is only logged; closing works the same for any value.
		CommonUtils.logDebug("EGVideoDEBUG","abHideLoading forceClose = " + b);
		if (mLoadingDialog != null) {
			try {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
			// Clearing the field lets a later showLoading build a new dialog.
			mLoadingDialog = null;
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public void onStateChanged(int is_on) {
	}

	@Override
	public void onStoreDataReceived(int mSignInStatus) {
		CommonUtils.logDebug("EGVideoDEBUG", "EvergladesVideoDownload abReceiverStoreData mEgToHub = " + serverState);
		CommonUtils.logDebug("EGVideoDEBUG", "EvergladesVideoDownload abReceiverStoreData state = " + mSignInStatus);

		// serverState becomes 5 for every status, including values that are neither 0 nor 2 and cause
		// no further action.
		serverState = 5;
		
		if (mSignInStatus == 0) {
			hideLoading(true);
			DialogHelper.showToast(this, getString(R.string.failed_to_get_userid), 1);
			finish();
		} else if (mSignInStatus == 2) {
			hideLoading(true);
			// Status 2 is the second path, besides handleStoreInfo, that moves on to the actual
			// download.
			requestDownload(mState);
		}
	}

	@Override
	public void onError(int signOutStatus, String reason) {
		CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload abExitEvergladesVideo");
		DialogHelper.showToast(this, getString(R.string.download_failed), 1);
		finish();
	}

	/*
	 * Request codes: 7 = country code request, 4 = sign in, 14 = update manager
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		HubStoreDataInfo storeDataInfo = null;

		switch (requestCode) {
		case 4:
			hideLoading(false);

			switch (resultCode) {
			// A sign-in result of 1 continues the pending request; every branch of this inner
			// switch calls super and returns, so the call at the end of the method is not reached
			// twice.
			case 1: {
					requestDownload(mState) ;
				}
				
				super.onActivityResult(requestCode, resultCode, data);
				return;
			case 2:
			case 3:
			case 4:
				CommonUtils.logError("EGVideoDEBUG", "EvergladesVideoDownload : Sign in Fail");
				finish();
				super.onActivityResult(requestCode, resultCode, data);
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

		case 7:
			// EGVideoParser For Debug Log
			CommonUtils.logDebug("EGVideoParser", "EvergladesVideoDownload ActivityResult COUNTRYCODE_REQUEST Intent = " + data) ;

			// Without result data there is no store info, so an error dialog is shown and it
			// closes the activity when dismissed.
			if(data == null){
				hideLoading(true);
				DialogHelper.showErrorDialog(this,getText(R.string.alert_attention), getString(R.string.not_enough_server_info), mFinishHandler);
				return;
			}
			if (LaunchHelper.isEnabled()) {
				int k_ex = data.getIntExtra(
						"intent_result_indexer", -1);

				CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload ActivityResult k*****ex = " + k_ex) ;

				// A negative index leaves storeDataInfo null, which handleStoreInfo reports as
				// missing server info.
				if (k_ex >= 0) {
					LaunchHelper.applyIndexer(this, k_ex);
					String store_decoded = LaunchHelper.decodeValue(data
							.getStringExtra("intent_result_storeinfo"));
					storeDataInfo = StoreInfoParser.parse(store_decoded);
				}

			} else {
				storeDataInfo = StoreInfoParser.parse((data
						.getStringExtra("intent_result_storeinfo")));
			}


			CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload ActivityResult resultCode = " + resultCode) ;

			// An update is required before continuing
			if (resultCode == 5555) {
				try {

					CommonStructure.UpdateInfo updateInfo = CommonUtils.parseUpdateInfo(
							"EvergladesVideoDownload ActivityResult", data);

					Intent updateIntent = UpdateIntentFactory.createUpdateIntent(
							1118,
							updateInfo.appId, updateInfo.versionCode,
							updateInfo.versionName, updateInfo.contentSize,
							updateInfo.downloadUri, updateInfo.signature,
							updateInfo.deltaUri, updateInfo.deltaSize,
							updateInfo.deltaSignature, updateInfo.updateMessage);

					CommonUtils.logDebug("EGVideoAPP", "VideoMain INTENT_RESULT_UPDATE_ESSENTIAL = " + data.getBooleanExtra("intent_result_update_essential", false));

					// An essential update starts the update, broadcasts a force-close action and
					// finishes, so the download is dropped; an optional one goes to the update
					// manager with request code 14.
					if (data.getBooleanExtra("intent_result_update_essential", false)) {
						startActivity(updateIntent);
						sendBroadcast(new Intent("com.samsung.everglades.ACTION_FORCE_CLOSE_EVERGLADES_SUICIDE"));
						finish();
						return;
					} else {
						startActivityForResult(updateIntent,14);
						// Keeps the country code result because the store info is parsed from it
						// again in the update manager branch.
						mUpdateResultIntent = data;
						return;
					}

				} catch (Exception e) {
					// On a failure here the code falls through and handles the store info from the
					// same result.
					CommonUtils.logError("EGVideoAPP", "EvergladesVideoDownload ActivityResult UpdateManager = " + e.getMessage());
				}
			}

			CommonUtils.logDebug("EGVideoParser", "EvergladesVideoDownload ActivityResult COUNTRYCODE_REQUEST storeDataInfo = " + storeDataInfo) ;

			handleStoreInfo(storeDataInfo, data);
			break;
		// The update manager's own result code and data are ignored; the saved country code result
		// is parsed the same way as in the branch above.
		case 14:
			if (LaunchHelper.isEnabled()) {
				int k_ex = mUpdateResultIntent.getIntExtra("intent_result_indexer", -1);

				CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoDownload REQUEST_CODE_UPDATE_MANAGER k*****ex = " + k_ex) ;

				if (k_ex >= 0) {
					LaunchHelper.applyIndexer(this, k_ex);
					String store_decoded = LaunchHelper.decodeValue(mUpdateResultIntent
							.getStringExtra("intent_result_storeinfo"));
					storeDataInfo = StoreInfoParser.parse(store_decoded);
				}

			} else {
				storeDataInfo = StoreInfoParser
						.parse((mUpdateResultIntent
								.getStringExtra("intent_result_storeinfo")));
			}

			CommonUtils.logDebug("EGVideoParser", "EvergladesVideoDownload ActivityResult REQUEST_CODE_UPDATE_MANAGER storeDataInfo = " + storeDataInfo) ;

			handleStoreInfo(storeDataInfo, mUpdateResultIntent);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Turns parsed store info into store data and, if content is ready, continues the download;
	 * every failure path shows an error dialog that finishes through mFinishHandler.
	 */
	private void handleStoreInfo(HubStoreDataInfo storeDataInfo, Intent intent) {

		if(storeDataInfo != null){
			// userId is checked right after this call, and a null value counts as missing server
			// info.
			parseStoreResult("EvergladesVideoDown COUNTRYCODE_REQUEST",
					intent);
			// EGVideoParser For Debug Log
			CommonUtils.logDebug("EGVideoParser", "ActivityResult COUNTRYCODE_REQUEST mUserId = " + userId) ;
			if (userId == null) {
				// null for checking
				hideLoading(true);
				DialogHelper.showErrorDialog(this, getText(R.string.alert_attention), getString(R.string.not_enough_server_info), mFinishHandler);
			}else if(getStoreInfo() != null){
				// Data Update
				serverState = 4;
				retryRequest();

				contentProviderClient = ContentProviderClient.getInstance(this);

				mDownloadManager = VideoDownloadManager.getInstance(this);

				// When the content manager is not ready, no download is requested here.
				if(ContentProviderClient.isReady()){
					requestDownload(mState) ;
				}
			}else{
				hideLoading(true);

				// The offline-mode extra picks the no-network message instead of the
				// missing-server-info one.
				if (intent.getBooleanExtra("intent_result_offlinemode",
						false)) {
					DialogHelper.showErrorDialog(this, getText(R.string.alert_attention) ,getString(R.string.no_network_connection), mFinishHandler);
				}else{
					DialogHelper.showErrorDialog(this,getText(R.string.alert_attention), getString(R.string.not_enough_server_info), mFinishHandler);
				}
			}
		}else{
			hideLoading(true);
			DialogHelper.showErrorDialog(this, getText(R.string.alert_attention), getString(R.string.not_enough_server_info), mFinishHandler);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public boolean isLoading() {
		// True as long as a dialog object is held, even if showing it failed.
		return mLoadingDialog != null;
	}

	// Result of the storage selection dialog
	private final Handler mStorageSelectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every dialog handler treats a null DownloadInfo as a cancel and finishes.
			DownloadInfo info = (DownloadInfo) msg.obj;
			if (info == null) {
				finish();
			} else {
				switch (msg.what) {
				// Choosing phone storage only saves the preference and finishes; no download is
				// started here.
				case 0:
					CommonUtils.setPreference(EvergladesVideoDownload.this,
							"download_storage",
							"0");
					finish();
					return;
				case 1:
					// The SD card is used only when at least two storages exist; the space check
					// comes before the preference is saved, so a failed check leaves the old
					// preference.
					if(CommonUtils.getStorageCount() >= 2){
						CommonStructure.DownloadFileSize neededSpace = CommonUtils
								.checkFreeSpace(info,
										"1");
						if (neededSpace != null) {
							DialogHelper.showErrorDialog(EvergladesVideoDownload.this,getString(R.string.download_failed),
											String.format(getString(
													R.string.not_enough_space_sd_card),
													neededSpace.size),
											mFinishHandler);
							return;
						}
						CommonUtils
						.setPreference(EvergladesVideoDownload.this,
								"download_storage",
								"1");
						mDownloadManager.startDownload(info, false);
					}else{
						CommonUtils
						.setPreference(EvergladesVideoDownload.this,
								"download_storage",
								"0");
					}
					
				// The chosen branch falls through to here, so the activity always finishes after
				// handling the choice.
				default:
					finish();
					return;
				}
			}
		}
	};

	// Result of the not-enough-space dialog for phone storage
	private final Handler mNotEnoughSpaceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadInfo info = (DownloadInfo) msg.obj;
			if (info == null) {
				finish();
			} else {
				switch (msg.what) {
				// Declining ends the request without downloading.
				case 0:
					finish();
					return;
				case 1:
					// Accepting moves the download to the SD card when one is present; otherwise
					// the storage selection dialog is shown and the activity stays open for its
					// answer.
					if(CommonUtils.getStorageCount() >= 2){
						CommonStructure.DownloadFileSize neededSpace = CommonUtils
								.checkFreeSpace(info, "1");
						if (neededSpace != null) {
							DialogHelper.showErrorDialog(EvergladesVideoDownload.this,getString(R.string.download_failed),String
											.format(getString(R.string.not_enough_space_sd_card),neededSpace.size),mFinishHandler);
							return;
						}
						CommonUtils.setPreference(EvergladesVideoDownload.this,"download_storage","1");
						mDownloadManager.startDownload(info, false);
					}else{
						DialogHelper.showStorageSelectDialog(EvergladesVideoDownload.this,info, mStorageSelectHandler);
						return;
					}
					
				// After a started SD download the code falls through and finishes.
				default:
					finish();
					return;
				}
			}
		}
	};

	// Result of the dialog shown when the content already has a download
	private final Handler mExistDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadInfo info = (DownloadInfo) msg.obj;

			if (info == null) {
				finish();
			} else {
				//download option set
				String preferenceStorage = CommonUtils.getPreference(EvergladesVideoDownload.this, "download_storage");
				
				switch (msg.what) {
				// Only answer 1 replaces the existing download; every other answer goes to default
				// and finishes.
				case 1:
					DownloadInfo existEntity = mDownloadManager.getCurrentDownload();

					// The same product downloading with a different attribute type is controlled
					// with action 2; otherwise the stored files and content for the product are
					// removed first.
					if (existEntity != null
							&& existEntity.productId == info.productId
							&& !existEntity.videoAttrType.equals(info.videoAttrType)) {
						mDownloadManager.controlDownload(existEntity, 2);
					} else {
						String path = CommonUtils
								.getContentPath(getBaseContext(), info.productId);
						// Integer.valueOf requires the storage preference to be numeric, such as
						// "0" or "1".
						String base_path = CommonUtils.getStorageRootPath(Integer
								.valueOf(preferenceStorage).intValue());
						if (base_path != null) {
							CommonUtils.deleteDirectory(base_path
											+ CommonUtils.getAppFolder()
											+ "contents/" + info.productId,
									EvergladesVideoDownload.this);
						}

						// A pending download for the product is controlled with its own stored
						// attribute type, and only when the current network allows downloading.
						if (mDownloadManager.hasPendingDownload(info.productId)&& CommonUtils.isDownloadNetworkAllowed(getBaseContext())) {
							String state = mDownloadManager.getDownloadAttrType(info.productId);
							DownloadInfo infoTemp = new DownloadInfo(info.productId, info.title, state, info.serviceId);
							mDownloadManager.controlDownload(infoTemp, 2);
						}

						CommonUtils.removeContent(getBaseContext(),
								accountStore, info.productId, path);
						// Tells observers of the content provider authority that the product's
						// content has changed.
						getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
					}

					// The same storage and free-space checks as a new download in requestDownload;
					// a dialog or alert returns early and leaves its handler to finish.
					if (preferenceStorage.equals("0")) {
						CommonStructure.DownloadFileSize neededSpace = CommonUtils.checkFreeSpace(info,preferenceStorage);
						if (neededSpace != null) {
							DialogHelper.showNotEnoughSpaceDialog(EvergladesVideoDownload.this,neededSpace,info,mNotEnoughSpaceHandler);
							return;
						}
						// else go doing phone download
					}else {
						if(CommonUtils.getStorageCount() < 2){
							DialogHelper.showStorageSelectDialog(EvergladesVideoDownload.this, info,mStorageSelectHandler);
							return;
						}else{
							CommonStructure.DownloadFileSize neededSpace = CommonUtils
									.checkFreeSpace(info, preferenceStorage);
							if (neededSpace != null) {
								DialogHelper.showErrorDialog(EvergladesVideoDownload.this,getString(R.string.download_failed),String
												.format(getString(
														R.string.not_enough_space_sd_card),
														neededSpace.size),
												mFinishHandler);
								return;
							}
						}
					}

					// This is the only startDownload call here that passes true; after it the code
					// falls through to default and finishes.
					mDownloadManager.startDownload(info, true);
					
				default:
					finish();
					return;
				}
			}
		}
	};
	
	/**
	 * Used as the dismiss target for alerts and error dialogs; any message closes the activity.
	 */
	private final Handler mFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
}
