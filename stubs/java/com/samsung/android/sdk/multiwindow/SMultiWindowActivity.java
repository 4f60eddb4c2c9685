// Stand-in for com.samsung.android.sdk.multiwindow.SMultiWindowActivity, the Samsung multi-window
// SDK's per-activity helper. This device has no multi-window mode, so the window never leaves one
// and the exit listener is kept but never called.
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
