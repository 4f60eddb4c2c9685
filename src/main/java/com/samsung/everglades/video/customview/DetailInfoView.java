/*
 * Two-tab detail panel that shows a product overview or the related and recommended lists. setView
 * inflates the layout and starts with the overview tab selected. setDetailOverviewData stores the
 * product info, provider and request listener, then pushes the info into the overview and the
 * product into the related view. Selecting the related tab through setTabSelection asks the
 * listener for the lists. When they arrive, setRelatedYData and setRelatedNData hand them down to
 * DetailInfoRelatedView.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.fragment.ContentFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

public class DetailInfoView extends RelativeLayout {

	View infoView;
	Context mContext;
	DetailInfoOverView mOverView;
	DetailInfoRelatedView mRelatedView;
	LinearLayout mLlDetailTab;
	LinearLayout mBtnOverView;
	LinearLayout mBtnRelated;
	
	CommonStructure.ProductInfo mProductInfo;
	ContentProviderClient mProviderHelper;
	OnClickListener mOnClickListener;
	CommonStructure.FilterInfo mRelatedContentsN;
	CommonStructure.FilterInfo mRelatedContentsY;
	/**
	 * Listener that requestRelatedDate uses to ask for the related lists. It is set only through
	 * setDetailOverviewData.
	 */
	ContentFragment.ContentListener onRequestDataListener;

	public DetailInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setView();
	}

	public DetailInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView();
	}

	public DetailInfoView(Context context) {
		super(context);
		mContext = context;
		setView();
	}

	private void setView() {
		infoView = LayoutInflater.from(mContext).inflate(R.layout.video_detail_info_view, this);

		mOverView = (DetailInfoOverView) infoView.findViewById(R.id.cv_detail_overview);
		mRelatedView = (DetailInfoRelatedView) infoView.findViewById(R.id.cv_detail_related);
		mLlDetailTab = (LinearLayout) infoView.findViewById(R.id.ll_detail_tab);

		mBtnOverView = (LinearLayout) infoView.findViewById(R.id.ll_overview);
		mBtnRelated = (LinearLayout) infoView.findViewById(R.id.ll_related);

		mBtnOverView.setSelected(true);
		mOverView.setVisibility(VISIBLE);
	}

	public void setDetailOverviewData(CommonStructure.ProductInfo productInfo, ContentProviderClient providerHelper, ContentFragment.ContentListener onRequestListener) {
		mProductInfo = productInfo;
		mProviderHelper = providerHelper;
		onRequestDataListener = onRequestListener;
		showView();
	}

	public void setRelatedYData(CommonStructure.FilterInfo filterinfo) {
		mRelatedContentsY = filterinfo;
		showRelatedYView();
	}

	public void setRelatedNData(CommonStructure.FilterInfo filterinfo) {
		mRelatedContentsN = filterinfo;
		showRelatedNView();
	}

	/**
	 * mProductInfo must be non-null here, because its product is read directly.
	 * setDetailOverviewData sets it just before calling this.
	 */
	public void showView() {
		mOverView.setDetailInfoOverViewData(mProductInfo);
		mRelatedView.setRelatedViewData(mProviderHelper, mProductInfo.product);
	}

	public void showRelatedYView() {
		// A null list is kept but not passed down, so the related view keeps showing its earlier
		// state.
		if (mRelatedContentsY != null) {
			mRelatedView.setRelatedContentYData(mRelatedContentsY);
		}
	}

	public void showRelatedNView() {
		if (mRelatedContentsN != null) {
			mRelatedView.setRelatedContentNData(mRelatedContentsN);
		}

	}

	/**
	 * Runs only if at least one list is still missing and both the listener and the product exist.
	 * It then asks for both lists, even when one is already present. Each request carries the
	 * product id in the bundle.
	 */
	public void requestRelatedDate() {
		if ((mRelatedContentsN == null || mRelatedContentsY == null) && onRequestDataListener != null && mProductInfo != null
				&& mProductInfo.product != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("product_id", mProductInfo.product.productId);
			// request ids 315 and 316 fetch the related and recommended lists
			onRequestDataListener.onRequest(315, bundle);
			onRequestDataListener.onRequest(316, bundle);
		}
	}
	
	public void updateImage(long requestID) {
		mRelatedView.updateImage(requestID);
	}
	
	public View getRealDetailTab() {
		return mLlDetailTab;
	}
	
	public DetailInfoOverView getDetailInfoOverView(){
		return mOverView;
	}
	
	public DetailInfoRelatedView getDetailInfoRelatedView(){
		return mRelatedView;
	}
	
	public LinearLayout getDetailInfoOverviewTab(){
		return mBtnOverView;
	}
	
	public LinearLayout getDetailInfoRelatedTab(){
		return mBtnRelated;
	}

	/**
	 * Only selecting the related tab triggers a data request, and requestRelatedDate returns early
	 * once both lists have arrived.
	 */
	public void setTabSelection(boolean overViewSelect, boolean relatedSelect) {
		mBtnOverView.setSelected(overViewSelect);
		mBtnRelated.setSelected(relatedSelect);
		if (mBtnRelated.isSelected()) {
			requestRelatedDate();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
		if (mBtnOverView != null) {
		mBtnOverView.setOnClickListener(mOnClickListener);
		}
		if (mBtnRelated != null) {
		mBtnRelated.setOnClickListener(mOnClickListener);
		}
	}
}
