/*
 * Command that handles the auto-play menu actions. For the on and off actions it saves the choice
 * under "autoPlay" and shows a toast naming the new state, while the settings action skips both.
 * In every case it then broadcasts the auto-play value.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Pref;

public class MenuAutoPlayCmd implements ICommand {

	@Override
	public void execute(Args args) {	
		Context context = args.getContext();

		int action = args.getMenuItemId();
		// Any action other than action_autoplay_on gives false, including
		// action_autoplay_settings.
		boolean setPlay = (action == R.id.action_autoplay_on) ? true : false;
		if (action != R.id.action_autoplay_settings) {
			Pref.get(context).saveState("autoPlay", setPlay);
			
			Toast.makeText(context, context.getString(R.string.autoplaysettingtitle) + " : " + getAutoPlayLabel(context, setPlay), Toast.LENGTH_SHORT).show();
		}

		// Sent even for the settings action, where the value is always false by the rule above.
		Intent broadcastAutoPlaySettingIntent = new Intent("com.sec.android.app.videoplayer.AUTO_PLAY_NEXT");
		broadcastAutoPlaySettingIntent.putExtra("autoplay", setPlay);
		context.sendBroadcast(broadcastAutoPlaySettingIntent);
	}

	private String getAutoPlayLabel(Context context, boolean isOn) {		
		return 
		(isOn
		? context.getString(R.string.autoplayeon)
		: context.getString(R.string.autoplayeoff));
	}
}
