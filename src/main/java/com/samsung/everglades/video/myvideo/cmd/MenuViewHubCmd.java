/*
 * Saves the hub view filter as option 0 to 2 keyed by menu id, and an unmatched id saves 0. When
 * the options menu is prepared, it checks the sub-menu item at this same position.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Pref;

public class MenuViewHubCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		int id = args.getMenuItemId();
		
		int option = 0;
		if (id == R.id.action_view_hub_all) {
			option = 0;
		} else if (id == R.id.action_view_hub_on_device) {
			option = 1;
		} else if (id == R.id.action_view_hub_downloadable) {
			option = 2;
		}
		
		Pref.get(activity).saveState("lastHubViewOption", option);			
	}

}
