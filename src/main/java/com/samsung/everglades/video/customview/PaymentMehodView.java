/*
 * A RelativeLayout subclass with no extra state or logic. All three constructors forward unchanged
 * to RelativeLayout, so layouts that use it behave as a plain RelativeLayout.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PaymentMehodView extends RelativeLayout {
    public PaymentMehodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PaymentMehodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentMehodView(Context context) {
        super(context);
    }

}
