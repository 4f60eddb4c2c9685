/*
 * Shows a product's detail panel (thumbnail, title, year, genre, people, price rows, file size,
 * format badges, favorite toggle and ownership line) from a ProductInfo passed to
 * setDetailViewData. That call stores the product, then showView fills every row, reads DRM status
 * and stored file sizes through the account store and picks a default quality code. setDetailImage
 * and requestDetailImage then load cached images or queue the misses for the content provider. The
 * selected quality code in mCurrentSelectedQualrity is shared state: the price rows, size text, HD
 * badge and ownership text all derive from it, and setQualityChangedData recomputes them when the
 * host changes quality. Trailer taps are gated by network state and preferences, and two Handlers
 * act on the dialogs' results.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.playback.PlaybackLauncher;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.download.DownloadManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * Every constructor inflates the layout through setView, so all view fields are bound before any
 * data method runs; product data arrives only later through setDetailViewData.
 */
public class ContentDetailView extends RelativeLayout {

    Context mContext;

    RelativeLayout mRlThumbnail;
    ImageView mIvThumbnail;
    ImageView mIvTrailer;
    ImageView mIvThumbnailFrame;
    ImageView mIvBgThumbnail;

    ImageView mIvFavorite;
    ImageView mIvRating;
    ImageView mIvAllShare;

    TableRow mLlPriceBuy;
    TableRow mLlPriceRent;
    LinearLayout mLlTitle;
    LinearLayout mLlYear;
    EgTextView mTvTitle;
    EgTextView mTvYear;
    EgTextView mTvStaticBuy;
    EgTextView mTvStaticRent;
    EgTextView mTvPriceBuy;
    EgTextView mTvPriceRent;
    EgTextView mTvDiscountBuyRate;
    EgTextView mTvDiscountRentRate;
    EgTextView mTvStaticGenre;
    EgTextView mTvGenre;
    EgTextView mTvStaticDirector;
    EgTextView mTvDirector;
    EgTextView mTvStaticSize;
    EgTextView mTvSize;
    EgTextView mTvStaticStars;
    EgTextView mTvStars;
    EgTextView mTvPurchased;
    LinearLayout mLlExpectedRelease;
    EgTextView mTvExpectedRelease;
    LinearLayout mLlOwner;
    EgTextView mTvOwner;

    EgTextView mTvHd;
    EgTextView mTvHdmi;
    EgTextView mTvHevc;
    ImageView mIvEvent;
    CustomSwitch mSwitch;

    View detailView;

    LinearLayout mLlTrailierArea;

    /**
     * Both stay null until setDetailViewData; mProduct is always the product object held inside
     * mProductInfo, so the two paths read the same data.
     */
    CommonStructure.Product mProduct;
    CommonStructure.ProductInfo mProductInfo;
    /**
     * Each list holds at most the current product: setDetailImage clears it and adds the product
     * only when its cached image could not be loaded, and requestDetailImage sends what is left.
     */
    ArrayList mRequestThumbnailArray;
    ArrayList mRequestRatingArray;
    /**
     * Starts false in setView; showView sets it from the product's favoriteYn only when that field
     * is non-empty, and setFavoriteState flips it.
     */
    boolean mIsFavorite;

    OnSelectedItem onSelectListener = null;

    /**
     * Created lazily in showView; the account store is also fetched lazily by setFileSize and
     * getContentFileSize, because those can run before showView.
     */
    DownloadManager mDownloadHelper = null;
    AccountStore mDBController;

    /**
     * Starts at 1 until getLicenseStatusForce overwrites it; setLicenseInfo treats 0 as the case
     * for remaining rental time and any other value as the case for the expiry date.
     */
    int mDrmStatus = 1;
    long mFileSizeHD =0;
    long mFileSizeSD =0;
    /**
     * Null until showView picks a default or the host calls setQualityChangedData. While it is
     * null, setLicenseInfo adds no quality suffix and uses drmStatus 1.
     */
    String mCurrentSelectedQualrity = null;
    /**
     * Receives the favorite state as it was at tap time; this view does not flip its own state on
     * a tap, so the host must call setFavoriteState to update the icon.
     */
    public interface OnSelectedItem {
        public void onSelectedFavorite(boolean isFavorite);
    }

	public ContentDetailView(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public ContentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public ContentDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }

    /**
     * Re-derives everything that depends on the quality code. It must run after setDetailViewData,
     * because the price and size code reads mProduct and mProductInfo.
     */
    public void setQualityChangedData(String qualityType){   
    	mCurrentSelectedQualrity = qualityType;
    	setContentPriceInfo(mCurrentSelectedQualrity);
    	setFileSize(mProduct, mCurrentSelectedQualrity);
        // Code "02" always hides the HD badge. Any other code shows it here without checking the
        // format list, unlike showView, which also requires isHdSupported.
        if("02".equals(mCurrentSelectedQualrity)){
        	mTvHd.setVisibility(View.GONE);  
        }else{
        	mTvHd.setVisibility(View.VISIBLE);
        }
    	// Runs last because the ownership text reads the quality code that was just stored.
    	setLicenseInfo();
    }
  
