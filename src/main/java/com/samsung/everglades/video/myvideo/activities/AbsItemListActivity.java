/*
 * Base activity for list screens that host one list fragment in the content_area container,
 * choosing either a folder list or a video list from an arguments bundle. Subclasses override
 * updateContentFragment, which setupView calls, and usually build a bundle and pass it to
 * setFragment. setFragment keeps the new fragment in a protected field so that key and menu
 * handling can reach it. onCreate sets the shared layout, registers a multi-window exit listener
 * that sends a local finish broadcast, and routes the hardware volume keys to the music stream.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.fragments.FolderListFragment;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

public abstract class AbsItemListActivity extends Activity {
    protected FolderListFragment mFolderListFragment;
    protected VideoListFragment mVideoListFragment;
    /**
     * True when the last setFragment call created a folder list. In that case the call leaves
     * mVideoListFragment unchanged.
     */
    protected boolean mIsFolderContent = false;
    protected CheckBox mSelectAllCheckBox;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.enableStatusBarOpenByNotification(getWindow());
        setContentView(R.layout.base_activity_main);
        SMultiWindowActivity mMultiWindowActivity = new SMultiWindowActivity(this);
        mMultiWindowActivity.setExitListener(mExitListener);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // A canceled key press is reported as unhandled and never reaches the superclass.
        if (event.isCanceled()) {
            return isHandled;
        }
        switch(keyCode){
            case KeyEvent.KEYCODE_SEARCH:
                // The search key opens the search list only when a video list exists, and the
                // return value still comes from the superclass.
                if(mVideoListFragment != null){
                    mVideoListFragment.openSearchList();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event) || isHandled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A Back release that was a long press or was canceled returns false and is not
                // dispatched, so it does not trigger the normal Back action. Every other key,
                // including a normal Back release, goes to the superclass.
                if (action == KeyEvent.ACTION_UP && (event.isLongPress() || event.isCanceled())) {
                    return false;
                }
            }
            return super.dispatchKeyEvent(event);
    }

    /**
     * Both overloads turn on title display before setting the text, so the label appears whatever
     * that display option was set to before.
     */
    public void setTitle(String label) {
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(label);
    }

    public void setTitle(int id) {
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(id);
    }

    protected void setupView() {
        updateContentFragment();
    }


    /**
     * Empty hook that subclasses override to build their fragment, so setupView does nothing on
     * this class alone.
     */
    protected void updateContentFragment() {
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the options menu after any configuration change that this activity handles
        // itself.
        invalidateOptionsMenu();
    }

    /**
     * args must not be null, because isFolderContent reads from it directly.
     * commitAllowingStateLoss lets the replace go ahead even after state has been saved, but a
     * replace committed that late is not part of the saved state.
     */
    protected void setFragment(Bundle args) {
        mIsFolderContent = isFolderContent(args);
        if (mIsFolderContent) {
            mFolderListFragment = new FolderListFragment();
            mFolderListFragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_area, mFolderListFragment)
                    .commitAllowingStateLoss();
        } else {
            mVideoListFragment = new VideoListFragment();
            mVideoListFragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_area, mVideoListFragment)
                    .commitAllowingStateLoss();
        }
    }

    private boolean isFolderContent(Bundle args) {
        // A "list_additional_infos" value of 1 selects the folder list. A missing key defaults to
        // 0, which selects the video list, and so does any other value, such as 2.
        int position = args.getInt("list_additional_infos", 0);
        return (position == 1);
    }

    public VideoListFragment getVideoListFragment() {
        return mVideoListFragment;
    }
    /**
     * When the multi-window exit fires, this listener sends a local broadcast with the finish
     * action string to receivers registered through LocalBroadcastManager in this process, then
     * returns true.
     */
    private SMultiWindowActivity.ExitListener mExitListener = new SMultiWindowActivity.ExitListener() {
        @Override
        public boolean onWindowExit() {
            Utils.log("AbsItemListActivity - onWindowExit()");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.samsung.everglades.video.FINISH_BY_MULTIWINDOW"));
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
           // The action bar Up button closes this activity instead of navigating to a parent
           // screen.
           case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
