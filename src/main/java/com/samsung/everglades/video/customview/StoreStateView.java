/*
 * Shows a store status panel made of a message and, in states 1 and 2, an icon and a retry button.
 * Each constructor inflates the layout and then applies the current state; setState stores a new
 * state and redraws.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.everglades.video.R;

public class StoreStateView extends LinearLayout {

	LinearLayout mLlStoreState;
	LinearLayout mLlMessage;
	Button mTryBtn; // state 1, 2 때만 나타남

	ImageView mIvIcon;

	TextView mTvMessage;

	View storeStateView;

	/**
	 * Starting at 1 means a new view shows the network message with the retry button and icon.
	 */
	int mState = 1;

	Context mContext;

	public StoreStateView(Context context) {
		super(context);
		mContext = context;

		initView();
		showView();
	}

	public StoreStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
		showView();
	}

	public StoreStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		initView();
		showView();
	}

	void initView() {
		storeStateView = LayoutInflater.from(mContext).inflate(R.layout.video_store_state_view, this);

		mTryBtn = (Button) findViewById(R.id.btn_try_again);

		mIvIcon = (ImageView) findViewById(R.id.iv_store_state_icon);

		mTvMessage = (TextView) findViewById(R.id.tv_store_state_message);

		mLlMessage = (LinearLayout) findViewById(R.id.ll_store_state_message);

		mLlStoreState = (LinearLayout) findViewById(R.id.ll_store_state);

	}

	void showView() {
		if (mState == 1 || mState == 2) {
			mTryBtn.setVisibility(View.VISIBLE);
			mIvIcon.setVisibility(View.VISIBLE);
			mTvMessage.setText(R.string.no_connect_network);

		} else {
			mTryBtn.setVisibility(View.GONE);
			mIvIcon.setVisibility(View.GONE);
			mTvMessage.setText(R.string.not_supported_country);
		}
	}
	
	/**
	 * The listener goes only on the retry button, which is hidden outside states 1 and 2.
	 */
	public void setOnTryAgainClickListener(OnClickListener listener) {
		mTryBtn.setOnClickListener(listener);
	}

	public void setState(int state) {
		mState = state;
		showView();
	}
}
