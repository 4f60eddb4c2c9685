/*
 * Command that starts the delete action on the shared MultiSelector with a code chosen by list
 * type: 30 for a device list, 20 for a folder list, 10 otherwise. The device check comes first, so
 * a type that is both uses 30.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

public class MenuDeleteCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		ListType listType = args.getListType();
		if (listType.isDeviceFileLists()) {
			MultiSelector.getInstance(activity).perform(MultiSelector.DELETE_CMD);
		} else if (listType.isFolder()) {
			MultiSelector.getInstance(activity).perform(MultiSelector.DELETE_FOLDER_CMD);
		} else {
			MultiSelector.getInstance(activity).perform(MultiSelector.DELETE_CMD);
		}
	}
}
