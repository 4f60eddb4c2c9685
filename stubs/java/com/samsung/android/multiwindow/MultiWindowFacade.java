// Stand-in for com.samsung.android.multiwindow.MultiWindowFacade, the Samsung multi-window system
// service. This device has no multi-window mode: no scaled windows and no multi-window tasks.
package com.samsung.android.multiwindow;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowFacade {
    public List<ComponentName> getRunningScaleWindows() {
        return new ArrayList<ComponentName>();
    }

    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum, int flags) {
        return new ArrayList<ActivityManager.RunningTaskInfo>();
    }
}
