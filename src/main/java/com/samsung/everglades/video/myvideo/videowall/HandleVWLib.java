/*
 * Exposes a video-wall engine (MscEngine) and its settings object (Global) through static wrapper
 * methods, so callers never hold either instance. Each wrapper forwards its arguments unchanged to
 * one shared lazily created instance and returns that call's int or boolean result.
 * MscEngine_create must run before any other MscEngine_ wrapper, and Global_create before most
 * Global_ wrappers. The engine wrappers cover opening and closing, texture and thumbnail setup,
 * per-stream rendering into a Bitmap, transcoding with progress and stop calls, and frame or
 * duration queries. The Global wrappers read device and layout values such as thread counts,
 * thumbnail sizes and durations.
 */
package com.samsung.everglades.video.myvideo.videowall;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.everglades.video.myvideo.common.Features;
import com.sec.android.videowall.Global;
import com.sec.android.videowall.MscEngine;

public class HandleVWLib {
    /**
     * The one engine instance shared by every MscEngine_ wrapper. It stays null until
     * MscEngine_create runs, so any other MscEngine_ call made before that throws
     * NullPointerException.
     */
    private static MscEngine VWMscEngine = null;
    /**
     * The one settings instance shared by the Global_ wrappers. It is null until Global_create, so
     * wrappers that dereference it throw NullPointerException if called earlier.
     */
    private static Global VWGlobal = null;
    /**
     * Holds the return value of whichever wrapper ran last, and that wrapper returns it at once.
     * Calls from different threads all write this one static field.
     */
    private static int result = 0;

    /**
     * Constructs the engine only on the first call; later calls keep the existing instance.
     */
    static public void MscEngine_create() {
        if (VWMscEngine == null)
            VWMscEngine = new MscEngine();
    }

    static public int MscEngine_open(boolean filelog) {
        result = VWMscEngine.open(filelog);
        return result;
    }

    static public int MscEngine_close() {
        result = VWMscEngine.close();
        return result;
    }

    static public int MscEngine_texture(int cNumberOfStream) {
        result = VWMscEngine.texture(cNumberOfStream);
        return result;
    }

    static public int MscEngine_setThumbnail(int cNumberOfStream, String cPath) {
        result = VWMscEngine.setThumbnail(cNumberOfStream, cPath);
        return result;
    }

    static public int MscEngine_initView(Bitmap cBitmap) {
        result = VWMscEngine.initView(cBitmap);
        return result;
    }

    static public int MscEngine_render(Bitmap cBitmap, int cNumberOfStream) {
        result = VWMscEngine.render(cBitmap, cNumberOfStream);
        return result;
    }

    /**
     * Passes all eleven arguments to the engine in the same order and checks none of them itself.
     */
    static public int MscEngine_transcode(String sFileNameInputPath,
            String sFileNameOutputPath, int actualStartTimeforThisChapter,
            int nowNumberofChapter, int maxChapterNumber, int width, int height,
            int fps, int NumberofImagesPerFRame, boolean bShowLog,
            int deltaTimeforEachFrame) {
        result = VWMscEngine.transcode(sFileNameInputPath, sFileNameOutputPath,
                actualStartTimeforThisChapter, nowNumberofChapter,
                maxChapterNumber, width, height, fps, NumberofImagesPerFRame,
                bShowLog, deltaTimeforEachFrame);
        return result;
    }

    static public int MscEngine_nativeGetProgressPercent() {
        result = VWMscEngine.nativeGetProgressPercent();
        return result;
    }

    static public int MscEngine_stopTranscoding(int flag) {
        result = VWMscEngine.stopTranscoding(flag);
        return result;
    }

    static public int MscEngine_getDurationTime(String sFileNameInputPath,
            boolean bShowLog) {
        result = VWMscEngine.getDurationTime(sFileNameInputPath, bShowLog);
        return result;
    }

