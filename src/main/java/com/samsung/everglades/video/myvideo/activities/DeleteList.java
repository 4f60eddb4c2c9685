/*
 * Activity that opens the video list in delete mode. On first creation it resets the shared
 * MultiSelector, registers itself as its finish listener and adds a VideoListFragment whose
 * arguments are the launching extras with "list_attribute" forced to the delete attribute (an int,
 * as the fragment reads it). When the selector reports
 * it has finished, the activity closes.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.samsung.everglades.video.BaseActivity;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

public class DeleteList extends BaseActivity implements MultiSelector.OnFinishListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(this.getResources().getString(R.string.menu_Delete));
		
		// Skipped on recreation, where the fragment manager restores the fragment added earlier.
		if (savedInstanceState == null) {
			addVideoListFragment();
		} else {
			MultiSelector.getInstance(this).setFinishListener(this);
		}		
	}
	
	private void addVideoListFragment() {
		Bundle bundle = getIntent().getExtras();
		
		MultiSelector.getAfterReset(this).setFinishListener(this);

		if (bundle == null) {
			bundle = new Bundle();
		}
		
		// Overwrites any list_attribute the caller passed.
		bundle.putInt("list_attribute", ListType.Attribute.DELETE);
		Fragment videoListFragment = new VideoListFragment();
		videoListFragment.setArguments(bundle);
		getFragmentManager().beginTransaction().add(android.R.id.content, videoListFragment).commit();
	}

	@Override
	public void onFinished() {
        finish();
	}
}
