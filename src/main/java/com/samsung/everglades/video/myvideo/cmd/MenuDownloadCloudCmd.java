/*
 * Command that opens SelectList in mode 400 for choosing items to download, passing the list type,
 * bucket id and the download title. Nothing opens when the selected count is 0 or less.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.activities.SelectList;
import com.samsung.everglades.video.myvideo.common.ListType;

public class MenuDownloadCloudCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Context context = args.getContext();
		int count = args.getCount();
		int bucketId = args.getBucketId();
		ListType listType = args.getListType(); 
		
		if (count > 0) {
			Intent intent = new Intent(context, SelectList.class);
			intent.putExtra("list_type", listType.getListType());
			// Kept as given by SelectList; only 200 there adds the state subscription.
			intent.putExtra("list_attribute", 400);
			intent.putExtra("bucket_id", bucketId);
			intent.putExtra("title_of_select_list", context.getResources().getString(R.string.menu_download));
			context.startActivity(intent);
		}
	}
}
