/*
 * Scans for nearby remote devices from the menu. It shows a start toast, asks the shared device
 * helper to refresh, and after 3000 ms uses a handler to report whether any device was found. The
 * handler reads the activity and helper fields that execute sets, so execute must run before the
 * delayed message arrives.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ASFUtil;

public class MenuScanForNearbyDevicesCmd implements ICommand {
	
	ASFUtil asfUtil;
	Activity activity;
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result toast is skipped if the activity is null or no longer resumed when the
			// delay ends.
			if (activity != null && activity.isResumed()) {
				if (asfUtil.getRemoteDeviceList().size() < 1) {
					Toast.makeText(activity, activity.getString(R.string.video_allshare_no_devices_found), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, activity.getString(R.string.video_allshare_devices_found), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void execute(Args args) {
		activity = args.getActivity();
		Toast.makeText(activity, activity.getString(R.string.video_allshare_scan_started), Toast.LENGTH_SHORT).show();
		asfUtil = ASFUtil.getInstance(activity);
		asfUtil.refreshRemoteDevice();
		handler.sendMessageDelayed(handler.obtainMessage(), 3000);
	}

}
