/*
 * Tab host that can size itself to fill the height of the root view left below the views above it.
 */
package com.samsung.everglades.video.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class TouchTabHost extends TabHost {

	public TouchTabHost(Context context) {
		super(context);		
	}

	public TouchTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * Needs LinearLayout params and a laid-out root: a 1920 px root with 600 px of views above
	 * gives a height of 1320.
	 */
	public void setInitialHeight(int totalUpperViewsHeight) {
		int rootHeight = this.getRootView().getHeight() - totalUpperViewsHeight;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
		params.height = rootHeight;
		this.setLayoutParams(params);
	}

}
