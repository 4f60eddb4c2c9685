/*
 * Switches the main list presentation. The chosen menu id maps to view 0, 1 or 2, which is saved
 * and applied immediately through the content changer. An unrecognized id leaves both the
 * preference and the content unchanged.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.list.ContentChanger;

public class MenuViewAsCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		int id = args.getMenuItemId();
		
		int view = -1;
		if (id == R.id.action_thumbnail_list) {
			view = 0;
		} else if (id == R.id.action_default_list) {
			view = 1;
		} else if (id == R.id.action_folder_list) {
			view = 2;
		}
		
		if (view != -1) {		
			// When the menu is prepared, this saved value is remapped to a sub-menu position, so
			// these numbers are not positions.
			Pref.get(activity).saveState("lastViewAs", view);
			ContentChanger.getInstance(activity).setContentFragment(view);
		}
	}

}
