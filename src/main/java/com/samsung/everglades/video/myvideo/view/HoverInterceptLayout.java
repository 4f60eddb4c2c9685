/*
 * LinearLayout that claims every hover event for itself instead of passing it to its children.
 */
package com.samsung.everglades.video.myvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HoverInterceptLayout extends LinearLayout{

    public HoverInterceptLayout(Context context) {
        super(context);
    }

    public HoverInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoverInterceptLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
    
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {        
        // Returning true sends hover events to this layout's own onHoverEvent, so child views do
        // not receive them.
        return true;
    }

}
