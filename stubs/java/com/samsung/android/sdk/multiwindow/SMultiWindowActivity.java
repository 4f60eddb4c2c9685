// Stand-in for com.samsung.android.sdk.multiwindow.SMultiWindowActivity, the Samsung multi-window
// SDK's per-activity helper. It answers from the platform's window state (multi-window mode,
// picture-in-picture as the scaled window, the window's frame as its rect); the exit listener is
// kept but never called.
package com.samsung.android.sdk.multiwindow;

import android.app.Activity;
import android.graphics.Rect;

public class SMultiWindowActivity {
    public interface ExitListener {
        boolean onWindowExit();
    }

    private final Activity mActivity;
    private ExitListener mExitListener;

    public SMultiWindowActivity(Activity activity) {
        mActivity = activity;
    }

    public void setExitListener(ExitListener listener) {
        mExitListener = listener;
    }

    // The activity's window frame on the screen.
    public Rect getRectInfo() {
        Rect rect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public boolean isMultiWindow() {
        return mActivity.isInMultiWindowMode();
    }

    // A scaled (pop-up) window; the nearest platform mode is picture-in-picture.
    public boolean isScaleWindow() {
        return mActivity.isInPictureInPictureMode();
    }
}