    static public int MscEngine_getBitmapAtTime(String sFileNameInputPath,
            int timeofFrameRequested, Bitmap cBitmap, int Width, int Height,
            boolean bfShowLog, int delta) {
        result = VWMscEngine.getBitmapAtTime(sFileNameInputPath, timeofFrameRequested, cBitmap, Width,
                Height, bfShowLog, delta);
        return result;
    }

    /**
     * Constructs Global only on the first call; later calls reuse it.
     */
    static public void Global_create() {
        if (VWGlobal == null)
            VWGlobal = new Global();
    }

    /**
     * Reads the static Global.DBG field rather than the instance, so this works even before
     * Global_create.
     */
    static public boolean Global_getDBG() {
        return Global.DBG;
    }

    /**
     * Hands the context to the Global instance, so Global_create must have run first.
     */
    static public void Global_setDevice(Context context) {
        VWGlobal.setDevice(context);
    }

    static public int Global_readCoreNum() {
        result = VWGlobal.readCoreNum();
        return result;
    }

    static public int Global_getThumbnailFps() {
        result = VWGlobal.getThumbnailFps();
        return result;
    }

    static public int Global_getNumberOfMaxStream() {
        result = VWGlobal.getNumberOfMaxStream();
        return result;
    }

    /**
     * Returns getNumberOfMaxThumbnailList from Global and, unlike the neighbouring wrappers,
     * leaves result unchanged.
     */
    static public int Global_getNumberOfChapter() {
        return VWGlobal.getNumberOfMaxThumbnailList();
    }

    static public int Global_getNumberOfList() {
        result = VWGlobal.getNumberOfList();
        return result;
    }

    static public int Global_getChapterTranscodeThread() {
        result = VWGlobal.getChapterTranscodeThread();
        return result;
    }

    static public int Global_getServiceTranscodeThread() {
        result = VWGlobal.getServiceTranscodeThread();
        return result;
    }

    /**
     * When Features.VIDEO_WALL is false this returns false without touching VWGlobal, so that path
     * works before Global_create. Only when the flag is set does the answer come from Global.
     */
    static public boolean Global_getSupportVW() {
        if (Features.VIDEO_WALL)
            return VWGlobal.getSupportVW();
        else
            return false;
    }

    static public int Global_getSupportList(int deviceType) {
        result = VWGlobal.getSupportList(deviceType);
        return result;
    }

    static public int Global_getChapterViewThumbnailWidth() {
        result = VWGlobal.getChapterViewThumbnailWidth();
        return result;
    }

    static public int Global_getChapterViewThumbnailHeight() {
        result = VWGlobal.getChapterViewThumbnailHeight();
        return result;
    }
    
    static public int Global_getChapterViewThumbnailWidthforPort() {
        result = VWGlobal.getChapterViewThumbnailWidthforPort();
        return result;
    }

    static public int Global_getChapterViewThumbnailHeightforPort() {
        result = VWGlobal.getChapterViewThumbnailHeightforPort();
        return result;
    }
    
    static public int Global_getListViewThumbnailWidth() {
        result = VWGlobal.getListViewThumbnailWidth();
        return result;
    }

    static public int Global_getListViewThumbnailHeight() {
        result = VWGlobal.getListViewThumbnailHeight();
        return result;
    }

    static public int Global_getListViewThumbnailWidthEverglades() {
        result = VWGlobal.getListViewThumbnailWidthEverglades();
        return result;
    }

    static public int Global_getListViewThumbnailHeightEverglades() {
        result = VWGlobal.getListViewThumbnailHeightEverglades();
        return result;
    }

    static public int Global_getTimetextHeight() {
        result = VWGlobal.getTimetextHeight();
        return result;
    }

    static public int Global_getTimetextHeightforPort() {
        result = VWGlobal.getTimetextHeightforPort();
        return result;
    }
    
    static public int Global_getShortTimeDuration() {
        result = VWGlobal.getShortTimeDuration();
        return result;
    }

    static public int Global_getLongTimeDuration() {
        result = VWGlobal.getLongTimeDuration();
        return result;
    }

}
