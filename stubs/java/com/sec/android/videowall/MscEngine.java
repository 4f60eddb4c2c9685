// Stand-in for com.sec.android.videowall.MscEngine, the native video-wall engine (transcodes clips
// into live thumbnails and renders them). The rest of com.sec.android.videowall is the app's own
// code in src/main/java. There is no native engine here: every call does nothing and returns 0
// (no duration, no transcode, no thumbnail set).
package com.sec.android.videowall;

import android.graphics.Bitmap;

public class MscEngine {
    public int open(boolean fileLog) {
        return 0;
    }

    public int close() {
        return 0;
    }

    public int texture(int numberOfStreams) {
        return 0;
    }

    public int setThumbnail(int stream, String path) {
        return 0;
    }

    public int initView(Bitmap bitmap) {
        return 0;
    }

    public int render(Bitmap bitmap, int stream) {
        return 0;
    }

    public int transcode(String inputPath, String outputPath, int startTimeMs, int chapter, int maxChapter,
            int width, int height, int fps, int imagesPerFrame, boolean showLog, int deltaTimeMs) {
        return 0;
    }

    public int nativeGetProgressPercent() {
        return 0;
    }

    public int stopTranscoding(int flag) {
        return 0;
    }

    public int getDurationTime(String path, boolean showLog) {
        return 0;
    }

    public int getBitmapAtTime(String path, int timeMs, Bitmap bitmap, int width, int height, boolean showLog,
            int delta) {
        return 0;
    }
}
