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
		Activity activity = args.getContext();
		ListType listType = args.getListType();
		// Groups are tested in this order, so a type matching several takes the first.
		if (listType.isCode300()) {
			if (listType.isFolder()) {
				MultiSelector.setAppContext(activity).performAction(50);
			} else {
				MultiSelector.setAppContext(activity).performAction(40);
			}
		} else if (listType.isCode500()) {
			if (listType.isFolder()) {
				MultiSelector.setAppContext(activity).performAction(80);
			} else {
				MultiSelector.setAppContext(activity).performAction(70);
			}
		} else if (listType.isCode400()) {
			if (listType.isFolder()) {
				MultiSelector.setAppContext(activity).performAction(100);
			} else {
				MultiSelector.setAppContext(activity).performAction(90);
			}
		} else if (listType.isCode200()) {
			MultiSelector.setAppContext(activity).performAction(60);	
		}
	}
}
