package com.cysanix.tcloud.agent.assist;

import android.util.Log;

/** The T cloud agent's log (debug lines only while CommonSetting.SUPPORT_DEBUG). */
public class Trace {
	private static final String TAG = "TcloudAgent";

	public static void Debug(String msg) {
		if (CommonSetting.SUPPORT_DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
