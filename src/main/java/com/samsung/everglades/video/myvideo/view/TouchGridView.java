/*
 * GridView that always takes the full size its parent offers and reports over-scroll to optional
 * listeners. overScrollBy is the hook: when the grid is already pulled past its top, the top
 * listener is called. When the grid sits exactly at the top, the delta goes to the over-scroll
 * listener, and the normal scrolling runs afterwards.
 */
package com.samsung.everglades.video.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.samsung.everglades.video.myvideo.common.Utils;

public class TouchGridView extends GridView {

    public interface OverScrollListener {
    	/**
    	 * deltaY is the requested scroll change and isTouchEvent tells a finger drag from other
    	 * scrolling; the returned value is ignored.
    	 */
    	boolean onOverScrolled(int deltaY, boolean isTouchEvent);
    }

	public interface OnTopOverScrolledListener {
		boolean onTopOverScrolled();
	}
	
    private OverScrollListener overScrollListener;
    private OnTopOverScrolledListener topOverScrolledListener;

    
    public TouchGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchGridView(Context context) {
        super(context);
    }

    public void setOverScrollListener(OverScrollListener listener){
        overScrollListener = listener;
    }
    
    public void setOnTopOverScrolledListener(OnTopOverScrolledListener listener){
    	topOverScrolledListener = listener;
    }
    
    /** Measures the grid to the full size given by the measure specs. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still runs so GridView does its own measuring before the stored size is
        // replaced.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Every mode ends with the spec's raw size, so under UNSPECIFIED, where that size may be
        // 0, the grid measures as 0 in that dimension.
        switch (heightMode) {
        case MeasureSpec.AT_MOST:
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            break;
        case MeasureSpec.EXACTLY:
        case MeasureSpec.UNSPECIFIED:
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            break;
        }

        switch (widthMode) {
        case MeasureSpec.AT_MOST:
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            break;
        case MeasureSpec.EXACTLY:
        case MeasureSpec.UNSPECIFIED:
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            break;
        }
        Utils.log("TouchGridView - onMeasure() widthSize : " + widthSize + " heightSize : "
                + heightSize);
        // Replaces whatever size super.onMeasure stored.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        Utils.log("TouchGridView - overScrollBy() deltaY:" + deltaY
                    + " scrollY:" + scrollY);
        // A negative scrollY means the grid is already scrolled above its top edge.
        if(scrollY < 0 && topOverScrolledListener != null){
        	topOverScrolledListener.onTopOverScrolled();
        }
        // Only the exact top position triggers this listener, with the raw delta; at any other
        // scroll position it is not called.
        if (scrollY == 0 && overScrollListener != null) {
        	overScrollListener.onOverScrolled(deltaY, isTouchEvent);
        }
        // The listeners cannot cancel the over-scroll; the default handling always runs
        // afterwards.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
