// Stand-in for com.sec.android.touchwiz.widget.TwGridView of the TouchWiz widget library: a
// GridView that takes the Tw listeners. The pen gestures of TouchWiz (drag to multi-select, drag
// block) have no counterpart here: their settings are kept but nothing triggers them.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TwGridView extends GridView implements TwAbsListView {
    private TwAdapterView.OnTwMultiSelectedListener mTwMultiSelectedListener;
    private boolean mEnableOnclickInMultiSelectMode;
    private boolean mEnableDragBlock;

    public TwGridView(Context context) {
        super(context);
    }

    public TwGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(TwAbsListView.OnScrollListener listener) {
        super.setOnScrollListener(listener);
    }

    public void setOnItemClickListener(TwAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(TwAdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener);
    }

    public void setTwMultiSelectedListener(TwAdapterView.OnTwMultiSelectedListener listener) {
        mTwMultiSelectedListener = listener;
    }

    public void setEnableOnclickInMultiSelectMode(boolean enable) {
        mEnableOnclickInMultiSelectMode = enable;
    }

    public void setEnableDragBlock(boolean enable) {
        mEnableDragBlock = enable;
    }
}
