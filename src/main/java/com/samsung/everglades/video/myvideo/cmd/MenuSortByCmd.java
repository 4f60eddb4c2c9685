/*
 * Stores the chosen sort order and broadcasts it with the order as an extra. Menu ids map to
 * orders 0 to 3, the same positions MenuPrepareOptionsMenuCmd checks in the sort sub-menu. An
 * unrecognized id saves nothing and sends no broadcast.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Pref;

public class MenuSortByCmd implements ICommand {

	private Context context;

	@Override
	public void execute(Args args) {
		context = args.getActivity();
		int id = args.getMenuItemId();
		if (id == R.id.action_sortbytitle) {
			applySortOrder(0);
		} else if (id == R.id.action_sortbydate) {
			applySortOrder(1);				
		} else if (id == R.id.action_sortbysize) {
			applySortOrder(2);
		} else if (id == R.id.action_sortbytype) {
			applySortOrder(3);
		}
	}

	private void applySortOrder(int order) {
		Pref.get(context).saveState("sortorder", order);
		Intent broadcastIntent = new Intent("com.sec.android.app.videoplayer.SORT_BY");
		broadcastIntent.putExtra("sortby", order);
		context.sendBroadcast(broadcastIntent);
	}

}
