/*
 * Fills a product detail panel with rows of metadata chosen by the product's type code. Every
 * constructor inflates the layout into this view and caches its rows and text views through
 * setView. setDetailInfoOverViewData stores the product, then showView shows or hides each row by
 * whether its field has content. showView also shows the "more" block only when at least one
 * metadata row was filled. Which rows are considered depends on the type code; rows a branch does
 * not touch keep their earlier visibility.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;

public class DetailInfoOverView extends RelativeLayout {

	Context mContext;

	public DetailInfoOverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setView();

	}

	public DetailInfoOverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView();

	}

	public DetailInfoOverView(Context context) {
		super(context);
		mContext = context;
		setView();

	}

	/**
	 * With this view as root, inflate attaches the layout here and returns this view.
	 */
	View infoView;

	EgTextView mTvSynopsis;
	TableRow mLlDirector;
	TableRow mLlStars;
	TableRow mLlGenre;
	TableRow mLlRuntime;
	TableRow mLlHdSupported;
	TableRow mLlStudio;
	LinearLayout mLlSynopsis;
	TableRow mLlReleased;
	TableRow mLlAudio;
	TableRow mLlSubtitle;
	LinearLayout mLlAgeRating;
	LinearLayout mLlMoreView;

	EgTextView mTvDirectorDescription;
	EgTextView mTvStarsDescription;
	EgTextView mTvGenreDescription;
	EgTextView mTvRuntimeDescription;
	EgTextView mTvHdSupportedDescription;
	EgTextView mTvStudioDescription;
	EgTextView mTvReleasedDescription;
	EgTextView mTvAudioDescription;
	EgTextView mTvSubtitleDescription;
	EgTextView mTvAgeRatingDescription;

	/**
	 * Set from productInfo.product.productType in setDetailInfoOverViewData, so it matches
	 * mProduct.productType when set that way.
	 */
	String mProductType;
	CommonStructure.ProductInfo mProductInfo;
	CommonStructure.Product mProduct;

	/**
	 * Must run before showView, since showView writes only to the views cached here.
	 */
	private void setView() {

		infoView = LayoutInflater.from(mContext).inflate(R.layout.video_detail_info_overview, this);

		mTvSynopsis = (EgTextView) findViewById(R.id.tv_overview_synopsis);
		mLlDirector = (TableRow) findViewById(R.id.ll_overview_director);
		mLlStars = (TableRow) findViewById(R.id.ll_overview_stars);
		mLlGenre = (TableRow) findViewById(R.id.ll_overview_genre);
		mLlRuntime = (TableRow) findViewById(R.id.ll_overview_runtime);
		mLlHdSupported = (TableRow) findViewById(R.id.ll_overview_hd_supported);
		mLlStudio = (TableRow) findViewById(R.id.ll_overview_studio);
		mLlSynopsis = (LinearLayout) findViewById(R.id.ll_overview_synopsis);
		mLlReleased = (TableRow) findViewById(R.id.ll_overview_released);
		mLlAudio = (TableRow) findViewById(R.id.ll_overview_audio);
		mLlSubtitle = (TableRow) findViewById(R.id.ll_overview_subtitle);
		mLlAgeRating = (LinearLayout) findViewById(R.id.ll_overview_age_rating);
		mLlMoreView = (LinearLayout) findViewById(R.id.ll_overview_more);

		mTvDirectorDescription = (EgTextView) findViewById(R.id.tv_overview_director_description);
		mTvStarsDescription = (EgTextView) findViewById(R.id.tv_overview_stars_description);
		mTvGenreDescription = (EgTextView) findViewById(R.id.tv_overview_genre_description);

		mTvRuntimeDescription = (EgTextView) findViewById(R.id.tv_overview_runtime_description);
		mTvHdSupportedDescription = (EgTextView) findViewById(R.id.tv_overview_hd_supported_description);
		mTvStudioDescription = (EgTextView) findViewById(R.id.tv_overview_studio_description);
		mTvReleasedDescription = (EgTextView) findViewById(R.id.tv_overview_released_description);
		mTvAudioDescription = (EgTextView) findViewById(R.id.tv_overview_audio_description);
		mTvSubtitleDescription = (EgTextView) findViewById(R.id.tv_overview_subtitle_description);
		mTvAgeRatingDescription = (EgTextView) findViewById(R.id.tv_overview_age_rating_description);
	}

	/**
	 * Needs mProduct set beforehand. A type code other than 01, 03, 04 or 05 only updates the
	 * synopsis and hides the "more" block.
	 */
	private void showView() {

		// Becomes true when any metadata row is filled; the synopsis and HD rows never set it.
		boolean hasData = false;

		// A null or empty synopsis hides its block; the same null-or-empty test governs every text
		// row below.
		if (mProduct.synopsis != null && mProduct.synopsis.length() > 0) {
			mTvSynopsis.setText(mProduct.synopsis);
			mLlSynopsis.setVisibility(View.VISIBLE);
		} else {
			mLlSynopsis.setVisibility(View.GONE);
		}

		// Type 01 shows director, stars, genre, runtime, HD, studio and age rating; release date,
		// audio and subtitle rows are left as they were.
		if ("01".equals(mProductType)) {

			if (mProduct.director != null && mProduct.director.length() > 0) {

				if ("01".equals(mProduct.productType)) {
					// The inner code picks "01" when mProduct.productType is "01" and "02"
					// otherwise; this branch passes 2 where the 03/04 branch passes 5.
					CommonUtils.setPeopleText(mContext, mTvDirectorDescription, mProduct.director, "01", "people", 2,
							getResources().getColor(R.color.details_normal_text));
				} else {
					CommonUtils.setPeopleText(mContext, mTvDirectorDescription, mProduct.director, "02", "people", 2,
							getResources().getColor(R.color.details_normal_text));
				}

				mLlDirector.setVisibility(View.VISIBLE);
				hasData = true;

			} else {
				mLlDirector.setVisibility(View.GONE);
			}

			if (mProduct.cast != null && mProduct.cast.length() > 0) {

				if ("01".equals(mProduct.productType)) {
					CommonUtils.setPeopleText(mContext, mTvStarsDescription, mProduct.cast, "01", "people", 2,
							getResources().getColor(R.color.details_normal_text));
				} else {
					CommonUtils.setPeopleText(mContext, mTvStarsDescription, mProduct.cast, "02", "people", 2,
							getResources().getColor(R.color.details_normal_text));
				}

				mLlStars.setVisibility(View.VISIBLE);
				hasData = true;

			} else {
				mLlStars.setVisibility(View.GONE);
			}

			if (mProduct.genre != null && mProduct.genre.length() > 0) {
				// Turns "; " separators into ", ", e.g. "Drama; Comedy" becomes "Drama, Comedy".
				mTvGenreDescription.setText(mProduct.genre.replaceAll("; ", ", "));
				mLlGenre.setVisibility(View.VISIBLE);
				hasData = true;
			} else {
				mLlGenre.setVisibility(View.GONE);
			}

			if (mProduct.runtime != null && mProduct.runtime.length() > 0) {
				// Appends the localized minutes string to the raw runtime value, e.g. "120" plus
				// that suffix.
				mTvRuntimeDescription.setText(mProduct.runtime.concat(getResources().getString(R.string.sv_minutes)));
				mLlRuntime.setVisibility(View.VISIBLE);
				hasData = true;

			} else {
				mLlRuntime.setVisibility(View.GONE);
			}
			// A support type of 3 hides the HD row; any other value shows it with either the
			// 720p-and-1080p string or the literal "720p".
			if (CommonUtils.getHdSupportType(mContext, mProduct.videoQuality) == 3) {
				mLlHdSupported.setVisibility(View.GONE);
			} else {
				mLlHdSupported.setVisibility(View.VISIBLE);
				if (CommonUtils.supports1080p(mProduct.videoQuality)) {
					mTvHdSupportedDescription.setText(mContext.getString(R.string.supported_720p_and_1080p));
				} else {
					mTvHdSupportedDescription.setText("720p");
				}
			}

			if (mProduct.studio != null && mProduct.studio.length() > 0) {
				mTvStudioDescription.setText(mProduct.studio);
				mLlStudio.setVisibility(View.VISIBLE);
				hasData = true;
			} else {
				mLlStudio.setVisibility(View.GONE);
			}

			if (mProduct.ageRating != null && mProduct.ageRating.length() > 0) {
				mTvAgeRatingDescription.setText(mProduct.ageRating);
				mLlAgeRating.setVisibility(View.VISIBLE);
				hasData = true;
			} else {
				mLlAgeRating.setVisibility(View.GONE);
			}

		} else if ("04".equals(mProductType) || "03".equals(mProductType)) {

			if (mProduct.director != null && mProduct.director.length() > 0) {

				if ("01".equals(mProduct.productType)) {
					CommonUtils.setPeopleText(mContext, mTvDirectorDescription, mProduct.director, "01", "people", 5,
							getResources().getColor(R.color.details_normal_text));
				} else {
					CommonUtils.setPeopleText(mContext, mTvDirectorDescription, mProduct.director, "02", "people", 5,
							getResources().getColor(R.color.details_normal_text));
				}

				mLlDirector.setVisibility(View.VISIBLE);
				hasData = true;

			} else {
				mLlDirector.setVisibility(View.GONE);
			}

			if (mProduct.cast != null && mProduct.cast.length() > 0) {

				if ("01".equals(mProduct.productType)) {
					CommonUtils.setPeopleText(mContext, mTvStarsDescription, mProduct.cast, "01", "people", 5,
							getResources().getColor(R.color.details_normal_text));
				} else {
					CommonUtils.setPeopleText(mContext, mTvStarsDescription, mProduct.cast, "02", "people", 5,
							getResources().getColor(R.color.details_normal_text));
				}

				mLlStars.setVisibility(View.VISIBLE);
				hasData = true;

			} else {
				mLlStars.setVisibility(View.GONE);
			}

			if (mProduct.studio != null && mProduct.studio.length() > 0) {
				mTvStudioDescription.setText(mProduct.studio);
				mLlStudio.setVisibility(View.VISIBLE);
				hasData = true;
			} else {
				mLlStudio.setVisibility(View.GONE);
			}

			if (mProduct.ageRating != null && mProduct.ageRating.length() > 0) {
				mTvAgeRatingDescription.setText(mProduct.ageRating);
				mLlAgeRating.setVisibility(View.VISIBLE);
				hasData = true;
			} else {
				mLlAgeRating.setVisibility(View.GONE);
			}

		} else if ("05".equals(mProductType)) {

			if (mProduct.runtime != null && mProduct.runtime.length() > 0) {
				mTvRuntimeDescription.setText(mProduct.runtime.concat(getResources().getString(R.string.sv_minutes)));
				mLlRuntime.setVisibility(View.VISIBLE);
				hasData = true;

			} else {
				mLlRuntime.setVisibility(View.GONE);
			}

			if (mProduct.releaseDate != null && mProduct.releaseDate.length() > 0) {
				mTvReleasedDescription.setText(CommonUtils.formatDate(mContext, mProduct.releaseDate));
				mLlReleased.setVisibility(View.VISIBLE);
				hasData = true;

			} else {
				mLlReleased.setVisibility(View.GONE);
			}

			if (mProduct.audio != null && mProduct.audio.length() > 0) {
				mTvAudioDescription.setText(mProduct.audio);
				mLlAudio.setVisibility(View.VISIBLE);
				hasData = true;
			} else {
				mLlAudio.setVisibility(View.GONE);
			}

			if (mProduct.ageRating != null && mProduct.ageRating.length() > 0) {
				mTvAgeRatingDescription.setText(mProduct.ageRating);
				// Visibility is set on the mLlAgeRating container, as in the other branches.
				mLlAgeRating.setVisibility(View.VISIBLE);
				hasData = true;
			} else {
				mLlAgeRating.setVisibility(View.GONE);
			}

			// Joins the caption language names with ", ", e.g. "English" and "Korean" give
			// "English, Korean", and shows the joined string.
			if (mProduct.captionList != null && mProduct.captionList.size() > 0) {
				int count = mProduct.captionList.size();
				String subtitles = "";
				for (int i = 0; i < count; i++) {
					if (i > 0) {
						subtitles += ", ";
					}
					// Each element is cast to CaptionLanguageList, so the list must hold only that
					// type.
					subtitles += mProduct.captionList.get(i).languageName;

				}
				if (subtitles != null && subtitles.length() > 0) {
					mTvSubtitleDescription.setText(subtitles);
					mLlSubtitle.setVisibility(View.VISIBLE);
					hasData = true;
				} else {
					mLlSubtitle.setVisibility(View.GONE);
				}

			} else {
				mLlSubtitle.setVisibility(View.GONE);
			}

			if (CommonUtils.getHdSupportType(mContext, mProduct.videoQuality) == 3) {
				mLlHdSupported.setVisibility(View.GONE);
			} else {
				mLlHdSupported.setVisibility(View.VISIBLE);
				if (CommonUtils.supports1080p(mProduct.videoQuality)) {
					mTvHdSupportedDescription.setText(mContext.getString(R.string.supported_720p_and_1080p));
				} else {
					mTvHdSupportedDescription.setText("720p");
				}
			}

		}

		// Hides the whole "more" section when no metadata row was filled in this call.
		if (!hasData) {
			mLlMoreView.setVisibility(View.GONE);
		} else {
			mLlMoreView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * productInfo and its product must be non-null; each call refreshes the rows for the new
	 * product.
	 */
	public void setDetailInfoOverViewData(CommonStructure.ProductInfo productInfo) {

		mProductType = productInfo.product.productType;
		mProduct = productInfo.product;
		showView();

	}

	/**
	 * Only delegates to the superclass; rows are not refilled on a configuration change.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
