/*
 * Binds a list of CommonStructure.ContentsList items to video_store_item_row rows and handles taps
 * on those rows. getView inflates or reuses a row and caches its child views in a ViewHolder.
 * setView then fills the row in one of three layouts, chosen by productType ("04", "20", or
 * anything else), and takes buy and rent prices from getPrice and getDiscountPrice. Tapping a row
 * opens a season list or a details screen, and tapping the cover plays a trailer, sometimes after
 * a network dialog whose answer comes back through one of two Handlers. When the list type is 5
 * and check boxes are enabled, taps instead toggle per-position selection held in mDeletePosition,
 * mDeleteProductID and mSelectCount, which the caller reads back through getDeleteID, isDeleteItem
 * and getSelectCount.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.playback.PlaybackLauncher;
import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.activity.TvSeasonList;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.FavoriteFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;

import java.util.ArrayList;

/**
 * The list recycles rows, so setView must reset every child view it touches in each branch. A view
 * shown for one item stays shown for the next item bound to the same row unless a later step hides
 * it again.
 */
public class ContentListAdapter extends ArrayAdapter {
    
    /**
     * Holds every poster ImageView ever inflated, one per new row, and is never cleared.
     * setListUpdateImage walks it to reload posters from the URL each view carries in its plain
     * tag.
     */
    ArrayList mivPosterArray;
    /**
     * Holds every rating ImageView ever inflated, one per new row. setListUpdateRatingImage
     * reloads each one from the URL that setView stored in its plain tag.
     */
    ArrayList mivRatingArray;
    /**
     * The same list object handed to ArrayAdapter, so positions passed in by the list index it
     * directly.
     */
    ArrayList mItem;
  
    /**
     * The item whose trailer was tapped last. It is kept in a field because the mobile-charges
     * dialog answers later through mHandlerMoblieNetworkChargesDialog, which plays this item's
     * trailer, so it must not change while that dialog is open.
     */
    CommonStructure.ContentsList mCurrentSelectedItem;
    /**
     * Selects behaviour per list. Type 1 fills the numbering text, type 4 may use the fallback
     * year format, and type 5 turns on the favorite check box section in setView and the static
     * flag in startDetail.
     */
    int mTypeList = 0;
    String mSearchKeyword = "";
    
    /**
     * Selection flags indexed by list position. Only the FavoriteFragment constructor creates this
     * array, with mItem.size() + 1 slots; setView reads it for list type 5, so that type needs
     * that constructor.
     */
    public boolean[] mDeletePosition;
    /**
     * Product id strings parallel to mDeletePosition. A slot counts only while its flag is true,
     * because clearing all selections leaves the old ids in place.
     */
    public String[] mDeleteProductID;
    
    /**
     * Set by setItemCheckboxVisible. When true, taps on the row or the cover toggle selection
     * instead of opening details or playing a trailer.
     */
    private boolean mCheckBoxEnable = false;
    private boolean mCheckboxAllChecked = false;
    /**
     * Number of selected rows. setSelectItemData, setCheckboxAll and setReCheckBox keep it in step
     * with mDeletePosition, and the guards in setSelectItemData hold it within 0..mItem.size().
     */
    private int mSelectCount = 0;
    
    /**
     * Key for View.setTag(int, Object). 10^8 is 0x05F5E100, whose top byte is 5; Android rejects
     * keyed tags whose top byte is below 2, so this key is accepted. TAG_ITEM_ID is the next
     * integer, so the two keys never collide.
     */
    private int TAG_POSITON_ID = 10 * 10 * 10 * 10 * 10 * 10 * 10 * 10; // 10000 0000
    private int TAG_ITEM_ID = TAG_POSITON_ID + 1; // 10000 0001
    FavoriteFragment mFavorite;
    LayoutInflater inflater;
    Context mContext;
    
