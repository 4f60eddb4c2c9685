/*
 * Outer vertical scroll view that shares drags with an inner grid registered through
 * setSubListView. Until the grid is pinned at the top, vertical moves scroll this view; once it is
 * pinned, the gesture is cancelled and restarted so that the grid scrolls instead. A pull-down at
 * the grid's first row is reported back through onOverScrolled and hands the gesture back to this
 * view. Drags also switch the live thumbnail wall off, and it is switched back on at release.
 * Flings that carry the scroll past the player frame are reported, with a speed, to an
 * OnBottomOverScrolledListener.
 */
package com.samsung.everglades.video.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.videowall.LiveThumbnail;

public class TouchScrollView extends ScrollView implements TouchGridView.OnTopOverScrolledListener, TouchGridView.OverScrollListener {
	
	/**
	 * Last touch position, kept in static fields and therefore shared by every instance;
	 * dispatchTouchEvent updates it on DOWN and after each MOVE it handles.
	 */
	private static class Direction {
		private static float m_x;
		private static float m_y;
		
		public static void setLastPosition(float x, float y) {
			m_x = x;
			m_y = y;
		}
		
		public static boolean isHorizontalMove(float x, float y) {
			return Math.abs(m_x - x) > Math.abs(m_y - y);
		}
		
		/**
		 * True when the new y is smaller than the last one, meaning the finger moved up the
		 * screen; a last y of 300 and a new y of 280 gives true.
		 */
		public static boolean isMovingDown(float x, float y) {
			return (m_y - y)>0;
		}
	}
	
	/**
	 * Stays 0 until the grid has been measured, then becomes 1 if all its rows fit above the list
	 * end layout and 2 if they do not; only state 2 lets the grid take over drags.
	 */
	private int mListScrollState = 0;
	private int mLastScrollY = 0;
	private int mScrollDiffValue = 0;
	private boolean mScrollDiffValueChange = false;
	
	private GridView mListView = null;
	private boolean mInterceptStarted = false;
	private boolean mOuterScrolling = false;
	private boolean mCancelPending = false;
	
	/**
	 * Time of the last DOWN; computeScrollSpeed measures from it, and overScrollBy reports nothing
	 * while it is still 0.
	 */
	private long mMotionDownTime = 0;
	
	public TouchScrollView(Context context) {
		super(context);
	}
	
	public TouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public TouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Must be called before the grid can take over gestures; resetting the state to 0 makes the
	 * next touch remeasure the new grid.
	 */
	public void setSubListView(TouchGridView subListCtrl) {		
		Utils.log("TouchScrollView setSubListView ");
		mListScrollState = 0;
		mListView = subListCtrl;	
		subListCtrl.setOverScrollListener(this);
		subListCtrl.setOnTopOverScrolledListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = false;
		boolean innerListEnabled = isInnerViewEnabled();
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:			
			mMotionDownTime = System.currentTimeMillis();

			if(!innerListEnabled){
				LiveThumbnail.setVideoWallOn(false);
			}
			Direction.setLastPosition(ev.getX(), ev.getY());			
			break;		
		case MotionEvent.ACTION_UP:
			if(!innerListEnabled || mScrollDiffValueChange){
				LiveThumbnail.setVideoWallOn(true);
			}
			// The UP is rewritten as a CANCEL and stays one for the final dispatch below, so
			// children never see a release for a gesture that the switch took over.
			if(mCancelPending){				
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				mCancelPending = false;
			}		
			break;
		case MotionEvent.ACTION_MOVE:
			if(!innerListEnabled && LiveThumbnail.isVideoWallOn()){
				LiveThumbnail.setVideoWallOn(false);
			}
			// Mostly horizontal moves return false without reaching super, so neither this view
			// nor its children see them.
			if(Direction.isHorizontalMove(ev.getX(), ev.getY())){
				Direction.setLastPosition(ev.getX(), ev.getY());
				return res;
			}

			// An upward move drops a cancel left pending from an earlier switch, so the later UP
			// reaches the children unchanged unless the branch below sets it again.
			if(Direction.isMovingDown(ev.getX(), ev.getY()) && mCancelPending){
				mCancelPending = false;
			}
			
			// we need to intercept this event if it is on the middle position
			if(innerListEnabled && !mOuterScrolling){
				// On the first upward move after the grid is in place, children get a CANCEL and
				// the same event continues as a DOWN to the dispatch at the end of this method, so
				// scrolling starts a new gesture; mCancelPending then turns the later UP into a
				// CANCEL as well.
				if(Direction.isMovingDown(ev.getX(), ev.getY()) && !mInterceptStarted){
					//we ovverride this event to prevent scrolling and start the intercepting self on DOWN event 						
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
					ev.setAction(MotionEvent.ACTION_DOWN);

					mInterceptStarted = true;
					mCancelPending = true;
				}
				//this prevents TouchGridListView to receive this event to continue scrolling inside of itself
				requestDisallowInterceptTouchEvent(true);
			}else if(mOuterScrolling){
				// we stop intercepting now(if we were already)
				requestDisallowInterceptTouchEvent(false);
				// mOuterScrolling was set by onOverScrolled when the grid was pulled down at its
				// first row; clearing these flags lets the next upward move start a fresh switch
				// to the grid.
				mOuterScrolling = false;
				mInterceptStarted = false;
				mCancelPending = false;
			}
						
			Direction.setLastPosition(ev.getX(), ev.getY());			
			break;
		}
		
