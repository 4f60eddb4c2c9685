/*
 * Activity that shows a time dialog built from the "gmt", "server_time" and "my_time" extras, and
 * closes at once when launched without extras. While alive it listens for the force-close
 * broadcast; on receipt it finishes, first setting result code 4444 unless the broadcast carries
 * "set_result_yn" as false. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.samsung.everglades.video.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class ShowCurrentTime extends Activity {
	private String gmt;
	private String serverTime;
	private String myTime;
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals("com.samsung.everglades.ACTION_FORCE_CLOSE_EVERGLADES_SUICIDE")) {
						// Defaults to true, so a broadcast without this extra still sets the
						// result.
						boolean setResult = intent.getBooleanExtra("set_result_yn", true);

						if(setResult) {
							ShowCurrentTime.this.setResult(4444);
						}

						ShowCurrentTime.this.finish();
					}
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.everglades.ACTION_FORCE_CLOSE_EVERGLADES_SUICIDE");
		// Registered before the extras check, so the early finish path also goes through
		// onDestroy's unregister.
		this.registerReceiver(timeReceiver, intentFilter);

		if (bundle != null)
		{
			gmt = bundle.getString("gmt");
			serverTime = bundle.getString("server_time");
			myTime = bundle.getString("my_time");
			DialogHelper.showCurrentTime(this, gmt, serverTime, myTime);
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Any exception from unregistering is ignored so that super.onDestroy always runs.
		try{
		this.unregisterReceiver(timeReceiver);
	    } catch(Exception e) {
	    }

		super.onDestroy();
	}
}
