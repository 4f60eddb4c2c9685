/*
 * Implements a two-position slide switch whose thumb the user drags or taps between the left and
 * right halves of a track. The constructor reads drawables, label strings and a mode from styled
 * attributes, then inflates the layout and wires the touch and click listeners. Touches and clicks
 * end in moveBarX. It clamps the thumb, derives the checked state from the position, notifies the
 * listener through updateState and places the thumb with a direct layout call. Because a normal
 * layout pass would undo that placement, onLayout reapplies the position from mChecked after a
 * size change or a forced update. In ONE_BUTTON mode the labels are hidden, the thumb fills the
 * track and the checked state never changes.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.everglades.video.R;

public class CustomSwitch extends LinearLayout {

	public static final int ONE_BUTTON = 0;
	public static final int TWO_BUTTON = 1;

	public interface OnCheckedChangeListener {
		/**
		 * Called when the checked state of a compound button has changed.
		 *
		 * @param buttonView
		 *            The compound button view whose state has changed.
		 * @param isChecked
		 *            The new checked state of buttonView.
		 */
		void onCheckedChanged(View buttonView, boolean isChecked);
	}

	LinearLayout mLlText;
	FrameLayout mLlTrack;
	EgTextView mThumb;
	TextView mTvOn;
	TextView mTvOff;

	Context mCtx;
	AttributeSet attr;
	int mSwitchState = ONE_BUTTON;

	/**
	 * Written by moveBarX from where the thumb's centre sits, and read on ACTION_UP to choose
	 * which end the thumb snaps to.
	 */
	boolean bSwitchState = false; // true=right, false=left
	/**
	 * Set before any programmatic move so the next onLayout repositions the thumb even when its
	 * changed flag is true; onLayout clears it.
	 */
	boolean bForceUpdate = false;

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

		mCtx = context;
		attr = attrs;
		initView();
		registeredEvent();
	}

	private void initView() {

		// Attribute indexes 0 to 5 follow the order of the SlideSwitch styleable; each getter
		// falls back to the resource given when that attribute is absent.
		TypedArray a = mCtx.obtainStyledAttributes(attr, R.styleable.SlideSwitch);

		mChecked = false;

		mTrackBg = a.getResourceId(0, R.drawable.btn_toggle_bg);
		mThumbBg = a.getResourceId(1, R.drawable.btn_toggle_normal);
		mThumbPressBg = a.getResourceId(2, R.drawable.btn_toggle_press);
		mOnText = a.getResourceId(3, R.string.hd);
		mOffText = a.getResourceId(4, R.string.sd);
		mSwitchState = a.getInt(5, TWO_BUTTON);

		LayoutInflater.from(getContext()).inflate(R.layout.video_switch_view, this);

		mLlTrack = (FrameLayout) findViewById(R.id.switch_track);
		mLlText = (LinearLayout) findViewById(R.id.switch_bg);
		mThumb = (EgTextView) findViewById(R.id.switch_thumb);
		mTvOn = (TextView) findViewById(R.id.switch_on);
		mTvOff = (TextView) findViewById(R.id.switch_off);

		mThumb.setBackgroundResource(mThumbBg);
		mTvOn.setText(mOnText);
		mTvOff.setText(mOffText);

		// Unchecked (left) shows mOnText on the thumb and checked (right) shows mOffText, the same
		// pairing moveBarX uses.
		if(!mChecked)
			mThumb.setText(mOnText);
		else
			mThumb.setText(mOffText);

		setBackgroundResource(mTrackBg);

		if (mSwitchState == ONE_BUTTON) {
			mLlText.setVisibility(View.GONE);
			mTvOn.setVisibility(View.GONE);
			mTvOff.setVisibility(View.GONE);
			mThumb.setText(mOnText);
		}
		a.recycle(); // 사용된 Pool해제.
	}

	/**
	 * When false, thumb touches are ignored and returned as unhandled, and track clicks do
	 * nothing; toggled by setEnable.
	 */
	boolean inputState = true;

	private void registeredEvent() {

		mThumb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false before anything else means neither the external touch listener
				// nor the drag logic sees the event.
				if (!inputState)
					return false;

				// only ACTION_DOWN is consumed
				boolean consumed = true;
				if (mTouchListener != null) {
					// The external listener sees every event first, and its return value has no
					// effect on consumption.
					mTouchListener.onTouch(v, event);
				}

				float x;
				float y;

				// Raw screen coordinates keep the finger offset stable while the thumb moves under
				// the finger.
				x = event.getRawX();
				y = event.getRawY();
				final long curTime = System.currentTimeMillis();

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN: {
						mDownX = x;
						mDownY = y;
						mDownLeft = v.getLeft();
						mDownTop = v.getTop();
						mThumb.setBackgroundResource(mThumbPressBg);
						break;
					}

					case MotionEvent.ACTION_MOVE: {
						// 마지막 위치의 속도를 계산한다.
						mAdd = (x - mLastX) / (curTime - mLastTime);

						final float offX = x - mDownX;

						// The new left is the thumb's left at press plus the finger's travel; e.g.
						// left 0, pressed at x 300 and now at 340 gives moveBarX(40).
						moveBarX((int) offX + mDownLeft);
						consumed = false;
						break;
					}

					case MotionEvent.ACTION_UP: {
						bForceUpdate = true;

						mThumb.setBackgroundResource(mThumbBg);
						// Snaps fully to the side that the last moveBarX judged from the thumb's
						// centre; 1000 is clamped to the right end.
						if (bSwitchState == true) {
							moveBarX(1000);
							mThumb.setText(mOffText);
						} else {
							moveBarX(0);
							mThumb.setText(mOnText);
						}
						consumed = false;
						break;
					}

					default:
						consumed = false;
						break;
				}

				mLastTime = curTime;
				mLastX = x;
				mLastY = y;

				return consumed;
			}

			// Per-gesture state of this anonymous listener, kept between events of one touch
			// sequence.
			int mDownLeft;
			int mDownTop = 0;
			long mLastTime;
			float mDownX = 0, mDownY = 0;
			float mLastX = 0, mLastY = 0;
		});

		mLlTrack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickHandling();
			}
		});
	}

	/**
	 * Toggles by moving to the opposite end; mChecked itself changes inside moveBarX through
	 * updateState, which also fires the listener.
	 */
	void clickHandling(){

		if (inputState) {
			boolean bRealCheck = !mChecked;
			bForceUpdate = true;

			if (bRealCheck) {
				moveBarX(1000);
				mThumb.setText(mOffText);
			} else {
				moveBarX(0);
				mThumb.setText(mOnText);
			}
		}

	}

	/**
	 * In TWO_BUTTON mode ix is the wanted left edge of a thumb half the track wide, e.g. track 200
	 * gives baseLine 100, so ix 1000 clamps to 100 (checked) and ix -5 to 0 (unchecked).
	 */
	void moveBarX(int ix) {
		int left, top, right, bottom;
		int px = ix;
		int py = mThumb.getTop();
		if (mSwitchState == TWO_BUTTON) {
			final int baseLine = mLlTrack.getWidth() / 2;
			final int maxWidth = mLlTrack.getWidth();
			final int barSize = mThumb.getHeight();
			final int ball = maxWidth - baseLine;

			// Only reaching an end changes the checked state; positions strictly between the ends
			// leave mChecked unchanged.
			if (px <= 0) {
				updateState(false);
				px = 0;
			} else if (ball <= px) {
				updateState(true);
				px = ball;
			}

			int lineX = baseLine;
			// The label is chosen from the thumb's centre before the new layout below is applied.
			int centerX = (int) (mThumb.getX() + mThumb.getWidth() / 2);

			if (lineX >= centerX) {
				bSwitchState = false;
				mThumb.setText(mOnText);
			} else {
				bSwitchState = true;
				mThumb.setText(mOffText);
			}

			top = py;
			left = px;
			right = px + baseLine;
			bottom = py + barSize;
		} else {
			top = py;
			left = 0;
			right = 0 + mLlTrack.getWidth();
			bottom = py + mThumb.getHeight();
			px = 0;
		}

		// Positions the child directly, bypassing the parent's layout, so the next ordinary layout
		// pass can reset it.
		mThumb.layout(px, top, right, bottom);
	}

	OnCheckedChangeListener m_listener = null;
	OnTouchListener mTouchListener = null;

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		m_listener = listener;
	}

	public void setOnSwitchTouchListener(OnTouchListener listener) {
		mTouchListener = listener;
	}

	// isChecked 상태 set
	// setChecked 사용시 m_listener 현재는 들어오지 않음.
	void updateState(boolean bState) {
		// Notifies only on a real change, and never in ONE_BUTTON mode.
		if (mChecked != bState && mSwitchState != ONE_BUTTON) {
			mChecked = bState;

			if (m_listener != null) {
				m_listener.onCheckedChanged(this, mChecked);
			}
		}

	}

	boolean mChecked;

	float mAdd = 0;
	/**
	 * Per-tick acceleration and tick period in milliseconds used by onTimer.
	 */
	final float mAccele = 0.05F;
	final long mIntarval = 30;
	int mTrackBg = 0;
	int mThumbBg = 0;
	int mThumbPressBg = 0;
	int mOnText = 0;
	int mOffText = 0;

	/**
	 * Set by onSizeChanged so the next onLayout re-places the thumb for the new track width.
	 */
	boolean changeState = false;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		changeState = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// A changed layout without a pending resize or forced update runs the normal pass. An
		// unchanged one with neither skips super.onLayout entirely, so the thumb keeps the position
		// moveBarX gave it.
		if (!changed || bForceUpdate || changeState) {
			if (changeState || bForceUpdate) {

				super.onLayout(changed, left, top, right, bottom);

				// Re-places the thumb after children are laid out, because the super call puts it
				// back at its layout-file position.
				if (mChecked) {
					moveBarX(1000);
					mThumb.setText(mOffText);
				} else {
					moveBarX(0);
					mThumb.setText(mOnText);
				}

				changeState = false;
				bForceUpdate = false;
			}
		} else
			super.onLayout(changed, left, top, right, bottom);

	}

	Handler mHandler = new Handler();
	Thread mThread;

	/**
	 * The interrupt ends the worker's sleep and returns it; a flag set outside sleep makes the
	 * next sleep throw at once.
	 */
	void stopTimer() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	/**
	 * Ticks every mIntarval ms on a worker thread, posting onTimer through mHandler, which is
	 * bound to the thread that built this view, so thumb moves run there.
	 */
	void startTimer() {
		stopTimer();
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				while (true) {

					try {
						Thread.sleep(mIntarval);
					} catch (InterruptedException e) {
						return;
					}

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							onTimer();
						}

					});
				}

			}
		});

		mThread.start();
	}

	/**
	 * Accelerates the thumb toward the half holding its centre; e.g. mAdd 0 with the centre left
	 * of c gives mAdd -0.05, fmove -1.5 and a 1-pixel move left.
	 */
	void onTimer() {
		int left = mThumb.getLeft();

		int w = mThumb.getWidth();
		int c = mLlTrack.getWidth() / 2;

		if (left + w / 2 < c) {
			mAdd -= mAccele;
		} else {
			mAdd += mAccele;
		}

		float fmove = mAdd * mIntarval;
		moveBarX(left + (int) fmove);

	}

	/**
	 * Change the current checked state of this button.
	 *
	 * @param buttonType
	 *            New checked state.
	 * @return boolean
	 */
	public boolean setChecked(int buttonType) {
		// 0 checks and moves right, 1 unchecks and moves left, anything else unchecks and returns
		// false; bForceUpdate makes the next layout keep this position.
		boolean ret = true;
		bForceUpdate = true;
		switch (buttonType) {
			case 0:
				mChecked = true;
				moveBarX(1000);
				break;
			case 1:
				mChecked = false;
				moveBarX(0);
				break;
			default:
				ret = false;
				mChecked = false;
				moveBarX(0);
				break;
		}

		return ret;
	}

	/**
	 * Change enable
	 *
	 * @param isEnable
	 *            true/false
	 */
	public void setEnable(boolean isEnable) {
		inputState = isEnable;
	}

	/**
	 * @return The current checked state of the button
	 */
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Only stores the mode for later moveBarX calls; label visibility set in initView is not
	 * re-applied.
	 */
	public void setCustomSwitchState(int switchState) {
		mSwitchState = switchState;
	}

	/**
	 * Takes effect the next time moveBarX or onLayout writes the thumb text; the mTvOn label is
	 * not updated.
	 */
	public void setOnText(int textId) {
		mOnText = textId;
	}

	public void setOffText(int textId) {
		mOffText = textId;
	}
}
