/*
 * Dialog button handler that sends the cloud agent's sign-in intent with requestSignIn set,
 * started for a result from cloudUtil's context only when that context is an Activity. cloudUtil
 * must be set before a click, and a missing handler activity is only logged.
 */
package com.samsung.everglades.video.myvideo.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class DropboxAuthClickListener implements DialogInterface.OnClickListener {
    CloudUtil cloudUtil;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setAction("com.sec.android.cloudagent.DROPBOX_AUTH");
        i.putExtra("requestSignIn", true);
        try {
            if (cloudUtil.mContext instanceof Activity) {
                ((Activity) cloudUtil.mContext).startActivityForResult(i, 4500);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("CloudUtil", "No activity to handle com.sec.android.cloudagent.DROPBOX_AUTH");
        }
    }
}
