/*
 * Command that closes the activity supplied by the args.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;

public class MenuCancelCmd implements ICommand {
	@Override
	public void execute(Args args) {
		Activity activity = args.getActivity();
		activity.finish();
	}
}
