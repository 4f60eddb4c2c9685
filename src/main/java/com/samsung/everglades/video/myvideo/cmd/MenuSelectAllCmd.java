/*
 * Selects or deselects every list item through the shared multi-selector, depending on the
 * select-all flag in the arguments. Selecting needs the cursor, list type and adapter; deselecting
 * needs only the adapter.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

public class MenuSelectAllCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		boolean selectAll = args.getIsChecked();
		Cursor cursor = args.getCursor();
		ListType listType = args.getListType();
		BaseAdapter adapter = args.getAdapter();

		if (selectAll) {
			MultiSelector.getInstance(activity).selectAll(cursor, listType, adapter);
		} else {
			MultiSelector.getInstance(activity).deSelectAll();
		}
	}

}
