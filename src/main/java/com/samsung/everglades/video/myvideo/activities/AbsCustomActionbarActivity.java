/*
 * Base activity that links a custom action bar to static listener hooks in Utils,
 * VideoListFragment, ContentChanger and MultiSelector, setting them in onResume and clearing them
 * in onPause. A handler posts a delayed Knox info update on resume and a delayed reset on pause.
 * Each post first cancels both pending codes, so only the last one runs. Subclasses call
 * setCustomActionBar once their layout is set. The more-menu popup is filled through the
 * activity's own panel menu callbacks, and the bezel listener follows selection mode.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.BezelMgr;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.samsung.everglades.video.myvideo.list.ContentChanger;
import com.samsung.everglades.video.myvideo.list.MultiSelector;
import com.samsung.everglades.video.myvideo.view.CustomActionBar;

public abstract class AbsCustomActionbarActivity extends Activity implements Utils.OnMoreMenuChangedListener,
        VideoListFragment.OnSelectionChangedListener, ContentChanger.OnContentChangedListener {
    private static final int UPDATE_KNOX_INFO = 99;
    private static final int SET_KNOX_INFO_NULL = 100;
    protected CustomActionBar mCustomActionBar;
    private PopupMenu mPopupMenu = null;
    private BezelMgr mBezelMgr = null;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_KNOX_INFO) {
                KnoxUtil.updateKnoxInfoForApp(AbsCustomActionbarActivity.this);
            } else if (msg.what == SET_KNOX_INFO_NULL) {
                KnoxUtil.resetKnoxInfoForApp();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mBezelMgr = new BezelMgr(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mHandler != null) {
            // Clearing both codes first means a pause and resume within 500 ms drops the pending
            // reset, so Knox info ends in the updated state.
            mHandler.removeMessages(UPDATE_KNOX_INFO);
            mHandler.removeMessages(SET_KNOX_INFO_NULL);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATE_KNOX_INFO), 500);
        }

        if (Utils.supportMoreMenu()) {
            Utils.setOnMoreMenuChangedListener(this);
        }
        // This listener is cleared in onPause only when finishing, unlike the others, which are
        // cleared on every pause.
        VideoListFragment.setOnSelectionModeChangedListener(this);
        ContentChanger.setOnContentChangedListener(this);
        // mCustomActionBar stays null until setCustomActionBar has run; in that case no item count
        // listener is installed.
        if (mCustomActionBar != null ) {
            MultiSelector.setOnSelectedItemCountChangedListener(mCustomActionBar.getSelectedItemCountChangedListener());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_KNOX_INFO);
            mHandler.removeMessages(SET_KNOX_INFO_NULL);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(SET_KNOX_INFO_NULL), 500);
        }

        if (Utils.supportMoreMenu()) {
            Utils.setOnMoreMenuChangedListener(null);
        }
        ContentChanger.setOnContentChangedListener(null);
        MultiSelector.setOnSelectedItemCountChangedListener(null);
        // The bezel manager and the selection-mode listener are released only when the activity is
        // finishing; a plain pause keeps them.
        if (isFinishing()) {
            if (mBezelMgr != null) {
                mBezelMgr.destroy();
                mBezelMgr = null;
            }
            VideoListFragment.setOnSelectionModeChangedListener(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // This group is hidden in every menu this base inflates, including the popup, which is
        // filled through the same callback.
        menu.setGroupVisible(R.id.my_video_only_options, false);
        // China model: use the Baidu title for the cloud option
        if (Utils.isChinaModel()) {
            menu.findItem(R.id.action_select_cloud).setTitle(R.string.menu_select_baidu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A cancelled key release is consumed here and returns false without reaching super.
        if (event.isCanceled()) {
            return false;
        }
         // handle menu key event (release)
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (Utils.supportMoreMenu()) {
                // This needs mCustomActionBar to be set; after showing the popup the key still
                // falls through to super.
                showPopupMenu(mCustomActionBar.findViewById(R.id.menu_moreoption));
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The bar's current layout params are reused and only the height is refreshed from
        // resources for the new configuration; mCustomActionBar must already be set or this
        // throws.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCustomActionBar.getLayoutParams();
        lp.height = (int) getResources().getDimension(R.dimen.actionbar_bar_height);

        mCustomActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        mCustomActionBar.setLayoutParams(lp);
        mCustomActionBar.setChangeAcionBarHeight();
        mCustomActionBar.setChangeAcionBarTitleSize();

    }

    protected boolean handleBackKeyPressed(Activity activity) {
        VideoListFragment frag = Utils.getCurrentVideoListFragment(activity);
        if (frag != null) {
           // The fragment decides whether it consumed back; with no current fragment the result is
           // false, so the caller can fall back to default handling.
           return frag.handleBackKeyPressed();
        }
        return false;
    }

    protected void showPopupMenu(View v) {
        // Only show the popup when the more menu button isn't hidden
        if (mCustomActionBar == null || mCustomActionBar.getMoreMenuVisibility() != View.GONE) {
            // The popup is created once and anchored to the first view passed. Later calls dismiss
            // it and refill it, so it stays anchored to that first view.
            if (mPopupMenu == null) {
                mPopupMenu = new PopupMenu(AbsCustomActionbarActivity.this, v);
                mPopupMenu
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(android.view.MenuItem item) {
                                // Feature id 0 sends popup clicks through the same
                                // onMenuItemSelected path as options menu items.
                                onMenuItemSelected(0, item);
                                return false;
                            }
                        });
            } else {
                mPopupMenu.dismiss();
            }

            android.view.Menu menu = mPopupMenu.getMenu();
            // The menu is cleared before refilling so repeated opens don't duplicate items.
            menu.clear();

            // Feature id 0 is the options panel, so these calls run onCreateOptionsMenu and then
            // onPrepareOptionsMenu on the popup's menu.
            onCreatePanelMenu(0, menu);
            onPreparePanel(0, null, menu);
            mPopupMenu.show();
        }
    }

    /**
     * Call this after the content view that contains R.id.action_bar is set; otherwise
     * findViewById returns null and the next line throws.
     */
    protected void setCustomActionBar() {
        mCustomActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        mCustomActionBar.setQuickBtnAsDelete();

        mCustomActionBar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchList();
            }
        });

        mCustomActionBar.setOnMoreMenuClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        mCustomActionBar.setBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    protected void openSearchList() {
        try {
            Intent i = new Intent(getApplicationContext(), SearchList.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing SearchList on the task stack
            // instead of stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkMoreMenu() {
        PopupMenu popupMenu = new PopupMenu(AbsCustomActionbarActivity.this,
                mCustomActionBar.findViewById(R.id.menu_moreoption));

        Menu menu = popupMenu.getMenu();
        onCreatePanelMenu(0, menu);
        onPreparePanel(0, null, menu);
    }

    @Override
    public void setMoreMenuVisibility(int visibility) {
        if (mCustomActionBar != null) {
            mCustomActionBar.setMoreMenuVisibility(visibility);
        }
    }

    @Override
    public void setSelectionModeEnabled(boolean isActionMode) {
        if (mCustomActionBar != null) {
            mCustomActionBar.setSelectionModeEnabled(isActionMode);
        }
        // Entering selection mode registers the bezel listener and leaving it unregisters it.
        setBezelMgr(isActionMode);
    }

    @Override
    public void onChanged() {
        if (mCustomActionBar != null) {
            mCustomActionBar.setSelectionModeEnabled(false);
        }
        setBezelMgr(false);
    }

    private void setBezelMgr(boolean enable) {
        if (mBezelMgr != null) {
            if (enable) {
                // When blockSConnect is true, enabling is skipped and any current registration is
                // left unchanged.
                if (mCustomActionBar != null && mCustomActionBar.blockSConnect()) {
                    // Do not register the listener while the action bar blocks S-Connect
                } else {
                    mBezelMgr.registerListener();
                }
            } else {
                mBezelMgr.unregisterListener();
            }
        }
    }
}
