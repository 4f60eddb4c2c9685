// Stand-in for com.sec.android.touchwiz.widget.TwAbsListView of the TouchWiz widget library: here
// an interface of the Tw list views (TwGridView is a GridView), with the scroll listener. The
// listener is also the platform's AbsListView listener and forwards to its Tw methods.
package com.sec.android.touchwiz.widget;

import android.widget.AbsListView;
import android.widget.ListAdapter;

public interface TwAbsListView extends TwAdapterView<ListAdapter> {
    interface OnScrollListener extends AbsListView.OnScrollListener {
        void onScrollStateChanged(TwAbsListView view, int scrollState);

        void onScroll(TwAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        @Override
        default void onScrollStateChanged(AbsListView view, int scrollState) {
            onScrollStateChanged((TwAbsListView) view, scrollState);
        }

        @Override
        default void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            onScroll((TwAbsListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
