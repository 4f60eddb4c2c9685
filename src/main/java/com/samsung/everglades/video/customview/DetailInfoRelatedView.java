/*
 * Switches between a progress view, a container of two DetailInfoRelatedContentView children
 * (recommended N and related Y) and a no-item view, depending on how many related items have
 * arrived. setRelatedViewData stores the product. showView creates both children from that product
 * the first time it runs, and they read its productType, so the product should be set first. Each
 * data setter stores its list, hands it to the matching child, asks for missing thumbnails and
 * then recomputes which of the three views is shown. requestImage and updateImage forward to both
 * children.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

public class DetailInfoRelatedView extends RelativeLayout {
	
	Context mContext;
	
	CommonStructure.Product mProduct;
	/**
	 * Created once by showView and then reused. Each is a child of mContainer.
	 */
	DetailInfoRelatedContentView mRelatedContentsYView;
	DetailInfoRelatedContentView mRelatedContentsNView;
	
	CommonStructure.FilterInfo mRelatedContentsY;
	CommonStructure.FilterInfo mRelatedContentsN;
	
	View relatedView;
	LinearLayout mLlProgress;
	LinearLayout mContainer;
	NoItemView mCvNoItemView;

	ContentProviderClient mContentProviderHelper;
	
	public DetailInfoRelatedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setView();
	}

	public DetailInfoRelatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView();
	}

	public DetailInfoRelatedView(Context context) {
		super(context);
		mContext = context;
		setView();
	}
	
	private void setView() {
		relatedView = LayoutInflater.from(mContext).inflate(R.layout.video_detail_info_related_view, this);
		mLlProgress = (LinearLayout)relatedView.findViewById(R.id.ll_progress);
		mContainer = (LinearLayout)relatedView.findViewById(R.id.ll_container);
		mCvNoItemView = (NoItemView)relatedView.findViewById(R.id.cv_noitem);
		mProduct = null;
	}
	
	private void showView() {
		 // The recommended child is added to mContainer first, so it comes before the related
		 // child. Both start GONE and are shown only once their list has items.
		 if (mRelatedContentsNView == null) {
			 mRelatedContentsNView = new DetailInfoRelatedContentView(mContext, mProduct);
			 mContainer.addView(mRelatedContentsNView);
			 mRelatedContentsNView.setVisibility(GONE);
		}
		if (mRelatedContentsYView == null) {  
			mRelatedContentsYView = new DetailInfoRelatedContentView(mContext, mProduct);
			mContainer.addView(mRelatedContentsYView);
			mRelatedContentsYView.setVisibility(GONE);
		}
		 
		// -1 means no data has arrived yet
		int size = -1;
		// Sums the counts of the lists that have arrived. For example, N null and Y null gives -1,
		// which shows the progress. N with count 0 and Y null gives 0, which shows the no-item
		// view. N with count 0 and Y with count 3 gives 3, which shows the container.
		if (mRelatedContentsN != null) {
			size = mRelatedContentsN.count;
		}
		
		if (mRelatedContentsY != null) {
			if (size < 0) {
				size = mRelatedContentsY.count;
			} else {
				size += mRelatedContentsY.count;
			}
		}
		
		if (size == 0) {
			mContainer.setVisibility(GONE);
			mLlProgress.setVisibility(GONE);
			
			mCvNoItemView.setVisibility(VISIBLE);
			// Argument 1 is passed to NoItemView unchanged. Its meaning lies in NoItemView.
			mCvNoItemView.setChildViewVisble(1);
 		} else if (size > 0) {
 			mContainer.setVisibility(VISIBLE);
			mLlProgress.setVisibility(GONE);
			mCvNoItemView.setVisibility(GONE);
 		} else {
 			mLlProgress.setVisibility(VISIBLE);
 			mContainer.setVisibility(GONE);
 			mCvNoItemView.setVisibility(GONE);
 		}
	}
	
	public void  recommendedShowView() {
		// A list with count 0 leaves its child hidden, but showView still counts that list toward
		// the empty-or-not decision.
		if ((mRelatedContentsN != null) && (mRelatedContentsN.count > 0)) {
			mRelatedContentsNView.setRelatedContentNData(mRelatedContentsN);
			mRelatedContentsNView.setVisibility(VISIBLE);
		}
		
		showView();
	}
	
	public void relatedShowView() {
		if ((mRelatedContentsY != null) && (mRelatedContentsY.count > 0)) {
			mRelatedContentsYView.setRelatedContentYData(mRelatedContentsY);
			mRelatedContentsYView.setVisibility(VISIBLE);
		}
		
		showView();
	}
	
	/**
	 * The provider helper is only stored here. The thumbnail requests use
	 * ContentProviderClient.getInstance instead.
	 */
	public void setRelatedViewData(ContentProviderClient providerHelper, CommonStructure.Product product) {
		mContentProviderHelper = providerHelper;
		mProduct = product;
		showView();
	}
	
	/**
	 * Order matters. relatedShowView fills the child and queues missing thumbnails, requestImage
	 * then sends them, and hideLoadingProgress recomputes the state from the new count.
	 */
	public void setRelatedContentYData(CommonStructure.FilterInfo relatedContentsY) {
		mRelatedContentsY = relatedContentsY;
		relatedShowView();
		requestImage();
		hideLoadingProgress();
	}
	
	public void setRelatedContentNData(CommonStructure.FilterInfo relatedContentsN) {
		mRelatedContentsN = relatedContentsN;
		recommendedShowView();
		requestImage();
		hideLoadingProgress();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Hiding first and then running showView means the progress comes back only while no list has
	 * arrived, for example when a null list was passed in.
	 */
	private void hideLoadingProgress() {
		mLlProgress.setVisibility(GONE);
		showView();
	}

	/**
	 * Each child compares the id with its own stored request ids, so forwarding to both is
	 * harmless.
	 */
	public void updateImage(long requestID) {
		if (mRelatedContentsYView != null) {
			mRelatedContentsYView.updateImage(requestID);
		}

		if (mRelatedContentsNView != null) {
			mRelatedContentsNView.updateImage(requestID);
		}
	}

	public void requestImage() {
		if (mRelatedContentsYView != null) {
			mRelatedContentsYView.requestImage();
		}

		if (mRelatedContentsNView != null) {
			mRelatedContentsNView.requestImage();
		}
	}
}
