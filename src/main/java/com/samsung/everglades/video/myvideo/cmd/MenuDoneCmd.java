/*
 * Command that completes a selection by giving the MultiSelector an action code picked from the
 * list's code group and whether it is a folder list: group 300 gives 50 for folders or 40, group
 * 500 gives 80 or 70, and group 400 gives 100 or 90. Group 200 always gives 60, and a type in none
 * of these groups does nothing.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

public class MenuDoneCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		ListType listType = args.getListType();
		// Groups are tested in this order, so a type matching several takes the first.
		if (listType.isShareViaAttr()) {
			if (listType.isFolder()) {
				MultiSelector.getInstance(activity).perform(MultiSelector.SHARE_VIA_FOLDER_CMD);
			} else {
				MultiSelector.getInstance(activity).perform(MultiSelector.SHARE_VIA_CMD);
			}
		} else if (listType.isVideoEditorAttr()) {
			if (listType.isFolder()) {
				MultiSelector.getInstance(activity).perform(MultiSelector.VIDEO_EDITOR_FOLDER_CMD);
			} else {
				MultiSelector.getInstance(activity).perform(MultiSelector.VIDEO_EDITOR_CMD);
			}
		} else if (listType.isCloudDownloadAttr()) {
			if (listType.isFolder()) {
				MultiSelector.getInstance(activity).perform(MultiSelector.CLOUD_DOWNLOAD_FOLDER_CMD);
			} else {
				MultiSelector.getInstance(activity).perform(MultiSelector.CLOUD_DOWNLOAD_CMD);
			}
		} else if (listType.isNearbyDownloadAttr()) {
			MultiSelector.getInstance(activity).perform(MultiSelector.NEARBY_FILE_DOWNLOAD_CMD);	
		}
	}
}
