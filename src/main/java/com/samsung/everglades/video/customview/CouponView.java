/*
 * Shows one coupon as a tappable header row (title, sub-title, arrow) above a detail block that
 * opens and closes on each tap. setCouponViewData fills the texts from a PlayInfo. The header's
 * click listener flips mExpanded, swaps the arrow image and shows or hides the detail block. After
 * every toggle it posts a message to mLayoutChangeHandler, which then calls the registered
 * OnScrollChangeListener with this view, so a surrounding container can react to the changed
 * height.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;

/**
 * Custom coupon view.
 * 
 */
public class CouponView extends LinearLayout {

    /**
     * Callback for the owner of this view; it fires after each expand or collapse, on a later pass
     * of the message queue.
     */
    public interface OnScrollChangeListener {
        public void onScrollChange(CouponView view);
    }

    OnScrollChangeListener onScrollChangeListener;

    Context mContext;
    Object mItem;

    View couponView;
    ImageView mIvArrow;

    LinearLayout mLlGroupLayout, mLlChildLayout, mLlCouponCode,
            mLlIssueDate, mLlConditionOfUse, mLlDescriptions;
    EgTextView mTvCouponTitle, mTvCouponSubTitle, mTvCouponCode,
            mTvIssueDate, mTvConditionsOfUse, mTvDescriptions;

    /**
     * True while the detail block is shown; it starts false and only the header click listener
     * changes it.
     */
    boolean mExpanded;

    /**
     * Calls the listener outside the click handler, on a later turn of the message queue. With no
     * listener set, the call throws a NullPointerException, which the catch swallows so the toggle
     * still completes.
     */
    private final Handler mLayoutChangeHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                onScrollChangeListener.onScrollChange(CouponView.this);
            } catch (Exception e) {
                // no listener set
            }
        }
    };

    public CouponView(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public CouponView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }

    private void setView() {
        // Inflates with this as parent, so the row's children become children of this layout and
        // the findViewById calls below search them directly.
        couponView = LayoutInflater.from(mContext).inflate(
                R.layout.video_store_coupon_item_row, this);

        mLlGroupLayout = (LinearLayout) findViewById(R.id.ll_group_layout);
        mTvCouponTitle = (EgTextView) findViewById(R.id.tv_coupon_title);
        mTvCouponSubTitle = (EgTextView) findViewById(R.id.tv_coupon_sub_title);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);

        mLlCouponCode = (LinearLayout) findViewById(R.id.ll_coupon_code);
        mLlIssueDate = (LinearLayout) findViewById(R.id.ll_issue_date);
        mLlConditionOfUse = (LinearLayout) findViewById(R.id.ll_conditions_of_use);
        mLlDescriptions = (LinearLayout) findViewById(R.id.ll_descriptions);

        mLlChildLayout = (LinearLayout) findViewById(R.id.ll_child_layout);

        mTvCouponCode = (EgTextView) findViewById(R.id.tv_coupon_code);
        mTvIssueDate = (EgTextView) findViewById(R.id.tv_issue_date);
        mTvConditionsOfUse = (EgTextView) findViewById(R.id.tv_conditions_of_use);
        mTvDescriptions = (EgTextView) findViewById(R.id.tv_descriptions);

        // Starts collapsed, with the arrow image set to match, so the first tap opens the detail
        // block.
        mExpanded = false;
        mIvArrow.setImageResource(R.drawable.detail_btn_arrow_folding2);

        mLlGroupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mExpanded) {
                    mLlChildLayout.setVisibility(View.VISIBLE);
                    mIvArrow.setImageResource(R.drawable.detail_btn_arrow_folding);
                    mExpanded = true;
                } else {
                    mLlChildLayout.setVisibility(View.GONE);
                    mIvArrow.setImageResource(R.drawable.detail_btn_arrow_folding2);
                    mExpanded = false;
                }
                // Posted rather than called directly, so the listener runs after this click has
                // finished changing visibility.
                mLayoutChangeHandler.sendEmptyMessage(0);
            }
        });

    }

    private void showView() {
    }

    /**
     * When item is null nothing is written, and the texts from any earlier call stay on screen.
     */
    public void setCouponViewData(CommonStructure.PlayInfo item) {
        mItem = item;
        if (mItem != null) {
            String subTitle = null;

            mTvCouponTitle.setText(item.couponName);

            // set sub-title. (price, count, expired date)
            if ("06".equals(item.couponTypeCode)) {
                // For couponTypeCode "06" the sub-title is a count. A value of 1 uses the singular
                // string, and any other value is formatted into the plural string. A rent or buy
                // word then goes in front when productTypeCode is "02" or "01". For value 3 and
                // code "02", the result is the rent string, a space, then the plural text holding
                // 3.
                if (item.value == 1)
                    subTitle = mContext.getString(R.string.time);
                else
                    subTitle = String.format(mContext.getText(R.string.times).toString(), (int) item.value);

                if ("02".equals(item.productTypeCode)) {
                    subTitle = mContext.getString(R.string.sv_rent) + " " + subTitle;
                } else if ("01".equals(item.productTypeCode)) {
                    subTitle = mContext.getString(R.string.sv_buy) + " " + subTitle;
                }
                mTvCouponSubTitle.setText(subTitle);
            } else {
                // Every other coupon type shows the value as formatted by CommonUtils.formatValue.
                mTvCouponSubTitle.setText(CommonUtils.formatValue(mContext, item.value));
            }
            // The expiry part is appended after either sub-title form, after a comma, and is left
            // off when expirationDate is null.
            if (item.expirationDate != null) {
                mTvCouponSubTitle.append(", " + mContext.getString(R.string.coupon_exp) + " "
                        + CommonUtils.formatDate(getContext(), item.expirationDate));
            }

            mTvCouponCode.setText(" : " + item.couponCode);
            // Issue date and conditions are blanked on every call, so a reused view shows no
            // leftover text there.
            mTvIssueDate.setText("");
            mTvConditionsOfUse.setText("");
            mTvDescriptions.setText(" : " + item.description);

            showView();
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }
}
