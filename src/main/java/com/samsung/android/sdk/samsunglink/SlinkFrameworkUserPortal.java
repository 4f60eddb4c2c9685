package com.samsung.android.sdk.samsunglink;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Account-level operations of the Samsung Link platform.
 */
public final class SlinkFrameworkUserPortal {
    private static SlinkFrameworkUserPortal sInstance;
    private final Context mContext;

    private SlinkFrameworkUserPortal(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SlinkFrameworkUserPortal getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (sInstance == null) {
            sInstance = new SlinkFrameworkUserPortal(context);
        }
        return sInstance;
    }

    /**
     * Removes the device from the account. Blocks until the platform answers.
     *
     * @return whether the platform deregistered it; false also when the platform is disabled
     */
    public boolean deregisterDevice(long deviceId) {
        Bundle args = new Bundle(1);
        args.putLong("com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.DeregisterDevice.INTENT_ARG_DEVICE_ID", deviceId);
        Bundle result = null;
        try {
            result = mContext.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI,
                    "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.DeregisterDevice.NAME", null, args);
        } catch (IllegalArgumentException e) {
            Log.e("slinklib", "::deregisterDevice maybe platform is disabled");
        }
        return result != null && result.getBoolean("method_result");
    }
}
