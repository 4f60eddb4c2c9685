/*
 * Swaps a TextView's typeface for one from CommonUtils.getTypeface, passing along the style of the
 * typeface it was inflated with.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.everglades.video.common.CommonUtils;

public class EgTextView extends TextView {
    /**
     * Stays -1 when the inflated typeface is null; otherwise holds a Typeface style constant, such
     * as BOLD.
     */
    int mStyleIndex = -1;
    public EgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(getTypeface() != null){
            mStyleIndex = getTypeface().getStyle();
        }
        setTypeface(CommonUtils.getTypeface(context, mStyleIndex));
    }

    /**
     * Does the same as the three-argument constructor.
     */
    public EgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(getTypeface() != null){
            mStyleIndex = getTypeface().getStyle();
        }
        setTypeface(CommonUtils.getTypeface(context, mStyleIndex));
    }

}
