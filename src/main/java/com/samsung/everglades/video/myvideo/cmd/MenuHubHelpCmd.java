/*
 * Command that starts the help activity through HubUtil, only when the args' activity is a
 * FolderItemList; elsewhere it does nothing.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

import com.samsung.everglades.video.myvideo.activities.FolderItemList;
import com.samsung.everglades.video.myvideo.common.HubUtil;

public class MenuHubHelpCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		if (activity instanceof FolderItemList) {
			HubUtil.getInstance(activity).startHelpActivity();
		}
	}
}
