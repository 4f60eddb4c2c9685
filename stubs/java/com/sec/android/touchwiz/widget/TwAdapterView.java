// Stand-in for com.sec.android.touchwiz.widget.TwAdapterView of the TouchWiz widget library: here
// an interface of the Tw views (TwGridView is a GridView), with the library's listeners. Each
// listener is also the platform's AdapterView listener and forwards to its Tw method.
package com.sec.android.touchwiz.widget;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public interface TwAdapterView<T extends Adapter> {
    T getAdapter();

    interface OnItemClickListener extends AdapterView.OnItemClickListener {
        void onItemClick(TwAdapterView<?> parent, View view, int position, long id);

        @Override
        default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClick((TwAdapterView<?>) parent, view, position, id);
        }
    }

    interface OnItemLongClickListener extends AdapterView.OnItemLongClickListener {
        boolean onItemLongClick(TwAdapterView<?> parent, View view, int position, long id);

        @Override
        default boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return onItemLongClick((TwAdapterView<?>) parent, view, position, id);
        }
    }

    /** Multi-selection by dragging the pen over items (a TouchWiz gesture). */
    interface OnTwMultiSelectedListener {
        void OnTwMultiSelectStart(int startX, int startY);

        void OnTwMultiSelectStop(int endX, int endY);

        void onTwMultiSelected(TwAdapterView<?> parent, View view, int position, long id, boolean isShiftPress,
                boolean isCtrlPress, boolean isPenPress);
    }
}
