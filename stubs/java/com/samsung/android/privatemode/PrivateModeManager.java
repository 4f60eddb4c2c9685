// Stand-in for com.samsung.android.privatemode.PrivateModeManager of the Samsung private mode
// library. Private storage is the folder "Private" on the external storage: private mode is on,
// and its storage mounted and ready, while that folder exists (turning private mode on makes it).
// There is no private mode service to register with, so no listener is ever called.
package com.samsung.android.privatemode;

import android.content.Context;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

public class PrivateModeManager {
    private PrivateModeManager() {
    }

    private static File storageDir() {
        return new File(Environment.getExternalStorageDirectory(), "Private");
    }

    /** Null: no private mode service, so the listener is never called. */
    public static PrivateModeManager getInstance(Context context, PrivateModeListener listener) {
        return null;
    }

    public static boolean isPrivateMode() {
        return storageDir().isDirectory();
    }

    public static boolean isPrivateStorageMounted(Context context) {
        return isPrivateMode();
    }

    public static boolean isReady(Context context) {
        return isPrivateMode();
    }

    public static String getPrivateStorageDir(Context context) {
        return isPrivateMode() ? storageDir().getPath() : null;
    }

    public IBinder registerClient(PrivateModeListener listener) {
        return null;
    }

    public void unregisterClient(IBinder client, boolean isFinished) {
    }
}
