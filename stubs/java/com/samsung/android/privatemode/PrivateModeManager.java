// Stand-in for com.samsung.android.privatemode.PrivateModeManager of the Samsung private mode
// library. This device has no private mode: it is off, its storage is never mounted or ready,
// there is no private directory and no manager to register with.
package com.samsung.android.privatemode;

import android.content.Context;
import android.os.IBinder;

public class PrivateModeManager {
    private PrivateModeManager() {
    }

    /** Null: no private mode service, so the listener is never called. */
    public static PrivateModeManager getInstance(Context context, PrivateModeListener listener) {
        return null;
    }

    public static boolean isPrivateMode() {
        return false;
    }

    public static boolean isPrivateStorageMounted(Context context) {
        return false;
    }

    public static boolean isReady(Context context) {
        return false;
    }

    public static String getPrivateStorageDir(Context context) {
        return null;
    }

    public IBinder registerClient(PrivateModeListener listener) {
        return null;
    }

    public void unregisterClient(IBinder client, boolean isFinished) {
    }
}
