// Stand-in for com.sec.android.mmapp.framework.video.VideoComLibrary of the Samsung media framework
// library: DRM checks of video files and the list of nearby (remote) devices with state callbacks.
// This device has no DRM agent and no nearby media service: no file is DRM, the remote device list
// is empty and the state observer is never called.
package com.sec.android.mmapp.framework.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoComLibrary {
    public interface OnStateChangedObserver {
        void OnStateChanged(int state, int value);
    }

    private VideoComLibrary() {
    }

    public static VideoComLibrary createInstance(Context context) {
        return new VideoComLibrary();
    }

    public void initDrmMgrClient() {
    }

    /** -1: not a DRM file. */
    public int isDrmFile(String path) {
        return -1;
    }

    public List<?> getRemoteDeviceList() {
        return new ArrayList<Object>();
    }

    public void setStateChangeListener(OnStateChangedObserver observer) {
    }

    public void clearObserver() {
    }

    public void disConnectVideoComLibrary() {
    }
}
