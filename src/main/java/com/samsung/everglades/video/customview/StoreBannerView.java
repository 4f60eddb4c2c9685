/*
 * Shows one store category row: a header with the category title and a "more" link, plus up to
 * four banner thumbnails. A caller passes a RatingInfo or a SubtitleInfo to setBannerViewData.
 * That stores the entries, copies them into mImageArray, sets the title, talkback text and hover
 * popups, and then calls setBannerImage(). setBannerImage() loads the drawables on a daemon thread
 * and posts them to mHandlerSetImage. The handler shows or hides each slot, then calls
 * requestBannerImage, which asks ContentProviderClient for each missing thumbnail and records the
 * request ids in slot order. When setBannerImage(long) later receives one of those ids, it finds
 * the matching slot and fills it; finish() stops any loader still running.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure.ContentsList;
import com.samsung.everglades.video.common.CommonStructure.Labelled;
import com.samsung.everglades.video.common.CommonStructure.RatingInfo;
import com.samsung.everglades.video.common.CommonStructure.StreamInfo;
import com.samsung.everglades.video.common.CommonStructure.SubtitleInfo;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.HoveringUtils;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;

public class StoreBannerView extends RelativeLayout {

	/**
	 * Number of banner slots. Every per-slot array is sized by it, and every entry count is
	 * clamped to it.
	 */
	final int MAX_BANNER_SIZE = 4;
	
	/**
	 * Value that List.indexOf returns when a request id is not in mRequestId.
	 */
	final int NO_REQUEST_ITEM = -1;

	/**
	 * Callbacks from the header and from the banner frames; the click handlers send nothing while
	 * mItem is null.
	 */
	public interface OnBannerClickListener {
		public void onBannerClick(int id, String type, String title);

		public void onMoreClick(String weeklyFeaturedId, String type, int typeList, String title);
	}

	ImageView mIvStoreMore;
	ImageView mIvFirstIcon;
	ImageView mIvSecondIcon;
	ImageView mIvThirdIcon;
	ImageView mIvFourthIcon;
	/**
	 * mBanner, mBannerImage and mFrame are parallel arrays indexed by slot 0..3; mFrame holds each
	 * slot's click tag and talkback text.
	 */
	RelativeLayout[] mBanner;
	ImageView[] mBannerImage;

	TextView[] mFrame;

	/**
	 * Entries of the current RatingInfo, read as ContentsList; mFeaturedProduct holds the entries
	 * of a SubtitleInfo, read as StreamInfo.
	 */
	ArrayList mContentsList;
	ArrayList mFeaturedProduct;
	/**
	 * Its runtime type tells the click handler which list to read; setBannerData sets it to null,
	 * so clicks are then ignored.
	 */
	Object mItem;

	LinearLayout mLlStoreCategory;
	EgTextView mTvStoreTitle;
	EgTextView mTvStoreMore;
	String mCategoryId;

	/**
	 * Copy of the current entries, read as Labelled when loading thumbnails. It stays null until
	 * the first setBannerViewData, and while it is null only default images are shown.
	 */
	ArrayList mImageArray;
	/**
	 * One entry per filled slot, in slot order: the Labelled entry when its thumbnail was missing,
	 * otherwise null. The loader thread fills it and requestBannerImage reads it.
	 */
	ArrayList mRequestArray;
	
	/**
	 * Parallel to mRequestArray: the provider request id for each slot, or -1 where no request was
	 * made. The position of an id in this list is the slot it belongs to.
	 */
	ArrayList mRequestId;

	long mRequestImageId;

	/**
	 * Counts loads started by setBannerImage(); only the newest load may fill mRequestArray or
	 * update the views. Guarded by mLoadLock together with mRequestArray and mUpdateImage.
	 */
	int mLoadGeneration = 0;

	final Object mLoadLock = new Object();

	OnBannerClickListener onBannerClickListener = null;

	View bannerView;

	public final static int PRODUCT_ALL_LIST = 0;

	public final static int FEATURED_LIST = 1;

	Context mContext;

	int mTypeList = 0;

	int mTypeStore = 0;

	String mCategoryTitle = "";
	String mCategoryType = "";
	
	/**
	 * Counts slots that received a real thumbnail; once it reaches mBannerSize,
	 * setBannerImage(long) does nothing.
	 */
	int mUpdateImage = 0;
	
	int mBannerSize = 0;
	
	/**
	 * Display type passed to the default-thumbnail helpers: 3 for FEATURED_LIST, 4 otherwise.
	 */
	int mThumbnailDisplaType = 3;

	public StoreBannerView(Context context) {
		super(context);
		mContext = context;
		setView();
	}

	/**
	 * The store type chosen here picks the default image style if setBannerImage() runs before any
	 * data is set.
	 */
	public StoreBannerView(Context context, int typetore) {
		super(context);
		mContext = context;
		mTypeStore = typetore;
		setView();
	}

	public StoreBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setView();
	}

	public StoreBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView();

	}

	private void setView() {

		// Passing this view as the root attaches the inflated children to it, so the findViewById
		// calls below can find them.
		bannerView = LayoutInflater.from(mContext).inflate(R.layout.video_common_store_item_row, this);

		mLlStoreCategory = (LinearLayout) findViewById(R.id.ll_store_item_category);
		mTvStoreTitle = (EgTextView) findViewById(R.id.tv_store_item_title);

		mTvStoreMore = (EgTextView) findViewById(R.id.tv_store_item_more);
		mIvFirstIcon = (ImageView) findViewById(R.id.iv_store_item_first_image_icon);
		mIvSecondIcon = (ImageView) findViewById(R.id.iv_store_item_second_image_icon);
		mIvThirdIcon = (ImageView) findViewById(R.id.iv_store_item_third_image_icon);
		mIvFourthIcon = (ImageView) findViewById(R.id.iv_store_item_fourth_image_icon);

		mBanner = new RelativeLayout[MAX_BANNER_SIZE];
		mBanner[0] = (RelativeLayout) findViewById(R.id.rl_store_item_first_image);
		mBanner[1] = (RelativeLayout) findViewById(R.id.rl_store_item_second_image);
		mBanner[2] = (RelativeLayout) findViewById(R.id.rl_store_item_third_image);
		mBanner[3] = (RelativeLayout) findViewById(R.id.rl_store_item_fourth_image);

		mBannerImage = new ImageView[MAX_BANNER_SIZE];
		mBannerImage[0] = (ImageView) findViewById(R.id.iv_store_item_first_image);
		mBannerImage[1] = (ImageView) findViewById(R.id.iv_store_item_second_image);
		mBannerImage[2] = (ImageView) findViewById(R.id.iv_store_item_third_image);
		mBannerImage[3] = (ImageView) findViewById(R.id.iv_store_item_fourth_image);

		mFrame = new TextView[MAX_BANNER_SIZE];
		mFrame[0] = (TextView) findViewById(R.id.iv_first_image_frame);
		mFrame[1] = (TextView) findViewById(R.id.iv_second_image_frame);
		mFrame[2] = (TextView) findViewById(R.id.iv_third_image_frame);
		mFrame[3] = (TextView) findViewById(R.id.iv_fourth_image_frame);

		// Header click: nothing happens without an item or while CommonUtils.isClickBlocked()
		// returns true.
		mLlStoreCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItem == null)
					return;
				
				if(CommonUtils.isClickBlocked()) return;

				if (onBannerClickListener != null) {
					onBannerClickListener.onMoreClick(mCategoryId,  mCategoryType, mTypeList, mCategoryTitle);
				}

			}
		});

		OnClickListener itemclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the slot index set further down; it is read before the null check.
				int clickId = (Integer) v.getTag();

				if (mItem == null)
					return;

				if(CommonUtils.isClickBlocked()) return;

				if (onBannerClickListener != null) {
					// For RatingInfo, the id, type and title come from the clicked slot.
					// SubtitleInfo clicks send a null title. The size checks ignore clicks on slots
					// past the end of the list.
					if (mItem instanceof RatingInfo) {
						if (mContentsList.size() > clickId) {
							onBannerClickListener.onBannerClick(((ContentsList) mContentsList.get(clickId)).id, ((ContentsList) mContentsList.get(clickId)).type,
									((ContentsList) mContentsList.get(clickId)).title);
						}
					} else if (mItem instanceof SubtitleInfo) {
						if (mFeaturedProduct.size() > clickId) {
							onBannerClickListener.onBannerClick(((StreamInfo) mFeaturedProduct.get(clickId)).id, ((StreamInfo) mFeaturedProduct.get(clickId)).type, null);
						}
					}

				}

			}
		};

		// The tags must follow slot order so that itemclick can map a frame to its list index.
		mFrame[0].setTag(new Integer(0));
		mFrame[1].setTag(new Integer(1));
		mFrame[2].setTag(new Integer(2));
		mFrame[3].setTag(new Integer(3));

		mFrame[0].setOnClickListener(itemclick);
		mFrame[1].setOnClickListener(itemclick);
		mFrame[2].setOnClickListener(itemclick);
		mFrame[3].setOnClickListener(itemclick);

		mRequestArray = new ArrayList();
		mRequestId = new ArrayList();
	}

	@SuppressWarnings("unchecked")
	private void showView() {
		if (mItem != null) {
			mTvStoreTitle.setText(mCategoryTitle);
			invalidate();
		}
	}

	/**
	 * Binds a RatingInfo. A null item only clears mItem and leaves the views as they were.
	 * Otherwise it resets the load counters and starts a new thumbnail load.
	 */
	public void setBannerViewData(Context context, RatingInfo item, int list, int typeStore) {

		mItem = item;

		if (mItem != null) {

			mContentsList = item.contents;

			mCategoryId = item.categoryId;
			mCategoryTitle = item.categoryTitle;

			mCategoryType = item.categoryType;
			mTypeList = list;
			mTypeStore = typeStore;
			mUpdateImage = 0;
			mRequestImageId = -1;
			mImageArray = new ArrayList();
			mImageArray.addAll(mContentsList);

			if (mTypeStore == FEATURED_LIST) {
				mThumbnailDisplaType = 3;
			} else {
				mThumbnailDisplaType = 4;
			}

			showView();

			setBannerImage();
			mLlStoreCategory.setContentDescription(mCategoryTitle + ", " + getResources().getString(R.string.sv_more) + ", " + getResources().getString(R.string.talkback_select_button));

			// Type 0 makes setBannerDescription read ContentsList titles.
			setBannerDescription(mContentsList.size(), 0);

			int count = mContentsList.size();

			// Popups are attached only to slots that have an entry: with 6 entries slots 0..3 get
			// one, with 2 entries only slots 0 and 1.
			if (count >= MAX_BANNER_SIZE) {
				count = MAX_BANNER_SIZE;
			}

			for (int i = 0; i < count; i++) {
				HoveringUtils.showHoverPopupForList(context, mFrame[i], (ContentsList) mContentsList.get(i));
			}

		}
	}

	/**
	 * Same flow as the RatingInfo overload, but it reads StreamInfo entries from featuredProducts
	 * and uses hover popups for detail.
	 */
	public void setBannerViewData(Context context, SubtitleInfo item, int list, int typeStore) {

		mItem = item;

		if (mItem != null) {

			mFeaturedProduct = item.featuredProducts;
			mCategoryId = item.categoryId;
			mCategoryTitle = item.categoryTitle;

			mCategoryType = item.categoryType;

			mTypeList = list;
			mTypeStore = typeStore;
			mUpdateImage = 0;
			mRequestImageId = -1;
			mImageArray = new ArrayList();
			mImageArray.addAll(mFeaturedProduct);

			if (mTypeStore == FEATURED_LIST) {
				mThumbnailDisplaType = 3;
			} else {
				mThumbnailDisplaType = 4;
			}

			showView();

			setBannerImage();
			mLlStoreCategory.setContentDescription(mCategoryTitle + ", " + getResources().getString(R.string.sv_more) + ", " + getResources().getString(R.string.talkback_select_button));

			setBannerDescription(mFeaturedProduct.size(), 1);

			int count = mFeaturedProduct.size();

			if (count >= MAX_BANNER_SIZE) {
				count = MAX_BANNER_SIZE;
			}

			for (int i = 0; i < count; i++) {
				HoveringUtils.showHoverPopupForDetail(context, mFrame[i], (StreamInfo) mFeaturedProduct.get(i));
			}

		}
	}

	/**
	 * Gives each filled slot the talkback text "title, go to details" (type 0 uses the
	 * ContentsList title, type 1 uses the StreamInfo name) and gives empty slots ".".
	 */
	private void setBannerDescription(int count, int type) {
		if (count >= MAX_BANNER_SIZE) {
			count = MAX_BANNER_SIZE;
		}

		String text = null;

		for (int i = 0; i < MAX_BANNER_SIZE; i++) {

			if (i < count) {

				if (type == 0) {
					text = ((ContentsList) mContentsList.get(i)).title + ", " + getResources().getString(R.string.talkback_go_to_details);
				} else if (type == 1) {
					text = ((StreamInfo) mFeaturedProduct.get(i)).name + ", " + getResources().getString(R.string.talkback_go_to_details);
				}
				mFrame[i].setContentDescription(text);
			} else {

				mFrame[i].setContentDescription(".");
			}

		}
	}

	/**
	 * Placeholder state: clears mItem so clicks are ignored, shows all four slots with default
	 * thumbnails, and sets the given title. If an earlier contents list remains, display type 3 is
	 * chosen only when its first entry's type is "01".
	 */
	public void setBannerData(String title) {

		mItem = null;

		if (mContentsList != null && mContentsList.size() > 0) {
			if (((ContentsList) mContentsList.get(0)).type.equals("01")) {
				mThumbnailDisplaType = 3;
			} else {
				mThumbnailDisplaType = 4;
			}

		} else {

			if (mTypeStore == FEATURED_LIST) {
				mThumbnailDisplaType = 3;
			} else {
				mThumbnailDisplaType = 4;
			}
		}

		for (int i = 0; i < MAX_BANNER_SIZE; i++) {
			CommonUtils.loadCachedImage(getContext(), mBannerImage[i], null, 1, mThumbnailDisplaType);
			mBanner[i].setVisibility(View.VISIBLE);
			mFrame[i].setVisibility(View.VISIBLE);
		}

		mTvStoreTitle.setText(title);

	}

	/**
	 * Type 1 maps to 3 and any other value to 4, matching the FEATURED_LIST mapping used
	 * elsewhere.
	 */
	public void setDefaultBannerImage(int type) {
		int defaulType = 4;

		if (type == 1) {
			defaulType = 3;
		} else {
			defaulType = 4;
		}

		for (int i = 0; i < MAX_BANNER_SIZE; i++) {
			CommonUtils.loadCachedImage(getContext(), mBannerImage[i], null, 1, defaulType);
		}

	}

	/**
	 * Handles a finished thumbnail request. For example, with mRequestId [-1, 57, -1] and id 57,
	 * slot 1 is updated. Id -100 reloads every slot instead. Both cases run only while
	 * mUpdateImage < mBannerSize.
	 */
	public void setBannerImage(long requestId) {
		int index = mRequestId.indexOf(requestId);

		if (mImageArray == null) {
			setDefaultBannerImage(mTypeStore);
		} else if ((requestId == -100 || NO_REQUEST_ITEM != index) && mUpdateImage < mBannerSize) {
			if (requestId == -100) {
				setBannerImage();
			} else {
				mImageArray.get(index);
				Drawable drawable = CommonUtils.getCachedDrawable(getContext(), ((Labelled) mImageArray.get(index)).getThumbnail(),
						1);
				// If the thumbnail is still unavailable, the default is shown and the slot is not
				// counted.
				if (drawable == null) {
					drawable = CommonUtils.getDefaultDrawable(mContext, mThumbnailDisplaType);
				} else {
					synchronized (mLoadLock) {
						mUpdateImage++;
					}
				}
				mBannerImage[index].setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Resets mRequestArray and the counters, clamps mBannerSize to four, and starts the loader
	 * thread; with no data it shows only default images.
	 */
	public void setBannerImage() {

		if (mImageArray == null) {
			setDefaultBannerImage(mTypeStore);
		} else {
			final int generation;
			synchronized (mLoadLock) {
				mRequestArray.clear();

				mUpdateImage = 0;
				generation = ++mLoadGeneration;
			}

			mBannerSize = mImageArray.size();	
			
			if(mBannerSize > MAX_BANNER_SIZE) {
				mBannerSize = MAX_BANNER_SIZE;
			}

			// Load the banner drawables off the UI thread and hand them to mHandlerSetImage
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Slots past the end of the list stay null, so the handler hides them.
					Drawable[] drawable = new Drawable[MAX_BANNER_SIZE];

					for (int i = 0; i < MAX_BANNER_SIZE; i++) {

						// Checked before each slot. Returning here sends no message, so no
						// thumbnail requests are made.
						if (isFinish) {
							return;
						}

						Drawable draw = null;

						if (i >= mImageArray.size()) {
						} else {
							draw = CommonUtils.getCachedDrawable(getContext(), ((Labelled) mImageArray.get(i)).getThumbnail(),
									1);

							if (draw == null) {
								// Exactly one entry is added per existing slot, keeping
								// mRequestArray in slot order so request ids line up with slot
								// indexes.
								synchronized (mLoadLock) {
									if (generation != mLoadGeneration) {
										return;
									}
									mRequestArray.add((Labelled) mImageArray.get(i));
								}
								draw = CommonUtils.getDefaultDrawable(mContext, mThumbnailDisplaType);
							} else {
								synchronized (mLoadLock) {
									if (generation != mLoadGeneration) {
										return;
									}
									mUpdateImage++;
									mRequestArray.add(null);
								}
							}
						}

						drawable[i] = draw;

						try {
							// Pauses 50 ms after every slot, including empty ones, so a full pass
							// takes at least 200 ms.
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}

						
					}

					// The views are changed only in the handler, never on this worker thread.
					Message msg = new Message();
					msg.obj = drawable;
					msg.arg1 = generation;
					mHandlerSetImage.sendMessage(msg);
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

	}

	/**
	 * Makes one provider request for each slot whose thumbnail was missing and stores -1 for the
	 * others. If there is no provider, mRequestId stays empty, so no later id can match a slot.
	 */
	public void requestBannerImage() {
		ContentProviderClient provider = ContentProviderClient.getInstance();
		
		mRequestId.clear();

		if (provider != null) {
			for (int i = 0; i < mRequestArray.size(); i++) {
				if (mRequestArray.get(i) == null) {
					mRequestId.add(new Long(-1));
				} else {
					long requestId = provider.requestImage((Labelled) mRequestArray.get(i), 1);
					mRequestId.add(new Long(requestId));
				}

			}
		}
	}

	/**
	 * Written by finish() and read by the loader thread. Nothing here sets it back to false, so
	 * every load started after finish() stops before its first slot.
	 */
	volatile boolean isFinish = false;

	public void finish() {
		isFinish = true;

	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructed this view.
	 */
	private final Handler mHandlerSetImage = new Handler() {

		public void handleMessage(Message msg) {

			try {

				if (msg.arg1 != mLoadGeneration) {
					return;
				}

				Drawable[] drawableList = (Drawable[]) msg.obj;

				for (int i = 0; i < MAX_BANNER_SIZE; i++) {
					Drawable drawable = drawableList[i];

					if (drawable != null) {
						mBannerImage[i].setImageDrawable(drawable);
						mBanner[i].setVisibility(View.VISIBLE);
						mFrame[i].setVisibility(View.VISIBLE);
					} else {
						// A null drawable marks an empty slot, so that slot and its frame are
						// removed from the layout.
						mBanner[i].setVisibility(View.GONE);
						mFrame[i].setVisibility(View.GONE);
					}
				}

				// The loader thread has filled mRequestArray before sending this message, so every
				// slot's request can be made here.
				requestBannerImage();

			} catch (Exception e) {

			}
		}
	};

	public void setOnBannerClickListener(OnBannerClickListener listener) {
		onBannerClickListener = listener;
	}
}
