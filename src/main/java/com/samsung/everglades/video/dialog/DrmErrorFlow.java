/*
 * Activity shown after a DRM error. On creation it releases the download manager, reads an
 * optional "drm_error_url" extra and shows the DRM error dialog, handing it the handler. When the
 * dialog posts any message, the handler opens the URL in a viewer if one was given and then always
 * finishes the activity.
 */
package com.samsung.everglades.video.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.download.DownloadManager;

public class DrmErrorFlow extends Activity {
	/**
	 * Null when the launching intent had no extras or no "drm_error_url" string; read later by the
	 * handler.
	 */
	private String mDrmErrorUrl;

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtils.logDebug("EGVideoAPP", "DrmErrorFlow mHandlerDrmErrorFlow");

			// Every message leads here whatever msg.what is; a null or empty URL skips straight to
			// finish.
			if(mDrmErrorUrl != null && !mDrmErrorUrl.isEmpty()) {
				try {
				    Intent goUrl = new Intent(Intent.ACTION_VIEW);
				    goUrl.setData(Uri.parse(mDrmErrorUrl));
				    DrmErrorFlow.this.startActivity(goUrl);
				} catch (ActivityNotFoundException e) {
					// No app handles the URL, so the error is only logged and the activity still
					// finishes below.
					CommonUtils.logDebug("EGVideoDRM", "DrmErrorFlow mHandlerDrmErrorFlow ActivityNotFoundException - mDrmErrorUrl = " + mDrmErrorUrl);
				}}

			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	CommonUtils.logDebug("EGVideoDRM", "DrmErrorFlow onCreate");

		DownloadManager downloader = DownloadManager.getInstance(this);
		// The download manager is released before the dialog appears, whatever the user then
		// chooses.
		downloader.release();

		mDrmErrorUrl = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mDrmErrorUrl = bundle.getString("drm_error_url");
		}
		DialogHelper.showDrmErrorDialog(this, handler);
	}
}
