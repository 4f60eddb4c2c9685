/*
 * Shows the purchase, play and download controls for one product and passes their taps to a
 * listener. After inflation, setContentStateData stores the product and runs showView. showView
 * picks a quality code, kept in mQualityType, and looks up the prices for it. From the purchase
 * info and content type it then shows buy/rent buttons, a season-pass button, or hands off to
 * setButtonAndDownloadControllerByDownloadState for the play, download and progress controls.
 * setDownloadInfo and updateDownloadInfo let the caller push later download changes, mostly by
 * running showView again.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.download.DownloadManager;

/**
 * Every constructor ends in setView, so all child views are bound before any other method runs.
 * mProductInfo stays null until setContentStateData is called, and most methods below read it.
 */
public class ContentStateView extends RelativeLayout {
    View stateView;
    Context mContext;
    LinearLayout mLlPurchaseLayout;

    ContentStateButton mCvBtn;

    EgTextView mTvDownloadState;
    EgTextView mTvDonwloadSize;
    LinearLayout mLlProgressLayout;

    /**
     * Set only by setContentStateData. showView, setButtonAndDownloadControllerByDownloadState and
     * updateDownloadInfo dereference it without a null check, so it must be set before they run.
     */
    CommonStructure.ProductInfo mProductInfo;

    /**
     * May be null, and every click handler checks for that. Taps made before a listener is
     * registered are dropped.
     */
    OnDetailsButtonListener detailsListener;

    ImageView mIvCancel, mIvPlay, mIvPause, mIvResume;
    ProgressBar mPbDownloadProgress;
    /**
     * Null until showView derives it or setSelectedQualityType sets it. Once it is non-null,
     * showView keeps it as is, so a quality chosen by the caller survives every later refresh.
     */
    String mQualityType = null;

    public ContentStateView(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public ContentStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public ContentStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setView();
    }


