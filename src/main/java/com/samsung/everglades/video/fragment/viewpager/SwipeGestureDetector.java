/*
 * Gesture detector of CustomViewPager: the platform GestureDetector, fed with a SwipeListener whose
 * onFling result tells the pager whether the gesture was a left fling.
 */
package com.samsung.everglades.video.fragment.viewpager;

import android.content.Context;
import android.view.GestureDetector;

public class SwipeGestureDetector extends GestureDetector {

	public interface SwipeListener extends GestureDetector.OnGestureListener {
	}

	public SwipeGestureDetector(Context context, SwipeListener listener) {
		super(context, listener);
	}
}
