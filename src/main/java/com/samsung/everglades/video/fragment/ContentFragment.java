/*
 * Base of the store fragments that the store screens add to R.id.video_container. Each fragment
 * is added under its own tag and asks its screen for server data through a ContentListener: the
 * request type (303, 304, 308, 313, ...) and the request's parameters.
 */
package com.samsung.everglades.video.fragment;

import android.app.Fragment;
import android.os.Bundle;

public abstract class ContentFragment extends Fragment {

	/**
	 * How a fragment asks its screen for a request: requestCode is the request type (or a
	 * screen-defined action), parameter its arguments (may be null).
	 */
	public interface ContentListener {
		void onRequest(int requestCode, Bundle parameter);
	}

	/**
	 * The tag the fragment is added under.
	 */
	public abstract String getFragmentTag();
}
