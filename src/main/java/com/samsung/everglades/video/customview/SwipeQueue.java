/*
 * Draws one filled bar, 1/mMaxNum of the view's width, marking the current position among mMaxNum
 * steps. setPosition moves it straight to a step; setPositionOffset slides it in between while a
 * swipe is in progress.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.everglades.video.R;

public class SwipeQueue extends View {

	private Paint statePaint;

	private int mColor;

	private int mMaxNum = 4;

	private int mPosition;

	private Rect mRect;

	private int mStart;

	private int mMove = 0;

	public SwipeQueue(Context context) {
		super(context);
		initView();
	}

	public SwipeQueue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SwipeQueue(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setFocusable(false);

		mColor = getResources().getColor(R.color.swipe_queue_bar);

		mPosition = 0;

		statePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		statePaint.setColor(mColor);

		mRect = new Rect(0, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {


		int width = getMeasuredWidth();
		int height = getMeasuredHeight();




		// Integer division: a width of 1000 with mMaxNum 4 gives 250, so position 2 draws from x
		// 500 to 750, shifted by mMove.
		int state_width = width / mMaxNum;

		mStart = mPosition * state_width + mMove;
		mRect.set(mStart, 0, mStart + state_width, height);

		canvas.save();
		canvas.drawRect(mRect, statePaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
	}

	private int measure(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// With no size constraint the view uses 200 px. AT_MOST and EXACTLY both take the full
		// size given by the spec.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 200;
		} else {
			result = specSize;
		}

		return result;
	}

	/**
	 * Does not call invalidate, so the new count shows on the next redraw.
	 */
	public void setMaxNum(int max) {
		mMaxNum = max;
	}

	public int getMaxNum() {
		return mMaxNum;
	}

	public void setPosition(int position) {
		// Clearing mMove puts the bar exactly on the new step.
		mPosition = position;
		mMove = 0;
		invalidate();
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * An offset of 0 is ignored and the previous shift is kept. When mPosition > position, the bar
	 * moves left by (width - offset) / mMaxNum: width 1000, offset 600 and max 4 give -100.
	 * Otherwise it moves right by offset / mMaxNum: offset 200 gives 50.
	 */
	public void setPositionOffset(int position, int offset) {
		if (offset != 0) {
			int move = offset / mMaxNum;

			if (mPosition > position) {
				
				mMove = ((getMeasuredWidth() - offset) / mMaxNum) * -1;
			} else {
				
			
				mMove = offset / mMaxNum;
			}
	
			invalidate();
		}
	}
	
	
	public void setColor(int color) {
		mColor = color;
		statePaint.setColor(mColor);
		invalidate();
	}
}