    /**
     * Inflates the layout into this view, binds every child view once and attaches the trailer and
     * favorite click listeners.
     */
    private void setView() {
        detailView = LayoutInflater.from(mContext).inflate(R.layout.video_content_detail_view, this);
        mIsFavorite = false;

        mRlThumbnail = (RelativeLayout) findViewById(R.id.rl_thumbnail);

        mLlPriceBuy = (TableRow) findViewById(R.id.ll_price_buy);
        mLlPriceRent = (TableRow) findViewById(R.id.ll_price_rent);

        mLlTitle = (LinearLayout) findViewById(R.id.ll_details_title);
        mLlYear = (LinearLayout) findViewById(R.id.ll_year);
        mTvTitle = (EgTextView) findViewById(R.id.tv_title);
        mTvStaticBuy = (EgTextView) findViewById(R.id.tv_static_buy);
        mTvStaticRent = (EgTextView) findViewById(R.id.tv_static_rent);
        mTvPriceBuy = (EgTextView) findViewById(R.id.tv_price_buy);
        mTvPriceRent = (EgTextView) findViewById(R.id.tv_price_rent);
        mTvStaticGenre = (EgTextView) findViewById(R.id.tv_genre_title);
        mTvGenre = (EgTextView) findViewById(R.id.tv_genre_description);
        mTvStaticDirector = (EgTextView) findViewById(R.id.tv_director_title);
        mTvDirector = (EgTextView) findViewById(R.id.tv_director_description);
        mTvStaticSize = (EgTextView) findViewById(R.id.tv_size_title);
        mTvSize = (EgTextView) findViewById(R.id.tv_size_description);
        mTvStaticStars = (EgTextView) findViewById(R.id.tv_stars_title);
        mTvStars = (EgTextView) findViewById(R.id.tv_stars_description);
        mTvYear = (EgTextView) findViewById(R.id.tv_year);
        mIvThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        mIvThumbnailFrame = (ImageView) findViewById(R.id.iv_thumbnail_frame);
        mIvBgThumbnail = (ImageView) findViewById(R.id.iv_bgthumbnail);
        // Picks one of three default background drawables at random each time the view is built,
        // so two detail views can show different backgrounds.
        Random imageRandom = new Random(); 
        int randomNum = imageRandom.nextInt(3); 
        switch(randomNum){
        case 0:
            mIvBgThumbnail.setBackground(getResources().getDrawable(R.drawable.detail_default_bg_01));
        	break;
        case 1:
            mIvBgThumbnail.setBackground(getResources().getDrawable(R.drawable.detail_default_bg_02));
        	break;
        case 2:
            mIvBgThumbnail.setBackground(getResources().getDrawable(R.drawable.detail_default_bg_03));
        	break;
        default:
            mIvBgThumbnail.setBackground(getResources().getDrawable(R.drawable.detail_default_bg_04));
        }
        mIvRating = (ImageView) findViewById(R.id.iv_rating);
        mIvAllShare = (ImageView) findViewById(R.id.iv_all_share);
        mIvEvent = (ImageView) findViewById(R.id.iv_event);
        mTvHd = (EgTextView) findViewById(R.id.tv_hd);    	
        mTvHdmi = (EgTextView) findViewById(R.id.tv_hdmi);
        mTvHevc = (EgTextView) findViewById(R.id.tv_hevc);
        mLlTrailierArea = (LinearLayout) findViewById(R.id.ll_trailer_touch_area);
        mLlTrailierArea.setOnClickListener(new OnClickListener() { 
 			@Override 
 			public void onClick(View v) {  
 				
					// Debounces repeated taps through the shared click-block check before any
					// dialog or playback starts.
					if(CommonUtils.isClickBlocked()) {
						return;
					}
					
					if(CommonUtils.isNetworkAvailable(mContext)) {

						String archivingWarningChecked = CommonUtils.getPreference(mContext, "archiving_message_again_for_trailer");
						String trailerWarningEnabled = CommonUtils.getPreference(mContext, "trailer_popup_yn");
						// On a mobile connection the charges dialog appears only when the
						// archiving preference is unset or "no" and the trailer popup preference
						// is unset or "Y". With Wi-Fi, or with either preference set otherwise,
						// the trailer starts at once.
						if(CommonUtils.isMobileNetworkConnected(mContext) && (archivingWarningChecked == null || "no".equals(archivingWarningChecked)) && (trailerWarningEnabled == null || "Y".equals(trailerWarningEnabled))) {
							// The dialog reports its result to mHandlerMoblieNetworkChargesDialog,
							// which starts the trailer only for what == 1.
							DialogHelper.showMobileNetworkChargesDialog(mContext, mHandlerMoblieNetworkChargesDialog, true);
						} else {
							PlaybackLauncher.launchTrailer(mContext, mProduct.trailerUrl, mProduct.title, mProduct.productId, mProduct.trailerInfo);
						}						
					}else{
						String trailerDownloadNetwork = CommonUtils.getPreference(mContext, "trailer_download_network");
						CommonUtils.logDebug("EGVideoDownload", "TRAILER_DOWNLOAD_NETWORK == " + trailerDownloadNetwork);
						// An unset preference is treated as "03", so by default the message that
						// uses the turn_on_wifi_4g text is shown.
						if(trailerDownloadNetwork == null) {
							trailerDownloadNetwork = "03";
						}
						
						if("02".equals(trailerDownloadNetwork)
								|| "03".equals(trailerDownloadNetwork)) {
							// Both branches reply to mHandlerResultNoAvailableNetworkPopup, which
							// opens the Wi-Fi settings only when it receives what == 1.
							DialogHelper.showNoAvailableNetworkDialog(mContext, mContext.getText(R.string.turn_on_wifi_4g_message),mHandlerResultNoAvailableNetworkPopup);
						} else {
							DialogHelper.showNoAvailableNetworkDialog(mContext, mContext.getText(R.string.turn_on_wifi_3g_message),mHandlerResultNoAvailableNetworkPopup);		
						}																						
					}
 			} 
 		}); 
        mIvTrailer = (ImageView) findViewById(R.id.iv_trailer);
        mIvFavorite = (ImageView) findViewById(R.id.iv_favorite);
        mIvFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the state as it is before any toggle; the listener must have been set
                // through setOnSelectedItem, since it starts out null.
                onSelectListener.onSelectedFavorite(mIsFavorite);
            }
        });
  
        mRequestThumbnailArray = new ArrayList<CommonStructure.Product>();
        mRequestRatingArray = new ArrayList<CommonStructure.Product>();
        mTvDiscountBuyRate = (EgTextView) findViewById(R.id.tv_discount_rate_buy);
        mTvDiscountRentRate = (EgTextView) findViewById(R.id.tv_discount_rate_rent);
        mTvPurchased = (EgTextView) findViewById(R.id.tv_purchased);

        mLlExpectedRelease = (LinearLayout) findViewById(R.id.ll_expected_release);
        mTvExpectedRelease = (EgTextView) findViewById(R.id.tv_expected_release);

        mLlOwner = (LinearLayout) findViewById(R.id.ll_ownership);
        mTvOwner = (EgTextView) findViewById(R.id.tv_ownership);

        mSwitch = (CustomSwitch) findViewById(R.id.sw_switch);
    }



  
    /**
     * Fills every row from mProduct and mProductInfo, which must both be non-null. The account
     * store is fetched before getLicenseStatusForce and setLicenseInfo because both read it, and
     * the DRM status is read before the rows are filled so that setLicenseInfo at the end sees it.
     */
    private void showView() {

        if (mDownloadHelper == null) {
            mDownloadHelper = DownloadManager.getInstance(mContext);
        }
     
        if (mDBController == null) {
            mDBController = AccountStore.getInstance(mContext);
        }
        
        getContentFileSize();
        getLicenseStatusForce();

        // A first HD-badge pass. For product type "01" it checks the product's own format list;
        // for other types it checks mProductInfo.product's list and leaves the badge untouched
        // when that list is null. The pass near the end of this method decides the final
        // visibility.
        if ("01".equals(mProduct.productType)) {
            if (CommonUtils.isHdSupported(mContext, mProduct.formatList)) {
                mTvHd.setVisibility(View.VISIBLE);
            } else {
                mTvHd.setVisibility(View.GONE);
            }
        } else {
    		if(mProductInfo.product.formatList != null) {    
    			if (CommonUtils.isHdSupported(mContext, mProductInfo.product.formatList)) {
    	            mTvHd.setVisibility(View.VISIBLE);
    	        } else {
    	            mTvHd.setVisibility(View.GONE);
    	        }
    		}
        }

		// check hevc format.
		if(CommonUtils.hasHevcFormat(mProductInfo.product.formatList)) {
	        mTvHevc.setVisibility(View.VISIBLE);
		} else {
	        mTvHevc.setVisibility(View.GONE);
		}

		//check hdmi.
		if(mProduct.hdmiYn != null && "Y".equals(mProduct.hdmiYn)){
			mTvHdmi.setVisibility(View.VISIBLE);	
		} else {
			mTvHdmi.setVisibility(View.GONE);		
		}

		//check all share.
		if(mProduct.allShareYn != null && "Y".equals(mProduct.allShareYn)){
			mIvAllShare.setVisibility(View.VISIBLE);	
		} else {
			mIvAllShare.setVisibility(View.GONE);
		}


		//check trailer.
		if(mProduct.trailerUrl != null && mProduct.trailerUrl.length()>0 ) {
        	mIvTrailer.setVisibility(View.VISIBLE);
        	mLlTrailierArea.setVisibility(View.VISIBLE);
		} else {
        	mIvTrailer.setVisibility(View.GONE);
        	mLlTrailierArea.setVisibility(View.GONE);
		}
		
		mTvTitle.setText(mProduct.title);

		String genreString = null;
		if(mProduct.genre != null && mProduct.genre.length() > 0){
			// Only the first ';'-separated genre is shown, so "Drama;Comedy" shows as "Drama".
			String[] tempArr = mProduct.genre.split(";");
			mTvStaticGenre.setVisibility(View.VISIBLE);
			mTvGenre.setVisibility(View.VISIBLE);
			mTvStaticGenre.setText(R.string.sv_genre);
			genreString = tempArr[0];
			mTvGenre.setText(genreString);
		} else {
			mTvStaticGenre.setVisibility(View.GONE);
			mTvGenre.setVisibility(View.GONE);
		}

		String yearString = null;
		if(mProduct.releaseDate != null && mProduct.releaseDate.length() > 0){
            // Takes the first four characters as the year, so "2013-05-01" shows as "2013".
            if(mProduct.releaseDate.length() >= 4) {				
        		yearString = mProduct.releaseDate.substring(0,4);
            }
    		if(yearString != null && yearString.length() > 0){
    			mTvYear.setVisibility(View.VISIBLE);
    			mTvYear.setText(yearString);
    		}
		} else {
			mTvYear.setVisibility(View.GONE);
		}

		if( mProduct.expectedReleaseDate != null && mProduct.expectedReleaseDate.length() > 0){
			mLlExpectedRelease.setVisibility(View.VISIBLE);
			mTvExpectedRelease.setText(CommonUtils.formatDate(mContext, mProduct.expectedReleaseDate));
		} else {
			mLlExpectedRelease.setVisibility(View.GONE);
		}

		int displayType = -1;
		// When favoriteYn is null or empty, the icon and mIsFavorite keep their previous values.
		if(mProductInfo.product.favoriteYn != null && mProductInfo.product.favoriteYn.length() > 0){/*check favorite component.*/
			if("Y".equals(mProductInfo.product.favoriteYn)){
				mIvFavorite.setImageResource(R.drawable.favorite_btn_selected);
                mIvFavorite.setContentDescription(getResources().getText(R.string.sv_remove_from_favourites));
				mIsFavorite = true;
            }else{
            	mIvFavorite.setImageResource(R.drawable.favorite_btn_normal);
                mIvFavorite.setContentDescription(getResources().getText(R.string.sv_add_to_favourites));
                mIsFavorite = false;
            }
        }
	    
		int hdFlag = -1;
		// Type "01" labels the two price rows with the buy and rent strings; any other type uses
		// the season pass and episode strings. The rent row is hidden here, but
		// setContentPriceInfo later makes it visible again if a rent price is found for the
		// selected code.
		if("01".equals(mProduct.productType)){
			mTvStaticBuy.setText(getResources().getText(R.string.sv_buy));
			mTvStaticRent.setText(getResources().getText(R.string.sv_rent));
			// The flag drives the default quality chosen in the switch below; it stays -1 when a
			// non-"01" product has no format list, which takes the default branch.
			hdFlag = CommonUtils.getQualityFlag(mContext, mProduct.formatList);

		}else{
			mTvStaticBuy.setText(getResources().getText(R.string.season_pass));
			mTvStaticRent.setText(getResources().getText(R.string.episode));					
			mLlPriceRent.setVisibility(View.GONE);
			if(mProductInfo.product != null && mProductInfo.product.formatList != null) {
				hdFlag = CommonUtils.getQualityFlag(mContext, mProductInfo.product.formatList);
			}
 		}

		// displayType, 2 for type "01" and 5 otherwise, is passed to setPeopleLinkText for the
		// director and star links and also gates the purchased label.
		if("01".equals(mProduct.productType)){
			displayType = 2;	
        }else{
        	displayType = 5;	
        }
		
        if(displayType == 5){
            // The purchased label appears only for non-"01" products that carry a license with a
            // positive id.
            if(mProductInfo.license != null && mProductInfo.license.licenseId > 0){
            	mTvPurchased.setVisibility(View.VISIBLE);
            }else{
            	mTvPurchased.setVisibility(View.GONE);
            }
        }		
		
		String directorString = null;
		if(mProduct.director != null && mProduct.director.length() > 0){
			// Only the first director is shown; the split uses "; " with a space, unlike the genre
			// split.
			String[] directorArray = mProduct.director.split("; ");
			if(directorArray != null && directorArray.length > 0){
				directorString = directorArray[0];
				mTvStaticDirector.setVisibility(View.VISIBLE);
				mTvDirector.setVisibility(View.VISIBLE);
				mTvStaticDirector.setText(getResources().getString(R.string.sv_director));
	            if ("01".equals(mProduct.productType)){	        
	            	CommonUtils.setPeopleText(mContext, mTvDirector, directorString, "01", "people", displayType, getResources().getColor(R.color.details_overview));    
	            }else{
	            	CommonUtils.setPeopleText(mContext, mTvDirector, directorString, "02", "people", displayType, getResources().getColor(R.color.details_overview));         	
	        	}
			}
		} else {
			mTvDirector.setVisibility(View.GONE);
			mTvStaticDirector.setVisibility(View.GONE);

		}

		String starsString = null;
		if(mProduct.cast != null && mProduct.cast.length() > 0){
			// Shows at most the first two stars, joined again with "; ", so "A; B; C" becomes "A;
			// B". A single name is shown as is.
			String[] starsArray = mProduct.cast.split("; ");
			if(starsArray != null){
				if(starsArray.length == 1){
					starsString =starsArray[0];
				}else{
					starsString = starsArray[0] + "; " + starsArray[1];
				}
				mTvStaticStars.setVisibility(View.VISIBLE);
				mTvStars.setVisibility(View.VISIBLE);
				mTvStaticStars.setText(getResources().getString(R.string.sv_stars));
	            if ("01".equals(mProduct.productType)){	        
	            	CommonUtils.setPeopleText(mContext, mTvStars, starsString, "01", "people", displayType, getResources().getColor(R.color.details_overview));    
	            }else{
	            	CommonUtils.setPeopleText(mContext, mTvStars, starsString, "02", "people", displayType, getResources().getColor(R.color.details_overview));  	
	        	}
			}
		
		} else {
			mTvStaticStars.setVisibility(View.GONE);
			mTvStars.setVisibility(View.GONE);
		}

		// When no quality was chosen yet, flags 1 and 2 default to "01", flag 3 defaults to "02",
		// and any other flag defaults to "02" for the size but passes null for the price, so both
		// price rows are hidden. An existing choice is kept in every case. Only flag 1 leaves the
		// quality switch visible.
		switch(hdFlag){
			case 1: 
			{
				if(mCurrentSelectedQualrity == null){ 
					setContentPriceInfo("01");
					setFileSize(mProduct, "01");
					mCurrentSelectedQualrity = "01"; 
				}else{
					setContentPriceInfo(mCurrentSelectedQualrity);
					setFileSize(mProduct, mCurrentSelectedQualrity);
				}		
			}break;
			case 2: 
			{
				mSwitch.setVisibility(View.GONE);
				if(mCurrentSelectedQualrity == null){
					setContentPriceInfo("01");
					setFileSize(mProduct, "01");	
					mCurrentSelectedQualrity = "01";
				}else{
					setContentPriceInfo(mCurrentSelectedQualrity);
					setFileSize(mProduct, mCurrentSelectedQualrity);
				}		
			}break;

			case 3: 
			{
				mSwitch.setVisibility(View.GONE);
				if(mCurrentSelectedQualrity == null){	
					setContentPriceInfo("02");
					setFileSize(mProduct, "02");		
					mCurrentSelectedQualrity = "02";
				}else{
					setContentPriceInfo(mCurrentSelectedQualrity);
					setFileSize(mProduct, mCurrentSelectedQualrity);
				}		
			}break;

			default:{
				mSwitch.setVisibility(View.GONE);
				if(mCurrentSelectedQualrity == null){
					setContentPriceInfo(null);
					setFileSize(mProduct, "02");
					mCurrentSelectedQualrity = "02";
				}else{
					setContentPriceInfo(mCurrentSelectedQualrity);
					setFileSize(mProduct, mCurrentSelectedQualrity);
				}		
			}break;
		}

		// The switch is checked with 1 only for "01"; any other code, including "02", checks it
		// with 0.
		if("01".equals(mCurrentSelectedQualrity)){
			mSwitch.setChecked(1);
		}else{
			mSwitch.setChecked(0);
		}

		// Final HD-badge decision. For type "01" it needs both HD support in the format list and
		// the "01" quality code, so selecting "02" hides it. Other types ignore the selected
		// quality.
		if("01".equals(mProduct.productType)){
			if(CommonUtils.isHdSupported(mContext, mProduct.formatList) && "01".equals(mCurrentSelectedQualrity)){
				mTvHd.setVisibility(View.VISIBLE);
			}else{
				mTvHd.setVisibility(View.GONE);
			}			
		} else {
			if(mProductInfo.product.formatList != null) {
				if (CommonUtils.isHdSupported(mContext, mProductInfo.product.formatList)) {
		            mTvHd.setVisibility(View.VISIBLE);
		        } else {
		            mTvHd.setVisibility(View.GONE);
		        }	
			}
			
		}	
		// Runs after the quality code is settled, because the ownership text depends on it.
		setLicenseInfo();

    }


    /**
     * Shows or hides the ownership line for the current license and quality code. It does nothing
     * when there is no license and hides the line when licenseId is not positive. It relies on
     * mDBController having been set by showView, and on mDrmStatus from getLicenseStatusForce.
     */
    public void setLicenseInfo() {
        if(mProductInfo != null && mProductInfo.license != null) {
        	if (mProductInfo.license.licenseId > 0) {
        		String quality = null;
        		int drmStatus;
        		String durationOfExpiry = "";

        		// Quality "01" counts only license types "01" and "02" and adds the hd string;
        		// quality "02" accepts "01" to "04" and adds the sd string. Any other pairing, or
        		// a null quality, forces drmStatus to 1 and adds no suffix.
        		if("01".equals(mCurrentSelectedQualrity)){
        			if("01".equals(mProductInfo.license.licenseType) || "02".equals(mProductInfo.license.licenseType) ){
        				quality = getResources().getString(R.string.hd);
        				drmStatus = mDrmStatus;
        			}else{	
        				drmStatus = 1;
        			}
        		}else if("02".equals(mCurrentSelectedQualrity)){
        			if("01".equals(mProductInfo.license.licenseType)|| "02".equals(mProductInfo.license.licenseType)
        					|| "03".equals(mProductInfo.license.licenseType) || "04".equals(mProductInfo.license.licenseType) ){
        				quality = getResources().getString(R.string.sd);
        				drmStatus = mDrmStatus;
        			}else{	
        				drmStatus = 1;
        			}
        		}else{
        		    drmStatus = 1;
        		}
        		// License types "02" and "04" take the rental branch. Example: quality "01" with
        		// type "02" and mDrmStatus 0 gives the license_rental_after_activate text filled
        		// with the remaining time, followed by " / " and the hd string.
        		if ("02".equals(mProductInfo.license.licenseType) || "04".equals(mProductInfo.license.licenseType)) {// rental title.
        			String ownerShip = CommonUtils.getRentalPeriod(mContext, mProductInfo.license.rentalPeriod);
        			// Quality "01" with license type "04" shows no ownership line, matching the
        			// quality check above that gives no hd suffix for "04".
        			if("01".equals(mCurrentSelectedQualrity) && "04".equals(mProductInfo.license.licenseType)) {
        				mLlOwner.setVisibility(View.GONE);
        				mTvOwner.setVisibility(View.GONE);                
        			}else{
        				String drmKey =null;
        				// A DRM key saved in the account store wins over the key carried by the
        				// license.
        				if(mDBController.hasDrmKey(mProductInfo.product.productId)){
        					drmKey = mDBController.getDrmKey(mProductInfo.product.productId);
        				}else{
        					drmKey = mProductInfo.license.drmKey;         			
        				}                
        				
        				// An expired license hides the line and removes the stored key, so the
        				// next call falls back to the license's own key.
        				if(CommonUtils.isLicenseExpired(mContext,drmKey)){
        					mTvOwner.setVisibility(View.GONE);
        					mLlOwner.setVisibility(View.GONE);
        					mDBController.deleteDrmKey(mProduct.productId);
        				}else{
        					if(drmStatus == 0){
        						durationOfExpiry = CommonUtils.getRemainingRentalTime(mContext, drmKey, mProductInfo.license.rentalPeriod);
        						ownerShip = String.format(getResources().getText(R.string.license_rental_after_activate).toString(), durationOfExpiry);
        					}else{
        						durationOfExpiry = CommonUtils.getExpiryDate(mContext, drmKey);
        						ownerShip = String.format(getResources().getText(R.string.license_rental_before_activate).toString(), ownerShip, durationOfExpiry);
        					}
        					mLlOwner.setVisibility(View.VISIBLE);
        					mTvOwner.setVisibility(View.VISIBLE);              
        					if (quality != null) {
        						mTvOwner.setText(ownerShip+" / "+quality);
        					}else{
        						mTvOwner.setText(ownerShip);
        					}
        				}                
        			}
        		} else {
        			// Non-rental licenses show the plain ownership string, except that type "03"
        			// shows nothing under quality "01", in line with the quality check above.
        			if("01".equals(mCurrentSelectedQualrity) && "03".equals(mProductInfo.license.licenseType)) {
        				mLlOwner.setVisibility(View.GONE);
        				mTvOwner.setVisibility(View.GONE);                
        			}else{
        				mLlOwner.setVisibility(View.VISIBLE);
        				mTvOwner.setVisibility(View.VISIBLE);
        				if (quality != null) {
        					mTvOwner.setText(getResources().getText(R.string.ownership)+" / "+quality);
        				}else{
        					mTvOwner.setText(getResources().getText(R.string.ownership));
        				}
        			}                      
        		}
        	} else {
        		mLlOwner.setVisibility(View.GONE);
        		mTvOwner.setVisibility(View.GONE);
        	}
        }
    }


    /**
     * Despite its parameter name, it receives the selected quality code. Code "01" looks up
     * pricing types "01" (buy) and "02" (rent); code "02" looks up "03" and "04"; any other value,
     * including null, finds no price and hides both rows.
     */
    private void setContentPriceInfo(String productType) {
		String buyUnitPriceVal = null;
		String rentUnitPriceVal = null;
		String buyDiscountRate =null;
		String rentDiscountRate =null;
		double buyUnitPurePriceVal = 0.0;
		double rentUnitPurePriceVal = 0.0;
		String overrideBuyPriceMovie = null;
		String overrideRentPriceMovie = null;
        
		if(mProduct != null){        

			if("01".equals(productType)){
				CommonStructure.PricingTypeList movieBuyPriceList = CommonUtils.findPricingType(mProduct.pricingList, "01");
				// The override price comes from mProductInfo.product, while the base price comes
				// from mProduct; they are the same object after setDetailViewData.
				overrideBuyPriceMovie = CommonUtils.getOverridePrice(mProductInfo.product.pricingList, "01");
				
				if(movieBuyPriceList != null) {

					buyUnitPriceVal = movieBuyPriceList.priceText;
					buyUnitPurePriceVal = movieBuyPriceList.price;
					// A discount rate is computed only when the original price is above the
					// current price; promotionType only chooses the color of the discount text.
					if(movieBuyPriceList.originalPrice > movieBuyPriceList.price){
						buyDiscountRate = CommonUtils.getDiscountRate(movieBuyPriceList);
					}
					if(movieBuyPriceList.promotionType != 0){
						mTvDiscountBuyRate.setTextColor(getResources().getColor(R.color.details_promotion_text));
					}else{
						mTvDiscountBuyRate.setTextColor(getResources().getColor(R.color.details_price));
					}
				}	
				
				CommonStructure.PricingTypeList movieRentPriceList = CommonUtils.findPricingType(mProduct.pricingList, "02");             	
				overrideRentPriceMovie = CommonUtils.getOverridePrice(mProductInfo.product.pricingList, "02");
				
				if(movieRentPriceList != null){
					rentUnitPriceVal = movieRentPriceList.priceText;
					rentUnitPurePriceVal = movieRentPriceList.price;
					if(movieRentPriceList.originalPrice > movieRentPriceList.price){
						rentDiscountRate = CommonUtils.getDiscountRate(movieRentPriceList);
					}
					if(movieRentPriceList.promotionType != 0){
						mTvDiscountRentRate.setTextColor(getResources().getColor(R.color.details_promotion_text));
					}else{
						mTvDiscountRentRate.setTextColor(getResources().getColor(R.color.details_price));
					}
				}				

			}else if("02".equals(productType)){  
			    
				CommonStructure.PricingTypeList movieBuyPriceList = CommonUtils.findPricingType(mProduct.pricingList, "03");
				overrideBuyPriceMovie = CommonUtils.getOverridePrice(mProductInfo.product.pricingList, "03");
				
				if(movieBuyPriceList != null){
					buyUnitPriceVal = movieBuyPriceList.priceText;
					buyUnitPurePriceVal = movieBuyPriceList.price; 
					if(movieBuyPriceList.originalPrice > movieBuyPriceList.price){
						buyDiscountRate = CommonUtils.getDiscountRate(movieBuyPriceList);
					}
					if(movieBuyPriceList.promotionType != 0){
						mTvDiscountBuyRate.setTextColor(getResources().getColor(R.color.details_promotion_text));
					}else{
						mTvDiscountBuyRate.setTextColor(getResources().getColor(R.color.details_price));
					}
				}
				
				CommonStructure.PricingTypeList movieRentPriceList = CommonUtils.findPricingType(mProduct.pricingList, "04");
				overrideRentPriceMovie = CommonUtils.getOverridePrice(mProductInfo.product.pricingList, "04");
				
				if(movieRentPriceList != null){
					rentUnitPriceVal = movieRentPriceList.priceText;
					rentUnitPurePriceVal = movieRentPriceList.price;
					if(movieRentPriceList.originalPrice > movieRentPriceList.price){
						rentDiscountRate = CommonUtils.getDiscountRate(movieRentPriceList);					
					}
					if(movieRentPriceList.promotionType != 0){
						mTvDiscountRentRate.setTextColor(getResources().getColor(R.color.details_promotion_text));
					}else{
						mTvDiscountRentRate.setTextColor(getResources().getColor(R.color.details_price));
					}
				}
			}				
			  
			if(buyUnitPriceVal != null && buyUnitPriceVal.length()>0){				
				// A price of 0 shows the free string instead of the price text, but the row still
				// needs a non-empty price text to appear at all.
				if(buyUnitPurePriceVal == 0){
					mTvPriceBuy.setText(R.string.sv_free);
				}else{
					mTvPriceBuy.setText(buyUnitPriceVal);
				}
				
				if(buyDiscountRate != null) {
					mTvDiscountBuyRate.setVisibility(View.VISIBLE);
					mTvDiscountBuyRate.setText(buyDiscountRate);
				}else {
				    mTvDiscountBuyRate.setVisibility(View.GONE);
				}
			    // An override price replaces whatever text was set above and always hides the
			    // discount rate.
			    if(overrideBuyPriceMovie != null){
                    mTvPriceBuy.setText(overrideBuyPriceMovie);
                    mTvDiscountBuyRate.setVisibility(View.GONE);
                }
				mTvStaticBuy.setVisibility(View.VISIBLE);
				mLlPriceBuy.setVisibility(View.VISIBLE);
			}else{
			    mTvStaticBuy.setVisibility(View.GONE);
				mLlPriceBuy.setVisibility(View.GONE);
			}
			
			if(rentUnitPriceVal != null && rentUnitPriceVal.length()>0){	
				if(rentUnitPurePriceVal == 0){
					mTvPriceRent.setText(R.string.sv_free);
				}else{
					mTvPriceRent.setText(rentUnitPriceVal);
				}
				if(rentDiscountRate != null){     					         
                    mTvDiscountRentRate.setVisibility(View.VISIBLE);      
					mTvDiscountRentRate.setText(rentDiscountRate);
				}else{
				    mTvDiscountRentRate.setVisibility(View.GONE);			        		
				}	             
				if(overrideRentPriceMovie != null){
                    mTvPriceRent.setText(overrideRentPriceMovie);	
                    mTvDiscountRentRate.setVisibility(View.GONE);
                }
				mTvStaticRent.setVisibility(View.VISIBLE); 
				mLlPriceRent.setVisibility(View.VISIBLE); 
			} else {
			    mTvStaticRent.setVisibility(View.GONE); 
				mLlPriceRent.setVisibility(View.GONE);		       	
			}
			// Hides both rows once more when neither price was found and the license id is
			// negative.
			if(buyUnitPriceVal == null && rentUnitPriceVal == null && mProductInfo.license != null && mProductInfo.license.licenseId <0){
			    mLlPriceRent.setVisibility(View.GONE);
                mLlPriceBuy.setVisibility(View.GONE);
			}                	
		}
    }
    
    public String getSelectedQualityType(){
    	return mCurrentSelectedQualrity;
    }

    /**
     * Builds the size text for product type "01" only; other types leave it null, which hides the
     * size row. Each branch prefers the size stored in the account store (storedSize) and falls back to
     * the format-list size (listedSize) when storedSize <= 0. Example: storedSize = 0 and listedSize = 1500000000 under "01"
     * without 1080p support gives the formatted listedSize followed by " / 720p " and the hd string.
     */
    public void setFileSize(CommonStructure.Product product, String selectedQualityType) {
    	String sizeString = null; 
		StringBuilder sizeDetailString = new StringBuilder();
        
        if(product != null){
			
        	// Fetched here because the host can call this method before showView has set the
        	// account store.
        	if(mDBController == null){
        		mDBController = AccountStore.getInstance(mContext);
        	}
        	
        	if ("01".equals(product.productType)){
        		if("01".equals(selectedQualityType)){
            		long tempFileSize = mDBController.getFileSize(mProductInfo.product.productId, "01");
            		// With 1080p support and the preferred_hd_foramt preference at "1080p", sizes
            		// for format "04" are used and labeled 1080p; otherwise format "01" is used
            		// and labeled 720p.
            		if(CommonUtils.hasFullHd(product.formatList)){
        				String resolution = CommonUtils.getPreference(mContext, "preferred_hd_foramt");
        				if("1080p".equals(resolution)){
        					long listedSize = CommonUtils.getFormatFileSize(product.formatList,"04");
        					long storedSize = mDBController.getFileSize(mProductInfo.product.productId, "04");
        					if(storedSize <=0 || storedSize == listedSize) {
        						storedSize = listedSize;
        					}
        					// A size of 0 or less from both sources leaves sizeString null, so the
        					// row is hidden rather than showing "0".
        					if(storedSize > 0){
        		            	sizeString = CommonUtils.formatFileSize(mContext, storedSize);
        		            	sizeDetailString.append(sizeString);
        		            	sizeDetailString.append(" / 1080p ");
        		            	sizeDetailString.append(mContext.getString(R.string.hd));
        		            	sizeString = sizeDetailString.toString();
        					}        					
        				}else{
        					long listedSize = CommonUtils.getFormatFileSize(product.formatList,"01");
        					long storedSize = tempFileSize;

        					if(storedSize <=0 || storedSize == listedSize) {
        						storedSize = listedSize;
        					}

        					if(storedSize > 0){
        		            	sizeString = CommonUtils.formatFileSize(mContext, storedSize);
        		            	sizeDetailString.append(sizeString);
        		            	sizeDetailString.append(" / 720p ");
        		            	sizeDetailString.append(mContext.getString(R.string.hd));
        		            	sizeString = sizeDetailString.toString();
        					}        					
        				}
        			}else{
    					long listedSize = CommonUtils.getFormatFileSize(product.formatList,"01");
    					long storedSize = tempFileSize;
    					if(storedSize <=0 || storedSize == listedSize) {
    						storedSize = listedSize;
    					}

    					if(storedSize > 0){
    		            	sizeString = CommonUtils.formatFileSize(mContext, storedSize);
    		            	sizeDetailString.append(sizeString);
    		            	sizeDetailString.append(" / 720p ");
    		            	sizeDetailString.append(mContext.getString(R.string.hd));
    		            	sizeString = sizeDetailString.toString();
    					}        				
        			} 		
            	}else if("02".equals(selectedQualityType)){
            		// The stored SD size for "02" likewise wins unless it is 0 or less, and the
            		// text ends in the sd string.
            		long storedSize = mDBController.getFileSize(mProductInfo.product.productId, "02");
            		long listedSize = CommonUtils.getFormatFileSize(product.formatList, "02");
					if(storedSize <= 0 || storedSize == listedSize) {
						storedSize = listedSize;
					}    
					if(storedSize>0){
		            	sizeString = CommonUtils.formatFileSize(mContext, storedSize);
		            	sizeDetailString.append(sizeString);
		            	sizeDetailString.append(" / ");
		            	sizeDetailString.append(getResources().getString(R.string.sd));
		            	sizeString = sizeDetailString.toString();
					}
            	}
        	}
        	
            if(sizeString != null && sizeString.length() > 0){
        		mTvStaticSize.setVisibility(View.VISIBLE);
    			mTvSize.setVisibility(View.VISIBLE);
    			mTvSize.setText(sizeString);
        	} else {
        		mTvStaticSize.setVisibility(View.GONE);
                mTvSize.setVisibility(View.GONE);        		
        	}   
         	
        } 	 
    }

	/**
	 * Refreshes mDrmStatus for the current product. When a downloaded file exists (size > 0) the
	 * status comes from that file's path through AppStateHelper; otherwise it comes from the
	 * account store. It reads mDBController, so showView fetches the store before calling it.
	 */
	public void getLicenseStatusForce() {
		if(mProductInfo != null){
			// The key lookup uses both productId and title; the same key then locates the
			// downloaded file and its size.
			String drmKey = CommonUtils.getDrmKey(getContext(), mProduct.productId, mProduct.title);
            if (CommonUtils.getDownloadedFileSize(getContext(), mProduct.productId, mProduct.title, drmKey) > 0) {
                mDrmStatus = AppStateHelper.getLicenseStatus(CommonUtils.getDownloadedFilePath(getContext(), mProduct.productId, mProduct.title, drmKey), mProduct.productId, drmKey);
            }else{
                mDrmStatus = mDBController.getDrmStatus(mProduct.productId, drmKey);
            }		    
		}
	}


    /**
     * Flips mIsFavorite together with the icon and content description; mode 1 also shows a short
     * toast with the added or removed message, and any other mode changes the state silently.
     */
    public void setFavoriteState(int mode) {
        String toastCnt;
        Toast mToastPopup;

        if (mIsFavorite) {
            mIsFavorite = false;
            mIvFavorite.setImageResource(R.drawable.favorite_btn_normal);
            toastCnt = getResources().getText(R.string.removed_favourites).toString();
            mIvFavorite.setContentDescription(getResources().getText(R.string.sv_add_to_favourites));
        } else {
            mIsFavorite = true;
            mIvFavorite.setImageResource(R.drawable.favorite_btn_selected);
            toastCnt = getResources().getText(R.string.added_favourites).toString();
            mIvFavorite.setContentDescription(getResources().getText(R.string.sv_remove_from_favourites));
        }
        
        if(mode == 1 ) {
            mToastPopup = Toast.makeText(mContext, toastCnt, Toast.LENGTH_SHORT);
            mToastPopup.show();
        }

        
    }

    
    /**
     * Fills mFileSizeHD and mFileSizeSD from the format list, using format "04" when 1080p is
     * supported and preferred and "01" otherwise, plus "02" for SD. A non-zero stored size that
     * differs then replaces the list value; for example, stored 0 with listed 700000000 keeps
     * 700000000.
     */
    private void getContentFileSize(){
        
        long storedHdSize = 0;
        long storedSdSize = 0;  
        String resolution = null;
        if(mDBController == null){
        	mDBController = AccountStore.getInstance(mContext);
        }
        // The same preferred_hd_foramt preference that setFileSize reads, so both pick the same HD
        // format.
        resolution = CommonUtils.getPreference(mContext, "preferred_hd_foramt");

        if(CommonUtils.hasFullHd(mProductInfo.product.formatList)){
			if("1080p".equals(resolution)){
				storedHdSize = mDBController.getFileSize(mProductInfo.product.productId, "04");
				mFileSizeHD = CommonUtils.getFormatFileSize(mProductInfo.product.formatList, "04");
			}else{
				storedHdSize = mDBController.getFileSize(mProductInfo.product.productId, "01");
				mFileSizeHD = CommonUtils.getFormatFileSize(mProductInfo.product.formatList, "01");
			}
		}else{
			storedHdSize = mDBController.getFileSize(mProductInfo.product.productId, "01");
			mFileSizeHD = CommonUtils.getFormatFileSize(mProductInfo.product.formatList, "01");
		}
		
        storedSdSize = mDBController.getFileSize(mProductInfo.product.productId, "02");
        mFileSizeSD = CommonUtils.getFormatFileSize(mProductInfo.product.formatList, "02");

		if(storedHdSize != 0 && storedHdSize != mFileSizeHD) {
			mFileSizeHD = storedHdSize;
		}
		if(storedSdSize != 0 && storedSdSize != mFileSizeSD) {
			mFileSizeSD = storedSdSize;
		}
    }
    

    public View getRealTitleView(){
        return mLlTitle;
    }

    public View getRealRelaseDateView(){
        return mLlYear;
        
    }
    
    /**
     * Loads the thumbnail and rating image from cache, using type 1 and 2 respectively and 3 or 4
     * depending on product type. Any miss is queued in the request lists, and a missing rating
     * image is hidden until it can be loaded.
     */
    public void setDetailImage() {
        if (mProduct != null) {
            mRequestRatingArray.clear();
            mRequestThumbnailArray.clear();
            int temp = -1;
            if ("01".equals(mProduct.productType)) {
                temp = 3;
            } else {
                temp = 4;
            }
            // The talkback text for the frame is the title followed directly by the thumbnail
            // string, with no separator added.
            mIvThumbnailFrame.setContentDescription(mProduct.title + getResources().getText(R.string.talkback_goto_view_thumbnail));

            if (!CommonUtils.loadCachedImage(getContext(), mIvThumbnail, mProduct.thumbnail,
                    1, temp)) {
                mRequestThumbnailArray.add(mProduct);
            }

            if (!CommonUtils.loadCachedImage(getContext(), mIvRating, mProduct.ratingImageUrl,
                    2, temp)) {
                mIvRating.setVisibility(View.GONE);
                mRequestRatingArray.add(mProduct);
            } else {
                mIvRating.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Entry point for new data. showView must run before setDetailImage because it fetches the
     * account store and settles the quality code, and requestDetailImage must follow
     * setDetailImage because it sends the lists that call fills.
     */
    public void setDetailViewData(CommonStructure.ProductInfo data) {
        mProductInfo = data;
        mProduct = mProductInfo.product;
        showView();
        setDetailImage();
        requestDetailImage();
    }  
    
	/**
	 * Sends each non-empty list with the same type number (1 thumbnail, 2 rating) used for the
	 * cache lookup; empty lists send no request.
	 */
	public void requestDetailImage(){
		if(mRequestThumbnailArray.size()>0){
			ContentProviderClient.getInstance(mContext).requestImages(mRequestThumbnailArray,1);
		}
		if(mRequestRatingArray.size()>0){
			ContentProviderClient.getInstance(mContext).requestImages(mRequestRatingArray,2);
		}
	}

    public void setOnSelectedItem(OnSelectedItem l) {
        onSelectListener = l;
    }
    
    public boolean getIsFavorite() {
        return mIsFavorite;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Both switch setters only forward to the CustomSwitch, so the host reacts to quality changes
	 * and is expected to call setQualityChangedData itself.
	 */
	public void setOnSwitchTouchListener(View.OnTouchListener ontouchlistener) {		
    	mSwitch.setOnSwitchTouchListener(ontouchlistener);
	}
	
	public void setOnSwitchChangeListener(CustomSwitch.OnCheckedChangeListener oncheckedchangeListener) {		
		mSwitch.setOnCheckedChangeListener(oncheckedchangeListener);
	}

    /**
     * Receives the mobile-charges dialog result; what == 1 starts the trailer, and any other value
     * does nothing. The no-argument Handler constructor ties it to the looper of the thread that
     * builds the view.
     */
    public final Handler mHandlerMoblieNetworkChargesDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	// Reads the trailer URL, title and id through mProductInfo.product but
                	// trailerInfo through mProduct; both point to the same product after
                	// setDetailViewData.
                	PlaybackLauncher.launchTrailer(mContext, mProductInfo.product.trailerUrl, mProductInfo.product.title, mProductInfo.product.productId, mProduct.trailerInfo);
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * Receives the no-network dialog result; what == 1 opens the system Wi-Fi settings.
     */
    public final Handler mHandlerResultNoAvailableNetworkPopup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, since
                    // starting an activity from other contexts fails without it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns the value from the last getLicenseStatusForce call, or 1 if it has not run yet.
     */
    public int getDrmStatus() {
    	return mDrmStatus;
    }

}
