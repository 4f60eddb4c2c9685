package com.samsung.everglades.video.myvideo.videowall;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.sec.android.videowall.FileMgr;

public class LiveThumbnail {
    private static final String TAG = LiveThumbnail.class.getSimpleName();

    public static int mVideoWallWidth = 0;
    public static int mVideoWallHeight = 0;
    public static int mVideoWallfps = 0;

    private static boolean videowall = true;
    private static int transcodingThreadinterrupt = 0;
    private static int duration = 0;

    private Context mContext;
    private Thread realTranscode = null;
    private FileMgr mFileMgr = null;
    private DRMUtil drmUtil;

    private boolean mRunningState = false;

    private static UpdateLiveThumbnailListener mUpdateLiveThumbnailListener;

    public static interface UpdateLiveThumbnailListener {
        public void UpdateLiveThumbnail();
    }

    /**
     * Global must exist and know the device before the support check. When unsupported, mContext,
     * mFileMgr and drmUtil stay null and no engine is created.
     */
    public LiveThumbnail(Context context) {
        HandleVWLib.Global_create();
        HandleVWLib.Global_setDevice(context);
        if (HandleVWLib.Global_getSupportVW()) {
            mContext = context;
            HandleVWLib.MscEngine_create();

            HandleVWLib.Global_setDevice(mContext);
            mFileMgr = new FileMgr(mContext);

            drmUtil = DRMUtil.getInstance(mContext);
            initVideoWall();
        }
    }

    private void initVideoWall() {
        mVideoWallWidth = HandleVWLib.Global_getListViewThumbnailWidthEverglades();
        mVideoWallHeight = HandleVWLib.Global_getListViewThumbnailHeightEverglades();
        mVideoWallfps = HandleVWLib.Global_getThumbnailFps();
        Utils.log(TAG + " initVideoWall E. mVideoWallWidth = " + mVideoWallWidth
                + " mVideoWallHeight = " + mVideoWallHeight + "mVideoWallfps = " + mVideoWallfps );
    }

    public boolean renameLiveThumbnailFile(long old_vid, String oldFileName, String newFilePath) {
        boolean result = false;
        if (mFileMgr != null)
            result = mFileMgr.renameLiveThumbnailFile(old_vid, oldFileName, newFilePath);
        return result;
    }

