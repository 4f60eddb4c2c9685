/*
 * Main activity of the video library. It inflates a tabbed layout, and on each resume it asks for
 * the runtime permissions of the last saved tab. It reacts to the result by reloading the current
 * list fragment, switching tabs or finishing. The static mListFragment holds the list fragment now
 * on screen, and permission results and search keys reach it through instanceof checks. setupApp
 * posts a delayed message that lazily creates the remote service provider and registers two
 * receivers. destroyApp releases those and many shared singletons, and it runs from onPause when
 * finishing, from a local broadcast or from a system-wide stop broadcast.
 */
package com.samsung.everglades.video;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.cmd.IRationalePopup;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.PermissionUtil;
import com.samsung.everglades.video.myvideo.common.Permissions;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.dialogs.RequestPermissionRationalePopup;
import com.samsung.everglades.video.myvideo.fragments.DeviceListFragment;
import com.samsung.everglades.video.myvideo.fragments.FolderListFragment;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.samsung.everglades.video.myvideo.list.MultiSelector;
import com.samsung.everglades.video.myvideo.list.ThumbHoverViewer;
import com.samsung.everglades.video.myvideo.view.TabChangeListener;

/**
 * Implements IRationalePopup so permission helpers can store the rationale popup here, and onPause
 * can then dismiss it.
 */
public class VideoMain extends Activity implements IRationalePopup  {

    /**
     * What code of the message posted by setupApp; on delivery the handler lazily creates the
     * ASFUtil instance.
     */
    private final static int HANDLE_ASF_CREATE_PROVIDER = 100;
    /**
     * The tab host and its listener are created in setTabhost and cleared by destroyApp.
     * onConfigurationChanged and setCurrentTab check them for null, so both do nothing after
     * teardown.
     */
    private TabHost mTabHost = null;
    private TabChangeListener mTabChangeListener = null;
    private Pref mPref ;
    private ASFUtil mAllShareUtil = null;
    // Keep the list of current fragment as static one. Please care about fragment lifecycle.
    public static Fragment mListFragment = null;
    /**
     * Set only when the devices-tab request is denied but personal permissions are held; the next
     * onResume reads it and resets it.
     */
    private boolean skipRequestPermission = false; // Skip requesting permissions when onResume.

    private RequestPermissionRationalePopup mRationalePopup;

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mLocalBroadcastReceiver;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Read only in onActivityResult for the two click request codes; while false, returning there
     * never switches tab.
     */
    public boolean mSettingsClicked = false;

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity;
     * destroyApp clears every pending message.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_ASF_CREATE_PROVIDER:
                // The null check means only the first delivered message creates the provider;
                // later ones do nothing until destroyApp sets the field back to null.
                if (mAllShareUtil == null) {
                    mAllShareUtil = ASFUtil.getInstance(getApplicationContext());
                    //Samsung Link does not support by China Market
                    if (!Features.CHINA) {
                        mAllShareUtil.createASFRemoteServiceProvider();
                    }
                }
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded only while the value is zero, so a second onCreate keeps the first time;
        // onDestroy resets it to zero.
        if (Utils.ismENGMode() && Utils.mVideoLaunchingTime == 0) {
            Utils.mVideoLaunchingTime = SystemClock.uptimeMillis();
        }
        super.onCreate(savedInstanceState);

        // Must be set here because requestPermissionsForTab, called from onResume, reads the saved
        // tab from it.
        mPref = Pref.get(this);
        mPref.updateVersion();

        Log.d("VerificationLog","onCreate");

        Utils.enableStatusBarOpenByNotification(getWindow());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setupView then attaches it as the content view before the tab
        // host is looked up.
        View v  = inflater.inflate( R.layout.video_main, null, false );
        setupView( v );
        setupApp();

