/*
 * Toasts and dialogs of the store screens, the download flow and the sign-in flow. Every dialog
 * reports the user's answer to the caller's Handler as a Message: what 1 = positive (OK, replace,
 * remove, go on, open settings), what 0 = negative (cancel, no). The download dialogs also carry
 * the DownloadInfo they were shown for in msg.obj (null when the user backed out). Message dialogs
 * have one button and cannot be cancelled, so the handler is told exactly once. Open dialogs are
 * kept so that dismissAll can close them when a screen goes away.
 */
package com.samsung.everglades.video.dialog;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.download.DownloadInfo;

public class DialogHelper {
	private static final ArrayList<Dialog> sDialogs = new ArrayList<Dialog>();

	/**
	 * Shows text as a toast; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
	 */
	public static void showToast(Context context, CharSequence text, int duration) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Message dialog without a title: one OK button, what 1 on OK.
	 */
	public static void showErrorDialog(Context context, CharSequence message, Handler handler) {
		showErrorDialog(context, null, message, handler);
	}

	/**
	 * Message dialog with a title: one OK button, what 1 on OK. A null handler only closes it.
	 */
	public static void showErrorDialog(Context context, CharSequence title, CharSequence message, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send(handler, 1, null);
			}
		});
		show(builder.create());
	}

	/**
	 * Too many devices: what 1 opens the device management of the hub, what 0 closes.
	 */
	public static void showDeviceManagementDialog(Context context, Handler handler) {
		showQuestion(context, context.getText(R.string.alert_attention), context.getText(R.string.device_limit_reached),
				R.string.dialog_device_management, R.string.dialog_close, handler, null);
	}

	/**
	 * Asks whether this device may be removed from the account: what 1 remove, what 0 keep.
	 */
	public static void showRemoveDeviceDialog(Context context, Handler handler) {
		showQuestion(context, context.getText(R.string.alert_attention), context.getText(R.string.remove_device_message),
				R.string.dialog_remove, R.string.dialog_cancel, handler, null);
	}

	/**
	 * No usable network: what 1 opens the Wi-Fi settings, what 0 closes.
	 */
	public static void showNoAvailableNetworkDialog(Context context, CharSequence message, Handler handler) {
		showQuestion(context, context.getText(R.string.no_network_connection), message,
				R.string.dialog_settings, R.string.dialog_cancel, handler, null);
	}

	/**
	 * Warns that streaming over the mobile network may cost money: what 1 goes on, what 0 stops.
	 * With askAgainOption a "do not show again" box is offered; ticking it and going on stores
	 * "yes" under archiving_message_again_for_trailer, so the callers skip the warning next time.
	 */
	public static void showMobileNetworkChargesDialog(final Context context, final Handler handler, boolean askAgainOption) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert_attention);
		final CheckBox checkBox;
		if (askAgainOption) {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_message, null);
			((TextView) view.findViewById(R.id.tv_dialog_message)).setText(R.string.mobile_network_charges);
			checkBox = (CheckBox) view.findViewById(R.id.cb_dialog_do_not_show);
			builder.setView(view);
		} else {
			checkBox = null;
			builder.setMessage(R.string.mobile_network_charges);
		}
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox != null && checkBox.isChecked()) {
					CommonUtils.setPreference(context, "archiving_message_again_for_trailer", "yes");
				}
				send(handler, 1, null);
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send(handler, 0, null);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				send(handler, 0, null);
			}
		});
		show(builder.create());
	}

	/**
	 * The content already has a download (state = its stored attribute type): what 1 replaces it,
	 * what 0 keeps it; msg.obj = info (null when backed out).
	 */
	public static void showDownloadExistDialog(Activity activity, String state, final DownloadInfo info, Handler handler) {
		showQuestion(activity, activity.getText(R.string.alert_attention), activity.getText(R.string.download_exist_replace),
				R.string.dialog_replace, R.string.dialog_cancel, handler, info);
	}

	/**
	 * The phone storage lacks room for the download: what 1 downloads to the SD card instead,
	 * what 0 gives up; msg.obj = info (null when backed out).
	 */
	public static void showNotEnoughSpaceDialog(Activity activity, CommonStructure.DownloadFileSize size, DownloadInfo info, Handler handler) {
		showQuestion(activity, activity.getText(R.string.download_failed),
				activity.getString(R.string.not_enough_space_phone, size == null ? "" : size.size),
				R.string.dialog_use_sd_card, R.string.dialog_cancel, handler, info);
	}

	/**
	 * Lets the user pick where downloads go: what 0 phone, what 1 SD card, msg.obj = info;
	 * backing out sends msg.obj null.
	 */
	public static void showStorageSelectDialog(Activity activity, final DownloadInfo info, final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.select_storage);
		builder.setItems(new CharSequence[] { activity.getText(R.string.storage_phone), activity.getText(R.string.storage_sd_card) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(handler, which, info);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				send(handler, 0, null);
			}
		});
		show(builder.create());
	}

	/**
	 * The DRM agent refused the content; any answer is sent to the handler (what 1).
	 */
	public static void showDrmErrorDialog(Activity activity, Handler handler) {
		showErrorDialog(activity, activity.getText(R.string.alert_attention), activity.getText(R.string.drm_error), handler);
	}

	/**
	 * Asks whether a download may run over the mobile network; the answer (1 go on, 0 cancel)
	 * goes to the handler.
	 */
	public static void showChargeDialog(Activity activity, Handler handler) {
		showQuestion(activity, activity.getText(R.string.alert_attention), activity.getText(R.string.download_mobile_network_charges),
				R.string.dialog_ok, R.string.dialog_cancel, handler, null);
	}

	/**
	 * The device clock differs from the server's: shows both times and the server's zone; the
	 * activity finishes when the dialog closes.
	 */
	public static void showCurrentTime(final Activity activity, String gmt, String serverTime, String myTime) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.alert_attention);
		builder.setMessage(activity.getString(R.string.check_current_time, myTime, serverTime, gmt));
		builder.setPositiveButton(R.string.dialog_ok, null);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.finish();
			}
		});
		show(dialog);
	}

	/**
	 * Closes every dialog this helper still shows.
	 */
	public static void dismissAll() {
		ArrayList<Dialog> dialogs = new ArrayList<Dialog>(sDialogs);
		sDialogs.clear();
		for (Dialog dialog : dialogs) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					CommonUtils.logError("EGVideoAPP", "dismissAll: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Two-button dialog: positive what 1, negative what 0, each with obj; backing out sends what 0
	 * with obj null.
	 */
	private static void showQuestion(Context context, CharSequence title, CharSequence message, int positive, int negative,
			final Handler handler, final Object obj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send(handler, 1, obj);
			}
		});
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send(handler, 0, obj);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				send(handler, 0, null);
			}
		});
		show(builder.create());
	}

	private static void show(final Dialog dialog) {
		for (int i = sDialogs.size() - 1; i >= 0; i--) {
			if (!sDialogs.get(i).isShowing()) {
				sDialogs.remove(i);
			}
		}
		sDialogs.add(dialog);
		try {
			dialog.show();
		} catch (RuntimeException e) {
			// The window of a finishing activity is gone (BadTokenException).
			sDialogs.remove(dialog);
			CommonUtils.logError("EGVideoAPP", "Dialog not shown: " + e.getMessage());
		}
	}

	private static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}
}
