/*
 * Saves which content source the cloud view menu shows, as option 0 to 3 keyed by menu id. An id
 * that matches none of them saves 0. Nothing is refreshed here; the options menu reads the value
 * back to check the matching item.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Pref;

public class MenuViewCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		int id = args.getMenuItemId();

		int option = 0;
		if (id == R.id.action_all_content) {
			option = 0;
		} else if (id == R.id.action_phone_content) {
			option = 1;
		} else if (id == R.id.action_dropbox_content) {
			option = 2;
		} else if (id == R.id.action_tcloud_content) {
			option = 3;
		}
		
		Pref.get(activity).saveState("lastCloudViewOption", option);
	}

}
