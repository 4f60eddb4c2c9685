/*
 * Command behind the video editor menu item. If the editor package is installed it opens
 * SelectList in mode 500 with the current list type, bucket and an editor title, but only when
 * something is selected. Otherwise it shows a dialog offering the editor's store page when the
 * store package is present, or the store's website when it is not. The context from the args is
 * kept in a field that every helper reads, so execute must run before any of them.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.activities.SelectList;
import com.samsung.everglades.video.myvideo.common.ListType;

public class MenuCallVideoEditorCmd implements ICommand {
	/**
	 * Replaced at the start of each execute call.
	 */
	private Context context;

	@Override
	public void execute(Args args) {
		context = args.getContext();

		if (isPackageInstalled("com.sec.android.app.ve")) {
			openSelectList(args);
		} else {
			if (isPackageInstalled("com.sec.android.app.samsungapps")) {
				showVideoEditorDownloadDialog();
			} else {
				showSamsungAppsDownloadDialog();
			}
		}
	}

	private void openSelectList(Args args) {
		// With a count of 0 or less nothing opens and no message is shown.
		int count = args.getCount();
		ListType listType = args.getListType();
		int bucketId = args.getBucketId();
		
		if (count > 0) {
			Intent intent = new Intent(context, SelectList.class);
			intent.putExtra("list_type", listType.getListType());
			intent.putExtra("list_attribute", 500);
			intent.putExtra("bucket_id", bucketId);
			intent.putExtra("title_of_select_list", context.getResources().getString(R.string.menu_video_editor));
			context.startActivity(intent);
		}
	}

	private void showVideoEditorDownloadDialog() {
		new AlertDialog.Builder(context)
			.setTitle(R.string.menu_video_editor)
			.setMessage(R.string.video_editor_download_message)
			.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any failure to open the product page, such as no activity handling the store
					// scheme, is swallowed and the dialog simply closes.
					try {
						openVideoEditorProductPage();
					} catch(Exception e) {
					}
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create().show();
	}

	private void showSamsungAppsDownloadDialog() {
		new AlertDialog.Builder(context)
			.setTitle(R.string.menu_video_editor)
			.setMessage(R.string.samsung_apps_download_message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Failures to open the website are likewise swallowed.
					try {
						openSamsungAppsWebsite();
					} catch(Exception e) {
					}
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create().show();
	}

	private void openVideoEditorProductPage() {
		Intent intent = new Intent();
		intent.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.app.ve"));
		// Brings the store screen up in a new task, clearing anything above it if it is already
		// running.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private boolean isPackageInstalled(String pkg) {
		PackageManager pm = context.getPackageManager();

		try {
			// Used only to test presence; the returned info is discarded.
			pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("MenuPrepareOptionsMenuCmd", "Unable to find Package : " + pkg);
			// A missing package is reported as false rather than thrown.
			return false;
		}

		return true;
	}

	private void openSamsungAppsWebsite() {
		if(context != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://apps.samsung.com/mw/apps311.as"));
			context.startActivity(intent);
		}
	}
}
