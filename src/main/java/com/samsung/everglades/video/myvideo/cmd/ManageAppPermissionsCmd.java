package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.everglades.video.VideoMain;

/**
 * Opens this app's settings screen (where its permissions are granted) for a result with the
 * request code of the rationale popup.
 */
public class ManageAppPermissionsCmd implements ICommand {

	public ManageAppPermissionsCmd() {
	}

	@Override
	public void execute(Args args) {
		Context context = args.getContext();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		if (context instanceof VideoMain) {
			((VideoMain) context).mSettingsClicked = true;
		}
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, args.getRequestCode());
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