    /**
     * Binds every child view once and wires the click handlers. All handlers read mQualityType
     * when the tap happens, not when they were created, so they follow later quality changes.
     */
    private void setView() {
        // Passing this as the parent attaches the inflated layout to this view, which is why the
        // findViewById calls below search its children.
        stateView = LayoutInflater.from(mContext).inflate(R.layout.video_content_state_view, this);
        mLlPurchaseLayout = (LinearLayout) findViewById(R.id.ll_purchase);
        mLlProgressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        // The buy, rent, season-pass, download and play buttons and their containers are fields of
        // this ContentStateButton. They are reached directly here and in showView.
        mCvBtn = (ContentStateButton) findViewById(R.id.cv_purchase_button);

        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        mIvPlay = (ImageView) findViewById(R.id.iv_play);
        mIvPause = (ImageView) findViewById(R.id.iv_pause);
        mIvResume = (ImageView) findViewById(R.id.iv_resume);
        mPbDownloadProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mTvDownloadState = (EgTextView) findViewById(R.id.tv_download_state);
        mTvDonwloadSize = (EgTextView) findViewById(R.id.tv_download_size);

        // The four download-controller icons and the five purchase buttons all follow one pattern.
        // A tap is ignored while CommonUtils.isClickBlocked() returns true or while no listener is
        // set. Otherwise it is forwarded with the current mQualityType.
        mIvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isClickBlocked()) {
                } else {
                    if(detailsListener != null){
                        detailsListener.onDownloadControllerCancel(mQualityType);
                    }
                }
            }
        });

        mIvPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isClickBlocked()) {
                } else {
                    if(detailsListener != null){
                        detailsListener.onDownloadControllerPlay(mQualityType);
                    }
                }
            }
        });

        mIvPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isClickBlocked()) {
                } else {
                    if(detailsListener != null){
                        detailsListener.onDownloadControllerPause(mQualityType);
                    }
                }
            }
        });

        mIvResume.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isClickBlocked()) {
                } else {
                    if(detailsListener != null){
                        detailsListener.onDownloadControllerResume(mQualityType);
                    }
                }
            }
        });

        // The purchase buttons use the negated form of the same guard. The behaviour matches the
        // icon handlers above.
        mCvBtn.mBtnBuy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isClickBlocked()) {
                    if(detailsListener != null){
                        detailsListener.onBuy(mQualityType);
                    }
                }
            }
        });

        mCvBtn.mBtnRent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isClickBlocked()) {
                    if(detailsListener != null){
                        detailsListener.onRent(mQualityType);
                    }

                }
            }
        });

        mCvBtn.mBtnSeasonPass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isClickBlocked()) {
                    if(detailsListener != null){
                        detailsListener.onSeasonPass(mQualityType);
                    }
                }
            }
        });

        mCvBtn.mBtnDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isClickBlocked()) {
                    if(detailsListener != null){
                        detailsListener.onDownload(mQualityType);
                    }
                }
            }
        });

        mCvBtn.mBtnPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isClickBlocked()) {
                    if(detailsListener != null){
                        detailsListener.onPlay(mQualityType);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds which controls are visible from mProductInfo and mQualityType. Each branch sets
     * only the views it cares about, so views it never touches keep the visibility left by an
     * earlier call.
     */
    private void showView() {
        Boolean mIsBuyFree = false;
        Boolean mIsRentFree = false;

        // Stays -1 when no branch below sets it. That value falls to the default case of the
        // switch, so the derived quality becomes "02".
        int mContentQuality = -1;

        if (mProductInfo.contentInfo.contentType.equals("01")) {
            mContentQuality = CommonUtils.getQualityFlag(mContext, mProductInfo.contentInfo.videoFiles);
        } else if (mProductInfo.contentInfo.contentType.equals("05")) {
            mContentQuality = CommonUtils.getQualityFlag(mContext, mProductInfo.contentInfo.videoFiles);
        } else {
            // Example: for a content type other than "01" or "05", with seriesInfo.items null or
            // seriesInfo.count 0, the content quality is never read. It stays -1, so mQualityType
            // becomes "02".
            if (mProductInfo.seriesInfo.items != null) {
                if (mProductInfo.seriesInfo.count > 0) {
                    mContentQuality = CommonUtils.getQualityFlag(mContext, mProductInfo.contentInfo.videoFiles);
                }
            }
        }

        // Content quality 1 or 2 maps to quality code "01". Any other value, including -1, maps to
        // "02".
        if (mQualityType == null) {
            switch (mContentQuality) {
            case 1:
                mQualityType = "01";
                break;
            case 2:
                mQualityType = "01";
                break;
            default:
                mQualityType = "02";
                break;
            }
        }

        String mPurchaseInfo = null;
        String mRentInfo = null;

        // Quality "01" reads price codes "01" (buy) and "02" (rent). Quality "02" reads "03" and
        // "04". For any other quality code both prices stay null and both free flags stay false.
        if (mQualityType.equals("01")) {
            mPurchaseInfo = CommonUtils.getPrice(mProductInfo.contentInfo.prices, "01");
            mRentInfo = CommonUtils.getPrice(mProductInfo.contentInfo.prices, "02");

            mIsBuyFree = CommonUtils.isFree(mProductInfo.contentInfo.prices, "01");
            mIsRentFree = CommonUtils.isFree(mProductInfo.contentInfo.prices, "02");
        } else if (mQualityType.equals("02")) {
            mPurchaseInfo = CommonUtils.getPrice(mProductInfo.contentInfo.prices, "03");
            mRentInfo = CommonUtils.getPrice(mProductInfo.contentInfo.prices, "04");

            mIsBuyFree = CommonUtils.isFree(mProductInfo.contentInfo.prices, "03");
            mIsRentFree = CommonUtils.isFree(mProductInfo.contentInfo.prices, "04");
        }

        // A product counts as purchased only when purchaseInfo exists and its purchaseId is
        // positive. Everything else takes the not-purchased branch at the end.
        if (mProductInfo.purchaseInfo != null && mProductInfo.purchaseInfo.purchaseId > 0) {
            // For content type "04", purchased or not, the purchase and progress controls are
            // hidden. Only the season-pass button can show, and only when a buy price was found.
            if (mProductInfo.contentInfo.contentType.equals("04")) {
                mLlProgressLayout.setVisibility(View.GONE);
                mCvBtn.mLlPurchase.setVisibility(View.GONE);
                mCvBtn.mBtnBuy.setVisibility(View.GONE);
                mCvBtn.mBtnRent.setVisibility(View.GONE);
                mCvBtn.mBtnDownload.setVisibility(View.GONE);

                if (mPurchaseInfo != null && mPurchaseInfo.length() > 0) {
                    mLlPurchaseLayout.setVisibility(View.VISIBLE);
                    mCvBtn.mLlSeasonPass.setVisibility(View.VISIBLE);

                    if (mIsBuyFree) {
                        mCvBtn.mBtnSeasonPass.setText(R.string.sv_free);
                    } else {
                        mCvBtn.mBtnSeasonPass.setText(R.string.season_pass);
                    }
                } else {
                    mLlPurchaseLayout.setVisibility(View.GONE);
                    mCvBtn.mLlSeasonPass.setVisibility(View.GONE);
                }
            } else if(mQualityType.equals("01")) {
                // Pick the HD quality code according to the preferred HD format
                String mPreferredHDFormat = CommonUtils.getPreference(mContext, "preferred_hd_foramt");
                // The quality stays "01" unless the files include full HD and the stored
                // preference is exactly "1080p". In that case "04" is used for both the download
                // state and the play state below.
                String mQuality = "01";

                if (CommonUtils.hasFullHd(mProductInfo.contentInfo.videoFiles)) {
                    if ("1080p".equals(mPreferredHDFormat)) {
                        CommonUtils.getDownloadState(mContext, mProductInfo, "04");
                        mQuality = "04";
                    } else {
                        CommonUtils.getDownloadState(mContext, mProductInfo,
                                "01");
                    }
                } else {
                    CommonUtils.getDownloadState(mContext, mProductInfo, "01");
                }

                // The button type and play state read here are the two arguments handed to
                // setButtonAndDownloadControllerByDownloadState in the bundle-code branches.
                int mBtnType = CommonUtils.getDownloadState(mContext, mProductInfo, mQuality);

                int mDownloadState = CommonUtils.getPlayState(mContext, mQuality, mProductInfo.contentInfo.videoFiles);


                // Bundle codes "01" and "02" hide buy/rent and let the download-state method
                // decide between the download, play and progress controls.
                if (mProductInfo.purchaseInfo.bundleCode.equals("01")) {
                    mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);

                    setButtonAndDownloadControllerByDownloadState(mBtnType, mDownloadState);
                } else if (mProductInfo.purchaseInfo.bundleCode.equals("02")) {
                    mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);

                    setButtonAndDownloadControllerByDownloadState(mBtnType, mDownloadState);
                } else if (mProductInfo.contentInfo.contentType.equals("01") || mProductInfo.contentInfo.contentType.equals("05")) {

                    // For content types "01" and "05" without a matching bundle code, buy and rent
                    // are offered again. Each button shows only when its price string is
                    // non-empty.
                    mLlPurchaseLayout.setVisibility(View.VISIBLE);

                    mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                    mLlProgressLayout.setVisibility(View.GONE);
                    mCvBtn.mLlSeasonPass.setVisibility(View.GONE);

                    mCvBtn.mBtnDownload.setVisibility(View.GONE);
                    mCvBtn.mBtnPlay.setVisibility(View.GONE);

                    // Price example: a non-empty buy price with an empty rent price shows Buy and
                    // hides Rent.
                    if (mPurchaseInfo != null && mPurchaseInfo.length() > 0) {

                        mCvBtn.mBtnBuy.setText(mContext.getString(R.string.sv_buy));
                        mCvBtn.mBtnBuy.setVisibility(View.VISIBLE);

                    } else {
                        mCvBtn.mBtnBuy.setVisibility(View.GONE);

                    }

                    if (mRentInfo != null && mRentInfo.length() > 0) {

                        mCvBtn.mBtnRent.setText(mContext.getString(R.string.sv_rent));
                        mCvBtn.mBtnRent.setVisibility(View.VISIBLE);

                    } else {

                        mCvBtn.mBtnRent.setVisibility(View.GONE);

                    }

                } else {
                    // Any other content type gets the season-pass button instead. Its label is the
                    // free text when either the buy or the rent price is free.
                    mCvBtn.mLlPurchase.setVisibility(View.GONE);
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);

                    if (mPurchaseInfo != null && mPurchaseInfo.length() > 0) {
                        mCvBtn.mLlSeasonPass.setVisibility(View.VISIBLE);

                        if (mIsBuyFree || mIsRentFree) {
                            mCvBtn.mBtnSeasonPass.setText(R.string.sv_free);
                        } else {
                            mCvBtn.mBtnSeasonPass.setText(R.string.season_pass);
                        }
                    } else {
                        mCvBtn.mLlSeasonPass.setVisibility(View.GONE);
                    }
                }
            } else if(mQualityType.equals("02")) {
                // With quality "02", bundle codes "01" to "04" all take the same path. Any other
                // bundle code changes no views at all.
                int mDownloadState = CommonUtils.getPlayState(mContext, "02", mProductInfo.contentInfo.videoFiles);

                int mBtnType = CommonUtils.getDownloadState(mContext, mProductInfo, mQualityType);

                if (mProductInfo.purchaseInfo.bundleCode.equals("01")) {
                    mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);

                    setButtonAndDownloadControllerByDownloadState(mBtnType, mDownloadState);
                } else if (mProductInfo.purchaseInfo.bundleCode.equals("02")) {
                    mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);

                    setButtonAndDownloadControllerByDownloadState(mBtnType, mDownloadState);
                } else if (mProductInfo.purchaseInfo.bundleCode.equals("03")) {
                    mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);

                    setButtonAndDownloadControllerByDownloadState(mBtnType, mDownloadState);
                } else if (mProductInfo.purchaseInfo.bundleCode.equals("04")) {
                    mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);

                    setButtonAndDownloadControllerByDownloadState(mBtnType, mDownloadState);
                }
            }
        } else {

            // Not purchased. For content types "01" and "05", the buy/rent section is shown, and
            // download/play are hidden unless the content is free.
            if (mProductInfo.contentInfo.contentType.equals("01") || mProductInfo.contentInfo.contentType.equals("05")) {

                mCvBtn.mLlSeasonPass.setVisibility(View.GONE);
                mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
                mCvBtn.mBtnDownload.setVisibility(View.GONE);
                mCvBtn.mBtnPlay.setVisibility(View.GONE);

                // When neither price is free, buy and rent are shown based only on whether their
                // price strings are non-empty.
                if (!mIsBuyFree && !mIsRentFree) {
                    if (mPurchaseInfo != null && mPurchaseInfo.length() > 0) {
                        mCvBtn.mBtnBuy.setText(mContext.getString(R.string.sv_buy));
                        mCvBtn.mBtnBuy.setVisibility(View.VISIBLE);
                    } else {
                        mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    }

                    if (mRentInfo != null && mRentInfo.length() > 0) {
                        mCvBtn.mBtnRent.setText(mContext.getString(R.string.sv_rent));
                        mCvBtn.mBtnRent.setVisibility(View.VISIBLE);
                    } else {
                        mCvBtn.mBtnRent.setVisibility(View.GONE);
                    }
                } else {

                    // If either price is free, buy/rent are hidden and the content is handled like
                    // owned content. The play state is read for "01" or, for any other quality,
                    // "02".
                    mCvBtn.mBtnBuy.setVisibility(View.GONE);
                    mCvBtn.mBtnRent.setVisibility(View.GONE);
                    int mPlayState = -1;
                    if (mQualityType.equals("01")) {
                        mPlayState = CommonUtils.getPlayState(mContext, "01", mProductInfo.contentInfo.videoFiles);
                    } else {
                        mPlayState = CommonUtils.getPlayState(mContext, "02", mProductInfo.contentInfo.videoFiles);
                    }
                    if (!CommonUtils.isDownloadUnavailable(mContext)) {
                        int mDownloadState = CommonUtils.getDownloadState(mContext, mProductInfo, mQualityType);
                        setButtonAndDownloadControllerByDownloadState(mDownloadState, mPlayState);
                    } else {
                        // Passing 0 as the download state makes the controls depend only on the
                        // play state. This is used when CommonUtils reports downloads as
                        // unavailable.
                        setButtonAndDownloadControllerByDownloadState(0, mPlayState);
                    }
                }

            } else {
                // Other content types that are not purchased show only the season-pass button,
                // with the free label when the buy price is free.
                mCvBtn.mLlPurchase.setVisibility(View.GONE);
                mCvBtn.mBtnBuy.setVisibility(View.GONE);
                mCvBtn.mBtnRent.setVisibility(View.GONE);
                mCvBtn.mBtnDownload.setVisibility(View.GONE);

                if (mPurchaseInfo != null && mPurchaseInfo.length() > 0) {
                    mCvBtn.mLlSeasonPass.setVisibility(View.VISIBLE);

                    if (mIsBuyFree) {
                        mCvBtn.mBtnSeasonPass.setText(R.string.sv_free);
                    } else {
                        mCvBtn.mBtnSeasonPass.setText(R.string.season_pass);
                    }
                } else {
                    mCvBtn.mLlSeasonPass.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches between the purchase area and the download-progress area. mDownloadState 0 shows
     * download and/or play based on mPlayState. 3 shows the paused controller, 2 the downloading
     * controller, and 1 a Play button. Any other value changes nothing.
     */
    public void setButtonAndDownloadControllerByDownloadState(int mDownloadState, int mPlayState) {
        String mPreferredHDFormat = CommonUtils.getPreference(mContext, "preferred_hd_foramt");
        int mContentId = mProductInfo.contentInfo.contentId;
        String mContentQuality = mQualityType;
        String mImagePath = mProductInfo.contentInfo.imagePath;

        // The quality code used for the size lookups comes from CommonUtils, not straight from
        // mQualityType. The queue and status lookups further down use mQualityType itself.
        String mQuality = CommonUtils.getQualityCode(mContext, mProductInfo.contentInfo.videoFiles, mQualityType);
        long type = CommonUtils.getDownloadedSize(mContext, mContentId, mImagePath, mQuality);
        long mTotalSize = CommonUtils.getFormatFileSize(mProductInfo.contentInfo.videoFiles, mQuality);
        long mDownloadedSize = type;

        long dbSize = 0;
        int downloadProgress = -1;

        DownloadManager mDManager = DownloadManager.getInstance();
        AccountStore accountStore = AccountStore.getInstance(mContext);

        // mPlayState 1 shows only Download, 2 shows only Watch now, and 4 shows both. Any other
        // play state leaves both buttons as they were.
        if (mDownloadState == 0) {
            mLlPurchaseLayout.setVisibility(View.VISIBLE);
            mLlProgressLayout.setVisibility(View.GONE);
            if(mPlayState == 1) {
                mCvBtn.mBtnDownload.setVisibility(View.VISIBLE);
                mCvBtn.mBtnPlay.setVisibility(View.GONE);
            } else if (mPlayState == 2) {
                mCvBtn.mBtnDownload.setVisibility(View.GONE);
                mCvBtn.mBtnPlay.setVisibility(View.VISIBLE);
                mCvBtn.mBtnPlay.setText(getContext().getString(R.string.watch_now));
                mCvBtn.mBtnPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn));
            } else if (mPlayState == 4){
                mCvBtn.mBtnDownload.setVisibility(View.VISIBLE);
                mCvBtn.mBtnPlay.setVisibility(View.VISIBLE);
                mCvBtn.mBtnPlay.setText(getContext().getString(R.string.watch_now));
                mCvBtn.mBtnPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn));
            }
        } else if (mDownloadState == 3) {
            // While the item is still queued in DownloadManager, the label reads pending. If
            // AccountStore reports status 4, it reads suspended and shows pause instead of resume.
            // Outside the queue it reads pause.
            mLlPurchaseLayout.setVisibility(View.GONE);
            mCvBtn.mBtnDownload.setVisibility(View.GONE);
            // Paused
            mLlProgressLayout.setVisibility(View.VISIBLE);
            mIvResume.setVisibility(View.VISIBLE);
            mIvPause.setVisibility(View.GONE);

            if (mDManager.isInQueue(mContentId, mContentQuality)) {
                if (accountStore != null) {
                    if (accountStore.getDownloadStatus(mContentId, mContentQuality) == 4) {
                        mTvDownloadState.setText(R.string.sv_suspended);
                        mIvResume.setVisibility(View.GONE);
                        mIvPause.setVisibility(View.VISIBLE);
                    } else {
                        mTvDownloadState.setText(R.string.pending);
                    }
                } else {
                    mTvDownloadState.setText(R.string.pending);
                }
            } else {
                mTvDownloadState.setText(R.string.pause);
            }

            // Prefer the total size stored in the database
            if (accountStore != null) {
                // For quality "01", the stored HD size is looked up under "04" or "01", using the
                // same full-HD and "1080p" rule as showView. Any other quality looks up the plain
                // file size under "02".
                if ("01".equals(mContentQuality)) {

                    // Use the preferred HD quality format to look up the stored size
                    if (CommonUtils.hasFullHd(mProductInfo.contentInfo.videoFiles)) {
                        if ("1080p".equals(mPreferredHDFormat)) {
                            dbSize = accountStore.getFileSize(mContentId, "04");
                        } else {
                            dbSize = accountStore.getFileSize(mContentId, "01");
                        }
                    } else {
                        dbSize = accountStore.getFileSize(mContentId, "01");
                    }
                } else {
                    dbSize = accountStore.getFileSize(mContentId, "02");
                }
            }

            // A positive stored size that differs from the size computed from the video files
            // takes precedence. A stored size of 0 keeps the computed one.
            if(dbSize > 0 && dbSize != mTotalSize) {
                mTotalSize = dbSize;
            }

            // A total of 0 skips the progress update, which also avoids dividing by zero.
            if (mTotalSize == 0) {
            } else {
                // The multiply is done in long before dividing, so small ratios are not truncated
                // to 0. For example, 250 of 1000 bytes gives 25.
                downloadProgress = (int) (100L * mDownloadedSize / mTotalSize);
                updateDownloadInfo(mDownloadedSize, mTotalSize, downloadProgress);
            }
        } else if (mDownloadState == 2) {
            // Now Downloading
            mLlPurchaseLayout.setVisibility(View.GONE);
            mCvBtn.mBtnDownload.setVisibility(View.GONE);
            mLlProgressLayout.setVisibility(View.VISIBLE);
            mIvResume.setVisibility(View.GONE);
            mIvPause.setVisibility(View.VISIBLE);
            mTvDownloadState.setText(R.string.sv_downloading);

            // Same guarded percentage as the paused case, but the stored size is not consulted
            // here.
            if (mTotalSize == 0) {
            } else {
                downloadProgress = (int) (100L * mDownloadedSize / mTotalSize);
                updateDownloadInfo(mDownloadedSize, mTotalSize, downloadProgress);
            }
        } else if (mDownloadState == 1) {
            // Finished download: the progress area is hidden and the Play button uses a different
            // background from the Watch now cases.
            mLlProgressLayout.setVisibility(View.GONE);
            mCvBtn.mBtnDownload.setVisibility(View.GONE);
            mLlPurchaseLayout.setVisibility(View.VISIBLE);
            mCvBtn.mLlPurchase.setVisibility(View.VISIBLE);
            mCvBtn.mBtnPlay.setVisibility(View.VISIBLE);
            mCvBtn.mBtnPlay.setText(getContext().getString(R.string.play));
            mCvBtn.mBtnPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn02));

        }
    }

    /**
     * Hides only buy and rent. A later showView may make them visible again.
     */
    public void hidePurchaseButtons() {
        mCvBtn.mBtnBuy.setVisibility(View.GONE);
        mCvBtn.mBtnRent.setVisibility(View.GONE);
    }

    /**
     * The single entry point that supplies the product. The view stays unpopulated until this is
     * called.
     */
    public void setContentStateData(CommonStructure.ProductInfo productInfo) {
        this.mProductInfo = productInfo;
        showView();
    }


    /**
     * Does not refresh the view. The new quality takes effect on the next showView, for example
     * through setContentStateData or setDownloadInfo.
     */
    public void setSelectedQualityType(String qualityType) {
        mQualityType = qualityType;

    }

    public void setOnDetailsButtonListener(OnDetailsButtonListener listener) {
        this.detailsListener = listener;
    }

    /**
     * Writes "downloaded/total" text and the progress bar. downloadPer is used as given, even if
     * the total is replaced below.
     */
    public void updateDownloadInfo(long mDownloadedSize, long totalSize, int downloadPer) {
        String downloadText;
        String totalSizeText;
        long dbSize = 0;

        AccountStore accountStore = AccountStore.getInstance(mContext);
        if (accountStore != null) {
            // Looked up with mQualityType, or "04" under the same full-HD and "1080p" rule as
            // showView. A positive stored size that differs from totalSize replaces it for the
            // text and the 1% check.
            dbSize = accountStore.getFileSize(mProductInfo.contentInfo.contentId,
                    CommonUtils.getQualityCode(mContext, mProductInfo.contentInfo.videoFiles, mQualityType));
        }

        if(dbSize > 0 && dbSize != totalSize) {
            totalSize = dbSize;
        }


        // Both sizes go through the same CommonUtils formatter, so the two halves of the label use
        // the same units.
        downloadText = CommonUtils.formatFileSize(mContext, mDownloadedSize);
        totalSizeText = CommonUtils.formatFileSize(mContext, totalSize);
        mTvDonwloadSize.setText(downloadText + "/" + totalSizeText);
        mPbDownloadProgress.setProgress(downloadPer);

        // The play icon is enabled once more than 1% is downloaded. With a total of 1000, 11 bytes
        // enables it and 10 does not.
        if (totalSize * 0.01 < mDownloadedSize) {
            mIvPlay.setEnabled(true);
        } else {
            mIvPlay.setEnabled(false);
        }
    }

    /**
     * Status 3 only flips the label and the pause/resume icons in place. Statuses 1, 4 and 5
     * rebuild everything through showView, so they need mProductInfo to be set. Other values do
     * nothing.
     */
    public void setDownloadInfo(int status) {
        switch (status) {
            case 1:
                // The background set here can be replaced by showView when its path sets the Play
                // button background again.
                mCvBtn.mBtnPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn));
                showView();
                break;
            case 3:
                mTvDownloadState.setText(R.string.sv_downloading);
                mIvResume.setVisibility(View.GONE);
                mIvPause.setVisibility(View.VISIBLE);
                break;
            case 4:
                // The pause label may be overwritten again by the showView call that follows.
                mTvDownloadState.setText(R.string.pause);
                showView();
                break;
            case 5:
                mCvBtn.mBtnPlay.setBackground(getResources().getDrawable(R.drawable.selector_default_btn02));
                showView();
                break;
            default:
                break;
        }
    }

    /**
     * Only defers to the superclass. Layout is not rebuilt on a configuration change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every callback receives the quality code current at tap time. It may be null if a tap
     * arrives before showView has run.
     */
    public interface OnDetailsButtonListener {
        public void onBuy(String qualityType);

        public void onRent(String qualityType);

        public void onSeasonPass(String qualityType);

        public void onPlay(String qualityType);

        public void onDownload(String qualityType);

        public void onDownloadControllerPlay(String qualityType);

        public void onDownloadControllerCancel(String qualityType);

        public void onDownloadControllerPause(String qualityType);

        public void onDownloadControllerResume(String qualityType);
    }

    /**
     * Exposes the inner button group so callers can change its buttons beyond what showView
     * manages.
     */
    public ContentStateButton getContentStateButton() {
        return mCvBtn;
    }

}
