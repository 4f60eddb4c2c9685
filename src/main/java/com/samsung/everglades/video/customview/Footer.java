/*
 * List footer that inflates one layout into itself and routes clicks from its inner views to
 * listeners set later by callers. Every constructor runs init, so the child references are filled
 * before any setter can run. The button forwards clicks to the delete listener. The content row
 * forwards clicks to up to three listeners. The setters swap between two groups of views: the
 * progress indicator or the title, the content row or the keyword row, and show or hide the arrow.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;

public class Footer extends LinearLayout {
    Context          mContext         = null;
    View             mFooter          = null;
    RelativeLayout mRlMainFooter      = null;
    LinearLayout     mLlProgressbar   = null;
    RelativeLayout mRlContentFooter = null;
    RelativeLayout mRlKeywordFooter = null;
    EgButton               mBtn             = null;
    EgTextView             mTvFooter        = null;
    ImageView mIvListArrow      = null;
    LinearLayout     mLlFooterText    = null;
    /**
     * All four listeners start null and are only read when a click comes in, so they can be set or
     * replaced at any time after construction.
     */
    View.OnClickListener  onDeleteClickListener = null;
    View.OnClickListener  onListFooterClickListener = null;
    View.OnClickListener  onListSeeAllListener = null;
    View.OnClickListener  onStoreSearchListener = null;

    public Footer(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public Footer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init(){
        // Inflates with this view as the root, so the layout's children are added here and the
        // findViewById calls below can find them.
        mFooter = LayoutInflater.from(mContext).inflate(R.layout.video_common_list_footer, this);
        mRlMainFooter    = (RelativeLayout) findViewById(R.id.rl_footermain);
        mRlContentFooter = (RelativeLayout) findViewById(R.id.rl_content_footer);
        mRlKeywordFooter = (RelativeLayout) findViewById(R.id.rl_keyword_footer);
        mTvFooter        = (EgTextView) findViewById(R.id.tv_footer_title);
        mIvListArrow     = (ImageView) findViewById(R.id.iv_list_arrow);
        mLlFooterText    = (LinearLayout)findViewById(R.id.ll_footer_text);
        mLlProgressbar   = (LinearLayout) findViewById(R.id.ll_progress);
        // Cast to EgButton, so the button in the layout must be that type or this cast throws.
        mBtn             = (EgButton) findViewById(R.id.btn_footer);
        // Wraps the listener instead of passing it straight through, so setOnFooterClickListener
        // can run later without touching the button.
        mBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(onDeleteClickListener != null){
                    onDeleteClickListener.onClick(v);
                }
            }
        });
        // One tap calls every non-null listener in order: list footer, then see-all, then store
        // search. If two are set, both run.
        mRlContentFooter.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(onListFooterClickListener != null){
                    onListFooterClickListener.onClick(v);
                }
                if(onListSeeAllListener != null){
                    onListSeeAllListener.onClick(v);
                }
                if(onStoreSearchListener != null){
                    onStoreSearchListener.onClick(v);
                }
            }
        });
    }

    /**
     * Shows either the progress indicator or the title, never both. It disables this view while
     * loading. ViewGroup.setEnabled does not pass the change down to the children.
     */
    public void setProgressVisibility(boolean on){
        setEnabled(!on);
        // The content row is not clickable while loading and is clickable again once loading
        // ends.
        mRlContentFooter.setClickable(!on);
        if(on){
            mLlProgressbar.setVisibility(View.VISIBLE);
            mTvFooter.setVisibility(View.GONE);
        }else{
            mLlProgressbar.setVisibility(View.GONE);
            mTvFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while the progress indicator is VISIBLE. INVISIBLE and GONE both return false.
     */
    public boolean getProgressVisibility(){
        return mLlProgressbar.getVisibility() == View.VISIBLE;
    }

    /**
     * true shows the content row and hides the keyword row; false does the opposite. This view is
     * enabled only in the keyword case.
     */
    public void setLayoutVisibility(boolean content){
        setEnabled(!content);
        if(content){
            mRlContentFooter.setVisibility(View.VISIBLE);
            mRlKeywordFooter.setVisibility(View.GONE);
        }else{
            mRlContentFooter.setVisibility(View.GONE);
            mRlKeywordFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides or shows the whole footer area without changing which inner row is showing.
     */
    public void setFooterVisibility(boolean on){
        if(on){
            mRlMainFooter.setVisibility(View.VISIBLE);
        }else{
            mRlMainFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the arrow and disables this view, or hides the arrow and enables it.
     */
    public void setImageVisibility(boolean on){
        setEnabled(!on);
        if(on){
            mIvListArrow.setVisibility(View.VISIBLE);
        }else{
            mIvListArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the accessibility description on the clickable content row, not on this view.
     */
    public void setDescription(String content){
        mRlContentFooter.setContentDescription(content);
    }

    public void setOnFooterClickListener(View.OnClickListener listener){
        onDeleteClickListener = listener;
    }

    public void setOnListFooterClickListener(View.OnClickListener listener){
        onListFooterClickListener = listener;
    }

    /**
     * Besides storing the listener, it replaces the text container's layout params, making it full
     * width and centred in its parent. Any margins or rules set earlier are lost.
     */
    public void setStoreSearchListener(View.OnClickListener listener){
        this.onStoreSearchListener = listener;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLlFooterText.setLayoutParams(params);
    }

    public void setSeeAllListener(View.OnClickListener listener){
        onListSeeAllListener = listener;
    }

    public void setFooterText(String text){
        mTvFooter.setText(text);
    }

    public void setFooterFocusble(boolean focusable){
        mRlContentFooter.setFocusable(focusable);
    }
}
