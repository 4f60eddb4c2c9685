/*
 * A RelativeLayout subclass that adds no behaviour. Each constructor forwards straight to the
 * matching superclass constructor, so it acts as a plain RelativeLayout.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PaymentMehodRow extends RelativeLayout {
    public PaymentMehodRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PaymentMehodRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentMehodRow(Context context) {
        super(context);
    }
}
