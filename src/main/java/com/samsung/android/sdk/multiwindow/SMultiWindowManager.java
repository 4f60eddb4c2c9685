/*
 * Wraps a multi-window system service in a lazily created singleton. The constructor fetches the
 * service once by name. Each query method checks whether it was obtained and, if not, returns an
 * empty list instead of delegating.
 */
package com.samsung.android.sdk.multiwindow;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.samsung.android.multiwindow.MultiWindowFacade;

import java.util.ArrayList;
import java.util.List;

public class SMultiWindowManager {
    private static final String TAG = "SMultiWindowManager";
    public static final int GET_TASK_ALLSTATE = 0;
    public static final int GET_TASK_RESUMED_ONLY = 1;
    public static final int GET_TASK_CURRENT_USER_ONLY = 2;

    private MultiWindowFacade mMultiWindowFacade = null;
    private static SMultiWindowManager sInstance = null;

    /**
     * A NoClassDefFoundError during lookup leaves the facade null, so both query methods later
     * return empty lists rather than failing.
     */
    private SMultiWindowManager(Context context) {
        try {
            mMultiWindowFacade = (MultiWindowFacade) context
                    .getSystemService("multiwindow_facade");
        } catch (java.lang.NoClassDefFoundError e) {
            // Multi window framework is not available on this device
            mMultiWindowFacade = null;
        }
    }

    public static SMultiWindowManager getInstance(Context context) {
        // Only the first caller's context is used to build the instance; contexts passed on later
        // calls are ignored.
        if (sInstance == null) {
            sInstance = new SMultiWindowManager(context);
        }
        return sInstance;
    }

    public ArrayList<ComponentName> getRunningScaleWindows() {
        if (mMultiWindowFacade != null) {
            return (ArrayList<ComponentName>) mMultiWindowFacade
                    .getRunningScaleWindows();
        } else {
            return new ArrayList<ComponentName>();
        }
    }

    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum, int flag) {
        // The empty list here matches the fallback in getRunningScaleWindows, so callers never
        // receive null from this path.
        if (mMultiWindowFacade == null) {
            return new ArrayList<ActivityManager.RunningTaskInfo>();
        }
        return mMultiWindowFacade.getRunningTasks(maxNum, flag);
    }

}
