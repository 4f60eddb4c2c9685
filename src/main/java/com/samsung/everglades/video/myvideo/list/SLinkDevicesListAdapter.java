/*
 * Binds DeviceListItem entries to device rows and gives each row two flows. Tapping a connected
 * device opens SLinkFileList. Until the user has once confirmed with the checkbox ticked, an info
 * dialog appears first, and confirming it stores a flag in Pref. Tapping the delete icon asks for
 * confirmation, then deregisters the device and requests a refresh on a background thread while a
 * non-cancelable progress dialog is shown. Rows for items in no-network mode are dimmed and
 * consume touches. The context must be an Activity, because the click paths cast it.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.activities.SLinkFileList;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class SLinkDevicesListAdapter extends ArrayAdapter<DeviceListItem> {
	/**
	 * These two fields are static, so all adapter instances share them; every getView call points
	 * them at the row being bound.
	 */
	private static TextView networkMode;
	private static TextView secondLineText;
	private ImageView deviceIcon;
	private TextView deviceTitle;
	private LayoutInflater vi_slink;
	private ImageView deviceDelete;
	private AlertDialog mDialog = null;
	private ProgressDialog mProgressDialog = null;
	private Context mContext;
	private SLinkUtil mSLinkUtil;
	private android.app.AlertDialog mDialogDevice;

	public SLinkDevicesListAdapter(Context context,
			ArrayList<DeviceListItem> items) {
		super(context, 0, items);
		mContext = context;
		vi_slink = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSLinkUtil = SLinkUtil.getInstance(mContext);
		// A single progress dialog is created here and reused for every deregistration.
		mProgressDialog = new ProgressDialog(mContext);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A recycled convertView may have shown another device, so every lookup, text, colour
			// and listener below is set again on each call.
			v = vi_slink.inflate(R.layout.device_row_slink, null);
		}
		final LinearLayout deviceItemView = (LinearLayout) v
				.findViewById(R.id.slink_device);
		v.setFocusable(true);
		deviceIcon = (ImageView) v.findViewById(R.id.slink_device_icon);
		deviceTitle = (TextView) v.findViewById(R.id.slink_title_text);
		networkMode = (TextView) v.findViewById(R.id.network_text);
		secondLineText = (TextView) v.findViewById(R.id.counter_text);
		deviceDelete = (ImageView) v.findViewById(R.id.slink_device_delete);
		deviceDelete.setContentDescription(mContext.getResources().getString(
				R.string.deregisterd_device));

		PlatformCompat.setHoverPopupType(deviceDelete, HoverPopupWindow.TYPE_TOOLTIP);
		deviceDelete.setFocusable(true);
		// Hover tuning is applied only when the platform returns a popup window for the icon.
		HoverPopupWindow hoverPopupWindow = PlatformCompat.getHoverPopupWindow(deviceDelete);
		if (hoverPopupWindow != null) {
			hoverPopupWindow.setHoverDetectTime(300);
			hoverPopupWindow.setPopupGravity(20819);
			hoverPopupWindow.setPopupPosOffset(0, 3);
		}

		deviceDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the position is captured, so the confirmation dialog looks up the item
				// again when it opens.
				showPopupDeregistered(position, parent);
			}
		});

		final DeviceListItem deviceItem = getItem(position);
		if (deviceItem != null) {
			deviceTitle.setText(deviceItem.getDeviceName());
			// No-network items hide the network label, use the dim colour for both lines and show
			// the not-connected text in place of a video count.
			if (deviceItem.noNetworkMode()) {
				networkMode.setVisibility(View.INVISIBLE);
				deviceTitle.setTextColor(getContext().getResources().getColor(
						R.color.device_list_dim_color));
				secondLineText.setText(R.string.not_connected);
				secondLineText.setTextColor(getContext().getResources()
						.getColor(R.color.device_list_dim_color));
			} else {
				networkMode.setText(deviceItem.getNetworkMode());
				networkMode.setVisibility(View.VISIBLE);
				deviceTitle
						.setTextColor(getContext().getResources().getColor(
								R.color.device_row_slink_first_txt_color));
				secondLineText
						.setText(updateDeviceCountText(deviceItem.getVideoCount()));
				secondLineText.setTextColor(getContext().getResources()
						.getColor(R.color.list_title_text));
			}
			Bitmap bitmap = deviceItem.getDeviceIcon();
			// A missing bitmap still sets a transparent drawable, so a recycled row never keeps
			// another device's icon.
			if (bitmap == null) {
				Utils.log("SLinkDevicesListAdapter downloader == null");
				deviceIcon.setImageDrawable(new ColorDrawable(
						Color.TRANSPARENT));
			} else {
				deviceIcon.setImageBitmap(bitmap);
			}
		}

		deviceItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!deviceItem.noNetworkMode()) {
					checkAndShowRegisteredDeviceInfoDialog(deviceItem);
				}
			}
		});

		// Returning true for no-network items consumes the touch before the view handles it, so
		// the click listener above never fires for them.
		deviceItemView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return deviceItem.noNetworkMode();
			}
		});

		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// This row-level listener also consumes touches, but only when the item exists and
				// is in no-network mode.
				return deviceItem != null && deviceItem.noNetworkMode();
			}
		});
		return v;
	}

	/**
	 * Builds the video-count line. For a count of 0 in French, Bengali or Persian, it takes the
	 * singular string and replaces its first "1" with "0". A count of 1 uses the singular string.
	 * Any other count, including 0 in other languages, formats count_video with the number; for
	 * example, 5 becomes count_video formatted with 5.
	 */
	private String updateDeviceCountText(int deviceCount) {
		String language = Locale.getDefault().getLanguage();
		String deviceCountString;
		if (deviceCount == 0
				&& ("fr".equals(language) || "bn".equals(language) || "fa"
						.equals(language))) {
			deviceCountString = getContext().getResources().getString(
					R.string.count_single_video).replaceFirst("1", "0");
		} else {
			if (deviceCount == 1) {
				deviceCountString = getContext().getResources().getString(
						R.string.count_single_video);
			} else {
				deviceCountString = getContext().getResources().getString(
						R.string.count_video, deviceCount);
			}
		}
		return deviceCountString;
	}

	public void showPopupDeregistered(final int position, ViewGroup parent) {
		android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
				mContext);
		final DeviceListItem deviceItem = getItem(position);
		if (deviceItem != null) {
			// If the item is missing, the dialog has no title but can still be confirmed.
			dialogBuilder.setTitle(deviceItem.getDeviceName());
		}
		dialogBuilder.setMessage(R.string.deregisterd_device_message);
		dialogBuilder.setNegativeButton(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.setPositiveButton(
				mContext.getString(R.string.deregisterd_device),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is set up and shown on the UI thread before the
						// worker thread starts, and it cannot be cancelled while the work runs.
						mProgressDialog
								.setMessage(mContext
										.getString(R.string.deregistered_progress_message));
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(false);
						mProgressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (mSLinkUtil != null) {
									// The device ID is parsed as a decimal int here and in
									// openSLinkFileList, so it must hold one.
									mSLinkUtil.deregisterDevice(Integer
											.parseInt(deviceItem.getDeviceID()));
								}
								try {
									// The thread waits 1500 ms between deregistering and
									// requesting the refresh, then dismisses the progress dialog
									// from this thread.
									Thread.sleep(1500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (mSLinkUtil != null) {
									mSLinkUtil.requestRefresh();
								}
								mProgressDialog.dismiss();
							}
						}).start();
						// The confirmation dialog closes at once, while the progress dialog stays
						// up until the thread finishes.
						dialog.dismiss();
					}
				});
		mDialog = dialogBuilder.create();
		mDialog.show();
	}

	private void checkAndShowRegisteredDeviceInfoDialog(
			final DeviceListItem item) {
		Activity activity = (Activity) mContext;
		if (activity == null) {
			return;
		}
		final Pref pref = Pref.get(activity);
		boolean isChargeWarningAlreadyPopuped = pref
				.loadBoolean("samsung_link_charge_warning_popup_confirmed",
						false);
		// Once the confirmation flag is stored, taps go straight to the file list with no dialog.
		if (isChargeWarningAlreadyPopuped) {
			openSLinkFileList(item);
			return;
		}
		// Repeated taps while the info dialog is open do nothing, so dialogs do not stack.
		if (mDialogDevice != null && mDialogDevice.isShowing()) {
			return;
		}
		android.app.AlertDialog.Builder builder;
		if (Features.LIGHT_THEME) {
			builder = new android.app.AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			builder = new android.app.AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		}

		// The inflater comes from the builder's themed context, so the popup layout follows the
		// light or dark theme chosen above.
		Context context = builder.getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.registered_device_info_popup,
				null, false);
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.check_box);
		View userTouchAreaForChb = view
				.findViewById(R.id.user_touch_area_for_checkbox);
		// A larger area around the checkbox toggles it, so the user does not have to hit the box
		// itself.
		userTouchAreaForChb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		mDialogDevice = builder
				.setTitle(R.string.s_link_load_content)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is saved only when OK is pressed with the box ticked; Cancel
						// never saves it, so the dialog appears again on the next tap.
						if (checkBox.isChecked()) {
							pref.saveState(
									"samsung_link_charge_warning_popup_confirmed",
									true);
						}
						dialog.dismiss();
						openSLinkFileList(item);
						// Clearing the reference lets the next tap build a new dialog; if the
						// dialog is closed another way, the isShowing check above still allows a
						// new one.
						mDialogDevice = null;
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mDialogDevice = null;
					}
				}).create();
		mDialogDevice.show();
	}

	private void openSLinkFileList(DeviceListItem item) {
		Activity activity = (Activity) mContext;
		// The call is skipped unless the activity is resumed, so a tap that lands as the screen
		// goes away opens nothing.
		if (activity == null || !activity.isResumed()) {
			return;
		}
		Utils.log("DevicesFragment - openSLinkFileList");
		Intent intent = new Intent(activity, SLinkFileList.class);
		// SLinkFileList receives the list type, the device name as its title and the device ID as
		// an int.
		intent.putExtra("list_type", ListType.Type.SLINK_FILE_LIST);
		intent.putExtra("s_link_file_list_title",
				item.getDeviceName());
		intent.putExtra("s_link_device_id",
				Integer.parseInt(item.getDeviceID()));
		mContext.startActivity(intent);
	}
}
