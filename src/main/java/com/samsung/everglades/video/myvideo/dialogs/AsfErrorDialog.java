/*
 * Shows one shared alert saying that a named nearby device disconnected, and notifies
 * java.util.Observable observers when the user presses OK or cancels it. get() always returns the
 * same instance but rebinds it to the caller's context. show() casts that context to Activity, so
 * get() must be given an Activity. The dismiss listener clears the stored dialog, so the next
 * show() builds a new one with the current name.
 */
package com.samsung.everglades.video.myvideo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.samsung.everglades.video.R;

import java.util.Observable;

public class AsfErrorDialog extends Observable {

	private static AsfErrorDialog mInstance = null;

	private Context mContext = null;

	private AlertDialog mDialog = null;

	private AsfErrorDialog() {
	}

	public static AsfErrorDialog get(Context context) {
		if (mInstance == null) {
			mInstance = new AsfErrorDialog();
		}
		mInstance.mContext = context;
		return mInstance;
	}

	public void show(String name) {
		// Does nothing while a dialog is already visible, so repeated calls never stack alerts.
		if (mDialog == null || !mDialog.isShowing()) {
			create(name);
			Activity activity = (Activity)mContext;
			// The dialog is still built when the activity is paused or finishing, but it is not
			// shown.
			if (activity.isResumed() && !activity.isFinishing()) {
				mDialog.show();
			}
		}
	}

	private void create(String name) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		String text = mContext.getResources().getString(R.string.disconnected_dms, name);
		dialog.setMessage(text);
		dialog.setTitle(R.string.nearby_device);
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AsfErrorDialog.this.notifyChanged();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AsfErrorDialog.this.notifyChanged();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dropping the reference lets the next show() pass its first check and rebuild the
				// dialog.
				mDialog = null;
			}
		});

		mDialog = dialog.create();
	}

	// notifies registered observers that the dialog was confirmed or cancelled
	private void notifyChanged() {
		setChanged();
		notifyObservers();
	}
}
