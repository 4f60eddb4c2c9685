/*
 * Picks one menu resource from the flags of the Args' list type and inflates it into the Args'
 * menu with the activity's inflater. The checks run in a fixed order and the first match wins, so
 * a selectable nearby file list gets the selection-mode nearby menu, never the general selection
 * menu.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.view.Menu;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;

/**
 * Inflates the options menu of the list type and attribute into args.getMenu().
 */
public class MenuCreateOptionsMenuCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		Menu menu = args.getMenu();
		ListType listType = args.getListType();
		// With no activity, menu or list type there is nothing to inflate into, so the menu is
		// left as it was.
		if (activity == null || menu == null || listType == null) {
			return;
		}
		int menuRes = 0;
		if (listType.isDevicesList()) {
			menuRes = R.menu.device_menu;
		} else if (listType.isNearbyFileList()) {
			menuRes = listType.isSelectable() ? R.menu.selectoin_mode_asf_file_menu : R.menu.asf_file_menu;
		} else if (listType.isSLinkFileList()) {
			menuRes = listType.isSelectable() ? R.menu.selection_mode_slink_file_menu : R.menu.slink_file_menu;
		} else if (listType.isDeleteAttr()) {
			menuRes = R.menu.delete_menu;
		} else if (listType.isSelectable()) {
			menuRes = R.menu.selection_mode_main_menu;
		} else if (listType.isNormalMenuSupports()) {
			menuRes = R.menu.main_menu;
		}
		// Zero means no branch matched, as for a list that is neither selectable nor supports the
		// normal menu, and nothing is added.
		if (menuRes != 0) {
			activity.getMenuInflater().inflate(menuRes, menu);
		}
	}
}
