/*
 * Hosts one fragment made by FragmentFactory from null data in the video_container layout. The
 * loading, progress and error callbacks required by the base class do nothing here, and isLoading
 * always reports false.
 */
package com.samsung.everglades.video.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.fragment.ContentFragment;
import com.samsung.everglades.video.fragment.FragmentFactory;

public class Settings extends BaseActivity2 {
	LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base onCreate runs, so the container exists first.
		setupView();
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation, because after recreation the fragment manager
		// restores the fragment already added. Adding again would put a second copy in the
		// container.
		if (savedInstanceState == null) {
			showFragment(null);
		}
	}

	private void setupView() {
		setContentView(R.layout.video_container);
		contentLayout = (LinearLayout) findViewById(R.id.video_container);
	}

	public void showFragment(Bundle data) {
		ContentFragment newFragment = FragmentFactory.createFragment(data);
		try {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.video_container, newFragment,
					newFragment.getFragmentTag());
			ft.commit();
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu is allowed but empty.
		return true;
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onLoadComplete(int result) {

	}

	@Override
	public void showLoading(boolean showProgressBar, boolean modal) {

	}

	@Override
	public void hideLoading(boolean force) {

	}

	@Override
	public void onError(int message, String desc) {

	}

	@Override
	public void onRetry() {

	}

	@Override
	public boolean isLoading() {
		return false;
	}
}
