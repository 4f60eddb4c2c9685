// Stand-in for com.sec.android.touchwiz.animator.TwGridSortAnimator of the TouchWiz library:
// animates a grid while it is sorted anew. Here the grid fades out, onSort() lets the caller put
// the sorted data in, and the grid fades back in.
package com.sec.android.touchwiz.animator;

import android.os.Handler;
import android.os.Looper;

import com.sec.android.touchwiz.widget.TwGridView;

public class TwGridSortAnimator {
    public interface OnSortListener {
        void onSort();
    }

    private static final long DURATION = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TwGridView mGrid;
    private final OnSortListener mListener;

    public TwGridSortAnimator(TwGridView grid, OnSortListener listener) {
        mGrid = grid;
        mListener = listener;
    }

    public void sortTheGrid() {
        mGrid.animate().alpha(0f).setDuration(DURATION);
        // Posted on its own, so a cancelled fade can't hold the sort (and the held loads) back.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onSort();
                mGrid.animate().alpha(1f).setDuration(DURATION);
            }
        }, DURATION);
    }
}
