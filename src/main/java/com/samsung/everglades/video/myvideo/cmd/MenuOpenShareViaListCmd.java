/*
 * Opens the selection list screen for sharing, passing the current list type, bucket id, a fixed
 * attribute value and the share-via title as extras. Nothing happens when the item count from the
 * arguments is zero or negative.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.activities.SelectList;
import com.samsung.everglades.video.myvideo.common.ListType;

public class MenuOpenShareViaListCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Context context = args.getActivity();
		int count = args.getCount();
		int currentBucketId = args.getBucketId();
		ListType listType = args.getListType();
		if (count > 0) {
			Intent intent = new Intent(context, SelectList.class);
			intent.putExtra("list_type", listType.getListType());
			// The attribute goes in as an int, as SelectList reads it.
			intent.putExtra("list_attribute", 300);
			intent.putExtra("bucket_id", currentBucketId);
			intent.putExtra("title_of_select_list", context.getResources().getString(R.string.menu_ShareVia));
			context.startActivity(intent);
		}
	}

}
