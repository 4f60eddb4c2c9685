package com.samsung.everglades.video.myvideo.common;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * Android for Work: whether the app runs in a managed (BYOD work) profile.
 */
public class AFWUtil {

    public static boolean isAFWForBYOD(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 30) {
            return false;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.isManagedProfile();
    }
}
