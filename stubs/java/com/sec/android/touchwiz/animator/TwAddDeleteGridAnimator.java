// Stand-in for com.sec.android.touchwiz.animator.TwAddDeleteGridAnimator of the TouchWiz library:
// animates items leaving a grid. Here nothing is drawn: after the animation's time onDelete() asks
// the caller to delete the pending items, and deleteFromAdapterCompleted() (the adapter has the
// new data) ends the animation.
package com.sec.android.touchwiz.animator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.touchwiz.widget.TwGridView;

import java.util.ArrayList;

public class TwAddDeleteGridAnimator {
    public interface OnAddDeleteListener {
        void onAnimationStart(boolean isAdd);

        void onAnimationEnd(boolean isAdd);

        void onDelete();

        void onAdd();
    }

    private static final long DURATION = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAddDeleteListener mListener;

    public TwAddDeleteGridAnimator(Context context, TwGridView grid) {
    }

    public void setOnAddDeleteListener(OnAddDeleteListener listener) {
        mListener = listener;
    }

    public void setDeletePending(ArrayList<Integer> positions) {
        if (mListener != null) {
            mListener.onAnimationStart(false);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDelete();
                }
            }
        }, DURATION);
    }

    public void deleteFromAdapterCompleted() {
        if (mListener != null) {
            mListener.onAnimationEnd(false);
        }
    }
}
