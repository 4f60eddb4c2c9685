/*
 * Shows up to eight product thumbnails in two rows of four for one list of linked items, either
 * the related list or the recommended list, and opens the detail screen for a tapped item. setView
 * inflates the layout, caches the eight container, image and frame views in index-aligned arrays,
 * tags each frame with its slot index and gives all frames one shared click listener. A caller
 * passes a FilterInfo through setRelatedContentYData or setRelatedContentNData. showView then
 * fills the slots and collects items whose thumbnail did not load, requestImage sends those to the
 * ContentProviderClient and stores the returned request id, and updateImage redraws the slots when
 * that id comes back. mContentType, set by showView, decides which list a click reads from.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;

public class DetailInfoRelatedContentView extends LinearLayout {

	/**
	 * Number of thumbnail slots in the layout. The arrays are sized to it and every fill loop
	 * walks all of them, so changing it also needs matching view ids in setView.
	 */
	final int MAX_CONTENTS_SIZE = 8;
	/**
	 * A list longer than one row of four needs the lower container, so five or more items make
	 * ll_related_down visible.
	 */
	final int MAX_CONTENTS_SIZE_IN_LINE = 4;

	/**
	 * Values stored in mContentType. showView, the click listener and the list choice all compare
	 * against them.
	 */
	final int CONTENT_TYPE_RELATED = 0;
	final int CONTENT_TYPE_RECOMMEND = 1;

	View mRelatedContentView;
	Context mContext;

	EgTextView mTvSubTitle;

	RelativeLayout[] mContentThumbnailsLayout;
	ImageView[] mContentThumbnails;
	ImageView[] mContentThumbnailsFrame;
	RelativeLayout mLlDonwImageContainer;

	/**
	 * Related list given through setRelatedContentYData. It stays null until then, and while it is
	 * null showView draws nothing and clicks on related slots do nothing.
	 */
	CommonStructure.FilterInfo mRelatedContentsY;
	CommonStructure.FilterInfo mRelatedContentsN;

	int mContentType;

	String mProductType = null;

	CommonStructure.Product mProduct;
	/**
	 * Items whose thumbnail loadThumbnail reported as not loaded. Each fill clears these lists,
	 * and requestImage sends them to the provider.
	 */
	ArrayList mRequestRelateYArray;
	ArrayList mRequestRelateNArray;

	/**
	 * Ids returned by requestImages, or -1 before any request. updateImage redraws a list only
	 * when the incoming id equals that list's stored id.
	 */
	long mRequestRelateYId;
	long mRequestRelateNId;

	public DetailInfoRelatedContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setView();
	}

	public DetailInfoRelatedContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView();
	}

	public DetailInfoRelatedContentView(Context context) {
		super(context);
		mContext = context;
		setView();
	}

	/**
	 * Only this constructor sets mProduct and mProductType, and showView and updateImage read
	 * mProductType to choose the title and thumbnail type.
	 */
	public DetailInfoRelatedContentView(Context context, CommonStructure.Product product) {
		super(context);
		mContext = context;
		mProduct = product;
		mProductType = mProduct.productType;
		setView();
	}

	private void setView() {
		// Inflating with this as the root attaches the layout's children directly, so the
		// findViewById calls below search this view.
		mRelatedContentView = LayoutInflater.from(mContext).inflate(R.layout.video_detail_info_related_content_view, this);

		mTvSubTitle = (EgTextView) findViewById(R.id.tv_related_title);
		mLlDonwImageContainer = (RelativeLayout) findViewById(R.id.ll_related_down);

		mContentThumbnailsLayout = new RelativeLayout[MAX_CONTENTS_SIZE];
		mContentThumbnailsLayout[0] = (RelativeLayout) findViewById(R.id.rl_related_item_first_image);
		mContentThumbnailsLayout[1] = (RelativeLayout) findViewById(R.id.rl_related_item_second_image);
		mContentThumbnailsLayout[2] = (RelativeLayout) findViewById(R.id.rl_related_item_third_image);
		mContentThumbnailsLayout[3] = (RelativeLayout) findViewById(R.id.rl_related_item_fourth_image);
		mContentThumbnailsLayout[4] = (RelativeLayout) findViewById(R.id.rl_related_item_fifth_image);
		mContentThumbnailsLayout[5] = (RelativeLayout) findViewById(R.id.rl_related_item_sixth_image);
		mContentThumbnailsLayout[6] = (RelativeLayout) findViewById(R.id.rl_related_item_seventh_image);
		mContentThumbnailsLayout[7] = (RelativeLayout) findViewById(R.id.rl_related_item_eighth_image);

		mContentThumbnails = new ImageView[MAX_CONTENTS_SIZE];
		mContentThumbnails[0] = (ImageView) findViewById(R.id.iv_related_first_image);
		mContentThumbnails[1] = (ImageView) findViewById(R.id.iv_related_second_image);
		mContentThumbnails[2] = (ImageView) findViewById(R.id.iv_related_third_image);
		mContentThumbnails[3] = (ImageView) findViewById(R.id.iv_related_fourth_image);
		mContentThumbnails[4] = (ImageView) findViewById(R.id.iv_related_fifth_image);
		mContentThumbnails[5] = (ImageView) findViewById(R.id.iv_related_sixth_image);
		mContentThumbnails[6] = (ImageView) findViewById(R.id.iv_related_seventh_image);
		mContentThumbnails[7] = (ImageView) findViewById(R.id.iv_related_eighth_image);


		mContentThumbnailsFrame = new ImageView[MAX_CONTENTS_SIZE];
		mContentThumbnailsFrame[0] = (ImageView) findViewById(R.id.iv_related_first_frame);
		mContentThumbnailsFrame[1] = (ImageView) findViewById(R.id.iv_related_second_frame);
		mContentThumbnailsFrame[2] = (ImageView) findViewById(R.id.iv_related_third_frame);
		mContentThumbnailsFrame[3] = (ImageView) findViewById(R.id.iv_related_fourth_frame);
		mContentThumbnailsFrame[4] = (ImageView) findViewById(R.id.iv_related_fifth_frame);
		mContentThumbnailsFrame[5] = (ImageView) findViewById(R.id.iv_related_sixth_frame);
		mContentThumbnailsFrame[6] = (ImageView) findViewById(R.id.iv_related_seventh_frame);
		mContentThumbnailsFrame[7] = (ImageView) findViewById(R.id.iv_related_eighth_frame);

		// The tag is the slot index. The click listener casts it back to Integer and uses it as
		// the position in the current items list, so frame i always opens item i.
		mContentThumbnailsFrame[0].setTag(new Integer(0));
		mContentThumbnailsFrame[1].setTag(new Integer(1));
		mContentThumbnailsFrame[2].setTag(new Integer(2));
		mContentThumbnailsFrame[3].setTag(new Integer(3));
		mContentThumbnailsFrame[4].setTag(new Integer(4));
		mContentThumbnailsFrame[5].setTag(new Integer(5));
		mContentThumbnailsFrame[6].setTag(new Integer(6));
		mContentThumbnailsFrame[7].setTag(new Integer(7));

		// Shared by all eight frames. Without a network it shows a message and starts nothing.
		// Otherwise it reads the LinkItem at the frame's tag index from the list that mContentType
		// selects, then starts Details with store_type 0 and that item's product id and type.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetworkAvailable(mContext)) {
					DialogHelper.showToast(mContext, mContext.getString(R.string.no_connect_network), 1);
				} else {
					Integer tag = (Integer) v.getTag();
					CommonStructure.LinkItem linkite = null;
					Intent intent = null;
					if (mContentType == CONTENT_TYPE_RELATED) {
						if (mRelatedContentsY != null) {
							linkite = mRelatedContentsY.items.get(tag);
							intent = new Intent(mContext, Details.class);
							intent.putExtra("store_type", 0);
							intent.putExtra("product_id", linkite.productId);
							intent.putExtra("product_type", linkite.productType);
							// With CLEAR_TOP, if Details is already in the task, the activities
							// above it are finished and the intent goes to that existing instance
							// instead of stacking another one.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					} else if (mContentType == CONTENT_TYPE_RECOMMEND) {
						if (mRelatedContentsN != null) {
							linkite = mRelatedContentsN.items.get(tag);
							intent = new Intent(mContext, Details.class);
							intent.putExtra("store_type", 0);
							intent.putExtra("product_id", linkite.productId);
							intent.putExtra("product_type", linkite.productType);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					}
				}
			}
		};

		mContentThumbnailsFrame[0].setOnClickListener(clickListener);
		mContentThumbnailsFrame[1].setOnClickListener(clickListener);
		mContentThumbnailsFrame[2].setOnClickListener(clickListener);
		mContentThumbnailsFrame[3].setOnClickListener(clickListener);
		mContentThumbnailsFrame[4].setOnClickListener(clickListener);
		mContentThumbnailsFrame[5].setOnClickListener(clickListener);
		mContentThumbnailsFrame[6].setOnClickListener(clickListener);
		mContentThumbnailsFrame[7].setOnClickListener(clickListener);

		// A request id of -1 means no thumbnail request is in flight. The pending lists start
		// empty, so requestImage sends nothing until showView has filled them.
		mRequestRelateYId = -1;
		mRequestRelateNId = -1;
		mRequestRelateYArray = new ArrayList();
		mRequestRelateNArray = new ArrayList();
	}

	/**
	 * Sets mContentType before filling, so clicks always follow the list shown last. For each of
	 * the eight slots, a slot past the item count gets a null thumbnail and a disabled frame. A
	 * slot within the count gets the item's thumbnail and is made visible. For example, with 3
	 * items, slots 0 to 2 show and slots 3 to 7 are disabled.
	 */
	private void showView(int contentType) {
		mContentType = contentType;
		int iThumnailType = -1;

		// thumbnail type depends on whether the product is a film ("01")
		if ("01".equals(mProductType)) {
			iThumnailType = 3;
		} else {
			iThumnailType = 4;
		}

		if (mContentType == CONTENT_TYPE_RELATED) {
			if (mRelatedContentsY != null) {
				String strSubTitle = null;
				if ("01".equals(mProductType)) {
					strSubTitle = getResources().getString(R.string.similar_movies);
				} else {
					strSubTitle = getResources().getString(R.string.similar_tv_shows);
				}
				mTvSubTitle.setText(strSubTitle);

				// With 6 items j is 6, which is over 4, so the second row is shown. With 4 items
				// the second row keeps its layout default.
				int j = mRelatedContentsY.items.size();

				if (j > MAX_CONTENTS_SIZE_IN_LINE) {
					mLlDonwImageContainer.setVisibility(View.VISIBLE);
				}

				// An empty list leaves every slot untouched and does not clear the pending list
				// from an earlier fill.
				if (j > 0) {
					mRequestRelateYArray.clear();
					CommonStructure.LinkItem linkItem = null;
					for (int i = 0; i < MAX_CONTENTS_SIZE; i++) {
						if (i >= j) {
							CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], null, 1, iThumnailType);
							mContentThumbnailsFrame[i].setEnabled(false);
						} else {
							linkItem = mRelatedContentsY.items.get(i);
							// thumbnails not available yet are requested later
							if (!CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], linkItem.iconUrl, 1, iThumnailType)) {
								// A thumbnail reported as not loaded is queued, and requestImage
								// asks the provider for it right after this fill.
								mRequestRelateYArray.add(linkItem);
							}

							mContentThumbnailsLayout[i].setVisibility(View.VISIBLE);
							mContentThumbnailsFrame[i].setVisibility(View.VISIBLE);
							mContentThumbnailsFrame[i].setEnabled(true);
						}
					}
				}
			}
		} else if (mContentType == CONTENT_TYPE_RECOMMEND) {
			if (mRelatedContentsN != null) {
				// The recommended list uses one fixed title whatever the product type, and below
				// it always shows the second row regardless of item count.
				mTvSubTitle.setText(R.string.customers_also_bought);
				int j = mRelatedContentsN.items.size();

				mLlDonwImageContainer.setVisibility(View.VISIBLE);

				if (j > 0) {
					mRequestRelateNArray.clear();
					CommonStructure.LinkItem linkItem = null;
					for (int i = 0; i < MAX_CONTENTS_SIZE; i++) {
						if (i >= j) {
							CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], null, 1, iThumnailType);
							mContentThumbnailsFrame[i].setEnabled(false);
						} else {
							linkItem = mRelatedContentsN.items.get(i);
							if (!CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], linkItem.iconUrl, 1, iThumnailType)) {
								mRequestRelateNArray.add(linkItem);
							}
							mContentThumbnailsLayout[i].setVisibility(View.VISIBLE);
							mContentThumbnailsFrame[i].setVisibility(View.VISIBLE);
							mContentThumbnailsFrame[i].setEnabled(true);
						}
					}
				}
			}
		}
	}

	/**
	 * showView must run before requestImage, because it fills mRequestRelateYArray, which
	 * requestImage sends.
	 */
	public void setRelatedContentYData(CommonStructure.FilterInfo relatedContentsY) {
		this.mRelatedContentsY = relatedContentsY;
		showView(CONTENT_TYPE_RELATED);
		requestImage();
	}

	public void setRelatedContentNData(CommonStructure.FilterInfo relatedContentsN) {
		this.mRelatedContentsN = relatedContentsN;
		showView(CONTENT_TYPE_RECOMMEND);
		requestImage();
	}

	/**
	 * Sends each non-empty pending list in one provider request and keeps the returned id for
	 * updateImage. Both lists are checked, but a view that is given only one kind of data has the
	 * other list empty, so only one request goes out. When no provider instance exists, nothing is
	 * sent and the ids stay as they were.
	 */
	public void requestImage() {
		ContentProviderClient provider = ContentProviderClient.getInstance();
		if ((mRequestRelateYArray.size() > 0) && (provider != null)) {
			mRequestRelateYId = provider.requestImages(mRequestRelateYArray, 1);
		}

		if ((mRequestRelateNArray.size() > 0) && (provider != null)) {
			mRequestRelateNId = provider.requestImages(mRequestRelateNArray, 1);
		}
	}

	/**
	 * Called when a thumbnail request finishes. If requestID matches a stored id, it reloads every
	 * slot of that list from the item URLs and clears the pending list. It does not change the
	 * visibility of filled slots. The thumbnail type follows the same product-type rule as
	 * showView.
	 */
	public void updateImage(long requestID) {
		int iThumnailType = -1;

		if ("01".equals(mProductType)) {
			iThumnailType = 3;
		} else {
			iThumnailType = 4;
		}

		// An id from another view's request matches neither stored id, so that call changes
		// nothing here.
		if ((requestID == mRequestRelateYId) && (mRelatedContentsY != null)) {
			int j = mRelatedContentsY.items.size();

			if (j > MAX_CONTENTS_SIZE_IN_LINE) {
				mLlDonwImageContainer.setVisibility(View.VISIBLE);
			}

			if (j > 0) {
				mRequestRelateYArray.clear();
				CommonStructure.LinkItem linkItem = null;

				for (int i = 0; i < MAX_CONTENTS_SIZE; i++) {
					if (i >= j) {
						CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], null, 1, iThumnailType);
					} else {
						linkItem = mRelatedContentsY.items.get(i);
						CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], linkItem.iconUrl, 1, iThumnailType);
					}
				}
			}
		}

		if ((requestID == mRequestRelateNId) && (mRelatedContentsN != null)) {
			int j = mRelatedContentsN.items.size();
			if (j > MAX_CONTENTS_SIZE_IN_LINE) {
				mLlDonwImageContainer.setVisibility(View.VISIBLE);
			}

			if (j > 0) {
				mRequestRelateNArray.clear();

				CommonStructure.LinkItem linkItem = null;
				for (int i = 0; i < MAX_CONTENTS_SIZE; i++) {
					if (i >= j) {
						CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], null, 1, iThumnailType);
						mContentThumbnailsFrame[i].setEnabled(false);
					} else {
						linkItem = mRelatedContentsN.items.get(i);
						CommonUtils.loadCachedImage(getContext(), mContentThumbnails[i], linkItem.iconUrl, 1, iThumnailType);
					}
				}
			}
		}
	}

}
