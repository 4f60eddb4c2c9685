/*
 * Opens an activity of the external video player by explicit package and class name, with no
 * extras; every argument except the activity is ignored.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;

public class MenuTagBuddyCmd implements ICommand {

	@Override
	public void execute(Args args) {
		Context context = args.getActivity();
		Intent intent = new Intent();
		intent.setClassName("com.sec.android.app.videoplayer", "com.sec.android.app.videoplayer.contextualtag.ContextualSettingForList");
		context.startActivity(intent);
	}

}
