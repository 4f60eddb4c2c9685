/*
 * Shows up to five store promotions as thumbnail image views, each with a clickable frame text
 * view over it. setPromotionData stores the item list, sets accessibility text and hover popups,
 * then calls setPromotionImage. That method reads cached thumbnails on a background thread and
 * posts them to mHandlerSetImage, which fills the image views and calls requestPromotionImage.
 * requestPromotionImage asks ContentProviderClient for each thumbnail that was not cached and
 * stores the ids in mRequestId, in step with mRequestArray. When an image arrives, its id is
 * passed to setPromotionImage(long), which maps it back to a slot; finish stops a background load
 * that is still running.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.HoveringUtils;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;

public class PromotionAreaView extends RelativeLayout {

    /**
     * Bounds mPromotions, mFrame, the drawables array and every per-slot loop.
     */
    final int MAX_PROMOTION_SIZE = 5;
    /**
     * Marks a slot in mRequestId whose thumbnail was already cached, so that slot indexes stay
     * aligned with mRequestArray.
     */
    final int NO_REQUEST_ITEM = -1;

    /**
     * Either STORE_TYPE_BUY or STORE_TYPE_RENT; it picks the default image type (3 for rent, 4
     * otherwise).
     */
    int mTypeStore = STORE_TYPE_BUY;

    View promotionView;
    Context mContext;
    CommonStructure.QueryInfo mStoreList;

    RelativeLayout mLlPromotion;
    ImageView[] mPromotions;
    TextView[] mFrame;
    /**
     * Holds one entry per loaded slot, in slot order: the item whose thumbnail must still be
     * requested, or null when a cached drawable was found.
     */
    ArrayList mRequestArray;
    /**
     * Runs parallel to mRequestArray and holds the request id per slot or NO_REQUEST_ITEM; indexOf
     * on this list maps a finished request back to its slot.
     */
    ArrayList mRequestId;
    /**
     * Counts slots that show a real thumbnail; once it reaches mPromotionSize,
     * setPromotionImage(long) ignores further callbacks.
     */
    int mUpdateImage;

    OnPromotionClickListener onPromotionClickListener = null;
    OnLayoutListener onSizeChangeListener = null;

    /**
     * Number of slots in use: the item count capped at MAX_PROMOTION_SIZE.
     */
    int mPromotionSize = 0;

    public interface OnPromotionClickListener {
        public void onPromotionClick(CommonStructure.ContentsList contents);
    }

    public interface OnLayoutListener {
        public void onLayout(boolean changed, int l, int t, int r, int b);
    }

    public PromotionAreaView(Context context) {
        super(context);
        mContext = context;
        setView();
    }

    public PromotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setView();
    }

    public PromotionAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setView();
    }

    /**
     * Inflates the layout into this view, collects the five image/frame pairs by id and binds each
     * frame's click to the item at the same index. Each listener rechecks the list at click time,
     * so a click on a slot with no item, or while CommonUtils.isClickBlocked() returns true, does
     * nothing.
     */
    private void setView() {
        promotionView = LayoutInflater.from(mContext).inflate(
                R.layout.video_store_item_promotion_view,
                PromotionAreaView.this);
        mLlPromotion = (RelativeLayout) findViewById(R.id.rl_promotion);

        mRequestArray = new ArrayList();
        mRequestId = new ArrayList();

        mPromotions = new ImageView[MAX_PROMOTION_SIZE];
        mPromotions[0] = (ImageView) findViewById(R.id.iv_promotion_main);
        mPromotions[1] = (ImageView) findViewById(R.id.iv_promotion_sub1);
        mPromotions[2] = (ImageView) findViewById(R.id.iv_promotion_sub2);
        mPromotions[3] = (ImageView) findViewById(R.id.iv_promotion_sub3);
        mPromotions[4] = (ImageView) findViewById(R.id.iv_promotion_sub4);

        mFrame = new TextView[MAX_PROMOTION_SIZE];
        mFrame[0] = (TextView) findViewById(R.id.iv_promotion_main_frame);
        mFrame[1] = (TextView) findViewById(R.id.iv_promotion_sub1_frame);
        mFrame[2] = (TextView) findViewById(R.id.iv_promotion_sub2_frame);
        mFrame[3] = (TextView) findViewById(R.id.iv_promotion_sub3_frame);
        mFrame[4] = (TextView) findViewById(R.id.iv_promotion_sub4_frame);

        // Frame 0 opens item 0 only when the list has at least one item; frames 1 to 4 below
        // follow the same pattern, with the index and the size threshold shifted.
        mFrame[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreList != null && !CommonUtils.isClickBlocked()) {
                    if (onPromotionClickListener != null
                            && mStoreList.items.size() > 0) {
                        onPromotionClickListener.onPromotionClick(mStoreList.items
                                .get(0));
                    }
                }
            }
        });

        mFrame[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreList != null && !CommonUtils.isClickBlocked()) {
                    if (onPromotionClickListener != null
                            && mStoreList.items.size() > 1) {
                        onPromotionClickListener.onPromotionClick(mStoreList.items
                                .get(1));
                    }
                }
            }
        });

        mFrame[2].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreList != null && !CommonUtils.isClickBlocked()) {
                    if (onPromotionClickListener != null
                            && mStoreList.items.size() > 2) {
                        onPromotionClickListener.onPromotionClick(mStoreList.items
                                .get(2));
                    }
                }
            }
        });

        mFrame[3].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreList != null && !CommonUtils.isClickBlocked()) {
                    if (onPromotionClickListener != null
                            && mStoreList.items.size() > 3) {
                        onPromotionClickListener.onPromotionClick(mStoreList.items
                                .get(3));
                    }
                }
            }
        });

        mFrame[4].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreList != null && !CommonUtils.isClickBlocked()) {
                    if (onPromotionClickListener != null
                            && mStoreList.items.size() > 4) {
                        onPromotionClickListener.onPromotionClick(mStoreList.items
                                .get(4));
                    }
                }
            }
        });

    }

    private void showView() {
        if (mStoreList == null)
            return;
    }

    /**
     * Handles a finished image request. For example, if mRequestId holds [-1, 42, -1] and reqId 42
     * arrives, idx is 1, and slot 1 gets the cached drawable while mUpdateImage goes up by one.
     * The long reqId is autoboxed to Long, so it matches the Long entries.
     */
    public void setPromotionImage(long reqId) {
        Drawable drawable;
        int idx = mRequestId.indexOf(reqId);

        // With no data, every slot falls back to the default image for the current store type.
        if (mStoreList == null || mStoreList.items == null) {
            setDefaultPromotionImage(mTypeStore);
            return;
        }

        // Ignores ids that were never recorded, except -100, which stands for all slots and so has
        // no index.
        if ((reqId != -100L) && (-1 == idx))
            return;
        // Stops once all shown slots have real images, or when the slot lies beyond the shown
        // count.
        if ((mUpdateImage >= mPromotionSize) || (idx >= mPromotionSize))
            return;

        // -100 reloads every slot from the cache through the no-argument overload.
        if (reqId == -100L) {
            setPromotionImage();
        } else {
            drawable = CommonUtils.getCachedDrawable(getContext(),
                    mStoreList.items.get(idx)
                            .getThumbnail(), 1);
            // Still not cached: the slot shows the default image and is not counted in
            // mUpdateImage.
            if (drawable == null) {
                drawable = CommonUtils.getDefaultDrawable(mContext,
                        mThumbnailDisplaType);
            } else {
                mUpdateImage++;
            }
            mPromotions[idx].setImageDrawable(drawable);
        }
    }

    /**
     * Default-drawable type passed to CommonUtils; setPromotionData sets it to 3 for rent and 4
     * otherwise.
     */
    int mThumbnailDisplaType = 3;

    /**
     * Rebuilds all five slots. It resets the counters on the caller's thread; a daemon thread then
     * picks a cached or default drawable per slot, pausing 50 ms between slots, and posts the
     * array to mHandlerSetImage.
     */
    public void setPromotionImage() {

        if (mStoreList == null || mStoreList.items == null) {
            setDefaultPromotionImage(mTypeStore);
            return;
        }

        // clear
        mRequestArray.clear();
        mUpdateImage = 0;
        mPromotionSize = mStoreList.items.size();
        if (mPromotionSize > MAX_PROMOTION_SIZE)
            mPromotionSize = MAX_PROMOTION_SIZE;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                Drawable[] drawables = new Drawable[MAX_PROMOTION_SIZE];
                final ArrayList requests = new ArrayList();
                final int size = mStoreList.items.size();
                mLlPromotion.post(new Runnable() {
                    public void run() {
                        if (size == 0) {
                            mLlPromotion.setVisibility(GONE);
                        } else {
                            mLlPromotion.setVisibility(VISIBLE);
                        }
                    }
                });
                for (int i = 0; i < MAX_PROMOTION_SIZE; i++) {
                    Drawable drawable;

                    // If finish() was called, the thread returns without posting, so the image
                    // views keep what they showed before.
                    if (isFinish)
                        return;

                    // Slots past the item count get the default drawable and add nothing to
                    // mRequestArray.
                    if (i >= mStoreList.items.size()) {
                        drawable = CommonUtils.getDefaultDrawable(mContext,
                                mThumbnailDisplaType);
                    } else {
                        drawable = CommonUtils.getCachedDrawable(
                                getContext(),
                                mStoreList.items
                                        .get(i).thumbnail, 1);
                        if (drawable == null) {
                            // Not cached, so the item is kept for requestPromotionImage to fetch.
                            requests
                                    .add((CommonStructure.Labelled) mStoreList.items
                                            .get(i));
                            drawable = CommonUtils.getDefaultDrawable(mContext,
                                    mThumbnailDisplaType);
                        } else {
                            // The null entry keeps the index in mRequestArray equal to the slot
                            // index.
                            requests.add(null);
                            mUpdateImage++;
                        }
                    }
                    drawables[i] = drawable;

                    // An interrupt only cuts the pause short; the loop carries on.
                    try{
                        Thread.sleep(50);
                    }catch (InterruptedException e){}
                }
                mHandlerSetImage.post(new Runnable() {
                    public void run() {
                        mRequestArray.clear();
                        mRequestArray.addAll(requests);
                    }
                });
                Message message = new Message();
                message.obj = drawables;
                mHandlerSetImage.sendMessage(message);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the view. It shows each non-null drawable and hides slots that are null, then requests
     * missing images now that mRequestArray is filled.
     */
    private final Handler mHandlerSetImage = new Handler() {
        public void handleMessage(Message message) {
            try{
                Drawable[] drawables = (Drawable[]) message.obj;

                for (int i = 0; i < MAX_PROMOTION_SIZE; i++) {
                    if (drawables[i] != null) {
                        mPromotions[i].setImageDrawable(drawables[i]);
                        mPromotions[i].setVisibility(View.VISIBLE);
                    } else {
                        mPromotions[i].setVisibility(View.GONE);
                    }

                }

                // set image
                requestPromotionImage();
            }catch (Exception e){
            }
        }
    };

    private final static int STORE_TYPE_BUY = 0;
    private final static int STORE_TYPE_RENT = 1;

    /**
     * Entry point for new data; storeList and its items must be non-null, because the size is read
     * without a check. For example, 7 items make the area visible and cap size at 5, so only
     * frames 0 to 4 are labelled; 0 items hide the area, any other count shows it.
     */
    public void setPromotionData(Context context, CommonStructure.QueryInfo storeList,
            int type_buy) {
        mStoreList = storeList;

        mUpdateImage = 0;

        mTypeStore = type_buy;

        int size = mStoreList.items.size();
        if (size == 0) {
            mLlPromotion.setVisibility(GONE);
        } else {
            mLlPromotion.setVisibility(VISIBLE);
            size = Math.min(size, MAX_PROMOTION_SIZE);
        }

        if (mTypeStore == STORE_TYPE_RENT) // rent
            mThumbnailDisplaType = 3;
        else
            mThumbnailDisplaType = 4;

        for (int i = 0; i < size; i++) {
            StringBuilder sb = new StringBuilder();
            // The content description is the item title followed by the go-to-details string.
            sb.append(mStoreList.items.get(i).title);
            sb.append(", ").append(getResources().getString(R.string.talkback_go_to_details));
            mFrame[i].setContentDescription(sb.toString());

            // Attaches the item's hover popup to the same frame that handles its click.
            HoveringUtils.showHoverPopupForList(context, mFrame[i],
                    mStoreList.items.get(i));
        }

        showView();
        setPromotionImage();
        requestPromotionImage();
    }

    /**
     * Sets all five slots to the default image whatever the item count, and records typeBuy as the
     * current store type.
     */
    public void setDefaultPromotionImage(int typeBuy) {
        int size = MAX_PROMOTION_SIZE;
        mTypeStore = typeBuy;

        int type = 4;
        if (mTypeStore == STORE_TYPE_RENT)
            type = 3;

        for (int i = 0; i < size; i++) {
            CommonUtils.loadCachedImage(getContext(), mPromotions[i], null,
                    1, type);
        }
    }

    /**
     * Rebuilds mRequestId from mRequestArray: NO_REQUEST_ITEM for cached slots, otherwise the id
     * returned by client.requestImage. With no client instance, mRequestId stays empty, and
     * setPromotionImage(long) then ignores every id except -100.
     */
    public void requestPromotionImage() {
        ContentProviderClient client = ContentProviderClient.getInstance();
        mRequestId.clear();
        if (client != null) {
            for (int i = 0; i < mRequestArray.size(); i++) {
                if (mRequestArray.get(i) == null) {
                    mRequestId.add(Long.valueOf(NO_REQUEST_ITEM));
                    continue;
                }
                long reqId = client.requestImage(
                        (CommonStructure.Labelled) mRequestArray.get(i),
                        1);
                mRequestId.add(Long.valueOf(reqId));
            }
        }
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setOnPromotionClickListener(
            OnPromotionClickListener onPromotionClickListener) {
        this.onPromotionClickListener = onPromotionClickListener;
    }

    /**
     * Registers the listener that onLayout notifies after each layout pass.
     */
    public void setOnLayouteListener(OnLayoutListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    /**
     * Set only by finish and never reset in this class; the loader thread checks it before each
     * slot.
     */
    volatile boolean isFinish = false;

    public void finish() {
        isFinish = true;
    }

    /**
     * Lays out children first, then forwards the same changed flag and bounds to the listener.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (onSizeChangeListener != null) {
            onSizeChangeListener.onLayout(changed, l, t, r, b);
        }
    }
}
