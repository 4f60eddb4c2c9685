/*
 * Swaps the list fragment shown in an activity's tab content area according to a list type. One
 * shared instance lives in a static field, and each getInstance call rebinds it to the given
 * activity, so setContentFragment acts on whichever activity asked last. The chosen fragment is
 * also stored in VideoMain.mListFragment before the replace is committed.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.fragments.DeviceListFragment;
import com.samsung.everglades.video.myvideo.fragments.FolderListFragment;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

public class ContentChanger {
	private static ContentChanger mUniqueInstance;
	private Activity mActivity;

	private ContentChanger() {

	}

	public static ContentChanger getInstance(Activity activity) {
		if (mUniqueInstance == null)
			mUniqueInstance = new ContentChanger();
		// Overwritten on every call, even when the instance already exists.
		mUniqueInstance.mActivity = activity;
		return mUniqueInstance;
	}

	/**
	 * Drops the shared instance and the activity bound to it; the next getInstance makes a new one.
	 */
	public static void reset() {
		mUniqueInstance = null;
	}

	public void setContentFragment(int listType) {
		setContentFragment(listType, null);
	}

	public void setContentFragment(int listType, Bundle args) {
		Utils.log("ContentChanger - setContentFragment() enter");
		if (mActivity != null && !mActivity.isFinishing()) {
			Utils.log(true, "ContentChanger - " + mActivity);
			FragmentManager fm = mActivity.getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment f;
			// The devices fragment gets no arguments; every other fragment receives list_type, and
			// a caller's bundle is changed in place to carry it.
			if (listType == ListType.Type.DEVICES) {
				f = new DeviceListFragment();
			} else {
				// FOLDER falls through to VideoListFragment unless one of the two model flags is
				// set.
				if ((listType == ListType.Type.FOLDER) && (Features.MODEL_T || Features.MODEL_A7)) {
					f = new FolderListFragment();
				} else {
					f = new VideoListFragment();
				}
				if (args == null)
					args = new Bundle();
				args.putInt("list_type", listType);
				f.setArguments(args);
			}
			VideoMain.mListFragment = f;
			// commitAllowingStateLoss lets the replace go through after the activity has saved its
			// state instead of throwing, though the change can then be lost on restore.
			ft.replace(android.R.id.tabcontent, f, "fragment_tag_defined_in_VideoMain_Const").commitAllowingStateLoss();
			Utils.log(true, "fragment just comitted - " + f);
			Utils.log("ContentChanger - setContentFragment() end");
		} else {
			Utils.log("ContentChanger - Activity is null or finished");
		}
	}
}
