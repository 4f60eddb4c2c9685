/*
 * Command that cancels an item's download by broadcasting a download request with action 2. The
 * product id and attribute code come from the item's row at HubUtil.baseUri plus the item id, and
 * after the broadcast the stored download size is reset to 0.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.HubUtil;

public class HubCancelDownloadCmd implements ICommand { 

	@Override
	public void execute(Args args) {
		Context context = args.getContext();
		long itemId = args.getId();
		Uri stopDownloadVideoUri = ContentUris.withAppendedId(HubUtil.baseUri, itemId);
		DB db = DB.getInstance(context);
		Intent intent = new Intent("com.samsung.videohub.ACTION_VT_DOWNLOAD_REQUEST");
		intent.putExtra("download_action", 2);
		intent.putExtra("downloading_product_id",
				Integer.toString(db.fetchInt( stopDownloadVideoUri, "product_id")));
		intent.putExtra("downloading_video_attr_type_code",
				db.fetchString( stopDownloadVideoUri, "video_attr_type_code"));
		context.sendBroadcast(intent);
		
		// Reset locally right after sending, without waiting for any reply.
		HubUtil.getInstance(context).updateDownloadSize(itemId, 0L);
	}
}
