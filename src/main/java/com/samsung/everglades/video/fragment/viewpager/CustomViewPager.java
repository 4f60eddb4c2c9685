/*
 * ViewPager that can have paging switched off and that reports leftward flings. With pagingEnabled
 * false, onTouchEvent and onInterceptTouchEvent both return false without calling the superclass,
 * so the pager neither scrolls nor takes touches from its children. With paging on and a
 * left-fling listener set, each touch event is also fed to a SwipeGestureDetector whose onFling
 * returns true only for a right-to-left swipe, and the listener then gets the current item.
 * setPagingEnabled tells the page-enable listener before storing the flag.
 */
package com.samsung.everglades.video.fragment.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.samsung.everglades.video.common.CommonUtils;

public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled;
	private SwipeGestureDetector gestureDetector;
	/**
	 * Null by default; while null the gesture detector never sees any event.
	 */
	CustomViewPager.OnLeftFlingListener leftFlingListener;
	CustomViewPager.OnPageEnableListener pageEnableListener;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initGestureDetector();
	}

	public CustomViewPager(Context context) {
		super(context);
		
		initGestureDetector();
	}
	
	private void initGestureDetector() {
		// Paging starts enabled; pageEnableListener is still null here, so nobody hears this first
		// call.
		setPagingEnabled(true);
		gestureDetector = new SwipeGestureDetector(getContext(), new SwipeGestureDetector.SwipeListener() {

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					// More than 250 px of vertical travel rejects the gesture whatever its
					// horizontal motion.
					if (Math.abs(e1.getY() - e2.getY()) > 250) {
						return false;
					}

					// right to left swipe
					if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
					{
						// Example: start x=400, end x=250 gives 150 > 120, and velocityX -300 has
						// magnitude above 200, so this counts as a left fling.
						return true;
					}
					// left to right swipe
					else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
					{
					}
				} catch (Exception e) {
				}
				// Any other gesture, and any exception above, ends here as no fling.
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
				
		if( pagingEnabled )
		{
			if( leftFlingListener != null )
			{
				// The super call below still runs, so the page drags normally while flings are
				// detected.
				if( gestureDetector.onTouchEvent(event) )
				{
					leftFlingListener.onLeftFling(getCurrentItem());
				}
			}
			
			result = super.onTouchEvent(event);
		}
		
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		
		if(pagingEnabled)
	    {
			try
			{
				// Exceptions from the superclass are logged and swallowed, leaving the result
				// false.
				result = super.onInterceptTouchEvent(event);
			} catch(Exception e) {
				CommonUtils.logError("EGVideoAPP", e.getMessage());
			}
	    }
	    
		return result;
	}
	
	public void setPagingEnabled(boolean enabled) {
		// The listener is called before the field changes, so during the callback pagingEnabled
		// still holds the old value.
		if(pageEnableListener != null) {
			pageEnableListener.onPageEnabled(enabled); 
		}
		pagingEnabled = enabled;
	}
	
	public void setOnLeftFlingListener(CustomViewPager.OnLeftFlingListener listener) {
		leftFlingListener = listener;
	}
	
	public void setOnPageEnableListener(CustomViewPager.OnPageEnableListener listener) {
		pageEnableListener = listener;
	}
	
	public interface OnLeftFlingListener {
		void onLeftFling(int position);
	}
	
	public interface OnPageEnableListener {
		void onPageEnabled(boolean enabled);
	}
}
