// Stand-in for com.sec.android.touchwiz.widget.TwCheckBox of the TouchWiz widget library: the
// platform CheckBox.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class TwCheckBox extends CheckBox {
    public TwCheckBox(Context context) {
        super(context);
    }

    public TwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
