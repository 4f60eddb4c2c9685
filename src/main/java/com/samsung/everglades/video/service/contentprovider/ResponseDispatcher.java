/*
 * Shows the error of a failed store request (the error_code and error_msg of a RESPONSE
 * broadcast) in a dialog and reports the user's answer to the screen's handler: what 1 when the
 * user confirmed, and arg1 the kind of error: 0 no network (code 1), 1 server not reached or its
 * answer not read (code 10), 2 an error of the store (any other code). The text is
 * CommonUtils.getErrorMessage for the code. The tag names the screen in the log.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.dialog.DialogHelper;

public class ResponseDispatcher {

	public static void dispatchError(Activity activity, int tag, int errorCode, String errorMessage, final Handler handler) {
		CommonUtils.logError("EGVideoReq", "request error " + errorCode + " (" + errorMessage + ") on screen tag " + tag);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final int kind;
		if (errorCode == 1) {
			kind = 0;
		} else if (errorCode == 10) {
			kind = 1;
		} else {
			kind = 2;
		}
		Handler relay = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (handler != null) {
					Message answer = handler.obtainMessage(msg.what);
					answer.arg1 = kind;
					handler.sendMessage(answer);
				}
			}
		};
		DialogHelper.showErrorDialog(activity, activity.getText(R.string.alert_attention),
				CommonUtils.getErrorMessage(activity, errorMessage, errorCode), relay);
	}
}
