/*
 * Handles hub broadcasts. Download-state broadcasts are only logged, with their product id and
 * current size (each -1 when missing). Sign-in check responses trigger a new sign-in request when
 * the result is false.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HubReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.samsung.videohub.download.ACTION_DOWNLOADING_STATE"
                .equals(action)) {
            Utils.log("----------------------------------------------");
            Utils.log("download state - product id :"
                    + intent.getIntExtra("id", -1));
            Utils.log("download state - current size :"
                    + intent.getLongExtra("current", -1));
            Utils.log("----------------------------------------------");

        }

        
        else if("com.samsung.everglades.video.CHECK_SIGNIN_RESPONSE".equals(action)){
        	// A missing signin_result extra defaults to true, so no sign-in request is sent in
        	// that case.
        	boolean result = intent.getBooleanExtra("signin_result", true);
            Utils.log("HubReceiver - onReceive() sign in result is "+result);
            if(!result) HubUtil.getInstance(context).requestSignIn();
        }

        "com.samsung.videohub.download.ACTION_REQUEST_FAIL".equals(action);
    }
}
