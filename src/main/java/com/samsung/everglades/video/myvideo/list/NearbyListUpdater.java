/*
 * Connects a list screen to the shared ASFUtil instance and keeps one progress dialog in step with
 * remote-file loading. handle passes the enable flag on to getRemoteDeviceFiles. notifyChanged
 * reacts to numeric status codes by showing or dismissing a lazily created indeterminate dialog,
 * which its dismiss listener clears so a later show builds a new one. The getters read the
 * selected remote provider and NIC from the same ASFUtil. The context is cast to Activity on the
 * dialog paths, so it must be an Activity.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ASFUtil;

public class NearbyListUpdater {

	private static final String TAG = NearbyListUpdater.class.getSimpleName();

	private Context mContext;
	private ASFUtil mASFUtil;
	private ProgressDialog mProgress;

	public NearbyListUpdater(Context context) {
		mContext = context;
		// The shared instance is given the application context, not the activity passed in.
		mASFUtil = ASFUtil.getInstance(context.getApplicationContext());
	}

	public void handle(boolean enable) {
		// When disabling, a visible dialog is closed first, unless the activity is already
		// finishing; a failed dismiss is only logged.
		if (!enable) {
			if (mProgress != null && mProgress.isShowing()
					&& !((Activity) mContext).isFinishing()) {
				try {
					mProgress.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "mProgress DISMISS - Exception");
				}
			}
		}
		mASFUtil.getRemoteDeviceFiles(enable);
	}

	public void notifyChanged(int msg) {
		Log.d(TAG, "notifyChanged : " + msg);
		switch (msg) {
		case 11:
			// The dialog is built only when the field is null, and the dismiss listener nulls it
			// again, so each show after a dismiss gets a new dialog.
			if (mProgress == null) {
				mProgress = new ProgressDialog(mContext);

				mProgress.setMessage(mContext.getResources().getString(
						R.string.processing_popup));
				mProgress.setIndeterminate(true);
				mProgress.setCancelable(true);
				mProgress.setCanceledOnTouchOutside(false);
				mProgress
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								mProgress = null;
							}
						});
				mProgress
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog by back press closes the whole screen, not
								// just the dialog.
								if (mContext instanceof Activity) {
									((Activity) mContext).finish();
								}
							}
						});
			}
			Activity activity = (Activity) mContext;
			// The dialog is shown only while the activity is resumed and not finishing; otherwise
			// it stays built but hidden until the next code 11.
			if (!activity.isFinishing() && activity.isResumed()) {
				try {
					mProgress.show();
				} catch (Exception e) {
					Log.e(TAG, "mProgress SHOW - Exception");
				}
			}
			break;
		case 12:
		case 13:
		case 14:
		case 16:
			// Unlike handle, this path does not check isShowing before dismissing.
			if (mProgress != null && !((Activity) mContext).isFinishing()) {
				try {
					mProgress.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "mProgressHandler SHOW_PROGRESS - Exception");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when there is no selected remote provider; getProviderID behaves the same way.
	 */
	public String getProviderName() {
		String devicename = null;
		if (mASFUtil != null && mASFUtil.getSelectedRemoteProvider() != null) {
			devicename = mASFUtil.getSelectedRemoteProvider().getName();
		}
		return devicename;
	}

	public String getProviderID() {
		String deviceid = null;
		if (mASFUtil != null && mASFUtil.getSelectedRemoteProvider() != null) {
			deviceid = mASFUtil.getSelectedRemoteProvider().getID();
		}
		return deviceid;
	}

	public String getNIC() {
		String nic = null;
		if (mASFUtil != null) {
			nic = mASFUtil.getSelectedDmsNIC();
		}
		return nic;
	}
}
