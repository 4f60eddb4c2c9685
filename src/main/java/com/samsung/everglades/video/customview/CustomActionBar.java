/*
 * Builds an action bar from a layout with a back area, a title, a main icon and search, delete and
 * cancel buttons, of which only search starts visible. Owners wire the back area with
 * setHomeClickListener, set the title and visibilities, and call setType, whose value later picks
 * the arguments for the search screen. Long-pressing any of the three buttons shows a toast naming
 * it near the button. Tapping search opens StoreSearch when the network is available and the store
 * is not locked.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.activity.StoreSearch;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.dialog.DialogHelper;

public class CustomActionBar extends LinearLayout implements View.OnLongClickListener {
    Context mContext;
    View mActionbar;
    LinearLayout mLlActionbarTitle, mLlMenuContainer;
    LinearLayout mLlActionbarSearch, mLlActionbarCancel, mLlActionbarDelete;
    ImageView mIvBackBtn, mIvActionbarMainIcon;
    EgTextView mTvActionbarTitle;
    /**
     * Store type given by setType. A value of 1 makes search ask for product type "01" (buy); any
     * other value asks for "02" (rent).
     */
    int mType;

    public CustomActionBar(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }

    private void setView() {
        mActionbar = LayoutInflater.from(mContext).inflate(R.layout.video_action_bar, this);

        mIvBackBtn = (ImageView) mActionbar.findViewById(R.id.actionbar_up);
        mIvActionbarMainIcon = (ImageView) mActionbar.findViewById(R.id.actionbar_main_icon);
        mTvActionbarTitle = (EgTextView) mActionbar.findViewById(R.id.actionbar_bar_title);
        mLlActionbarTitle = (LinearLayout) mActionbar.findViewById(R.id.ll_actionbar_back_btn);
        mLlActionbarSearch = (LinearLayout) mActionbar.findViewById(R.id.actionbar_search);
        mLlActionbarCancel = (LinearLayout) mActionbar.findViewById(R.id.actionbar_cancel);
        mLlActionbarDelete = (LinearLayout) mActionbar.findViewById(R.id.actionbar_delete);

        mLlMenuContainer = (LinearLayout) mActionbar.findViewById(R.id.ll_actionbar_menu_contatiner);

        // One listener handles all three buttons and tells them apart by view id in onLongClick.
        mLlActionbarSearch.setOnLongClickListener(this);
        mLlActionbarDelete.setOnLongClickListener(this);
        mLlActionbarCancel.setOnLongClickListener(this);

        mIvBackBtn.setVisibility(View.VISIBLE);
        mIvActionbarMainIcon.setVisibility(View.VISIBLE);
        mLlActionbarSearch.setVisibility(View.VISIBLE);
        mLlActionbarDelete.setVisibility(View.GONE);
        mLlActionbarCancel.setVisibility(View.GONE);

        // onSearchClickListener is declared below, but as a field initializer it is already set
        // when the constructor body calls setView.
        mLlActionbarSearch.setOnClickListener(onSearchClickListener);
    }

    public void setHomeClickListener(View.OnClickListener onClickListener) {
        mLlActionbarTitle.setOnClickListener(onClickListener);
        // Also gives the back area a spoken label for accessibility services.
        mLlActionbarTitle.setContentDescription(getResources().getText(R.string.talkback_back));
    }

    public void setTitle(String title) {
        // A null title is ignored and the previous text stays; any other title is shown
        // upper-cased.
        if (title != null)
            mTvActionbarTitle.setText(title.toUpperCase());
    }

    public void setTitleVisibility(int visibility) {
        mTvActionbarTitle.setVisibility(visibility);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setMenuVisibility(int visibility) {
        if (mLlMenuContainer != null)
            mLlMenuContainer.setVisibility(visibility);
    }

    public void setSearchMenuVisibility(int visibility) {
        mLlActionbarSearch.setVisibility(visibility);
    }

    @Override
    public boolean onLongClick(View view) {
        int[] location = new int[2];

        Rect location2 = new Rect();

        view.getLocationOnScreen(location);

        this.getWindowVisibleDisplayFrame(location2);

        int mHeight = view.getHeight();
        int mWidth = view.getWidth();
        int mY = location[1] + mHeight / 2;
        int mX = 0;

        int mRealWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        // Created with empty text and filled in below once the pressed button is known; an id
        // matching none of the three leaves it empty.
        Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

        // If the button's vertical center lies above the height of the window's visible frame, the
        // toast goes at the top right with its right edge at the button's center. For a 1080-pixel
        // display and a 120-pixel button starting at x = 900, the x offset is 1080 - 900 - 60 =
        // 120, and the y offset is the button height. Otherwise the toast is centered at the
        // bottom, raised by the button height.
        if (mY < location2.height()) {
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, (mRealWidth - location[0] - mWidth / 2),
                    mHeight);

        } else {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, mX, mHeight);
        }
        if (view.getId() == mLlActionbarSearch.getId()) {
            toast.setText(getResources().getString(R.string.sv_search));
        } else if (view.getId() == mLlActionbarDelete.getId()) {
            toast.setText(getResources().getString(R.string.remove));
        } else if (view.getId() == mLlActionbarCancel.getId()) {
            toast.setText(getResources().getString(R.string.sv_cancel));
        }
        toast.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Search button click listener.
     * 
     */
    View.OnClickListener onSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no network a dialog is shown, and with the store locked nothing happens;
            // StoreSearch starts only when neither applies.
            if (!CommonUtils.isNetworkAvailable(mContext)) {
                DialogHelper.showToast(mContext, mContext.getString(R.string.no_connect_network), 1);
            } else if (!CommonUtils.isStoreLocked()) {

                Intent intent = new Intent(mContext, StoreSearch.class);
                // These flags bring an existing StoreSearch to the top and close the activities
                // above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Bundle args = new Bundle();
                args.putInt("store_type", mType);
                // 01 : buy , 02 : rent
                if (mType == 1) {
                    args.putString("product_type_code", "01");
                } else {
                    args.putString("product_type_code", "02");
                }
                intent.putExtras(args);

                mContext.startActivity(intent);
            }
        }
    };
}
