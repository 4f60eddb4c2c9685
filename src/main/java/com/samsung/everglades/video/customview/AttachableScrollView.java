/*
 * Reports to a listener, on every scroll change, whether each paired view should be attached or
 * detached, stacking attached views by their measured heights. setAttachableStateListener and
 * setAttacableViews must both be called first; otherwise each scroll change only logs an error.
 */
package com.samsung.everglades.video.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;

import java.util.ArrayList;

@TargetApi(11)
public class AttachableScrollView extends ScrollView {

    private OnAttachableStateListener mListener;
    /**
     * A ViewPair list. Each pair's getRatio is compared with the scroll offset, its second view is
     * the one reported to the listener, and focus on its first view triggers a scroll adjustment.
     */
    private ArrayList mPairedTabs;

    public AttachableScrollView(Context context) {
        super(context);
    }

    public AttachableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAttachableStateListener(OnAttachableStateListener listener) {
        mListener = listener;
    }

    public void setAttacableViews(ArrayList tabsList) {
        mPairedTabs = tabsList;
    }

    @Override
    protected synchronized void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mListener == null) {
            CommonUtils.logError("EGVideoAPP", "OnAttachableStateListener should be set in advance");
            return;
        }
        if (mPairedTabs == null) {
            CommonUtils.logError("EGVideoAPP", "Views, supposed to be hang on, should be declared first");
            return;
        }

        // Accumulates the measured heights of the second views of all earlier pairs and is passed
        // on as yGap, so attached views can stack.
        float mViewHeight = 0.0f;
        for (int i = 0; i < mPairedTabs.size(); i++) {
            if (((CommonStructure.ViewPair) mPairedTabs.get(i)).getFirst().isFocused()
                    && ((CommonStructure.ViewPair) mPairedTabs.get(i)).getSecond()
                            .getVisibility() == VISIBLE) {
                // When a pair's first view has focus and its second view is visible, the scroll
                // moves so that the new offset plus the stack height lands one pixel below the
                // pair's ratio, just short of attaching.
                scrollBy(
                        oldl,
                        (int) (((CommonStructure.ViewPair) mPairedTabs.get(i)).getRatio()
                                - mViewHeight - t - 1));
                if (getScrollY() != t) {
                    return;
                }
            }

            // Example: with ratios 300 and 500 and a first second-view 80 high, at t=450 pair 0
            // attaches (450 > 300, yGap 0) and pair 1 attaches (530 > 500, yGap 80); at t=250 both
            // detach.
            if (t + mViewHeight > ((CommonStructure.ViewPair) mPairedTabs.get(i)).getRatio()) {
                mListener.onAttachableState(((CommonStructure.ViewPair) mPairedTabs.get(i))
                        .getSecond(), true, mViewHeight);
            } else if (t + mViewHeight <= ((CommonStructure.ViewPair) mPairedTabs.get(i))
                    .getRatio()) {
                mListener.onAttachableState(((CommonStructure.ViewPair) mPairedTabs.get(i))
                        .getSecond(),
                        false, mViewHeight);
            }
            mViewHeight += ((CommonStructure.ViewPair) mPairedTabs.get(i)).getSecond()
                    .getMeasuredHeight();
        }
    }

    public interface OnAttachableStateListener {
        void onAttachableState(View view, boolean bAttach, float yGap);
    }

}
