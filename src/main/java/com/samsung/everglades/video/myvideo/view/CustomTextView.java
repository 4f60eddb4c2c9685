/*
 * TextView that applies the app's default typeface from CommonUtils in all three constructors, so
 * instances made from XML and from code look alike.
 */
package com.samsung.everglades.video.myvideo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.samsung.everglades.video.common.CommonUtils;

public class CustomTextView extends TextView{

    public CustomTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setDefalutFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setDefalutFont(context);
    }

    public CustomTextView(Context context)
    {
        super(context);

        setDefalutFont(context);
    }

    private void setDefalutFont(Context context){
        Typeface typeface = CommonUtils.getTypeface(context, -1);
        // A null typeface leaves the TextView's own typeface in place.
        if(typeface != null)
            setTypeface(typeface);
    }

}