    /**
     * Row tap. The ViewHolder is read from the parent of the tapped storeItemLayout, which assumes
     * that layout is a direct child of the row root. Outside check mode the tap opens the item. In
     * check mode, and only with a FavoriteFragment, it flips the box by hand and then records the
     * new state.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonStructure.ContentsList objContentsList = (CommonStructure.ContentsList) view.getTag(TAG_ITEM_ID);
            // Unboxing is safe here only because setView always sets the position tag together
            // with the item tag before attaching this listener.
            int nPosition = (Integer) view.getTag(TAG_POSITON_ID);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder = (ViewHolder) ((View)view.getParent()).getTag();
            
            if (mCheckBoxEnable == false) {
                startDetail(objContentsList);
            } else if (mFavorite != null) {
                if (viewHolder.favoriteCheckBox.isChecked()) {
                    viewHolder.favoriteCheckBox.setChecked(false);
                } else {
                    viewHolder.favoriteCheckBox.setChecked(true);
                }
                setSelectItemData(viewHolder, objContentsList, nPosition);
            }
        }
    };
    
    /**
     * Cover tap. It is guarded against double taps, and the holder sits two parents above
     * coverLayout, so the row layout's nesting must keep that depth.
     */
    private View.OnClickListener mOnClickTrailerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CommonUtils.isClickBlocked())
                return;
            mCurrentSelectedItem = (CommonStructure.ContentsList)view.getTag(TAG_ITEM_ID);
            int nPosition = (Integer) view.getTag(TAG_POSITON_ID);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder = (ViewHolder) ((View)view.getParent().getParent()).getTag();
            
            if (mCheckBoxEnable == false) {
                // With a usable network, a dialog appears only on a mobile network when neither
                // preference opts out: the archiving flag must be null or "no" and the popup flag
                // null or "Y". For example, on a mobile network with the archiving flag set to
                // anything other than "no", the trailer plays at once.
                if (CommonUtils.isNetworkAvailable(mContext)) {
                    String archivingMessageAgain = CommonUtils.getPreference(
                            mContext, "archiving_message_again_for_trailer");
                    String trailerPopupYesNo = CommonUtils.getPreference(mContext, "trailer_popup_yn");
                    if (CommonUtils.isMobileNetworkConnected(mContext)
                            && (archivingMessageAgain == null || archivingMessageAgain.equals("no"))
                            && (trailerPopupYesNo == null || trailerPopupYesNo.equals("Y"))) {
                        DialogHelper.showMobileNetworkChargesDialog(mContext, mHandlerMoblieNetworkChargesDialog, true);
                    } else {
                        PlaybackLauncher.launchTrailer(mContext, 
                                mCurrentSelectedItem.trailerUrl, 
                                mCurrentSelectedItem.title, 
                                mCurrentSelectedItem.productId, 
                                mCurrentSelectedItem.trailerType);
                    }
                } else {
                    // With no usable network, a stored preference picks the message wording. Null
                    // defaults to "03"; "02" or "03" use the wifi/4G text and any other value the
                    // wifi/3G text. A positive answer then opens wifi settings through
                    // mHandlerResultNoAvailableNetworkPopup.
                    String nTrailerDownloadNetwork = CommonUtils.getPreference(
                            mContext,"trailer_download_network");
                    CommonUtils.logDebug("EGVideoDownload","TRAILER_DOWNLOAD_NETWORK == " + nTrailerDownloadNetwork);                 
                    if (nTrailerDownloadNetwork == null) {
                        nTrailerDownloadNetwork = "03";
                    }
                    
                    if (nTrailerDownloadNetwork.equals("02") || nTrailerDownloadNetwork.equals("03")) {
                        DialogHelper.showNoAvailableNetworkDialog(mContext,mContext.getText(R.string.turn_on_wifi_4g_message), mHandlerResultNoAvailableNetworkPopup);
                    } else {
                        DialogHelper.showNoAvailableNetworkDialog(mContext,mContext.getText(R.string.turn_on_wifi_3g_message), mHandlerResultNoAvailableNetworkPopup);
                    }
                }
            } else {
                // In check mode the cover acts like the row body: the box is flipped first so
                // setSelectItemData sees the new state.
                if (viewHolder.favoriteCheckBox.isChecked()) {
                    viewHolder.favoriteCheckBox.setChecked(false);
                } else {
                    viewHolder.favoriteCheckBox.setChecked(true);
                }
                setSelectItemData(viewHolder, mCurrentSelectedItem, nPosition);
            }
        }
    };
    
    /**
     * Check box tap. Android has already toggled the box by the time this runs, so the state is
     * recorded as it is. The holder is four parents above the box, which ties this listener to the
     * row layout's nesting.
     */
    private View.OnClickListener mOnClickCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonStructure.ContentsList objContentsList = (CommonStructure.ContentsList) view.getTag(TAG_ITEM_ID);
            int nPosition = (Integer) view.getTag(TAG_POSITON_ID);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder = (ViewHolder) ((View)view.getParent().getParent().getParent().getParent()).getTag();
            setSelectItemData(viewHolder, objContentsList, nPosition);
        }
    };
    
    /**
     * Receives the mobile-charges dialog result. A message whose what is 1 plays the trailer of
     * mCurrentSelectedItem; any other value does nothing. The no-argument Handler runs on the
     * Looper of the thread that creates the adapter.
     */
    public final Handler mHandlerMoblieNetworkChargesDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PlaybackLauncher.launchTrailer(mContext, 
                            mCurrentSelectedItem.trailerUrl, 
                            mCurrentSelectedItem.title, 
                            mCurrentSelectedItem.productId, 
                            mCurrentSelectedItem.trailerType);                
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * A message whose what is 1 opens the system wifi settings as a new task; other values are
     * ignored.
     */
    public final Handler mHandlerResultNoAvailableNetworkPopup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Plain list constructor. The selection arrays and mFavorite stay null, so list type 5 and the
     * check box paths need the FavoriteFragment constructor instead.
     */
    public ContentListAdapter(Context context, int textViewResourceId, ArrayList objects, int whichTab, int typeList) {
        super(context, textViewResourceId, objects);
        
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mItem = objects;
        mivPosterArray = new ArrayList();
        mivRatingArray = new ArrayList();

        mTypeList = typeList;
    }
    
    /**
     * Same as the first constructor, and it also keeps the given search keyword.
     */
    public ContentListAdapter(Context context, int textViewResourceId, ArrayList objects, int whichTab, int typeList, String mSearchKeyword) {
        super(context, textViewResourceId, objects);
        
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mItem = objects;
        mivPosterArray = new ArrayList();
        mivRatingArray = new ArrayList();

        mTypeList = typeList;
        this.mSearchKeyword = mSearchKeyword;
    }
    
    /**
     * The only constructor that sets mFavorite and allocates the selection arrays. The arrays are
     * sized once here from the current list, so positions must stay below mItem.size() + 1 even if
     * the list later grows.
     */
    public ContentListAdapter(Context context, FavoriteFragment favoriteFragment, int textViewResourceId, ArrayList objects, int whichTab, int typeList) {
        super(context, textViewResourceId, objects);
        
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mItem = objects;
        mivPosterArray = new ArrayList();
        mivRatingArray = new ArrayList();
        mTypeList = typeList;
        mFavorite = favoriteFragment;
        mDeletePosition = new boolean[mItem.size() + 1];
        mDeleteProductID = new String[mItem.size() + 1];
    }

    /**
     * Delegates to ArrayAdapter, which counts the same list object that mItem refers to.
     */
    public int getCount() {
        return super.getCount();
    }

    public Object getItem(int position) {
        return super.getItem(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }
    
    public int getPosition(Object item) {
        return super.getPosition(item);
    }

    /**
     * Holder pattern: a new row has its children looked up once and cached in its plain tag, and a
     * recycled row reuses that holder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // resolved against the list.
            v = inflater.inflate(R.layout.video_store_item_row, null);
            
            // [1] 전체 레이앗웃
            holder = new ViewHolder();
            holder.storeItemLayout  = (LinearLayout)v.findViewById(R.id.ll_store_item);
            holder.posterImage      = (ImageView)v.findViewById(R.id.iv_poster);
            holder.posterFrameImage = (ImageView)v.findViewById(R.id.iv_poster_frame);
            holder.productIconImage = (ImageView)v.findViewById(R.id.iv_product_icon);
            holder.numberingText    = (EgTextView)v.findViewById(R.id.tv_numbering);
            holder.ratingImage      = (ImageView)v.findViewById(R.id.iv_rating);
            holder.hdText           = (EgTextView)v.findViewById(R.id.tv_hd);
            holder.allShareImage    = (ImageView)v.findViewById(R.id.iv_all_share);
            holder.hevcText         = (EgTextView)v.findViewById(R.id.tv_hevc);
            holder.newText          = (EgTextView)v.findViewById(R.id.tv_new);
            holder.seasonEpisodeInfoText = (EgTextView)v.findViewById(R.id.tv_season_episode_info);
            holder.titleText        = (EgTextView)v.findViewById(R.id.tv_title);
            holder.genreText        = (EgTextView)v.findViewById(R.id.tv_genre);
            holder.yearText         = (EgTextView)v.findViewById(R.id.tv_year);
            holder.priceBuyText     = (EgTextView)v.findViewById(R.id.tv_price_buy);
            holder.discountPriceBuyText     = (EgTextView)v.findViewById(R.id.tv_discount_price_buy);
            holder.buyEachText      = (EgTextView)v.findViewById(R.id.tv_buy_each);
            holder.priceRentText    = (EgTextView)v.findViewById(R.id.tv_price_rent);
            holder.discountPriceRentText    = (EgTextView)v.findViewById(R.id.tv_discount_price_rent);
            holder.rentEachText     = (EgTextView)v.findViewById(R.id.tv_rent_each);
            holder.priceSeasonText     = (EgTextView)v.findViewById(R.id.tv_price_season);
            holder.discountPriceSeasonText    = (EgTextView)v.findViewById(R.id.tv_discount_price_season);
            holder.priceBuyLayout   = (LinearLayout)v.findViewById(R.id.ll_price_buy);
            holder.priceRentLayout  = (LinearLayout)v.findViewById(R.id.ll_price_rent);
            holder.priceSeasonLayout  = (LinearLayout)v.findViewById(R.id.ll_price_season);
            holder.genreYearLayout  = (LinearLayout)v.findViewById(R.id.ll_genre_year);
            holder.numberingLayout  = (RelativeLayout)v.findViewById(R.id.rl_numbering);
            holder.subtitleItemLayout  = (LinearLayout)v.findViewById(R.id.ll_subtitle_item);
            holder.subTitleText = (EgTextView)v.findViewById(R.id.tv_sub_title);
            holder.trailerIcon  = (ImageView)v.findViewById(R.id.iv_trailer_icon);
            holder.coverLayout  = (RelativeLayout)v.findViewById(R.id.rl_cover);
            holder.expectedReleaseLayout  = (LinearLayout)v.findViewById(R.id.ll_expected_release);
            holder.expectedReleaseText = (EgTextView)v.findViewById(R.id.tv_expected_release);
            holder.rightMenuLayout  = (LinearLayout)v.findViewById(R.id.ll_rightmenu);
            holder.favoriteCheckBox = (EgCheckBox)v.findViewById(R.id.cb_favoritecheck);
            holder.favoriteCheckLayout  = (LinearLayout)v.findViewById(R.id.ll_favoritecheck);
            
            // Registered only when a row is inflated, so each ImageView appears once in these
            // lists however often its row is rebound.
            mivPosterArray.add(holder.posterImage);
            mivRatingArray.add(holder.ratingImage);
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        
        // Only ContentsList items are bound; any other object leaves a recycled row showing
        // whatever it last held.
        final Object o = mItem.get(position);
        if (o instanceof CommonStructure.ContentsList) {
            final CommonStructure.ContentsList mContentList = (CommonStructure.ContentsList) o;
            setView(mContentList, holder, position);
        }
        return v;

    }
    
    /**
     * Fills one row from one item. The trailer cover, the row click and the HEVC label are set up
     * first. Then productType "04" takes the season layout, "20" the subtitle header and
     * everything else the movie/episode layout, followed by the list-type-5 check box section.
     * productType and formatList must be non-null.
     */
    private void setView(CommonStructure.ContentsList mContentList, ViewHolder holder, int position) {

        // TRAILER뷰        
        if (mContentList.trailerUrl != null && mContentList.trailerUrl.length() > 0) {
            // A trailer is offered only for a non-empty URL. The item and its position ride on the
            // cover's keyed tags for mOnClickTrailerListener.
            holder.coverLayout.setContentDescription(mContentList.title + mContext.getString(R.string.sv_view_trailer));
            holder.trailerIcon.setVisibility(View.VISIBLE);
            holder.coverLayout.setFocusable(true);
            holder.coverLayout.setClickable(true);
            holder.coverLayout.setTag(TAG_ITEM_ID, mContentList);
            holder.coverLayout.setTag(TAG_POSITON_ID, position);
            holder.coverLayout.setOnClickListener(mOnClickTrailerListener);
        } else {
            // Without a trailer the cover is neither focusable nor clickable, so a listener left
            // over from a recycled row cannot fire.
            holder.trailerIcon.setVisibility(View.GONE);
            holder.coverLayout.setFocusable(false);
            holder.coverLayout.setClickable(false);
        }
        
        // 포스터, 상품정보
        holder.storeItemLayout.setFocusable(true);
        // Row taps always go to mOnClickListener, which reads the same two keyed tags set here.
        holder.storeItemLayout.setClickable(true);
        holder.storeItemLayout.setTag(TAG_ITEM_ID, mContentList);
        holder.storeItemLayout.setTag(TAG_POSITON_ID, position);
        holder.storeItemLayout.setOnClickListener(mOnClickListener);
        // Links left and right focus between the row body and the cover for key navigation.
        holder.storeItemLayout.setNextFocusLeftId(R.id.rl_cover);
        holder.coverLayout.setNextFocusRightId(R.id.ll_store_item);
        
        // HEVC
        if (CommonUtils.hasHevcFormat(mContentList.formatList)) {
            holder.hevcText.setVisibility(View.VISIBLE);
        } else {
            holder.hevcText.setVisibility(View.GONE);
        }
        
        if (mContentList.productType.equals("04")) {
            /* 
             * Season 상품
             */
            // 아이템 레이아웃
            holder.storeItemLayout.setVisibility(View.VISIBLE);
            holder.genreYearLayout.setVisibility(View.GONE);
            holder.subtitleItemLayout.setVisibility(View.GONE);
            
            // 제목
            if (mContentList.title != null && mContentList.title.length() > 0) {
                holder.titleText.setText(mContentList.title);
                holder.titleText.setVisibility(View.VISIBLE);
            }
            
            // Season No. & Episode No.
            if (mContentList.seasonNumber > 0) {
                // Example: season 2 with 10 episodes and concludedYn "Y" gives the season string,
                // " 2", " / ", the n-episodes string formatted with 10, then " " and the concluded
                // string. An episode count of 0 leaves only the season part, and the concluded
                // text is added only when there are episodes.
                String strSeasonEpisode = mContext.getString(R.string.season) + " " + mContentList.seasonNumber;
                if (mContentList.episodeCount > 0) {
                    if (mContentList.episodeCount == 1) {
                        strSeasonEpisode += " / " + mContext.getString(R.string.sv_one_episode);
                    } else {
                        strSeasonEpisode += " / " + String.format(mContext.getString(R.string.sv_n_episodes), mContentList.episodeCount);
                    }
                    
                    // Conclude
                    if (mContentList.concludedYn != null && mContentList.concludedYn.length() > 0) {
                        if (mContentList.concludedYn.equals("Y")) {
                            strSeasonEpisode += " " + mContext.getString(R.string.concluded);
                        }
                    }
                }
                holder.seasonEpisodeInfoText.setVisibility(View.VISIBLE);
                holder.seasonEpisodeInfoText.setText(strSeasonEpisode);
            } else {
                holder.seasonEpisodeInfoText.setVisibility(View.GONE);
            }
            
            // 포스터
            holder.posterImage.setTag(mContentList.thumbnail);
            CommonUtils.loadCachedImage(getContext(), holder.posterImage, mContentList.thumbnail, 0, 1);

            // 요금(Season)
            String price = getPrice(mContentList, 0);
            
            if (price!=null) {
                holder.priceSeasonLayout.setVisibility(View.VISIBLE);
                holder.priceSeasonText.setText(price);

                String discountPrice = getDiscountPrice(mContentList, 0);
                if (discountPrice != null) {
                    holder.discountPriceSeasonText.setVisibility(View.VISIBLE);
                    holder.discountPriceSeasonText.setText(discountPrice);
                } else {
                    holder.discountPriceSeasonText.setVisibility(View.GONE);
                }
            } else {
                holder.priceSeasonLayout.setVisibility(View.GONE);
            }
            
            // 가격(구매)
            if (mContentList.buyPrice != null && mContentList.buyPrice.length() > 0) {
                holder.priceBuyLayout.setVisibility(View.VISIBLE);
                holder.priceBuyText.setVisibility(View.VISIBLE);
                holder.priceBuyText.setText(mContentList.buyPrice);              
                
                String discountPrice = getDiscountPrice(mContentList, 0);
                if (discountPrice != null) {
                    holder.discountPriceBuyText.setVisibility(View.VISIBLE);
                    holder.discountPriceBuyText.setText(discountPrice);
                } else {
                    holder.discountPriceBuyText.setVisibility(View.GONE);
                }
                
                String strEach = " / " + mContext.getResources().getString(R.string.each);
                holder.buyEachText.setVisibility(View.VISIBLE);
                holder.buyEachText.setText(strEach);
            } else {
                holder.priceBuyLayout.setVisibility(View.GONE);
            } 
            
            // 가격(렌탈)
            if (mContentList.rentPrice != null && mContentList.rentPrice.length() > 0) {
                holder.priceRentLayout.setVisibility(View.VISIBLE);
                holder.priceRentText.setVisibility(View.VISIBLE);
                holder.priceRentText.setText(mContentList.rentPrice);

                String discountPrice = getDiscountPrice(mContentList, 1);
                if (discountPrice != null) {
                    holder.discountPriceRentText.setVisibility(View.VISIBLE);
                    holder.discountPriceRentText.setText(discountPrice);
                } else {
                    holder.discountPriceRentText.setVisibility(View.GONE);
                }
                
                String strEach = " / " + mContext.getResources().getString(R.string.each);
                holder.rentEachText.setVisibility(View.VISIBLE);
                holder.rentEachText.setText(strEach);
            } else {
                holder.priceRentLayout.setVisibility(View.GONE);
            }
            
            // 등급
            holder.ratingImage.setTag(mContentList.ratingUrl);
            // The boolean result of loadImage decides whether the rating is shown. The argument
            // pair matches setListUpdateRatingImage, so keep the two in step.
            if (!CommonUtils.loadCachedImage(getContext(), holder.ratingImage, mContentList.ratingUrl, 2, 1)) {
                holder.ratingImage.setVisibility(View.GONE);
            } else {
                holder.ratingImage.setVisibility(View.VISIBLE);
            }
            
            // HD
            holder.productIconImage.setVisibility(View.GONE);
            holder.hdText.setVisibility(View.GONE);
            for (int i = 0; i < mContentList.formatList.size(); i++) {
                if (mContentList.formatList.get(i).formatType
                        .equals("01")) {
                    holder.hdText.setVisibility(View.VISIBLE);
                    break;
                }
            }
            
            // AllShare
            if (mContentList.allShareYn != null && mContentList.allShareYn.equals("Y")) {
                holder.allShareImage.setVisibility(View.VISIBLE);
            } else {
                holder.allShareImage.setVisibility(View.GONE);
            }
            
            // Expected Release
            if (mContentList.expectedRelease != null && mContentList.expectedRelease.length() > 0) {
                holder.expectedReleaseText.setText(CommonUtils.formatExpectedRelease(mContext, mContentList.expectedRelease));
                holder.expectedReleaseLayout.setVisibility(View.VISIBLE);
                holder.expectedReleaseText.setVisibility(View.VISIBLE);
            } else {
                holder.expectedReleaseLayout.setVisibility(View.GONE);
                holder.expectedReleaseText.setVisibility(View.GONE);
            }
        } else {
            /* 
             * Movie, TV Episode 상품, SubTitle
             */
            if (mContentList.productType.equals("20")) {
                /*
                 * SubTitle
                 */
                holder.subTitleText.setText(mContentList.title);
                // Subtitle rows swap the whole store item layout for the header and return early,
                // so the check box section below never runs for them; isEnabled also keeps these
                // rows unselectable.
                holder.storeItemLayout.setVisibility(View.GONE);
                holder.subtitleItemLayout.setVisibility(View.VISIBLE);
                holder.subtitleItemLayout.setFocusable(true);
                return;
            }
            
            // 아이템 레이아웃
            holder.storeItemLayout.setVisibility(View.VISIBLE);
            // The season-only parts are hidden because a recycled row may last have shown a season
            // item.
            holder.subtitleItemLayout.setVisibility(View.GONE);

            // 요금(Season)
            holder.priceSeasonLayout.setVisibility(View.GONE);
            
            // Season No. & Episode No.
            holder.seasonEpisodeInfoText.setVisibility(View.GONE);
            
            // 제목
            if (mContentList.title != null && mContentList.title.length() > 0) {
                holder.titleText.setText(mContentList.title);
                holder.titleText.setVisibility(View.VISIBLE);
            }
            
            // 장르
            if (mContentList.genre != null && mContentList.genre.length() > 0) {
                holder.genreText.setText(mContentList.genre);
                holder.genreText.setVisibility(View.GONE);
                holder.genreYearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.genreYearLayout.setVisibility(View.GONE);
            }
            
            // 재생년도
            if (mContentList.year != null && mContentList.year.length() > 0) {
                // Both branches (store data not loaded with list type 4, and the rest) show the
                // year through formatYear.
                if (!ContentProviderHelper.getInstance(mContext).isDataLoaded() && mTypeList == 4) {
                    holder.yearText.setText(CommonUtils.formatYear(mContext, mContentList.year));
                } else {
                    holder.yearText.setText(CommonUtils.formatYear(mContext, mContentList.year));
                }
                holder.yearText.setVisibility(View.VISIBLE);
                holder.genreYearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.genreYearLayout.setVisibility(View.GONE);
            }
            
            // Numbering
            if(mTypeList == 1){
                holder.numberingText.setText(Integer.toString(position + 1));
                holder.numberingLayout.setVisibility(View.GONE);
            } else {
                holder.numberingLayout.setVisibility(View.GONE);
            }

            // 포스터
            int posterWhatType = 0;
            if (mContentList != null) {
                // Type "01" loads the poster and rating with 0 as the last argument and all other
                // types with 1. setListUpdateImage derives the same value, but only from the
                // list's first item.
                posterWhatType = (mContentList.productType.equals("01") ? 0 : 1);
            }
            holder.posterImage.setTag(mContentList.thumbnail);
            
            CommonUtils.loadCachedImage(getContext(), holder.posterImage, mContentList.thumbnail, 0, posterWhatType);
            
            // 등급
            holder.ratingImage.setTag(mContentList.ratingUrl);
            if (!CommonUtils.loadCachedImage(getContext(), holder.ratingImage, mContentList.ratingUrl, 2, posterWhatType)) {
                holder.ratingImage.setVisibility(View.GONE);
            } else {
                holder.ratingImage.setVisibility(View.VISIBLE);
            }
            
            // HD
            holder.productIconImage.setVisibility(View.GONE);
            holder.hdText.setVisibility(View.GONE);
            for (int i = 0; i < mContentList.formatList.size(); i++) {
                if (mContentList.formatList.get(i).formatType
                        .equals("01")) {
                    holder.hdText.setVisibility(View.VISIBLE);
                    break;
                }
            }
            
            // AllShare
            if (mContentList.allShareYn != null && mContentList.allShareYn.equals("Y")) {
                holder.allShareImage.setVisibility(View.VISIBLE);
            } else {
                holder.allShareImage.setVisibility(View.GONE);
            }

            // 가격(구매)
            String price = getPrice(mContentList, 0);
            if (price!=null) {
                holder.priceBuyLayout.setVisibility(View.VISIBLE);
                holder.priceBuyText.setVisibility(View.VISIBLE);
                holder.priceBuyText.setText(price);
                holder.buyEachText.setVisibility(View.GONE);
                
                String discountPrice = getDiscountPrice(mContentList, 0);
                if (discountPrice != null) {
                    holder.discountPriceBuyText.setVisibility(View.VISIBLE);
                    holder.discountPriceBuyText.setText(discountPrice);
                } else {
                    holder.discountPriceBuyText.setVisibility(View.GONE);
                }
            } else {
                holder.priceBuyLayout.setVisibility(View.GONE);
            }
            
            // 가격(렌탈)
            price = getPrice(mContentList, 1);
            if (price!=null) {
                holder.priceRentLayout.setVisibility(View.VISIBLE);
                holder.priceRentText.setVisibility(View.VISIBLE);
                holder.priceRentText.setText(price);
                holder.rentEachText.setVisibility(View.GONE);

                String discountPrice = getDiscountPrice(mContentList, 1);
                if (discountPrice != null) {
                    holder.discountPriceRentText.setVisibility(View.VISIBLE);
                    holder.discountPriceRentText.setText(discountPrice);
                } else {
                    holder.discountPriceRentText.setVisibility(View.GONE);
                }
            } else {
                holder.priceRentLayout.setVisibility(View.GONE);
            }
            
            // Expected Release
            if (mContentList.expectedRelease != null && mContentList.expectedRelease.length() > 0) {
                holder.expectedReleaseText.setText(CommonUtils.formatExpectedRelease(mContext, mContentList.expectedRelease));
                holder.expectedReleaseLayout.setVisibility(View.VISIBLE);
                holder.expectedReleaseText.setVisibility(View.VISIBLE);
            } else {
                holder.expectedReleaseLayout.setVisibility(View.GONE);
                holder.expectedReleaseText.setVisibility(View.GONE);
            }
        }
        
        // 즐겨찾기 체크박스
        if (mTypeList == 5) {
            // The check state is reapplied on every bind from mDeletePosition, so a recycled row
            // shows the selection of its current position, not its previous one.
            holder.favoriteCheckBox.setChecked(mDeletePosition[position]);
            if (mCheckBoxEnable) {
                // 체크박스 사용할 경우에 출력
                holder.favoriteCheckLayout.setVisibility(View.VISIBLE);
                // In check mode the cover stops taking clicks, so a tap there cannot start trailer
                // playback.
                holder.coverLayout.setFocusable(false);
                holder.coverLayout.setClickable(false);
            } else {
                holder.favoriteCheckLayout.setVisibility(View.GONE);
                holder.storeItemLayout.setClickable(true);
            }
            // The box carries the item and position for mOnClickCheckBoxListener, the same keyed
            // tags the other listeners read.
            holder.favoriteCheckBox.setTag(TAG_ITEM_ID, mContentList);
            holder.favoriteCheckBox.setTag(TAG_POSITON_ID, position);
            holder.favoriteCheckBox.setOnClickListener(mOnClickCheckBoxListener);
            
            // newText changes only when newYn is non-empty; otherwise the row keeps its previous
            // visibility for that label.
            if (mContentList.newYn != null && mContentList.newYn.length() > 0) {
                if ("Y".equals(mContentList.newYn)) {
                    holder.newText.setVisibility(View.VISIBLE);
                } else {
                    holder.newText.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Picks the display price for buy (0) or rent (1). Entries "01"/"02" form one group and
     * "03"/"04" a fallback group that is used only when neither "01" nor "02" exists; buy takes
     * the first type of a group and rent the second. A price of 0 yields the free text, and
     * any discount text from getDiscountPriceByType then replaces the result. With duplicate
     * types, the last entry wins.
     */
    private String getPrice(CommonStructure.ContentsList contentList, int nPriceType) {
        
        String strResultPrice = null;
        
        String strPrice01 = null;
        String strPrice02 = null;
        String strPrice03 = null;
        String strPrice04 = null;
        
        double d01 = 0;
        double d02 = 0;
        double d03 = 0;
        double d04 = 0;
        
        String strMX01_DiscountPrice = null;
        String strMX02_DiscountPrice = null;
        String strMX03_DiscountPrice = null;
        String strMX04_DiscountPrice = null;
        
        for(int i = 0; i < contentList.pricingList.size(); i++) {
            if(contentList.pricingList.get(i).pricingType.equals("01")) {
                strPrice01 = contentList.pricingList.get(i).priceText;
                d01 = contentList.pricingList.get(i).price;
                strMX01_DiscountPrice = CommonUtils.getDiscountPriceByType(contentList.pricingList, "01");
            }
            else if(contentList.pricingList.get(i).pricingType.equals("02")) {
                strPrice02 = contentList.pricingList.get(i).priceText;
                d02 = contentList.pricingList.get(i).price;
                strMX02_DiscountPrice = CommonUtils.getDiscountPriceByType(contentList.pricingList, "02");
            }
            else if(contentList.pricingList.get(i).pricingType.equals("03")) {
                strPrice03 = contentList.pricingList.get(i).priceText;
                d03 = contentList.pricingList.get(i).price;
                strMX03_DiscountPrice = CommonUtils.getDiscountPriceByType(contentList.pricingList, "03");
            }
            else if(contentList.pricingList.get(i).pricingType.equals("04")) {
                strPrice04 = contentList.pricingList.get(i).priceText;
                d04 = contentList.pricingList.get(i).price;
                strMX04_DiscountPrice = CommonUtils.getDiscountPriceByType(contentList.pricingList, "04");
            }
        }
        
        // Example: entries "01" (price "9.99", value 9.99) and "04" (value 2.99). Buy returns
        // "9.99". Rent returns null, because "01" selects this group, the group has no "02", and
        // "04" is never consulted.
        if (strPrice01 != null || strPrice02 != null) {
            if (nPriceType == 0) { // 구매
                if (strPrice01 != null) {
                    if (d01 == 0)
                        strResultPrice = mContext.getString(R.string.sv_free);
                    else
                        strResultPrice = strPrice01;
                    
                    if (strMX01_DiscountPrice != null) {
                        strResultPrice = strMX01_DiscountPrice;
                    } 
                } 
            } else if (nPriceType == 1) { // 렌탈
                if (strPrice02 != null) {
                    if (d02 == 0)
                        strResultPrice = mContext.getString(R.string.sv_free);
                    else
                        strResultPrice = strPrice02;
                    
                    if (strMX02_DiscountPrice != null) {
                        strResultPrice = strMX02_DiscountPrice;
                    }
                }
            }
        } else {
            // Reached only when neither "01" nor "02" is present. For example, a lone "03" whose
            // price is 0 gives the free text for buy.
            if (nPriceType == 0) { // 구매
                if (strPrice03 != null) {
                    if (d03 == 0)
                        strResultPrice = mContext.getString(R.string.sv_free);
                    else
                        strResultPrice = strPrice03;
                
                    if (strMX03_DiscountPrice != null) {
                        strResultPrice = strMX03_DiscountPrice;
                    }
                } 
            } else if (nPriceType == 1) { // 렌탈
                if (strPrice04 != null) {
                    if (d04 == 0)
                        strResultPrice = mContext.getString(R.string.sv_free);
                    else
                        strResultPrice = strPrice04;
                    
                    if (strMX04_DiscountPrice != null) {
                        strResultPrice = strMX04_DiscountPrice;
                    }
                }
            }       
        }
        return strResultPrice;
    }
    
    /**
     * Returns the discount text in parentheses, or null. Unlike getPrice, each type falls back on
     * its own: buy uses "01" and, if that has no non-empty discount, "03"; rent uses "02", then
     * "04". For example, "01" without a discount and "03" with discount "7.99" give "(7.99)" for
     * buy. Other nPriceType values return null.
     */
    private String getDiscountPrice(CommonStructure.ContentsList contentList, int nPriceType) {

        String strMX01_DiscountPrice = null;
        String strMX02_DiscountPrice = null;
        String strMX03_DiscountPrice = null;
        String strMX04_DiscountPrice = null;
        
        String strDiscountPrice = null;

        for(int i = 0; i < contentList.pricingList.size(); i++) {
            if(contentList.pricingList.get(i).pricingType.equals("01")) {
                strMX01_DiscountPrice = CommonUtils.getDiscountRate(contentList.pricingList.get(i));
            }
            else if(contentList.pricingList.get(i).pricingType.equals("02")) {
                strMX02_DiscountPrice = CommonUtils.getDiscountRate(contentList.pricingList.get(i));
            }
            else if(contentList.pricingList.get(i).pricingType.equals("03")) {
                strMX03_DiscountPrice = CommonUtils.getDiscountRate(contentList.pricingList.get(i));
            }
            else if(contentList.pricingList.get(i).pricingType.equals("04")) {
                strMX04_DiscountPrice = CommonUtils.getDiscountRate(contentList.pricingList.get(i));
            }
        }
        
        if (nPriceType == 0) {
            if (strMX01_DiscountPrice != null && strMX01_DiscountPrice.length() > 0) {
                strDiscountPrice = "(" + strMX01_DiscountPrice + ")";
            } else {
                if (strMX03_DiscountPrice != null && strMX03_DiscountPrice.length() > 0) {
                    strDiscountPrice = "(" + strMX03_DiscountPrice + ")";
                }
            }
        } else if (nPriceType == 1) {
            if (strMX02_DiscountPrice != null && strMX02_DiscountPrice.length() > 0) {
                strDiscountPrice = "(" + strMX02_DiscountPrice + ")";
            } else {
                if (strMX04_DiscountPrice != null && strMX04_DiscountPrice.length() > 0) {
                    strDiscountPrice = "(" + strMX04_DiscountPrice + ")";
                }
            }
        }
        return strDiscountPrice;
    }
    
    /**
     * Reloads every poster ImageView ever inflated from the URL setView stored in its plain tag; a
     * recycled view holds the URL of the item last bound to it. The last argument comes from the
     * first item only, which must be a ContentsList, whereas setView decides it per item.
     */
    public void setListUpdateImage() {
        int posterWhatType = 0;

        if (mItem != null && mItem.size() > 0) {
            posterWhatType = (((CommonStructure.ContentsList) mItem.get(0)).productType
                    .equals("01") ? 0
                    : 1);
        }

        for (int i = 0; i < mivPosterArray.size(); i++) {
            CommonUtils.loadCachedImage(getContext(), (ImageView) mivPosterArray.get(i),
                    (String) ((ImageView) mivPosterArray.get(i)).getTag(),
                    0, posterWhatType);
        }
    }

    /**
     * Same as setListUpdateImage for rating images, using the rating argument pair from setView.
     */
    public void setListUpdateRatingImage() {
        int ratingWhatType = 0;
        if (mItem != null && mItem.size() > 0) {
            ratingWhatType = (((CommonStructure.ContentsList) mItem.get(0)).productType
                    .equals("01") ? 0
                    : 1);
        }
        for (int i = 0; i < mivRatingArray.size(); i++) {
            CommonUtils.loadCachedImage(getContext(), (ImageView) mivRatingArray.get(i),
                    (String) ((ImageView) mivRatingArray.get(i)).getTag(),
                    2, ratingWhatType);
        }
    }
    
    @Override      
    public boolean isEnabled(int position) {
        if (mItem != null) {
            final Object o = mItem.get(position);
            if (o instanceof CommonStructure.ContentsList) {
                CommonStructure.ContentsList objList = (CommonStructure.ContentsList) o;
                if (objList.productType.equals("20")) {
                    // SUBTITLE ITEM의 경우 포커스 불가
                    return false;
                }
                
            }
        }
        return super.isEnabled(position);
    };
    
    /**
     * Only sets the flag. setView applies it when rows are bound, so the list has to be redrawn
     * for boxes to appear or disappear.
     */
    public void setItemCheckboxVisible(boolean isEnable) {
        mCheckBoxEnable = isEnable;
    }
    
    /**
     * Selecting all sets every flag, fills each id from the item's productId and makes the count
     * equal the list size. Clearing resets the flags and the count but leaves the ids, which
     * getDeleteID ignores because it checks the flags first.
     */
    public void setCheckboxAll(boolean isChecked) {
        mCheckboxAllChecked = isChecked;
        if (mCheckboxAllChecked) {
            mSelectCount = mItem.size();
            for(int i = 0; i < mItem.size(); i++){
                mDeletePosition[i] = true;
                CommonStructure.ContentsList contentsList = (CommonStructure.ContentsList)mItem.get(i);
                mDeleteProductID[i] = String.valueOf(contentsList.productId);
            }
        } else {
            for(int i = 0; i < mItem.size(); i++){
                mDeletePosition[i] = false;
            }
            mSelectCount = 0;
        }
    }
    
    public boolean[] getDeleteData() {
        return mDeletePosition;
    }
    
    /**
     * Joins the ids of flagged positions with commas, in position order. For example, flags true,
     * false, true with ids "12", "", "34" give "12,34". Returns an empty string when nothing is
     * selected.
     */
    public String getDeleteID() {
        String strDeletePositionID = "";
        boolean bFlag = true;
        for(int i = 0; i < mItem.size(); i++){
            if(mDeletePosition[i] == true){
                if(bFlag){
                    strDeletePositionID += mDeleteProductID[i];
                    bFlag = false;
                } else {
                    strDeletePositionID += ","+mDeleteProductID[i]; 
                }
            }
        }
        return strDeletePositionID;
    }
    
    /**
     * Tests whether an id is among the selected ones by splitting getDeleteID's result. An id of 0
     * or an empty selection returns false. Each part goes through Integer.parseInt, which throws
     * for text that is not an integer.
     */
    public boolean isDeleteItem(int nProductID) {
        if (nProductID == 0) {
            return false;
        }
        
        String strDeletePositionID = getDeleteID();
        if (strDeletePositionID == null || strDeletePositionID.length() <= 0) {
            return false;
        }
        
        String[] array = strDeletePositionID.split(",");
        for (int i = 0; i < array.length; i++) {
            if (nProductID == Integer.parseInt(array[i])) {
                return true;
            }
        }
        return false;
    }
    
    public int getSelectCount() {
        return mSelectCount;
    }
    
    /**
     * Replaces the count without touching the flags, so the caller must keep the two consistent.
     */
    public void setSelectCount(int nSelectCount) {
        mSelectCount = nSelectCount;
    }
    
    /**
     * Records a position's current box state and then notifies mFavorite, which must be non-null.
     * Callers flip the box first, or let Android flip it. Checking adds one up to mItem.size() and
     * unchecking removes one down to 0. At either bound the call changes nothing but still
     * notifies; for example, with 3 items and a count of 3, a further check is ignored.
     */
    public void setSelectItemData(ViewHolder viewHolder, CommonStructure.ContentsList objContentsList, int nPosition) {
        if (viewHolder.favoriteCheckBox.isChecked()) {
            if (mSelectCount != mItem.size()) {
                mSelectCount++;
                mDeletePosition[nPosition] = true;
                mDeleteProductID[nPosition] = String.valueOf(objContentsList.productId);
            }
        } else {
            if (mSelectCount > 0 ) {
                mSelectCount--;
                mDeletePosition[nPosition] = false;
                mDeleteProductID[nPosition] = "";
            }
        }
        mFavorite.onSelectionChanged();
    }
    
    /**
     * Opens the next screen for an item, after a double-tap guard and a network check that shows a
     * message instead when there is no network. Items of type "03" go to TvSeasonList with
     * list_type 3 and the title when present; all others go to Details with their product type.
     */
    private void startDetail(CommonStructure.ContentsList objContentsList) {
        if (CommonUtils.isClickBlocked()) {
            return;
        }
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            DialogHelper.showToast(mContext, mContext.getString(R.string.no_connect_network), 1);
            return;
        }
        
        Intent intent;
        if (objContentsList.productType.equals("03")) {
            // TV 시즌 목록
            intent = new Intent(mContext, TvSeasonList.class);
            intent.putExtra("store_type", 0);
            intent.putExtra("product_id", objContentsList.productId);
            intent.putExtra("list_type", 3);
            if (objContentsList.title != null && objContentsList.title.length() > 0) {
                intent.putExtra("parent_product_title", objContentsList.title);
            }
        } else {
            // 상세 화면
            intent = new Intent(mContext, Details.class);
            intent.putExtra("store_type", 0);
            intent.putExtra("product_id", objContentsList.productId);
            intent.putExtra("product_type", objContentsList.productType);
            // From list type 5, the static FavoriteFragment.sOpenedDetail is raised before the
            // screen opens.
            if (mTypeList == 5) {
                FavoriteFragment.sOpenedDetail = true;
            }
        }
        mContext.startActivity(intent);
    }
    
    /**
     * Restores selection from a saved flag array, recounting the checked entries and refilling
     * their ids; unchecked slots keep their old ids. The saved array must be no longer than
     * mDeletePosition, and its checked indexes must be valid positions in mItem.
     */
    public void setReCheckBox(boolean[] checkedPositions) {
        mSelectCount = 0;
        for (int i = 0; i < checkedPositions.length; i++) {
            mDeletePosition[i] = checkedPositions[i];
            if (checkedPositions[i]) {
                CommonStructure.ContentsList contentsList = (CommonStructure.ContentsList) mItem.get(i);
                mDeleteProductID[i] = String.valueOf(contentsList.productId);
                mSelectCount++;
            }
        }
    }
    
    /**
     * Caches one row's child views and is stored as the row root's plain tag. The click listeners
     * find it by walking up from the tapped view, so the nesting in video_store_item_row must
     * match their getParent chains.
     */
    class ViewHolder {    
        // [1] 아이템
        // [1-1] 스토어 아이템
        LinearLayout storeItemLayout;
        ImageView posterImage;
        ImageView posterFrameImage;
        ImageView productIconImage;
        EgTextView numberingText;
        ImageView ratingImage;
        EgTextView hdText;
        ImageView allShareImage;
        EgTextView hevcText;
        EgTextView newText;
        EgTextView seasonEpisodeInfoText;
        EgTextView titleText;
        EgTextView genreText;
        EgTextView yearText;
        EgTextView priceBuyText;
        EgTextView discountPriceBuyText;
        EgTextView buyEachText;
        EgTextView priceRentText;   
        EgTextView discountPriceRentText;
        EgTextView rentEachText;
        EgTextView priceSeasonText;
        EgTextView discountPriceSeasonText;
        LinearLayout priceBuyLayout;
        LinearLayout priceRentLayout;
        LinearLayout priceSeasonLayout;
        LinearLayout genreYearLayout;
        RelativeLayout numberingLayout;
        
        // [1-2] SubTitle 아이템
        LinearLayout subtitleItemLayout;
        EgTextView subTitleText;
        
        // 트레일러 아이콘
        ImageView trailerIcon;
        RelativeLayout coverLayout;
        
        // Expected Release
        LinearLayout expectedReleaseLayout;
        EgTextView expectedReleaseText;
        
        // [2] 오른쪽메뉴       
        LinearLayout rightMenuLayout;
        /**
         * Reached by mOnClickCheckBoxListener four parents up from this box, and read by the row
         * and cover listeners in check mode.
         */
        EgCheckBox favoriteCheckBox;
        LinearLayout favoriteCheckLayout;    
    };
}