		res = super.dispatchTouchEvent(ev);
		return res;
	}
	
	/**
	 * Returns true when the grid should receive vertical drags: the state is 2 and this view has
	 * scrolled at least to the top of the tab host, or to the top of the list fragment while the
	 * tab host is hidden.
	 */
	private boolean isInnerViewEnabled(){
		boolean res = false;

		RelativeLayout listendLayout = (RelativeLayout)findViewById(R.id.list_end);
		if(mListScrollState == 0 && mListView != null && listendLayout != null && mListView.getCount() > 0){
			// Grid content height is the first child's height times the row count, ceil(count /
			// columns): 10 items in 3 columns with 200 px rows give 4 rows and 800 px, which fits
			// a 1000 px grid minus a 150 px list end layout (850 px), so the state becomes 1.
			if(mListView.getChildAt(0) != null && ((mListView.getChildAt(0).getHeight()) * (Math.ceil((float)mListView.getCount() / (float)mListView.getNumColumns()))) <= mListView.getHeight() - listendLayout.getLayoutParams().height){
				mListScrollState = 1;
			}else{
				mListScrollState = 2;						
			}
			Utils.log("TouchScrollView - isInnerViewEnabled() mListScrollState : "+ mListScrollState +  " listView.getHeight()  : "+ mListView.getHeight() +" mListView.getCount() : "+mListView.getCount());			
			Utils.log("TouchScrollView - isInnerViewEnabled() endLayout.getHeight()  : "+ listendLayout.getLayoutParams().height);						
		}
		
		View listLayout = findViewById(R.id.video_list_fragment);
		View visualViewTabHost = findViewById(android.R.id.tabhost);
	
		if(visualViewTabHost.getVisibility() != View.VISIBLE && mListScrollState == 2){
			res = (getScrollY() >= listLayout.getY());
		}else if(mListScrollState == 2){
			res = (getScrollY() >= visualViewTabHost.getY());	
			// track whether the scroll step has changed since the last event
			int diff = getScrollY() - mLastScrollY ;
			mLastScrollY = getScrollY();
			if(mScrollDiffValue - diff == 0){
				mScrollDiffValueChange = false;
			}else{
				mScrollDiffValueChange = true;
			}
			mScrollDiffValue = diff;
		}
		return res;
	}

	@Override
	public boolean onTopOverScrolled() {
		// Returns this view to the top whenever the grid reports over-scroll at its top.
		this.smoothScrollTo(0, 0);
		return false;
	}

	@Override
	public boolean onOverScrolled(int deltaY, boolean touchEvent) {
		int gridViewPosition = -1;
		if(mListView != null){
			gridViewPosition = mListView.getFirstVisiblePosition();
		}
		Utils.log("TouchScrollView - overScrollBy() deltaY: " + deltaY + " isTouchEvent:" + touchEvent+" VisiblePos:"+gridViewPosition);
		// Only a downward touch drag (a negative delta) while the grid shows its first item hands
		// the gesture back to this view on the next MOVE.
		if(deltaY < 0 && touchEvent && mListView != null && gridViewPosition == 0)
		{
			mOuterScrolling = true;			
		}	
		return false;
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,int scrollY, int scrollRangeX, int scrollRangeY,	int maxOverScrollX, int maxOverScrollY,boolean isTouchEvent) {
		View playerFrameLayout = findViewById(R.id.poster_main_framelayout);
		// The threshold is two pixels short of the player frame's height; only non-touch
		// over-scroll moving down beyond it, after at least one DOWN, is reported.
		int playerHeight = playerFrameLayout.getHeight() - 2;
		int scrollDownY = scrollY + deltaY;
		
		Utils.log("TouchScrollView - overScrollBy() deltaY:" + deltaY + " scrollY:" + scrollY +" scrollDownY:" + scrollDownY + " isTouchEvent:" + isTouchEvent);
		if(!isTouchEvent && (scrollDownY > playerHeight) && deltaY > 0 && mMotionDownTime > 0 && mBottomOverScrollListener != null) {
			mBottomOverScrollListener.onBottomOverScrolled(computeScrollSpeed(deltaY));
		}
		
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,	scrollRangeY, maxOverScrollX, maxOverScrollY,isTouchEvent);
	}
	
	/**
	 * Converts a delta into pixels per 100 ms since the last DOWN, caps it at 500, then divides by
	 * 5, giving 0 to 100. A delta of 30 after 200 ms gives 3000 / 200 = 15, so the speed is 3.
	 * With 0 ms elapsed, the float division gives infinity, which casts to Integer.MAX_VALUE and
	 * is capped at 500, so the speed is 100.
	 */
	private int computeScrollSpeed(int deltaY) {
		long moveT = System.currentTimeMillis() - mMotionDownTime;
		
		float distance = (float) (deltaY * 100);
		int pixelPer100ms = (int) (distance / moveT);
		if(pixelPer100ms > 500) pixelPer100ms = 500;
		
		int speed = pixelPer100ms / 5 ;
		
		return speed;
	}
	
	public interface OnBottomOverScrolledListener {
		public boolean onBottomOverScrolled(int speed);
	}
	
	OnBottomOverScrolledListener mBottomOverScrollListener;
	public void setOnBottomOverScrolledListener(OnBottomOverScrolledListener listener) {
		mBottomOverScrollListener = listener;
	}
}