        Utils.log("VideoMain - onCreate() exit");
    }

    /**
     * Picks the permission group from the saved tab, which defaults to 0. Only the value 1 selects
     * the devices group and code; 0, 2 or any other value uses the personal group. The grant
     * result returns to onRequestPermissionsResult with the chosen code.
     */
    public void requestPermissionsForTab() {
        int mCurrentTabId = mPref.loadInt("lastTab", 0);
        String[] permissions = PermissionUtil.getPersonalTabPermissionGroup();
        int requestPermissionCode = Permissions.RequestCode.PERSONAL_TAB_LOAD_PERMISSION_HANDLE;

        Utils.log("VideoMain - requestPermissionsForTab");

        // Tab 1 is the devices tab
        if (mCurrentTabId == 1) {
            permissions = PermissionUtil.getDevicesTabPermissionGroup(this);
            requestPermissionCode = Permissions.RequestCode.DEVICES_TAB_LOAD_PERMISSION_HANDLE;
        }

        // A null group skips the request entirely, so no result callback follows.
        if (permissions != null) {
            PermissionUtil.checkAndRequestPermissions(this, permissions, requestPermissionCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.log("VideoMain - onRequestPermissionsResult requestCode = " + requestCode);

        switch (requestCode) {
            case Permissions.RequestCode.PERSONAL_TAB_LOAD_PERMISSION_HANDLE:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    // The reload depends on the type of the fragment on screen; any other type
                    // gets nothing.
                    if (mListFragment instanceof VideoListFragment) {
                        ((VideoListFragment) mListFragment).restartLoader();
                    } else if (mListFragment instanceof FolderListFragment) {
                        FolderListFragment fragment = ((FolderListFragment) mListFragment);
                        // Only the folder pane is checked for null before both the folder pane and
                        // the content pane are restarted.
                        if (fragment.getFolderListFragment() != null) {
                            fragment.getFolderListFragment().restartLoader();
                            fragment.getContentListFragment().restartLoader();
                        }
                    }
                } else {
                    finish();
                }
                break;

            case Permissions.RequestCode.DEVICES_TAB_LOAD_PERMISSION_HANDLE:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    if (mListFragment instanceof DeviceListFragment) {
                        ((DeviceListFragment) mListFragment).refresh();
                    }
                } else {
                    if (PermissionUtil.hasSelfPermission(this, Permissions.Group.PERSONAL_PERMISSION_GROUP)) {
                        // Stops the next onResume from requesting permissions again, which would
                        // otherwise prompt a second time right after this denial.
                        skipRequestPermission = true;
                        setCurrentTab(0);
                    } else {
                        finish();
                    }
                }
                break;

            case Permissions.RequestCode.DEVICES_TAB_CLICK_PERMISSION_HANDLE:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    setCurrentTab(1);
                }
                break;
            case Permissions.RequestCode.PERSONAL_TAB_CLICK_PERMISSION_HANDLE:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    setCurrentTab(0);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag lasts for one resume only, since it is cleared on the next line whether or not
        // it was set.
        if (!skipRequestPermission) {
            requestPermissionsForTab();
        }

        skipRequestPermission = false;
        Utils.log("VideoMain - onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the rationale popup so it does not stay on a window that is no longer in
        // front.
        if (getRationalePopup()!=null) {
            getRationalePopup().dismiss();
        }
        // Teardown runs here once finishing is known, before onDestroy. onDestroy unregisters the
        // receivers again, but both helpers null their fields, so that second call skips them.
        if (this.isFinishing()) {
            Utils.log("VideoMain - onPause() - Finished");
            destroyApp();
        } else {
            Utils.log("VideoMain - onPause()");
        }
    }

    @Override
    public void onDestroy() {
        Utils.log("VideoMain - onDestroy()");

        // Clears the launch time so the next onCreate records a new one.
        if (Utils.ismENGMode()) {
            Utils.mVideoLaunchingTime = 0;
        }

        unregisterLocalBroadcastManager();
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    /* Search list */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Canceled key events return false at once, so they neither open search nor reach the base
        // class.
        if (event.isCanceled()) {
            return false;
        }
        // A long menu press opens search only when the named package is not installed; the search
        // key opens it always. Both paths then return the base class result.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            if (!Utils.isPackageAvailable(getApplicationContext(), "com.samsung.android.app.galaxyfinder")) {
                Utils.log("VideoMain - Not support Galaxy finder");
                // For the folder tab, search opens on the inner folder pane, and only if that pane
                // exists.
                if (mListFragment instanceof FolderListFragment) {
                    if (((FolderListFragment) mListFragment).getFolderListFragment() != null) {
                        ((FolderListFragment) mListFragment).getFolderListFragment().openSearchList();
                    }
                } else if (mListFragment instanceof VideoListFragment) {
                    ((VideoListFragment) mListFragment).openSearchList();
                }
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (mListFragment instanceof FolderListFragment) {
                if (((FolderListFragment) mListFragment).getFolderListFragment() != null) {
                    ((FolderListFragment) mListFragment).getFolderListFragment().openSearchList();
                }
            } else if (mListFragment instanceof VideoListFragment) {
                ((VideoListFragment) mListFragment).openSearchList();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key release that was a long press or was canceled returns false before reaching
        // the base class, so normal back handling does not run for it. Every other event passes
        // through.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_UP) {
                if (event.isLongPress() || event.isCanceled()) {
                    return false;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the tab widget's look only while the tab objects exist, since destroyApp sets
        // them to null.
        if ((mTabHost != null) && (mTabChangeListener != null)) {

            mTabChangeListener.updateTabWidgetGUI();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void setupView(View v) {
        Utils.log("VideoMain - setupView() enter");
        // The content view is set first, then the action bar is configured, then the tabs are
        // built from the same view.
        setContentView(v);
        setCustomActionBar();
        setTabhost(v);
        Utils.log("VideoMain - setupView() exit");
    }

    private void setTabhost(View v) {
        // Looks up the framework tabhost id, so the layout must contain a TabHost with that id or
        // setVisibility throws.
        mTabHost = (TabHost)v.findViewById(android.R.id.tabhost);
        mTabHost.setVisibility(View.VISIBLE);
        mTabChangeListener = new TabChangeListener(this);
        mTabChangeListener.init(mTabHost);
    }

    private void setCustomActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.library_title);
    }

    private void setupApp() {
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mHandler != null) {
            // Removing before sending leaves at most one pending message; the 100 ms delay moves
            // provider creation after onCreate returns.
            mHandler.removeMessages(HANDLE_ASF_CREATE_PROVIDER);
            mHandler.sendMessageDelayed(
                mHandler.obtainMessage(HANDLE_ASF_CREATE_PROVIDER), 
                100L);
        }

        KnoxUtil.connectKnoxContainerInstallerManager(this);
        registerLocalBroadcastManager();
        registerBroadcastReceiver();
    }

    /**
     * Registered on the activity context. The receiver tears down and finishes only when stopFrom
     * is not "stopFromInternal", the sender is not the named player package and
     * Utils.isScaleWindow is true. For example, a stop sent with stopFrom set to
     * "stopFromInternal" is ignored.
     */
    private void registerBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.stop.app-in-app");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals("intent.stop.app-in-app")) {
                    String stopFrom = intent.getStringExtra("stopFrom");
                    String sendApp = intent.getStringExtra("intent.stop.app-in-app.send_app");
                    if (!"stopFromInternal".equals(stopFrom)) {
                        if (!"com.sec.android.app.videoplayer".equals(sendApp)) {
                            if (Utils.isScaleWindow(context)) {
                                destroyApp();
                                finish();
                            }
                        }
                    }
                }
            }
        };
        // Registers a new filter copied from the one built above, with the same single action.
        registerReceiver(mBroadcastReceiver,new IntentFilter(intentFilter));
    }

    /**
     * Clears the static fragment reference and tab objects, cancels pending messages, releases the
     * provider, destroys shared singletons and unregisters both receivers. It can run more than
     * once, and the provider and receiver steps are guarded by null checks, so later runs skip
     * them.
     */
    private void destroyApp() {
        Utils.log("VideoMain - destroyApp()");
        mListFragment = null;
        mTabChangeListener = null;
        mTabHost = null;
        if (mHandler != null) {
            // A null token removes every callback and message, so a pending provider message
            // cannot recreate ASFUtil after teardown.
            mHandler.removeCallbacksAndMessages(null);
        }

        if(mAllShareUtil != null) {
            mAllShareUtil.destroyASFRemoteServiceProvider();
            mAllShareUtil = null;
        }

        ASFUtil.destroyInstance();
        KnoxUtil.disconnectKnoxContainerManager();
        DB.destroyInstance();
        Executor.release();
        MultiSelector.destroyInstance();
        CloudUtil.destroyInstance();
        DRMUtil.destroyInstance();
        ImageCache.shutdownThreads();
        Pref.destroyInstance();
        ThumbHoverViewer.destroyInstance();
        unregisterLocalBroadcastManager();
        unregisterBroadcastReceiver();
    }

    private void registerLocalBroadcastManager() {
        // The instance comes from the application context; broadcasts sent through it stay within
        // this process.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction("com.samsung.everglades.video.FINISH_BY_MULTIWINDOW");

        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() == "com.samsung.everglades.video.FINISH_BY_MULTIWINDOW") {
                    Utils.log("VideoMain - BroadcastReceiver() : ACTION_FINISH_BY_MULTIWINDOW");
                    // Only releases resources here; unlike the stop broadcast above, it does not
                    // call finish.
                    destroyApp();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, intent_filter);
    }

    private void unregisterLocalBroadcastManager() {
        // Clearing both fields after unregistering makes a second call do nothing.
        if(mLocalBroadcastReceiver != null && mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
            mLocalBroadcastManager = null;
            mLocalBroadcastReceiver = null;
        }
    }

    private void unregisterBroadcastReceiver() {
        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Index 0 is the personal tab and 1 the devices tab, as the permission code paths use them;
     * nothing happens once the listener is gone.
     */
    public void setCurrentTab(int tabIndex) {
        if (mTabChangeListener != null) {
            mTabChangeListener.setCurrentTab(tabIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both groups are fetched up front, though each case uses only one.
        String[] deviceTabPermissions = PermissionUtil.getDevicesTabPermissionGroup(this);
        String[] personalTabPermissions = PermissionUtil.getPersonalTabPermissionGroup();
        switch (requestCode) {
            case Permissions.RequestCode.PERSONAL_TAB_LOAD_PERMISSION_HANDLE:
                if (!PermissionUtil.hasSelfPermission(this, personalTabPermissions)) {
                    finish();
                }
                break;

            case Permissions.RequestCode.DEVICES_TAB_LOAD_PERMISSION_HANDLE:
                if (!PermissionUtil.hasSelfPermission(this, deviceTabPermissions)) {
                    finish();
                }
                break;

            case Permissions.RequestCode.DEVICES_TAB_CLICK_PERMISSION_HANDLE:
                if (PermissionUtil.hasSelfPermission(this, deviceTabPermissions)) {
                    if (mSettingsClicked) {
                        setCurrentTab(1);
                    }
                }
                break;

            case Permissions.RequestCode.PERSONAL_TAB_CLICK_PERMISSION_HANDLE:
                if (PermissionUtil.hasSelfPermission(this, personalTabPermissions)) {
                    if (mSettingsClicked) {
                        setCurrentTab(0);
                    }
                }
                break;
        }
    }

    @Override
    public void setRationalePopup(RequestPermissionRationalePopup popup) {
        mRationalePopup = popup;
    }

    @Override
    public RequestPermissionRationalePopup getRationalePopup() {
        return mRationalePopup;
    }

}
