/*
 * Dialog button handler whose onClick does nothing, for buttons that need no action.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
