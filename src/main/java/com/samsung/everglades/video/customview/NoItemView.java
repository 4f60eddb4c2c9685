/*
 * Empty-state view that inflates its own layout and picks one of three layouts by a numeric
 * selector. setSearchString has to run before setChildViewVisble(0), because case 0 reads the
 * stored keyword. Each case only changes the views it names, so visibilities left by an earlier
 * call carry over.
 */
package com.samsung.everglades.video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;

public class NoItemView extends RelativeLayout{

    Context mContext                  = null;
    View    mNoItem                   = null;
    EgTextView    mTvNoitemText             = null;
    EgTextView    mTvNoitemRelatedText      = null;
    /**
     * Stays null until setSearchString is called. In that case, string concatenation puts the text
     * "null" between the quotes in case 0.
     */
    String SearchString              = null;
    ImageView mIvNoitemIcon             = null;

    public NoItemView(Context context) {
        super(context);
        this.mContext = context;
        setView();
    }


    public NoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setView();
    }

    public NoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setView();
    }

    private void setView() {
        mNoItem               = LayoutInflater.from(mContext).inflate(R.layout.video_no_item, this);
        mTvNoitemText          = (EgTextView) mNoItem.findViewById(R.id.tv_no_item_text);
        mTvNoitemRelatedText   = (EgTextView) mNoItem.findViewById(R.id.tv_no_item_related_text);
        mIvNoitemIcon          = (ImageView) mNoItem.findViewById(R.id.iv_no_item_icon);
    }

    public void setSearchString(String keyword){
        SearchString = keyword;
    }


    /**
     * Values other than 0, 1 or 2 fall through the switch and change nothing.
     */
    public void setChildViewVisble(int select){

        switch(select){
            case 0: {
                mIvNoitemIcon.setVisibility(View.GONE);
                mTvNoitemText.setVisibility(View.VISIBLE);
                mTvNoitemText.setText(String.format(getResources().getText(R.string.sv_no_matches_search_item).toString(), "\u201c" + SearchString + "\u201d"));

                break;
            }

            // Does not reset the main text's content. A later case 0 or 2 sets new text but leaves
            // the related text VISIBLE.
            case 1: {
                mIvNoitemIcon.setVisibility(View.VISIBLE);
                mTvNoitemText.setVisibility(View.GONE);
                mTvNoitemRelatedText.setVisibility(View.VISIBLE);
                break;
            }

            // Leaves the related text as an earlier call set it.
            case 2: {
                mIvNoitemIcon.setVisibility(View.VISIBLE);
                mTvNoitemText.setVisibility(View.VISIBLE);
                mTvNoitemText.setText(R.string.no_favourite_contents);
                break;
            }

        }
    }

}
