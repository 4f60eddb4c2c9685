// Stand-in for com.samsung.android.sdk.look.airbutton.SlookAirButton of the Samsung Look SDK: a
// menu that opens on a view when the pen's side button is pressed over it. Here it opens on the
// view's context click (stylus button or secondary mouse button, the platform's gesture for it),
// shows the adapter's items in a popup list on the view and reports the chosen one.
package com.samsung.android.sdk.look.airbutton;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

public class SlookAirButton {
    public interface ItemSelectListener {
        void onItemSelected(View view, int position, Object item);
    }

    private final View mAnchor;
    private final SlookAirButtonAdapter mAdapter;
    private final ListPopupWindow mPopup;
    private ItemSelectListener mListener;

    /** uiType: the look of the menu; this replacement has only the list. */
    public SlookAirButton(View anchor, SlookAirButtonAdapter adapter, int uiType) {
        mAnchor = anchor;
        mAdapter = adapter;
        mPopup = new ListPopupWindow(anchor.getContext());
        mPopup.setAnchorView(anchor);
        mPopup.setAdapter(adapter);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(mAnchor, position, mAdapter.getData(position));
                }
            }
        });
        anchor.setOnContextClickListener(new View.OnContextClickListener() {
            @Override
            public boolean onContextClick(View v) {
                if (mAdapter.getCount() == 0) {
                    return false;
                }
                mPopup.show();
                return true;
            }
        });
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        mListener = listener;
    }

    public void setGravity(int gravity) {
        mPopup.setDropDownGravity(gravity);
    }

    /** The popup list opens on whichever side of the view has room, as direction -1 (auto) asks. */
    public void setDirection(int direction) {
    }

    public void setPosition(int x, int y) {
        mPopup.setHorizontalOffset(x);
        mPopup.setVerticalOffset(y);
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
