/*
 * Command that acts on an item's download according to its stored download_status. Statuses -1, 1
 * and 2 show a start-download toast and broadcast a request with action 0; status 0 broadcasts
 * with action 1; any other status sends nothing. Each request carries the item's product id and
 * attribute code read from its row.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.Utils;

public class HubDownloadCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Context context = args.getContext();
		long itemId = args.getId();
		// Stays 0 in the toast cases, so those still broadcast below.
		int action = 0;

		Uri resumeVideoUri = ContentUris.withAppendedId(HubUtil.baseUri, itemId);

		DB db = DB.getInstance(context);
		switch(db.fetchInt(resumeVideoUri, "download_status"))
		{
		case -1:
		case 1:
		case 2:
			Toast.makeText(context, R.string.start_download, Toast.LENGTH_SHORT).show();
			break;
			
		case 0:
			action = 1;
			break;

		default:
			// -1 means send nothing and is tested after the switch.
			action = -1;
			break;
		}
		Utils.log("HubDownloadCmd - execute() action :" + action);
		
		if (action != -1) {
			Intent intent = new Intent("com.samsung.videohub.ACTION_VT_DOWNLOAD_REQUEST");
			intent.putExtra("download_action", action);
			intent.putExtra("downloading_product_id",Integer.toString( db.fetchInt( resumeVideoUri, "product_id")));
			intent.putExtra("downloading_video_attr_type_code",db.fetchString( resumeVideoUri, "video_attr_type_code"));
			context.sendBroadcast(intent);
		}
	}
}
