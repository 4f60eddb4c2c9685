/*
 * Custom action bar that inflates its own layout into this FrameLayout and exposes the title, back
 * button and search area to callers. Clicks on the title area and the search area go to listeners
 * the caller sets, and a long press on the search area shows a toast label positioned near it.
 */
package com.samsung.everglades.video.myvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.everglades.video.R;

public class CustomActionBar extends FrameLayout implements View.OnLongClickListener{

    TextView titleView;
    LinearLayout titleArea;
    LinearLayout searchArea;
    ImageView backButton;

    View rootView;

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    public CustomActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public CustomActionBar(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews() {
        // Every constructor calls this, so the child views are found right after inflation and
        // before any setter can run.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.custom_action_bar,this);
        titleArea = (LinearLayout) findViewById(R.id.list_actionbar_title_area);
        backButton = (ImageView) findViewById(R.id.list_actionbar_back_btn);
        titleView = (TextView) findViewById(R.id.list_actionbar_bar_title);
        searchArea = (LinearLayout) findViewById(R.id.list_actionbar_search);

        searchArea.setOnLongClickListener(this);
        // The accessibility description joins the search label and the select-button hint with a
        // space.
        searchArea.setContentDescription(getResources().getString(R.string.search) + " " + getResources().getString(R.string.talkback_select_button));
        // Moving focus up from search goes to the back button; hideBackButton does not change
        // this.
        searchArea.setNextFocusUpId(R.id.list_actionbar_back_btn);
    }

    public void hideBackButton(){
        // Hide backbutton
        backButton.setVisibility(View.GONE);
        // Update margin
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) searchArea.getLayoutParams();
        // Keeps the left, right and bottom margins and sets only the top margin to 0.
        param.setMargins(param.leftMargin, 0, param.rightMargin, param.bottomMargin);
        searchArea.setLayoutParams(param);
    }

    public void setTitle(String title){
        // Converted to upper case with the default locale; a null title throws.
        titleView.setText(title.toUpperCase());
    }

    public void setOnSearchClickListener(OnClickListener listener){
        searchArea.setOnClickListener(listener);
    }

    public void setOnUpListener(OnClickListener listener){
        titleArea.setOnClickListener(listener);
    }

    @Override
    public boolean onLongClick(View v) {
        int[] location = new int[2];

        Rect vr = new Rect();
        v.getLocationOnScreen(location);
        getWindowVisibleDisplayFrame(vr);

        Context context = getContext();
        int width = v.getWidth();
        int height = v.getHeight();
        int midy = location[1] + height / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        Toast cheatSheet = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // A view whose vertical center lies within the visible window height gets a toast anchored
        // top right; any other view gets one at the bottom center.
        if (midy < vr.height()) {
            // With Gravity.RIGHT the x offset counts from the right edge, so the toast's right
            // edge lines up with the view's center: a 100 px view at x 900 on a 1080 px screen
            // gives offset 130 and a right edge at 950. The y offset equals the view's height.
            cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, screenWidth - location[0] - width / 2, height);
        } else {
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }
        // Only the search area gets a label; any other view shows an empty toast.
        if(v.getId() == searchArea.getId()){
            cheatSheet.setText(getResources().getString(R.string.search));
        }
        cheatSheet.show();
        return true;
    }
}
