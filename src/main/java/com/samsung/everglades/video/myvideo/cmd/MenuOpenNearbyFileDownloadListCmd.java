/*
 * Command that opens SelectList in mode 200 with the list type and the download title when the
 * selected count is above 0. Mode 200 makes SelectList subscribe to VideoComLibrary state changes
 * and set list type 12, replacing the type sent here. No bucket id is sent.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.activities.SelectList;
import com.samsung.everglades.video.myvideo.common.ListType;

public class MenuOpenNearbyFileDownloadListCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Context context = args.getContext();
		int count = args.getCount();
		ListType listType = args.getListType();
		if (count > 0) {
			Intent selectListIntent = new Intent(context, SelectList.class);
			selectListIntent.putExtra("list_type", listType.getListType());
			selectListIntent.putExtra("list_attribute", 200);
			selectListIntent.putExtra("title_of_select_list", context.getResources().getString(R.string.menu_download));
		    context.startActivity(selectListIntent);
		}
	}
}
