/*
 * Switches the hub list presentation to content value 15 or 14, saves the choice and applies it
 * through the content changer; any other id does nothing. When the menu is prepared, 15 checks
 * sub-menu position 1 and 14 checks position 0.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.list.ContentChanger;

public class MenuViewAsHubCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		int id = args.getMenuItemId();

		int content = -1;
		if (id == R.id.action_thumbnail_list_hub) {
			content = 15;
		} else if (id == R.id.action_default_list_hub) {
			content = 14;
		}
		
		if (content != -1) {
			Pref.get(activity).saveState("lastHubViewAs", content);
			ContentChanger.getInstance(activity).setContentFragment(content);
		}
	}

}
