/*
 * Builds one row of an episode list as a LinearLayout that inflates its own layout, shows buy and
 * rent prices with discount text, an expected release line and a download controller, and forwards
 * taps to an OnListItemListener. The constructor inflates the row and caches its child views.
 * setEpisodeData then picks which price rows, buttons and download controls are visible from the
 * item's right info and pricing list, and hands the download area to
 * setButtonAndDownloadControllerByDownloadState. Callers later push progress through
 * updateDownloadInfo and state changes through setDownloadInfo. Both read mItem and
 * mSelectedQualityType, so setEpisodeData must already have run with a non-null item.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.download.DownloadManager;

public class EpisodeListAdapter extends LinearLayout {

	Context mContext;
	/**
	 * Item bound by setEpisodeData. Every price, download and click path reads it, and it stays
	 * null until that call.
	 */
	CommonStructure.ContentsList mItem;
	/**
	 * Fixed at construction. Only the value "04" makes setEpisodeData show the title and install
	 * click listeners.
	 */
	String mProductType;
	/**
	 * Quality code passed to every listener callback and used to pick pricing entries, download
	 * keys and sizes. "01" and every other value take separate branches throughout.
	 */
	String mSelectedQualityType;
	LayoutInflater inflater;
	LinearLayout mLlEpisodeText;
	LinearLayout mLlPriceBuy;
	LinearLayout mLlPriceRent;
	LinearLayout mLlEpisodeButton;
	LinearLayout mLlDownloadButton;
	LinearLayout mLlProgress;
	LinearLayout mLlEpisodeItem;
	LinearLayout mLlExpectedRelease;

	// Download Controller
	ProgressBar mPbDownloadProgress;
	EgTextView mTvDownloadState;
	EgTextView mTvDownloadSize;
	ImageView mIvCancel;
	ImageView mIvPause;
	ImageView mIvResume;
	ImageView mIvDownload;
	ImageView mIvPlay;

	// Detailed information
	EgTextView mTvTitle;
	EgTextView mTvExpectedRelease;
	EgTextView mTvStaticBuy;
	EgTextView mBuyPrice;
	EgTextView mBuyPriceDiscount;
	EgTextView mTvStaticRent;
	EgTextView mRentPrice;
	EgTextView mRentPriceDiscount;
	View mEpisodeRow;

	// Button
	EgButton mBtnBuy;
	EgButton mBtnRent;

	public interface OnListItemListener {
		public void onItemClicked(CommonStructure.ContentsList item);

		public void onBuy(CommonStructure.ContentsList item, String qualityType);

		public void onRent(CommonStructure.ContentsList item, String qualityType);

		public void onDownload(CommonStructure.ContentsList item, String qualityType);

		public void onPlay(CommonStructure.ContentsList item, String qualityType);

		public void onDownloadControllerPlay(CommonStructure.ContentsList item, String qualityType);

		public void onDownloadControllerPause(CommonStructure.ContentsList item, String qualityType);

		public void onDownloadControllerResume(CommonStructure.ContentsList item, String qualityType);

		public void onDownloadControllerCancel(CommonStructure.ContentsList item, String qualityType);
	}

	/**
	 * May stay null. Every click handler checks it at tap time, so it can be set before or after
	 * setEpisodeData.
	 */
	OnListItemListener listItemListner;

	/**
	 * The child views are looked up once here. Any field whose id is missing from the layout stays
	 * null, and later calls on it would fail.
	 */
	public EpisodeListAdapter(Context context, String productType, String qualityType) {
		super(context);
		mContext = context;
		mProductType = productType;
		mSelectedQualityType = qualityType;

		setView();

	}

	private void setView() {
		// Inflating with this as the root attaches the row's children to this LinearLayout and
		// returns this view. mEpisodeRow is therefore the adapter itself, and the lookups below
		// search its new children.
		mEpisodeRow = LayoutInflater.from(mContext).inflate(R.layout.video_detail_episode_item_row, this);

		mLlEpisodeText = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_episode_text);
		mLlPriceBuy = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_price_buy);
		mLlPriceRent = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_price_rent);
		mLlEpisodeButton = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_episode_btn);
		mLlDownloadButton = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_download_btn);
		mLlProgress = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_progress);
		mPbDownloadProgress = (ProgressBar) mEpisodeRow.findViewById(R.id.pb_progress);
		mTvDownloadState = (EgTextView) mEpisodeRow.findViewById(R.id.tv_download_state);
		mTvDownloadSize = (EgTextView) mEpisodeRow.findViewById(R.id.tv_download_size);
		mIvCancel = (ImageView) mEpisodeRow.findViewById(R.id.iv_cancel);
		mIvPause = (ImageView) mEpisodeRow.findViewById(R.id.iv_pause);
		mIvResume = (ImageView) mEpisodeRow.findViewById(R.id.iv_resume);
		mTvTitle = (EgTextView) mEpisodeRow.findViewById(R.id.tv_episode_title);
		mTvStaticBuy = (EgTextView) mEpisodeRow.findViewById(R.id.tv_static_buy);
		mBuyPrice = (EgTextView) mEpisodeRow.findViewById(R.id.tv_episode_buy_price);
		mBuyPriceDiscount = (EgTextView) mEpisodeRow.findViewById(R.id.tv_episode_buy_price_discount);
		mTvStaticRent = (EgTextView) mEpisodeRow.findViewById(R.id.tv_static_rent);
		mRentPrice = (EgTextView) mEpisodeRow.findViewById(R.id.tv_episode_rent_price);
		mRentPriceDiscount = (EgTextView) mEpisodeRow.findViewById(R.id.tv_episode_rent_price_discount);
		mBtnBuy = (EgButton) mEpisodeRow.findViewById(R.id.btn_buy);
		mBtnRent = (EgButton) mEpisodeRow.findViewById(R.id.btn_rent);
		mLlEpisodeItem = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_episode);
		mIvDownload = (ImageView) mEpisodeRow.findViewById(R.id.iv_download);
		mIvPlay = (ImageView) mEpisodeRow.findViewById(R.id.iv_play);
		mLlExpectedRelease = (LinearLayout) mEpisodeRow.findViewById(R.id.ll_expected_release);
		mTvExpectedRelease = (EgTextView) mEpisodeRow.findViewById(R.id.tv_expected_release);

	}

	/**
	 * Binds an item and sets visibility in a fixed order: title and listeners, then purchase or
	 * download controls, then the expected release line. Views are only shown or hidden, never
	 * reset, so a reused row keeps any visibility that no branch below touches.
	 */
	public void setEpisodeData(final CommonStructure.ContentsList episodeItem) {
		mItem = episodeItem;

		// mItem is stored before the null check. A null item therefore also makes every click
		// handler ignore taps, since each one checks mItem.
		if (mItem == null)
			return;

		// For other product types the title, labels and listeners stay as they were. An empty
		// title also leaves the title view's visibility unchanged.
		if (mProductType.equals("04")) {

			if (mItem.title != null && mItem.title.length() > 0) {
				mTvTitle.setText(mItem.title);
				mTvTitle.setVisibility(View.VISIBLE);
			}

			mLlEpisodeText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each handler drops the tap when CommonUtils.isClickBlocked() returns true,
					// when no listener is set, or when no item is bound. The quality type is read
					// at tap time, so a later setSelectedQulaityType changes what the callbacks
					// receive.
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null)
						listItemListner.onItemClicked(mItem);
				}
			});

			mBtnBuy.setText(mContext.getText(R.string.sv_buy));
			mBtnBuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null) {
						listItemListner.onBuy(mItem, mSelectedQualityType);
					}
				}
			});

			mBtnRent.setText(mContext.getText(R.string.sv_rent));
			mBtnRent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null)
						listItemListner.onRent(mItem, mSelectedQualityType);
				}
			});

			mIvDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null)
						listItemListner.onDownload(mItem, mSelectedQualityType);
				}
			});

			mIvPlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null)
						listItemListner.onDownloadControllerPlay(mItem, mSelectedQualityType);
				}
			});

			mIvCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null)
						listItemListner.onDownloadControllerCancel(mItem, mSelectedQualityType);
				}
			});
			mIvPause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null)
						listItemListner.onDownloadControllerPause(mItem, mSelectedQualityType);
				}
			});

			mIvResume.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isClickBlocked() && listItemListner != null && mItem != null)
						listItemListner.onDownloadControllerResume(mItem, mSelectedQualityType);
				}
			});
		}

		// Content that already has a right
		if (mItem.rightInfo.rightCount > 0) {
			// With a right held and quality "01", right types "01" and "02" hide both purchase
			// buttons and hand the row to the download controller. Any other right type shows
			// prices as if no right were held.
			if (mSelectedQualityType.equals("01")) {
				if ("01".equals(mItem.rightInfo.rightType)) {
					mBtnBuy.setVisibility(View.GONE);
					mBtnRent.setVisibility(View.GONE);
					setButtonAndDownloadControllerByDownloadState();
				} else if ("02".equals(mItem.rightInfo.rightType)) {
					mBtnBuy.setVisibility(View.GONE);
					mBtnRent.setVisibility(View.GONE);
					setButtonAndDownloadControllerByDownloadState();
				} else {
					mLlProgress.setVisibility(View.GONE);
					mIvDownload.setVisibility(View.GONE);
					mLlPriceBuy.setVisibility(View.VISIBLE);
					mIvPlay.setVisibility(View.GONE);

					// In getPrice and getDiscountPrice, index 0 asks for the buy entry and index 1
					// for the rent entry.
					String strPriceHd = getPrice(mSelectedQualityType, 0);

					if (strPriceHd != null && strPriceHd.length() > 0) {
						mBtnBuy.setText(mContext.getString(R.string.sv_buy));
						mBtnBuy.setVisibility(View.VISIBLE);
						mLlPriceBuy.setVisibility(View.VISIBLE);
						mTvStaticBuy.setVisibility(View.VISIBLE);
						mBuyPrice.setText(strPriceHd);
						mBtnBuy.setText(mContext.getString(R.string.sv_buy));

						// getDiscountPrice returns null when there is no discount text, which is
						// what hides the discount view.
						String discountedPrice = getDiscountPrice(mSelectedQualityType, 0);
						if (discountedPrice != null) {
							mBuyPriceDiscount.setVisibility(View.VISIBLE);
							mBuyPriceDiscount.setText(discountedPrice);
						} else {
							mBuyPriceDiscount.setVisibility(View.GONE);
						}

						// A non-empty call-to-action from the pricing list replaces the default
						// sv_buy label set just above.
						String strCallToActionHdBuy = CommonUtils.getCallToAction(mItem.pricingList, "01");

						if (strCallToActionHdBuy != null && strCallToActionHdBuy.length() > 0) {
							mBtnBuy.setText(strCallToActionHdBuy);
						}
					} else {
						mLlPriceBuy.setVisibility(View.GONE);
						mBtnBuy.setVisibility(View.GONE);
					}

					String strPriceHdRent = getPrice(mSelectedQualityType, 1);

					if (strPriceHdRent != null && strPriceHdRent.length() > 0) {
						mBtnRent.setText(mContext.getString(R.string.sv_rent));
						mBtnRent.setVisibility(View.VISIBLE);
						mLlPriceRent.setVisibility(View.VISIBLE);
						mTvStaticRent.setVisibility(View.VISIBLE);
						mRentPrice.setText(strPriceHdRent);
						String discountedPriceHDRent = getDiscountPrice(mSelectedQualityType, 1);
						if (discountedPriceHDRent != null) {
							mRentPriceDiscount.setVisibility(View.VISIBLE);
							mRentPriceDiscount.setText(discountedPriceHDRent);
						} else {
							mRentPriceDiscount.setVisibility(View.GONE);
						}

						String strCallToActionHdRent = CommonUtils.getCallToAction(mItem.pricingList, "02");

						if (strCallToActionHdRent != null && strCallToActionHdRent.length() > 0) {
							mBtnRent.setText(strCallToActionHdRent);
						}
					} else {
						mBtnRent.setVisibility(View.GONE);
					}
				}

			} else if (mSelectedQualityType.equals("02")) {

				// For quality "02", right types "01" to "04" hide both buttons and use the
				// download controller. Type "03" also hides the buy price row, and "04" hides the
				// rent price row. Any other right type leaves every view untouched.
				if ("01".equals(mItem.rightInfo.rightType)) {
					mBtnBuy.setVisibility(View.GONE);
					mBtnRent.setVisibility(View.GONE);
					setButtonAndDownloadControllerByDownloadState();
				} else if ("02".equals(mItem.rightInfo.rightType)) {
					mBtnBuy.setVisibility(View.GONE);
					mBtnRent.setVisibility(View.GONE);
					setButtonAndDownloadControllerByDownloadState();
				} else if ("03".equals(mItem.rightInfo.rightType)) {
					mLlPriceBuy.setVisibility(View.GONE);
					mBtnBuy.setVisibility(View.GONE);
					mBtnRent.setVisibility(View.GONE);
					setButtonAndDownloadControllerByDownloadState();
				} else if ("04".equals(mItem.rightInfo.rightType)) {
					mLlPriceRent.setVisibility(View.GONE);
					mBtnBuy.setVisibility(View.GONE);
					mBtnRent.setVisibility(View.GONE);
					setButtonAndDownloadControllerByDownloadState();
				}
			}
		} else {
			// Normal case
			String strPriceBuy = getPrice(mSelectedQualityType, 0);
			// Download and play icons start hidden here. Only the free path below, through
			// setButtonAndDownloadControllerByDownloadState, can show them again.
			mIvDownload.setVisibility(View.GONE);
			mIvPlay.setVisibility(View.GONE);

			if (strPriceBuy != null) {
				// getPrice returns the localized sv_free string when the price value is zero, so
				// comparing against the same resource detects a free item. A free item gets no
				// purchase buttons and goes straight to the download controller.
				if (strPriceBuy.equals(getContext().getString(R.string.sv_free))) {
					hidePurchaseButtons();
					setButtonAndDownloadControllerByDownloadState();
				} else {
					mLlPriceBuy.setVisibility(View.VISIBLE);
					mBtnBuy.setVisibility(View.VISIBLE);
					mTvStaticBuy.setVisibility(View.VISIBLE);
					mBuyPrice.setText(strPriceBuy);
					mBtnBuy.setText(mContext.getString(R.string.sv_buy));

					String discountedPriceBuy = getDiscountPrice(mSelectedQualityType, 0);
					if (discountedPriceBuy != null) {
						mBuyPriceDiscount.setVisibility(View.VISIBLE);
						mBuyPriceDiscount.setText(discountedPriceBuy);
					} else {
						mBuyPriceDiscount.setVisibility(View.GONE);
					}
				}
				// The label is looked up even for a free item. Quality "01" reads pricing type
				// "01"; any other quality reads "03", the same entries getPrice used for buying.
				String strCallToActionBuy = "";

				if (mSelectedQualityType.equals("01")) {
					strCallToActionBuy = CommonUtils.getCallToAction(mItem.pricingList, "01");
				} else {
					strCallToActionBuy = CommonUtils.getCallToAction(mItem.pricingList, "03");
				}

				if (strCallToActionBuy != null && strCallToActionBuy.length() > 0) {
					mBtnBuy.setText(strCallToActionBuy);
				}
			} else {
				mLlPriceBuy.setVisibility(View.GONE);
				mBtnBuy.setVisibility(View.GONE);
			}

			String strPriceRent = getPrice(mSelectedQualityType, 1);

			// Rent is evaluated after buy, so its visibility settings are applied last. A priced
			// rent entry shows the rent button even when a free buy entry just hid both buttons.
			if (strPriceRent != null) {
				if (strPriceRent.equals(getContext().getString(R.string.sv_free))) {
					hidePurchaseButtons();
					setButtonAndDownloadControllerByDownloadState();
				} else {
					mLlPriceRent.setVisibility(View.VISIBLE);
					mBtnRent.setVisibility(View.VISIBLE);
					mTvStaticRent.setVisibility(View.VISIBLE);
					mRentPrice.setText(strPriceRent);
					mBtnRent.setText(mContext.getString(R.string.sv_rent));
					String discountedPriceRent = getDiscountPrice(mSelectedQualityType, 1);
					if (discountedPriceRent != null) {
						mRentPriceDiscount.setVisibility(View.VISIBLE);
						mRentPriceDiscount.setText(discountedPriceRent);
					} else {
						mRentPriceDiscount.setVisibility(View.GONE);
					}
				}
				String strCallToActionRent = "";

				// The rent label comes from pricing type "02" for quality "01", otherwise from
				// "04", mirroring the buy lookup.
				if (mSelectedQualityType.equals("01")) {
					strCallToActionRent = CommonUtils.getCallToAction(mItem.pricingList, "02");
				} else {
					strCallToActionRent = CommonUtils.getCallToAction(mItem.pricingList, "04");
				}

				if (strCallToActionRent != null && strCallToActionRent.length() > 0) {
					mBtnRent.setText(strCallToActionRent);
				}
			} else {
				mLlPriceRent.setVisibility(View.GONE);
				mBtnRent.setVisibility(View.GONE);
			}
		}

			 // Expected release schedule
			 if (CommonUtils.hasNoExpectedRelease(mItem.expectedRelease)) {
			 // When there is no expected release, both the container and the text are hidden.
			 // Otherwise the text comes from CommonUtils.formatExpectedRelease for the item's
			 // value.
			 mLlExpectedRelease.setVisibility(View.GONE);

			 mTvExpectedRelease.setVisibility(View.GONE);
			 } else {
			 mLlExpectedRelease.setVisibility(View.VISIBLE);
			 mTvExpectedRelease.setVisibility(View.VISIBLE);
			
			 mTvExpectedRelease.setText(CommonUtils.formatExpectedRelease(mContext,
			 mItem.expectedRelease));
			 }
	}
	
	
	/**
	 * Hides only the buttons. The price rows keep whatever visibility they had.
	 */
	private void hidePurchaseButtons() {
		mBtnBuy.setVisibility(View.GONE);
		mBtnRent.setVisibility(View.GONE);
	}
	
	/**
	 * Sets the download area from two CommonUtils readings. downloaded is the transfer state for
	 * this item's download key, forced to 0 when download checking is disabled. fileState is
	 * consulted only when downloaded is 0. States 0, 1, 2 and 3 each set the progress, download,
	 * play, pause and resume views; any other value changes nothing.
	 */
	private void setButtonAndDownloadControllerByDownloadState() {
		DownloadManager dlManager = DownloadManager.getInstance(mContext);
		int downloaded = 0;
		CommonStructure.ProductInfo productInfo = new CommonStructure.ProductInfo(mItem);
		String selectedHdFormat = mSelectedQualityType;
		// The same key, built from the product formats and selected quality, feeds both the
		// file-state and download-state lookups.
		String downloadKey = CommonUtils.getQualityCode(mContext, mItem.formatList, mSelectedQualityType);

		int fileState = CommonUtils.getPlayState(mContext, downloadKey, mItem.formatList);
		if (!CommonUtils.isDownloadUnavailable(mContext)) {
			downloaded = CommonUtils.getDownloadState(mContext, productInfo, downloadKey);
		} else {
			downloaded = 0;
		}
		AccountStore store = AccountStore.getInstance(mContext);

		if (downloaded == 0) {

			mLlProgress.setVisibility(View.GONE);
			// If the item is not downloadable at the selected quality, every download control is
			// hidden. Otherwise fileState 1 shows only the download icon, 2 only a light play
			// button, and 4 both. Other values leave the icons as they were.
			if (CommonUtils.isDownloadable(mItem.formatList, mSelectedQualityType)) {
				if (fileState == 1) {
					mLlDownloadButton.setVisibility(View.VISIBLE);
					mIvDownload.setVisibility(View.VISIBLE);
					mIvPlay.setVisibility(View.GONE);
				} else if (fileState == 2) {
					mIvPlay.setImageResource(R.drawable.selector_light_button_play);
					mIvPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn04));
					mLlDownloadButton.setVisibility(View.VISIBLE);
					mIvDownload.setVisibility(View.GONE);
					mIvPlay.setVisibility(View.VISIBLE);
					mIvPlay.setEnabled(true);
				} else if (fileState == 4) {
					mIvPlay.setImageResource(R.drawable.selector_light_button_play);
					mIvPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn04));
					mLlDownloadButton.setVisibility(View.VISIBLE);
					mIvDownload.setVisibility(View.VISIBLE);
					mIvPlay.setVisibility(View.VISIBLE);
					mIvPlay.setEnabled(true);
				}

			} else {
				mLlDownloadButton.setVisibility(View.GONE);
				mIvDownload.setVisibility(View.GONE);
				mIvPlay.setVisibility(View.GONE);
			}
		} else if (downloaded == 3) {
			// This branch shows the progress row with resume visible and pause hidden. The label
			// then depends on the queue: in the queue with store status 4 shows sv_suspended and
			// swaps to the pause icon; in the queue otherwise shows pending; out of the queue
			// shows pause.
			long downloadedSize = CommonUtils.getDownloadedSize(mContext, mItem.contentId, mItem.title, mSelectedQualityType);
			long productSize = CommonUtils.getFormatFileSize(mItem.formatList, mSelectedQualityType);
			mIvPlay.setImageResource(R.drawable.selector_play_btn);
			mIvPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn02));
			mIvDownload.setVisibility(View.GONE);
			mLlProgress.setVisibility(View.VISIBLE);
			mIvResume.setVisibility(View.VISIBLE);
			mIvPause.setVisibility(View.GONE);
			mIvPlay.setVisibility(View.VISIBLE);

			mLlDownloadButton.setVisibility(View.VISIBLE);

			// The percent is computed in long before narrowing to int. For example, 300 of 1200
			// bytes gives 100*300/1200 = 25. With nothing downloaded, 0 percent is passed without
			// dividing.
			if (downloadedSize != 0) {
				updateDownloadInfo(downloadedSize, productSize,
						(int) (100L * downloadedSize / productSize));
			} else {
				updateDownloadInfo(0, productSize, 0);
			}

			if (dlManager.isInQueue(mItem.contentId, mSelectedQualityType)) {
				if (store != null && store.getDownloadStatus(mItem.contentId, mSelectedQualityType) == 4L) {
					mTvDownloadState.setText(R.string.sv_suspended);
					mIvResume.setVisibility(View.GONE);
					mIvPause.setVisibility(View.VISIBLE);

				} else {
					mTvDownloadState.setText(R.string.pending);
				}
			} else {
				mTvDownloadState.setText(R.string.pause);
			}
		} else if (downloaded == 2) { // downloading state
			mIvPlay.setImageResource(R.drawable.selector_play_btn);
			mIvPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn02));
			long downloadedSize = CommonUtils.getDownloadedSize(mContext, mItem.contentId, mItem.title, mSelectedQualityType);
			long productSize = CommonUtils.getFormatFileSize(mItem.formatList, mSelectedQualityType);
			if (downloadedSize != 0) {
				updateDownloadInfo(downloadedSize, productSize,
						(int) (100L * downloadedSize / productSize));
			} else {
				updateDownloadInfo(0, productSize, 0);
			}
			mIvDownload.setVisibility(View.GONE);
			mLlProgress.setVisibility(View.VISIBLE);
			mIvResume.setVisibility(View.GONE);
			mIvPause.setVisibility(View.VISIBLE);
			mIvPlay.setVisibility(View.VISIBLE);
			mLlDownloadButton.setVisibility(View.VISIBLE);
			mTvDownloadState.setText(R.string.sv_downloading);

		} else if (downloaded == 1) {
			// This branch shows only the play button, with no progress row and no download icon.
			mIvPlay.setImageResource(R.drawable.selector_play_btn);
			mIvPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn02));
			mLlDownloadButton.setVisibility(View.VISIBLE);
			mIvDownload.setVisibility(View.GONE);
			mLlProgress.setVisibility(View.GONE);
			mIvPlay.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Applies a pushed state change. States 1 and 5 restyle the play icon, then rebuild through
	 * setButtonAndDownloadControllerByDownloadState, which may restyle it again. State 3 only
	 * switches to the downloading label with pause visible and re-reads nothing. State 4 sets the
	 * pause label, then rebuilds, which can replace that label. Other values are ignored.
	 */
	public void setDownloadInfo(int state) {
		switch (state) {
		case 1:
			mIvPlay.setImageResource(R.drawable.selector_light_button_play);
			mIvPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn04));
			setButtonAndDownloadControllerByDownloadState();
			break;

		case 3:
			mTvDownloadState.setText(R.string.sv_downloading);
			mIvResume.setVisibility(View.GONE);
			mIvPause.setVisibility(View.VISIBLE);
			break;

		case 4:
			mTvDownloadState.setText(R.string.pause);
			setButtonAndDownloadControllerByDownloadState();
			break;

		case 5: {
			mIvPlay.setImageResource(R.drawable.selector_play_btn);
			mIvPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn02));
			setButtonAndDownloadControllerByDownloadState();
		}
			break;

		}
	}

	/**
	 * Scans the whole pricing list into four slots keyed by pricingType "01" to "04"; a later
	 * duplicate type overwrites an earlier one. Quality "01" returns a priceHD* slot and any other
	 * quality a priceSD* slot, with priceType 0 for buy and 1 for rent. A present entry whose
	 * price is exactly 0 yields the sv_free text. A missing entry, or a priceType other than
	 * 0 or 1, yields null. Example: quality "02", priceType 1, with a "04" entry priced "$1.99" at
	 * value 1.99, returns "$1.99".
	 */
	private String getPrice(String qualityType, int priceType) {
		String priceHDBuy = null;
		String priceHDRent = null;
		String priceSDBuy = null;
		String priceSDRent = null;
		double valueHDBuy = 0;
		double valueHDRent = 0;
		double valueSDBuy = 0;
		double valueSDRent = 0;

		for (int i = 0; i < mItem.pricingList.size(); i++) {
			if (mItem.pricingList.get(i).pricingType.equals("01")) {
				priceHDBuy = mItem.pricingList.get(i).priceText;
				valueHDBuy = mItem.pricingList.get(i).price;
			} else if (mItem.pricingList.get(i).pricingType.equals("02")) {
				priceHDRent = mItem.pricingList.get(i).priceText;
				valueHDRent = mItem.pricingList.get(i).price;
			} else if (mItem.pricingList.get(i).pricingType.equals("03")) {
				priceSDBuy = mItem.pricingList.get(i).priceText;
				valueSDBuy = mItem.pricingList.get(i).price;
			} else if (mItem.pricingList.get(i).pricingType.equals("04")) {
				priceSDRent = mItem.pricingList.get(i).priceText;
				valueSDRent = mItem.pricingList.get(i).price;
			}
		}
		if (qualityType.equals("01")) {
			if (priceType == 0) {
				if (priceHDBuy != null) {
					if (valueHDBuy == 0)
						priceHDBuy = mContext.getString(R.string.sv_free);

					return priceHDBuy;
				}
			} else if (priceType == 1) {
				if (priceHDRent != null) {
					if (valueHDRent == 0)
						return mContext.getString(R.string.sv_free);

					return priceHDRent;
				}
			}
		} else {
			if (priceType == 0) {
				if (priceSDBuy != null) {
					if (valueSDBuy == 0)
						return mContext.getString(R.string.sv_free);

					return priceSDBuy;
				}
			} else if (priceType == 1) {
				if (priceSDRent != null) {
					if (valueSDRent == 0)
						return mContext.getString(R.string.sv_free);

					return priceSDRent;
				}
			}
		}

		return null;
	}

	/**
	 * Uses the same slot selection as getPrice, reading each entry's text through
	 * CommonUtils.getDiscountRate. Non-empty text is wrapped in parentheses, so "20%" becomes
	 * "(20%)". Missing or empty text returns null, which tells callers to hide the discount view.
	 */
	private String getDiscountPrice(String qualityType, int priceType) {
		String discountBuyHD = null;
		String discountRentHD = null;
		String discountBuySD = null;
		String discountRentSD = null;
		String discountedPriceReturn = null;

		for (int i = 0; i < mItem.pricingList.size(); i++) {
			if (mItem.pricingList.get(i).pricingType.equals("01")) {
				discountBuyHD = CommonUtils.getDiscountRate(mItem.pricingList.get(i));
			} else if (mItem.pricingList.get(i).pricingType.equals("02")) {
				discountRentHD = CommonUtils.getDiscountRate(mItem.pricingList.get(i));
			} else if (mItem.pricingList.get(i).pricingType.equals("03")) {
				discountBuySD = CommonUtils.getDiscountRate(mItem.pricingList.get(i));
			} else if (mItem.pricingList.get(i).pricingType.equals("04")) {
				discountRentSD = CommonUtils.getDiscountRate(mItem.pricingList.get(i));
			}
		}

		if (qualityType.equals("01")) {
			if (priceType == 0) {
				if (discountBuyHD != null && discountBuyHD.length() > 0) {
					discountedPriceReturn = "(" + discountBuyHD + ")";
				}
			} else if (priceType == 1) {
				if (discountRentHD != null && discountRentHD.length() > 0) {
					discountedPriceReturn = "(" + discountRentHD + ")";
				}
			}
		} else {
			if (priceType == 0) {
				if (discountBuySD != null && discountBuySD.length() > 0) {
					discountedPriceReturn = "(" + discountBuySD + ")";
				}
			} else if (priceType == 1) {
				if (discountRentSD != null && discountRentSD.length() > 0) {
					discountedPriceReturn = "(" + discountRentSD + ")";
				}
			}
		}

		return discountedPriceReturn;
	}

	/**
	 * Shows "current/max" as formatted sizes and sets the bar to the caller's percent. max may be
	 * replaced by the size AccountStore holds for this content under a format code chosen by
	 * quality and preference. Play is enabled only past one percent of the final max.
	 */
	public void updateDownloadInfo(long current, long max, int percent) {
		AccountStore store = AccountStore.getInstance(mContext);
		String selectedHdFormat = CommonUtils.getPreference(mContext, "preferred_hd_foramt");

		long mNewProductSize = 0;

		if (store != null) {

			// Quality "01" uses code "04" when the item has full HD formats and the
			// preferred_hd_foramt preference is exactly "1080p", and "01" otherwise. Any other
			// quality uses "02".
			if ("01".equals(mSelectedQualityType)) {
				if (CommonUtils.hasFullHd(mItem.formatList)) {
					if ("1080p".equals(selectedHdFormat)) {
						mNewProductSize = store.getFileSize(mItem.contentId,
								"04");
					} else {
						mNewProductSize = store.getFileSize(mItem.contentId,
								"01");
					}
				} else {
					mNewProductSize = store.getFileSize(mItem.contentId, "01");
				}
			} else {
				mNewProductSize = store.getFileSize(mItem.contentId, "02");
			}
		}

		// The store size wins only when positive, so a missing store or a stored 0 keeps the
		// caller's max.
		if (mNewProductSize > 0 && mNewProductSize != max) {
			max = mNewProductSize;
		}

		String strDownloadedData = CommonUtils.formatFileSize(mContext, current);

		String strProductSize = CommonUtils.formatFileSize(mContext, max);

		mTvDownloadSize.setText(strDownloadedData + "/" + strProductSize);

		mPbDownloadProgress.setProgress(percent);
		
		// Playable once more than 1% is downloaded
		if (max * 0.01 < current) {
			// Example: with a max of 500,000,000 bytes the threshold is 5,000,000, so 4,000,000
			// keeps play disabled and 6,000,000 enables it. With a max of 0, any positive current
			// enables play.
			mIvPlay.setEnabled(true);
		} else {
			mIvPlay.setEnabled(false);
		}
	}

	/**
	 * Hides only the progress row. The buttons keep their state until the next rebuild.
	 */
	public void completeDownloadInfo() {
		mLlProgress.setVisibility(View.GONE);
	}

	/**
	 * Only stores the value. The views are not refreshed until setEpisodeData or a state change
	 * runs again, but click callbacks pick up the new value at once.
	 */
	public void setSelectedQulaityType(String qualityType) {
		mSelectedQualityType = qualityType;
	}

	public String getSelectedQulaityType() {
		return mSelectedQualityType;
	}

	public void setOnPurchaseButtonListener(OnListItemListener listner) {
		listItemListner = listner;
	}

	public OnListItemListener getOnPurchaseButtonListener() {
		return listItemListner;
	}

}