    /**
     * At most one worker. mRunningState is cleared only by releaseTransThread, so after a worker
     * ends on its own, new ones are refused until release.
     */
    public void createTransThread(boolean GridListType) {
        if (isAliveTransThread() == true) {
            Utils.log(TAG + " thread already have been created.");
            return;
        }

        if ((HandleVWLib.Global_getSupportVW() && GridListType)) {
            Utils.log(TAG + " createTransThread()");
            mFileMgr.setInterruptflag(false);

            Cursor cursor = null;
            // This query only decides whether to start the worker. A SecurityException or an empty
            // list returns without starting it. The worker queries again with its own cursor.
            try {
                cursor = mFileMgr.getVideoList(mContext);
            } catch (SecurityException e) {
            }

            if (cursor == null)
                return;

            if (cursor.getCount() <= 0) {
                cursor.close();
                return;
            }
            cursor.close();

            realTranscode = new Thread(new Runnable() {
                @Override
                public void run() {
                    String spathname = null;
                    String sfilename = null;
                    long vid = 0;
                    Cursor cursor = mFileMgr.getVideoList(mContext);

                    if (cursor == null)
                        return;

                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return;
                    }
                    final int cnt = cursor.getCount();

                    for (int i = 0; i < cnt; i++) {
                        // Flag 1 stops the scan, but the cursor is still closed and the listener
                        // still notified.
                        if (transcodingThreadinterrupt == 0) {
                            spathname = mFileMgr.getPathFileName(cursor, i);
                            sfilename = mFileMgr.getOnlyFileName(cursor, i);
                            vid = mFileMgr.getVideoId(cursor, i);
                            Utils.log(true, TAG + " vid [ " + vid + " ] : name [ " + sfilename + " ]");

                            // Files with thumbnails are skipped. Without free space, every
                            // remaining file is skipped.
                            if (mFileMgr.hasThumbnailsforList(spathname, sfilename, vid) == true
                                    || mFileMgr.hasFreeSpace() == false) {
                                Utils.log(true, TAG + " thumbnail is existed!!");
                            } else {
                                int res = 0;
                                // Only non-DRM content with a positive duration is transcoded. The
                                // duration goes into the static field that
                                // CreateLiveThumbnailofThisChapter reads.
                                if (drmUtil != null && drmUtil.isNotDrmFile(spathname)) {
                                    duration = HandleVWLib.MscEngine_getDurationTime(spathname, false);
                                    Utils.log(true, TAG + " duration time : " + duration);
                                    res = (duration > 0) ? 1 : 0;
                                } else
                                    Utils.log(true, TAG + " VIDEO_DRM");

                                if (res == 1) {
                                    CreateLiveThumbnailforListView(spathname, sfilename, vid, 10);
                                    try {
                                        Thread.sleep(0);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (transcodingThreadinterrupt == 1) {
                            break;
                        }
                    }

                    cursor.close();

                    // Runs on the worker thread, not the caller's.
                    if (mUpdateLiveThumbnailListener != null)
                        mUpdateLiveThumbnailListener.UpdateLiveThumbnail();
                }
            });

            realTranscode.start();
            mRunningState = true;

            // The listener fires twice per run: here after start, and from the worker when it
            // ends.
            if (mUpdateLiveThumbnailListener != null)
                mUpdateLiveThumbnailListener.UpdateLiveThumbnail();
        }

        // The early returns above leave the flag unchanged.
        transcodingThreadinterrupt = 0;
    }

    /**
     * Synchronous: the min-priority thread is joined before returning, so files are transcoded one
     * at a time. Returns 0 only when interrupted before starting. Otherwise it returns 1, whatever
     * the transcode result.
     */
    protected int CreateLiveThumbnailforListView(String sPathName, String sOnlyFileName, long vid,
            int thumbTime) {
        int res = 0;

        if (transcodingThreadinterrupt != 0)
            return res;

        Utils.log(TAG + " transcode start!! : " + vid);

        // Start timestamp for the elapsed-time log. It shadows the static duration.
        long duration = System.currentTimeMillis();
        TranscodeThread transThreadArr = new TranscodeThread(mContext);
        transThreadArr.setArgs(sPathName, sOnlyFileName, vid, -1, thumbTime);
        transThreadArr.setPriority(Thread.MIN_PRIORITY);
        transThreadArr.start();

        if (transThreadArr != null) {
            try {
                transThreadArr.join();
            } catch (InterruptedException e) {
                Utils.log(TAG + " interrupted exception !!");
            }
            Utils.log(TAG + " End Transcoding for List !!");
        }
        long duration2 = System.currentTimeMillis();
        Utils.log(true, TAG + " transcode End!! : " + (duration2 - duration) + " ms");

        SystemClock.sleep(100);
        res = 1;
        return res;
    }

    public class TranscodeThread extends Thread {
        private String cPath = null;
        private String cName = null;
        private long cVid;
        private int cChapter;
        private int cthumbtime;

        public TranscodeThread(Context context) {

        }

        public void setArgs(String pPath, String pName, long pVideoid, int pChapter, int pthumbtime) {
            cPath = pPath;
            cName = pName;
            cVid = pVideoid;
            cChapter = pChapter;
            cthumbtime = pthumbtime;
        }

        public void run() {
            CreateLiveThumbnailofThisChapter(cPath, cName, cVid, cChapter, cthumbtime);
        }
    }

    private void CreateLiveThumbnailofThisChapter(String path, String name, long vid,
            int thischapter, int durthumbtime) {
        int wd = mVideoWallWidth;
        int ht = mVideoWallHeight;

        int res = 0;

        if (!mFileMgr.isThumbnailFile(path, name, vid, thischapter) && mFileMgr.hasFreeSpace()) {

            // save the thumbnail files
            String tumbFileName = mFileMgr.getThumbnailFileName(path, name, vid, thischapter);
            if (transcodingThreadinterrupt == 0) {
                // Integer division comes first. Duration 60000 over 4 chapters gives a 15000
                // slice, and chapter 2 starts at 30000. The list path passes chapter -1, giving
                // start -15000.
                res = HandleVWLib.MscEngine_transcode(path, tumbFileName, duration
                        / HandleVWLib.Global_getNumberOfChapter() * thischapter, thischapter,
                        HandleVWLib.Global_getNumberOfChapter(), wd, ht,
                        HandleVWLib.Global_getThumbnailFps(), durthumbtime, false, duration
                                / HandleVWLib.Global_getNumberOfChapter());
            }

            // Any result but 1, including the skipped call after an interrupt, calls
            // deleteLastThumbnail.
            if (res == 1) {

                Utils.log(TAG + " transcode success!!");
            } else {
                Utils.log(TAG + " transcode fail!!");
                mFileMgr.deleteLastThumbnail(path, name, vid, thischapter);
            }

        } else {
            Utils.log(TAG + " thumbnail is existed!!");
        }
    }

    public void releaseTransThread() {

        if (realTranscode != null && realTranscode.isAlive() == true) {
            Utils.log(TAG + " Thread isAlive");

            // Order: raise both interrupt flags, give the worker 300 ms to see them, then stop the
            // engine and join.
            transcodingThreadinterrupt = 1;
            mFileMgr.setInterruptflag(true);
            SystemClock.sleep(300);

            HandleVWLib.MscEngine_stopTranscoding(transcodingThreadinterrupt);

            try {
                Utils.log(TAG + " transThread.join();");
                realTranscode.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Cleared even when no worker was alive, which lets createTransThread start a new one.
        mRunningState = false;
        Utils.log(TAG + " stop thread");
    }

    /**
     * Stops only the current engine job, without joining. The flag stays 1, so the worker's loop
     * then breaks, while mRunningState stays true.
     */
    public void cancelCurrentTransJob() {
        if (realTranscode != null && realTranscode.isAlive() == true) {
            Utils.log(TAG + " Cancel current transcoding");
            transcodingThreadinterrupt = 1;
            HandleVWLib.MscEngine_stopTranscoding(transcodingThreadinterrupt);
        }
    }

    public boolean isAliveTransThread() {
        Utils.log(true, "isAliveTransThread : mRunningState = " + mRunningState);
        return mRunningState;
    }

    public void open() {
        if (HandleVWLib.Global_getSupportVW())
            HandleVWLib.MscEngine_open(false);
    }

    public void close() {
        if (HandleVWLib.Global_getSupportVW())
            HandleVWLib.MscEngine_close();
    }

    public static boolean isVideoWallOn() {
        return videowall;
    }

    /**
     * ListView reads this on every draw. Off stops both its rendering and its redraw loop.
     */
    public static void setVideoWallOn(boolean newState) {
        videowall = newState;
        Utils.log(TAG + " setVideoWallOn : " + newState);
    }

    /**
     * Static: one listener for all instances, and a later call replaces the earlier one.
     */
    public static void setUpdatedLiveThumbnailListener(UpdateLiveThumbnailListener l) {
        mUpdateLiveThumbnailListener = l;
    }

}
