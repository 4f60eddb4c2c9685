/*
 * Inflates the content-state button layout into itself and exposes the purchase and season-pass
 * containers and the buy, rent and season-pass buttons for callers to configure. setPurchaseButton
 * only records the price string; like setPlayDownloadButton, it then calls showView, which leaves
 * the views as inflated.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;

public class ContentStateButton extends RelativeLayout {

    View stateView;
    Context mContext;
    LinearLayout mLlPurchase;
    LinearLayout mLlSeasonPass;
    EgButton mBtnBuy;
    EgButton mBtnRent;
    EgButton mBtnPlay;
    EgButton mBtnDownload;
    EgButton mBtnSeasonPass;
    String mPrice;

    public ContentStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }

    public ContentStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public ContentStateButton(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    /**
     * Every constructor calls this. Inflating with this as the root attaches the layout's children
     * to this RelativeLayout, which is why findViewById on this view finds them.
     */
    private void setView() {
        stateView = LayoutInflater.from(mContext)
                .inflate(R.layout.video_content_state_button, this);

        mLlPurchase = (LinearLayout) findViewById(R.id.ll_purchase);
        mLlSeasonPass = (LinearLayout) findViewById(R.id.ll_season_pass);
        mBtnBuy = (EgButton) findViewById(R.id.btn_buy);
        mBtnRent = (EgButton) findViewById(R.id.btn_rent);
        mBtnPlay = (EgButton) findViewById(R.id.btn_play);
        mBtnDownload = (EgButton) findViewById(R.id.btn_download);
        mBtnSeasonPass = (EgButton) findViewById(R.id.btn_season_pass);
    }

    private void showView() {

    }

    /**
     * mPrice is the only state changed; the PriceType argument is not stored.
     */
    public void setPurchaseButton(int PriceType, String price) {
        mPrice = price;
        showView();
    }

    public void setPlayDownloadButton(int type) {
        showView();
    }

    /**
     * The getters return the views found in setView, so callers change the same instances that are
     * shown on screen.
     */
    public LinearLayout getRealPurchaseView() {
        return mLlPurchase;
    }

    public LinearLayout getRealSeasonPassView() {
        return mLlSeasonPass;
    }

    public EgButton getRealSeasonPassButtonView() {
        return mBtnSeasonPass;
    }

    public EgButton getRealBuyView() {
        return mBtnBuy;
    }

    public EgButton getRealRentView() {
        return mBtnRent;
    }

}
