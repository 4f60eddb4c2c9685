/*
 * Command that opens DeleteList for the current list type and bucket when the selected count is
 * above 0. No list_attribute is sent, because DeleteList always sets its own value.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;

import com.samsung.everglades.video.myvideo.activities.DeleteList;
import com.samsung.everglades.video.myvideo.common.ListType;

public class MenuOpenDeleteListCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Context context = args.getContext();
		int count = args.getCount();
		int bucketId = args.getBucketId();
		ListType listType = args.getListType();
		if (count > 0) {
			Intent deleteListIntent = new Intent(context, DeleteList.class);
			deleteListIntent.putExtra("bucket_id", bucketId);
			deleteListIntent.putExtra("list_type", listType.getListType());
			context.startActivity(deleteListIntent);
		}
	}
}
