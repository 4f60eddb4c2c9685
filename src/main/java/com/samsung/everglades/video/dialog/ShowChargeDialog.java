/*
 * Activity that hosts the download charge dialog. onCreate stores itself in the static instance
 * field, takes the shared DownloadManager and asks DialogHelper to show the charge dialog. The
 * handler receives the user's choice as msg.what, forwards it to handleChargeResult and finishes.
 * onDestroy clears the static reference, and the remaining lifecycle overrides only log.
 */
package com.samsung.everglades.video.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.download.DownloadManager;

public class ShowChargeDialog extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
	 */
	private static ShowChargeDialog	instance = null;
	private DownloadManager downloadService;

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtils.logDebug("EGVideoDownload",	"ShowChargeDialog - mHandlerChargesPopup - msg.what" + msg.what);

			// If no download manager was obtained the result is dropped, but the activity still
			// finishes.
			if(downloadService != null) {
				downloadService.handleChargeResult(msg.what);
			}
			finish();
		}
	};

    /** Closes the open prompt without an answer (the network turned to Wi-Fi meanwhile). */
    public static void dismiss() {
    	if (instance != null) {
    		instance.finish();
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	CommonUtils.logDebug("EGVideoDownload", "ShowChargeDialog - onCreate"); 
    	instance = this;

    	downloadService = DownloadManager.getInstance();

        DialogHelper.showChargeDialog(this, handler);
    }

    @Override
    protected void onResume() {
    	super.onResume(); 
    	CommonUtils.logDebug("EGVideoDownload", "ShowChargeDialog - onResume");
    }

    @Override
    protected void onPause() {
    	CommonUtils.logDebug("EGVideoDownload", "ShowChargeDialog - onPause");
    	super.onPause();    	
    }

    @Override
    protected void onStop() {
    	CommonUtils.logDebug("EGVideoDownload", "ShowChargeDialog - onStop");
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
    	CommonUtils.logDebug("EGVideoDownload", "ShowChargeDialog - onDestory");
    	// Cleared before super.onDestroy so the static field stops holding the destroyed activity.
    	if (instance == this) {
    		instance = null;
    	}
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	CommonUtils.logDebug("EGVideoDownload", "ShowChargeDialog - onBackPressed");
		super.onBackPressed();
    }
}
