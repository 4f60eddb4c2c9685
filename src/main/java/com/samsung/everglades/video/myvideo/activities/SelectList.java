/*
 * Activity that opens the video list in a selection mode chosen by the caller, titled from
 * "title_of_select_list" when present. On first creation it resets the MultiSelector with itself
 * as finish listener and adds a VideoListFragment with the launching extras as arguments,
 * "list_attribute" defaulting to 3. For attribute 200 it also subscribes to VideoComLibrary state
 * changes and sets "list_type" to 12; those updates then either finish the activity or move the
 * fragment's nearby index.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.os.Bundle;

import com.samsung.everglades.video.BaseActivity;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.samsung.everglades.video.myvideo.list.MultiSelector;
import com.sec.android.mmapp.framework.video.VideoComLibrary;

public class SelectList extends BaseActivity implements MultiSelector.OnFinishListener, VideoComLibrary.OnStateChangedObserver {
	/**
	 * Kept so state changes can reach the fragment; stays null after recreation because
	 * addVideoListFragment is skipped then.
	 */
	private VideoListFragment videoListFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		applyTitleFromExtras();		
		
		if (savedInstanceState == null) {
			addVideoListFragment();
		} else {
			MultiSelector.getInstance(this).setFinishListener(this);
		}
	}

	private void addVideoListFragment() {
		MultiSelector.getAfterReset(this).setFinishListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Example: the nearby command passes 200, the cloud download command 400 and the video
		// editor command 500; a launch without the extra gets 3, written back so the fragment
		// always finds a value.
		int listAttribute = bundle.getInt("list_attribute", ListType.Attribute.SHARE_VIA);
		bundle.putInt("list_attribute", listAttribute);

		if(listAttribute == 200) {
			VideoComLibrary.createInstance(this).setStateChangeListener(this);
			// Replaces any list_type the caller sent.
			bundle.putInt("list_type", ListType.Type.SLINK_FILE_LIST);
		}

		videoListFragment = new VideoListFragment();
		videoListFragment.setArguments(bundle);
		getFragmentManager().beginTransaction().add(android.R.id.content, videoListFragment).commit();
	}

	private void applyTitleFromExtras() {
		Bundle bundle = getIntent().getExtras();

		if(bundle != null) {
			String title = bundle.getString("title_of_select_list");

			if(title != null) {
				setTitle(title);
			}
		}
	}

	@Override
	public void onFinished() {
        finish();
	}

	public void OnStateChanged(int state, int enabledState) {
		// State 15 closes the activity; any other value is passed to the fragment as the nearby
		// index.
		if(state == 15) {
			finish();
		} else {
			if(videoListFragment != null) {
				videoListFragment.notifyChanged(state);
			}
		}
	}
}
