package com.samsung.everglades.video.myvideo.common;

import android.app.Activity;

/**
 * Registration of the list screens for the device's bezel (Quick connect) gesture while a list is
 * shown or in selection mode. The gesture is a Samsung platform hook that this build has no
 * access to, so the manager only keeps the registration state.
 */
public class BezelMgr {
    private Activity mActivity;
    private boolean mRegistered = false;

    public BezelMgr(Activity activity) {
        mActivity = activity;
    }

    public void registerListener() {
        mRegistered = mActivity != null;
    }

    public void unregisterListener() {
        mRegistered = false;
    }

    public void destroy() {
        mRegistered = false;
        mActivity = null;
    }
}
