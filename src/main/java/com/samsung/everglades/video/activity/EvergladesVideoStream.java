/*
 * Validates the launch extras (a numeric product id, a quality and a play type), loads the
 * matching playback record from the account store, and drops out early when the record is missing,
 * invalid or expired. Every rejection both broadcasts a recent-data-removed intent and finishes
 * the activity. A valid record becomes a ProductInfo that either goes to PlaybackLauncher (type 1)
 * or is enqueued as a download (type 2). The activity always finishes at the end of onCreate, so
 * it never stays on screen. The loading dialog and the progress callback come from the
 * BaseActivity2 contract.
 */
package com.samsung.everglades.video.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.playback.PlaybackLauncher;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.download.DownloadInfo;
import com.samsung.everglades.video.service.download.DownloadManager;

public class EvergladesVideoStream extends BaseActivity2{
	
	/**
	 * Playback record looked up by product id and quality; null means no stored data, which ends
	 * the activity.
	 */
	CommonStructure.PlaybackInfo	myMediaList;
	CommonStructure.ProductInfo		productInfo;
	int								productId;
	String							productQuality;
	/**
	 * Play type read from the extras: 1 launches playback, 2 enqueues a download, and 0 is
	 * rejected before any lookup.
	 */
	int								playTypeCode = 1;
	/**
	 * Id returned by DownloadManager.enqueue; it stays 0 until startDownload runs.
	 */
	long							downloadId = 0;
	
	ProgressDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		if(intent == null){
			finish();
		}
		else{
			// Without extras there is nothing to validate, so the activity closes at once.
			Bundle paramBundle = intent.getExtras();
			if(paramBundle == null){
				finish();
			}
			else{
				// validate param
				productId = -1;
				String temp = paramBundle.getString("product_id");
				productQuality = paramBundle.getString("product_quality");
				playTypeCode = Integer.parseInt(paramBundle.getString("video_play_type_code", "1"));
				
				// -1 is the sentinel for a missing or unparsable id. For example, "12" becomes 12,
				// while "abc" stays -1 after the logged NumberFormatException, and the activity
				// then finishes.
				if(temp != null && temp.length() > 0){
					try{
						productId = Integer.valueOf(temp);
					}catch(NumberFormatException e){
						CommonUtils.logError("EGVideoAPP", "productId is not number format");
					}
				}
				
				if(productId != -1 && productQuality != null && playTypeCode != 0){
					// Initialize data.
					accountStore = AccountStore.getInstance(this);
					myMediaList = accountStore.getPlaybackInfo(this, productId, productQuality);
					CommonUtils.logDebug("EGVideoAPP", "EvergladesVideoStream mMyMediaList = " + myMediaList);
		
					// data is not exist. 
					if(myMediaList == null){
						sendRecentDataRemovedBroadcast();
						finish();
					}
					// check param for select Media product.
					else if(!CommonUtils.isValidProduct(this, myMediaList.productCategory, myMediaList.productGrade, myMediaList.productRegion)){
						sendRecentDataRemovedBroadcast();
						finish();
					}
					else{
						// Detect expired product.
						String subProductCode = myMediaList.subProductCode;
						// Only sub product codes "02" and "04" are checked for expiry, first by
						// the stored status string and then by the stored expiry date. Either
						// check alone is enough to reject the record.
						if(subProductCode.equals("02") || subProductCode.equals("04")){
			    			if(myMediaList.expiryStatus.equals("Expired")){
			    				sendRecentDataRemovedBroadcast();
								finish();
								return;
			    			}
			
			    			if(CommonUtils.isExpired(this, myMediaList.expiryDate)){
			    				sendRecentDataRemovedBroadcast();
								finish();
								return;
			    			}
			    		}
						
						productInfo = new CommonStructure.ProductInfo(myMediaList);
						// For downloads, network state 3 shows a message and stops before
						// DownloadManager is touched. The enqueue happens here only when the
						// content provider client is already ready; otherwise startDownload is
						// also reachable from onLoadComplete.
						if(playTypeCode == 2){
							// check network
							if(networkState == 3){
								DialogHelper.showToast(this, getString(R.string.not_supported_country), Toast.LENGTH_LONG);
								finish();
								return;
							}
							
							downloadManager = DownloadManager.getInstance(this);
							if(ContentProviderClient.isReady()){
                                startDownload();
        					}
						}
						else if(playTypeCode == 1){
							PlaybackLauncher.launch(this, productId, productQuality, productInfo.contentInfo.contentName, productInfo.stream.streamType, productInfo.stream.url, productInfo.stream.streamOption);
						}
						// Reached after both play types, so the activity never waits for playback
						// or download to complete.
						finish();
					}
				}
				else{
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void sendRecentDataRemovedBroadcast(){
    	// Receivers tell this rejection apart from other senders by the fixed from_where value
    	// 1118.
    	Intent sendIntent = new Intent("com.sec.everglades.action.RECENT_DATA_REMOVED");
    	sendIntent.putExtra("from_where", 1118);
    	sendBroadcast(sendIntent);
    }
	
	public void startDownload(){
		// Builds the DownloadInfo from the validated productInfo and quality, so it needs onCreate
		// to have set productInfo first.
		downloadId = downloadManager.enqueue(new DownloadInfo(this, productInfo, productQuality, 2), false);
	}
	
	@Override
	public void showLoading(boolean cancelable, boolean animation) {
		if(loadingDialog == null){
			loadingDialog = new ProgressDialog(this);
        	loadingDialog.setCancelable(false);
        	loadingDialog.setMessage(getString(R.string.sv_loading));
        	// Canceled key events are consumed. A Back key release dismisses the dialog and
        	// finishes the activity, a Menu key release is consumed, and every other event returns
        	// false.
        	loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean onKey = true;
					if (!event.isCanceled()) {
						if (KeyEvent.ACTION_UP == event.getAction()) {
							if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
								dialog.dismiss();
								dialog.cancel();
								finish();
							}

							if(KeyEvent.KEYCODE_MENU == event.getKeyCode()){
								return onKey;
							}
						}
						onKey = false;
					}

					return onKey;
				}
			});
        	loadingDialog.show();
		}
	}

	@Override
	public void hideLoading(boolean force) {
		CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + force);
		if(loadingDialog != null){
			try{
				loadingDialog.dismiss();
				loadingDialog.cancel();
				// Clearing the reference lets the next showLoading build a new dialog and makes
				// isLoading report false.
				loadingDialog = null;
			}
			catch(Exception e){
				// ignored
			}
		}
	}
	
	@Override
	public void onStateChanged(int state) {
	}
	
	@Override
	public void onError(int errReason, String message) {
	}
	
	@Override
	public void onLoadComplete(int state) {
		// Progress state 2 is the only state that triggers the enqueue.
		if(state == 2){
			startDownload();
		}
	}

	@Override
	public boolean isLoading() {
		return loadingDialog != null;
	}


	@Override
	public void onRetry() {
	}
}
