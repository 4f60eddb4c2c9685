/*
 * Starts the list loader one message later by posting initLoader to the calling thread's Handler
 * instead of running it inline.
 */
package com.samsung.everglades.video.myvideo.fragments;

import android.os.Handler;

public class SearchVideoListFragment extends VideoListFragment {
	@Override
	protected void initLoader() {
		new Handler().post(new Runnable() {
			public void run() {
				getLoaderManager().initLoader(0, null, SearchVideoListFragment.this);
			}
		});
	}
}
