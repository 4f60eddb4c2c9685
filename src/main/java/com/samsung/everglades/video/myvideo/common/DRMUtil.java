/*
 * Shares one VideoComLibrary DRM manager client across the app and classifies file paths as DRM or
 * non-DRM.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.Context;
import android.util.Log;

import com.sec.android.mmapp.framework.video.VideoComLibrary;

public class DRMUtil {

    public static VideoComLibrary videoComLibrary = null;
	private static DRMUtil instance;
	private String tag = "DRMUtil";
	private boolean verbose = true;

    /**
     * Private, so the client is set up only through getInstance, before any check runs.
     */
    private DRMUtil(Context context) {
        videoComLibrary = VideoComLibrary.createInstance(context);
		videoComLibrary.initDrmMgrClient();
    }

	public static synchronized DRMUtil getInstance(Context context) {
		if(instance == null){
			instance = new DRMUtil(context);
		}
		return instance;
	}

	public static synchronized void destroyInstance() {
		instance = null;
	}

    public int checkDrmFile(String filePath) {
		if(verbose) Log.d(tag, "isDrmFile E");
		// -1 : none-drm file
        return videoComLibrary.isDrmFile(filePath);
    }

    /**
     * Any result other than -1 counts as DRM, whatever specific code the library returns.
     */
    public boolean isDrmFile(String path) {
        return checkDrmFile(path) != -1;
    }

    public boolean isNotDrmFile(String path) {
        return checkDrmFile(path) == -1;
    }
}
