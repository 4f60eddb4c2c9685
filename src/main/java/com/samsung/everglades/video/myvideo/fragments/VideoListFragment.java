/*
 * Shows one list or grid of videos or folders, fed by a cursor loader and managing
 * multi-selection, drag-out, delete and sort animations and live thumbnail playback. initArgs
 * turns the fragment arguments (or the saved "lastViewAs" preference) into mListType. setupView
 * and setupAdapter then build the grid and adapter, and initLoader starts loader 0, whose results
 * reach the adapter through onLoadFinished. Image cache, cloud count, live thumbnail and scroll
 * callbacks post coded messages to mHandler, which acts only while the fragment is resumed and
 * drops a pending message of the same code before posting again. Selection mode starts an
 * ActionMode with this fragment as callback, and the MultiSelector singleton holds the chosen Uris
 * until onDestroyActionMode cancels it. Listeners and the receiver registered in onResume are
 * removed in onPause.
 */
package com.samsung.everglades.video.myvideo.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.util.secutil.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.activities.FolderItemList;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.BezelMgr;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.NfcBeamMgr;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.dialogs.ContextualMenuDialog;
import com.samsung.everglades.video.myvideo.list.CustomCursorLoader;
import com.samsung.everglades.video.myvideo.list.DeleteOperation;
import com.samsung.everglades.video.myvideo.list.MultiSelector;
import com.samsung.everglades.video.myvideo.list.NearbyListUpdater;
import com.samsung.everglades.video.myvideo.list.SelectionAnimator;
import com.samsung.everglades.video.myvideo.list.ThumbHoverViewer;
import com.samsung.everglades.video.myvideo.list.VideoAdapter;
import com.samsung.everglades.video.myvideo.videowall.LiveThumbnail;
import com.sec.android.touchwiz.animator.TwAddDeleteGridAnimator;
import com.sec.android.touchwiz.animator.TwGridSortAnimator;
import com.sec.android.touchwiz.widget.TwAbsListView;
import com.sec.android.touchwiz.widget.TwAdapterView;
import com.sec.android.touchwiz.widget.TwGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fragment is its own loader callback, options-change listener and ActionMode callback, so
 * initLoader(0, null, this) and startActionMode(this) route back into the methods below.
 */
public class VideoListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, Utils.OnOptionsChangedListener, ActionMode.Callback {
    private BezelMgr mBezelMgr = null;
    /**
     * Three slots filled by setRenamedFileInfo: [0] the old id as a Long, [1] the old file name,
     * [2] the new path. The HANDLE_RENAME_LIVE_THUMB case reads them and nulls the array only
     * after a rename succeeds, so a failed rename keeps it for the retry.
     */
    public Object[] mRenamedFileInfoBundle = null;
    private ViewTreeObserver mViewTreeObserver;
    private static int CHECKBOX_FLOATING_DEFAULT_DURATION = 500;
    private View mEmptyViewStub;
    private View mRoot;
    private RelativeLayout mProgressLayout;
    private TwGridView mListView;
    private LinearLayout mListfixedLayout;
    private CheckBox mSelectAllCheckBox;
    private CheckBox mActionBarSelectAllCheckBox;
    private LinearLayout mSelectAllLayout;
    private TextView mContentCountText;
    private VideoAdapter mAdapter;
    private Loader<Cursor> mLoader;
    private Cursor mCursor;
    private OnFolderChangedListener mOnFolderChangedListener;
    private Menu mMenu;
    private ActionMode mActionMode;
    private CloudUtil mCloudUtil;
    private LiveThumbnail mLiveThumbnail;
    private NearbyListUpdater mNearbyListUpdater;
    private IntentFilter mSecretModeStateFilter;

    /**
     * mBucketId, mSearchKey and mSLinkDeviceId are passed to CustomCursorLoader on every
     * onCreateLoader, so changing one takes effect only after the loader restarts. With arguments
     * present, the device id defaults to -1; without arguments it keeps the int default 0.
     */
    private int mBucketId = 0;
    public boolean mIsDropboxFolder = false;
    private String mSearchKey;
    private int mSLinkDeviceId;

    /**
     * Starts at -1 so the first non-null load always differs from it, even with zero rows, and the
     * count-changed block in onLoadFinished runs once. A null cursor resets it to 0.
     */
    private int mLastLoadedCount = -1;

    /**
     * Last state seen by mListScrollListener; the image-cache listeners skip their refresh unless
     * this is idle.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * setListShown ignores a request equal to this value, so a second show or hide request does
     * not restart the fade.
     */
    private boolean mListShown = true;
    private boolean mIsInEditMode = false;
    int mDuration = CHECKBOX_FLOATING_DEFAULT_DURATION;
    int mContainerPaddingLeft = 0;
    private ListType mListType;
    private int mOrientation;
    private int mViewOptionMenu = 0;
    /**
     * Set by setDeletePending and cleared through deleteCompleted on the next onLoadFinished,
     * which tells the add/delete animator that the adapter now holds the shortened data.
     */
    private boolean isDeletePending = false;
    private View mSelectionModeActionbar;
    private TextView mSelectionModeTitle;
    public TwGridSortAnimator mGridSortAnimator;
    /**
     * While true, onLoadFinished parks the loader and cursor in mLoader and mCursor instead of
     * applying them; the sort listener in setupAdapter clears the flag and replays that parked
     * result.
     */
    private boolean isSortAnimating = false;
    /**
     * Static, so one listener is shared by every instance of this fragment and a later setter call
     * replaces the earlier listener for all of them.
     */
    private static OnContentChangedListener mOnContentChangedListener;
    private static OnPrivateModeListener mOnPrivateModeListener;

    public static boolean isFromSharevia = false;

    public interface OnFolderChangedListener {
        public void onFolderChanged(int bucketId);
    }

    public void setOnFolderChangedListener(OnFolderChangedListener l) {
        mOnFolderChangedListener = l;
    }

    /**
     * Stores the key for the next onCreateLoader and hands it to the adapter. restartLoader does
     * nothing unless the fragment is visible, so a search on a hidden fragment only takes effect
     * on a later load.
     */
    public void search(String key) {
        mSearchKey = key;
        if (mAdapter != null) {
            mAdapter.setSearchKey(key);
        }
        restartLoader();
    }

    /**
     * Message codes for mHandler. Each posting site removes pending messages with the same code
     * first, so bursts of callbacks collapse into one refresh. DELAY_RENAME_LIVE_THUMB is the wait
     * in milliseconds before a live thumbnail rename is tried or retried.
     */
    private static final int HANDLE_NOTIFY_DATA_CHANGED = 100;
    private static final int HANDLE_RESTART_LOADER = 200;
    private static final int HANDLE_START_LIVE_THUMB = 300;
    private static final int HANDLE_RENAME_LIVE_THUMB = 400;
    private static final int HANDLE_RESTART_LIVE_THUMB = 500;
    private static final int DELAY_RENAME_LIVE_THUMB = 2000;

    /**
     * Columns per row: one for plain lists and folders, two for a portrait grid, four for a
     * landscape grid unless getColumnsCount derives the count from the window width.
     */
    private static final int COUNT_OF_LIST_FOLD = 1;
    private static final int COUNT_OF_THUMBNAIL_VERT = 2;
    private static final int COUNT_OF_THUMBNAIL_LAND = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("VideoListFragment - onCreate() enter");

        // initGlobalVars comes first because it only needs the activity. initArgs must run here,
        // before onCreateView, because setupView reads mListType.
        initGlobalVars();
        initArgs();
        NfcBeamMgr.getInstance().setActivity(getActivity()).setNfcDirectShare();
        Utils.log("VideoListFragment - onCreate() end");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupView reads mListType in setSelectAllLayout and initListView, so onCreate must have
        // run initArgs by now.
        return setupView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.log("VideoListFragment - onActivityCreated() enter");

        setHasOptionsMenu(true);

        // setupAdapter needs mListView from onCreateView and mOrientation from here. initLoader
        // comes last so the first onLoadFinished finds the adapter attached; setupAdapter's
        // setListShown(false) shows the progress view until then.
        updateOrientation();
        setupAdapter();

        initLoader();

        Utils.log("VideoListFragment - onActivityCreated() end");
    }

    /**
     * Loader id 0 is the same id that restartLoader uses, so both address one loader.
     */
    protected void initLoader() {
        getLoaderManager().initLoader(0, null, this);
    }
    @Override
    public void onResume() {
        super.onResume();
        Utils.log("VideoListFragment - onResume() enter");
        Log.d("VerificationLog", "onResume");

        // A nearby list opened in select mode leaves its action mode when the fragment resumes.
        if (mListType.isNearbyFileList() && mListType.isSelectAttr()) {
            Utils.log("VideoListFragment - onResume() nearby select list exit");
            stopActionMode();
        }

        // Each registration below has a matching removal in onPause, and the order within each
        // group matters only as shown there.
        resetViewCloudOption();

        setupLiveThumbnail();

        CloudUtil.get(getActivity().getApplicationContext()).registerCloudDBObserver();
        handleNearbyListUpdater(true);
        setBezelMgr(true);
        // A split folder-content list listens for folder thumbnail updates, and every other list
        // listens for video thumbnail updates; onPause clears both.
        if (mListType.isSplitFolderContent()) {
            setImageCacheListener4FolderList();
        } else {
            setImageCacheListener();
        }
        Utils.setOnOptionsChangedListener(this);
        setSelectAllStateChangeListener();
        if (mListType.isSelectAttr() || mListType.isDeleteAttr()) {
            MultiSelector.getInstance(getActivity()).updateContentChanged();
        }
        registerSecretModeStateReceiver();

        ThumbHoverViewer.getInstance().setContextAndListType(getActivity(), mListType);

        // feature, value and extra are parallel lists read by index by Utils.insertLog. The first
        // value is 1000 when the "autoPlay" preference is true and 0 otherwise, and the extras
        // carry the list type and the saved "sortorder".
        ArrayList<String> feature = new ArrayList<String>();
        feature.add("VPAP");
        feature.add("VPVA");
        feature.add("VPSB");

        ArrayList<Integer> value = new ArrayList<Integer>();
        value.add(Pref.get(getActivity()).loadBoolean("autoPlay", false) ? 1000 : 0);
        value.add(-1);
        value.add(-1);

        ArrayList<Integer> extra = new ArrayList<Integer>();
        extra.add(-1);
        extra.add(mListType.getListType());
        extra.add(Pref.get(getActivity()).loadInt("sortorder", 0));

        Utils.insertLog(getActivity(), feature, value, extra);
        Utils.log("VideoListFragment - onResume() end");
    }
    @Override
    public void onPause() {
        super.onPause();
        Utils.log("VideoListFragment - onPause()");

        // Clearing every queued message first keeps a delayed refresh, rename retry or live
        // thumbnail start from running against a paused fragment.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }

        handleNearbyListUpdater(false);
        setBezelMgr(false);
        CloudUtil.get(getActivity().getApplicationContext()).unregisterCloudDBObserver();
        Utils.setOnOptionsChangedListener(null);
        // Same helper as in onResume; which listener it installs depends on what isResumed()
        // reports at this point.
        setSelectAllStateChangeListener();
        releaseLiveThumbnail();
        ImageCache.setVideoListOnUpdatedListener(null);
        ImageCache.setFolderListUpdatedListener(null);
        LiveThumbnail.setUpdatedLiveThumbnailListener(null);

        ThumbHoverViewer.getInstance().removeDelayedMessage();
        mAdapter.dismissFolderHoverViewer();
        if (mSecretModeStateFilter != null) {
            // The filter is non-null once registerSecretModeStateReceiver has run in onResume, and
            // only then is the receiver unregistered from the application context.
            getActivity().getApplicationContext().unregisterReceiver(mSecretModeReceiver);
        }
    }
    @Override
    public void onDestroyView() {
        Utils.log("VideoListFragment - onDestroyView()");

        // The observer is fetched again from the decor view instead of reusing the stored one, and
        // isAlive() is checked because removing a listener from a dead observer throws.
        mViewTreeObserver = getActivity().getWindow().getDecorView().getViewTreeObserver();
        if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
            mViewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        mProgressLayout = null;
        if (mListView != null) {
            mListView.setOnScrollListener(null);
            mListView.setOnItemClickListener(null);
            mListView.setOnItemLongClickListener(null);
            if (Features.MODEL_T) {
                mListView.setTwMultiSelectedListener(null);
            }
            // Nulling mListView makes the next onCreateView run initListView again, which also
            // rebuilds the animators cleared below since they hold the old grid.
            mListView = null;
        }
        mEmptyViewStub = null;
        mSelectAllCheckBox = null;
        if (Features.FLAG_SUPPORT_ANIMATION) {
            mAddDeleteGridAnimator = null;
            mSelectAnimator = null;
            mGridSortAnimator = null;
        }

        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        // Leaving a nearby file list, though not a nearby search list, drops the cached content of
        // the selected device.
        if (mListType != null && mListType.isNearbyFileList() && !mListType.isNearbySearchFileList()) {
            deleteNearbyContentIfNotPlaying();
        }

        if (mCloudUtil != null) {
            mCloudUtil.setOnCloudDBCountChanged(null);
            mCloudUtil = null;
        }
        mNearbyListUpdater = null;
        mLiveThumbnail = null;

        // Every posting site checks mHandler for null, so clearing it here stops later callbacks
        // from queuing work.
        mHandler = null;
        if (mBezelMgr != null) {
            mBezelMgr.destroy();
            mBezelMgr = null;
        }
        DeleteOperation.popupCreated = false;
        super.onDestroy();
        mAdapter = null;
    }
    private void deleteNearbyContentIfNotPlaying() {
        // Content is deleted only when a remote provider is selected and nothing from that device
        // is playing.
        ASFUtil util = ASFUtil.getInstance(getActivity().getApplicationContext());
        if (util != null && util.getSelectedRemoteProvider() != null) {
            String allshareDeviceId = util.getSelectedRemoteProvider().getID();
            if (allshareDeviceId != null && !util.getIsPlayingItemsForDevice(allshareDeviceId)) {
                util.deleteAllShareContentForDeviceId(allshareDeviceId);
            }
        }
    }
    private void initArgs() {
        Utils.log("VideoListFragment - initArgs() enter");
        Pref pref = Pref.get(getActivity());

        int listType;
        int listAttr = 0;
        int listAdditions = 0;

        // With arguments, the list type, attribute, additional infos, bucket, folder flag, search
        // key and device id all come from the bundle. Without arguments, only the type is restored
        // from the "lastViewAs" preference and the attribute and additions stay 0.
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getInt("list_type", 0);
            listAttr = args.getInt("list_attribute", 0);
            listAdditions = args.getInt("list_additional_infos", 0);
            mBucketId = args.getInt("bucket_id", 0);
            mIsDropboxFolder = args.getBoolean("dropbox_folder");
            mSearchKey = args.getString("search_key", null);
            mSLinkDeviceId = args.getInt("s_link_device_id", -1);
        } else {
            listType = pref.loadInt("lastViewAs", 0);
        }
        mListType = new ListType(listType, listAttr, listAdditions);

        Utils.log("VideoListFragment - initArgs() : listType = " + listType);
        Utils.log("VideoListFragment - initArgs() end");
    }

    public void setListType(ListType lt) {
        mListType = lt;
    }

    public ListType getListType() {
        return mListType;
    }

    public void setBucketId(int bucketId) {
        mBucketId = bucketId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String allshareDeviceId = null;
        // Only nearby lists need the selected remote provider's id; every other list passes null.
        if (mListType.isNearbyFileList()) {
            ASFUtil util = ASFUtil.getInstance(getActivity().getApplicationContext());
            if (util != null && util.getSelectedRemoteProvider() != null) {
                allshareDeviceId = util.getSelectedRemoteProvider().getID();
            }
        }
        AsyncTaskLoader<Cursor> l = new CustomCursorLoader(getActivity(), mListType, mBucketId, mSearchKey, mSLinkDeviceId, allshareDeviceId);
        // The throttle sets a minimum of 250 ms between loads, so rapid content-change
        // notifications produce at most one reload per window.
        l.setUpdateThrottle(250);
        return l;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // During a grid sort animation the result is only parked. setupAdapter's onSort replays it
        // with the same loader and cursor, so nothing below runs until the animation ends.
        if (isSortAnimating) {
            mLoader = loader;
            mCursor = c;
        } else {
            mLoader = null;
            mCursor = null;
            if (mAdapter != null) {
                mAdapter.changeCursor(c);
            }

            Utils.log("VideoListFragment - onLoadFinished() enter");

            // A pending delete animation is completed as soon as the adapter has the new cursor.
            if (isDeletePending) {
                deleteCompleted();
            }

            int count = (c == null ? 0 : c.getCount());

            // An empty FolderItemList activity finishes itself, because its folder has nothing
            // left to show.
            if (count == 0 && (getActivity() instanceof FolderItemList)) {
                getActivity().finish();
            }

            if (c == null) {
                mLastLoadedCount = 0;
            } else {
                Utils.log(true, "VideoListFragment - onLoadFinished() count :" + count);

                // To avoid redundant run
                if (count != mLastLoadedCount) {
                    // In select or delete lists a non-empty result refreshes the MultiSelector
                    // total, the action bar and the select-all box, and an empty result ends the
                    // action mode.
                    if (mListType.isSelectAttr() || mListType.isDeleteAttr()) {
                        if (count > 0) {
                            MultiSelector.getInstance(getActivity()).updateContentChanged();
                            MultiSelector.getInstance(getActivity()).setTotalItemsCountInList(count);
                            invalidateActionMode();
                            updateSelectAllState(count);
                        } else {
                            stopActionMode();
                        }
                    } else {
                        // In search lists an open contextual dialog is closed if its file no
                        // longer exists.
                        if (mListType.isSearch() && mContextualDialog != null && !mContextualDialog.isCurFileExist()) {
                            mContextualDialog.dismissDialog();
                        }
                        getActivity().invalidateOptionsMenu();
                    }

                    if (mOnContentChangedListener != null) {
                        mOnContentChangedListener.onUpdate();
                    }

                    mLastLoadedCount = count;

                    updateVideoCounter();
                }
            }

            Utils.log("VideoListFragment - onLoadFinished() mLastLoadedCount :" + mLastLoadedCount);

            // These steps run on every applied load, even when the count did not change.
            setListShown(true);
            setEmptyView();
            updateLiveThumnbnailState();
            if (mListfixedLayout != null) {
                // The fixed counter bar is hidden for empty results and for search lists.
                if (mLastLoadedCount == 0 || mListType.isSearch() || mListType.isDeviceSearchFileLists()) {
                    mListfixedLayout.setVisibility(View.GONE);
                } else {
                    mListfixedLayout.setVisibility(View.VISIBLE);
                }
            }
            // The cloud helper receives the adapter's row count on each load while cloud is
            // available, and isKorSKTModel devices also pass it to the second content setter.
            if (mCloudUtil != null && mCloudUtil.isCloudAvailable()) {
                mCloudUtil.setOnlyDropboxContent(mAdapter.getCount());
                if (Utils.isKorSKTModel()) {
                    mCloudUtil.setOnlyTcloudContent(mAdapter.getCount());
                }
            }

            Utils.log("VideoListFragment - onLoadFinished() end");
            Log.i("VerificationLog", "Executed");
        }
    }

    public static void setOnContentChangedListener(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    public static interface OnContentChangedListener {
        public void onUpdate();
    }

    /**
     * mLastLoadedCount is always at least 0 when this runs. A count of 1 picks the singular folder
     * or video string, and any other count, such as 0 or 7, fills the plural format string with
     * the number.
     */
    private void updateVideoCounter() {
        if (mContentCountText != null) {
            String countText;
            if (mLastLoadedCount == 1) {
                if (mListType.isFolder()) {
                    countText = getResources().getString(R.string.count_single_folder);
                } else {
                    countText = getResources().getString(R.string.count_single_video);
                }
            } else {
                if (mListType.isFolder()) {
                    countText = getResources().getString(R.string.count_folders, mLastLoadedCount);
                } else {
                    countText = getResources().getString(R.string.count_video, mLastLoadedCount);
                }
            }
            mContentCountText.setText(countText);
        }
    }
    /**
     * Utils.isContentChanged is set by setRenamedFileInfo. In that case the wall is switched on
     * and a rename is scheduled 2000 ms later, replacing any pending one; otherwise the live
     * thumbnail thread is restarted at once.
     */
    private void updateLiveThumnbnailState() {
        if (mLiveThumbnail != null && mHandler != null) {
            if (Utils.isContentChanged()) {
                LiveThumbnail.setVideoWallOn(true);
                if (mHandler.hasMessages(HANDLE_RENAME_LIVE_THUMB)) {
                    mHandler.removeMessages(HANDLE_RENAME_LIVE_THUMB);
                }
                mHandler.sendEmptyMessageDelayed(HANDLE_RENAME_LIVE_THUMB, DELAY_RENAME_LIVE_THUMB);
            } else {
                mHandler.removeMessages(HANDLE_RESTART_LIVE_THUMB);
                mHandler.sendEmptyMessage(HANDLE_RESTART_LIVE_THUMB);
            }
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor reference through swapCursor(null) when the loader's data
        // goes away.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Select and delete lists build no options menu here, because onCreateActionMode builds
        // the action mode menu instead.
        if (mListType == null || mListType.isSelectAttr() || mListType.isDeleteAttr()) {
            // do nothing
        } else {
            createOptionMenu(menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mListType == null || mListType.isSelectAttr() || mListType.isDeleteAttr()) {
            // do nothing
        } else {
            prepareOptionMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // In a split folder view the view-by item is forwarded to the folder list fragment so that
        // fragment handles it; every other item goes through selectOptionMenu on this fragment.
        if (itemId == R.id.action_viewby && mListType.isSplitFolderContent()) {
            Fragment f = VideoMain.mListFragment;
            if (f instanceof FolderListFragment) {
                FolderListFragment folder = (FolderListFragment) f;
                folder.getFolderListFragment().selectOptionMenu(itemId);
            }
        } else {
            selectOptionMenu(itemId);
        }

        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Layout is redone only when the orientation really changes. The hover viewer below is
        // stopped on every configuration change.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;

            if (mRoot != null) {
                // The background colour depends on isFolderListFragment, which checks the current
                // orientation, so it is recomputed here.
                if (isFolderListFragment()) {
                    mRoot.setBackgroundColor(getResources().getColor(R.color.screen_background_folder));
                } else {
                    mRoot.setBackgroundColor(getResources().getColor(R.color.screen_background));
                }
            }
            setNumberOfColumns();
            setEmptyView();
            setListView();

            if (mAdapter != null) {
                mAdapter.setOrientation(mOrientation);
            }

            if (mSelectAllLayout != null && mListType.isSelectable()) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSelectAllLayout.getLayoutParams();
                lp.height = getResources().getDimensionPixelSize(R.dimen.actionbar_bar_height);
                mSelectAllLayout.setLayoutParams(lp);

                // Reaches the title inside the action mode's custom view to apply the new title
                // size; mActionMode is read here whenever the list type is selectable.
                TextView actionModeTitle = (TextView) mActionMode.getCustomView().findViewById(R.id.selection_mode_title);
                actionModeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.selection_title_size));
            }
        }

        ThumbHoverViewer.getInstance().removeDelayedMessage();
        ThumbHoverViewer.getInstance().forceStop();
    }

    private void updateOrientation() {
        mOrientation = getResources().getConfiguration().orientation;
    }
    private View setupView(LayoutInflater inflater) {
        Utils.log("VideoListFragment - setupView() enter");

        // Inflated with a null parent; the Fragment framework attaches the returned view.
        mRoot = inflater.inflate(R.layout.videolist_main, null);
        if (isFolderListFragment()) {
            mRoot.setBackgroundColor(getResources().getColor(R.color.screen_background_folder));
        } else {
            mRoot.setBackgroundColor(getResources().getColor(R.color.screen_background));
        }

        // The global layout listener recomputes the column count after each layout pass, which
        // getColumnsCount needs in multi-window because it reads mRoot's measured width.
        // onDestroyView removes it.
        mViewTreeObserver = getActivity().getWindow().getDecorView().getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);

        if (mProgressLayout == null) {
            mProgressLayout = (RelativeLayout) mRoot.findViewById(R.id.progress_view);
        }

        setContentCountTextLayout(mRoot);
        setSelectAllLayout(mRoot);
        updateOrientation();
        // Grid setup and animator creation run only when mListView is null, which onDestroyView
        // guarantees before a new view is built.
        if (mListView == null) {
            initListView(mRoot);
        }
        mListShown = true;

        Utils.log("VideoListFragment - setupView() end");

        return mRoot;
    }

    /**
     * True only when the arguments request a FOLDER list and the device is currently in landscape.
     */
    private boolean isFolderListFragment() {
        return getArguments() != null
                && getArguments().getInt("list_type", 0) == ListType.Type.FOLDER
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setContentCountTextLayout(View root) {
        mListfixedLayout = (LinearLayout) root.findViewById(R.id.list_fixed_layout);
        mContentCountText = (TextView) root.findViewById(R.id.list_fixed_counter_text);
    }

    private void setSelectAllLayout(View root) {
        mSelectAllLayout = (LinearLayout) root.findViewById(R.id.select_all_layout);
        mSelectAllCheckBox = (CheckBox) root.findViewById(R.id.select_all_checkbox);

        // The in-list select-all bar is shown only for selectable list types.
        if (mListType.isSelectable()) {
            mSelectAllLayout.setVisibility(View.VISIBLE);
        }

        mSelectAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click anywhere on the bar toggles the checkbox itself and then applies the new
                // state to the whole list.
                mSelectAllCheckBox.toggle();
                setSelectAll(mSelectAllCheckBox.isChecked());
                invalidateActionMode();
            }
        });
    }

    private void setActionBarSelectAllLayout(View root) {
        mActionBarSelectAllCheckBox = (CheckBox) root.findViewById(R.id.select_all_checkbox);
        // The checkbox has already toggled itself when its click listener runs, so the listener
        // reads isChecked() without toggling.
        mActionBarSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectAll(mActionBarSelectAllCheckBox.isChecked());
                invalidateActionMode();
            }
        });
    }

    private void setSelectAllStateChangeListener() {
        // The MultiSelector listener is static, so it is installed only for a resumed fragment and
        // cleared otherwise.
        if (isResumed()) {
            MultiSelector.setOnSelectAllCheckedStateUpdateListener(mSelectAllStateListener);
        } else {
            MultiSelector.setOnSelectAllCheckedStateUpdateListener(null);
        }
    }

    private void initListView(View root) {
        mListView = (TwGridView) root.findViewById(R.id.list_view);
        mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mListView.setTextFilterEnabled(false);
        mListView.onWindowFocusChanged(true);
        // Item clicks do not fire while the grid is in its own multi-select mode.
        mListView.setEnableOnclickInMultiSelectMode(false);

        mListView.setOnScrollListener(mListScrollListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // The long-click listener is attached only when the list starts out non-selectable, but
        // the list type can later switch to selection mode, so its selectable branch can still
        // run.
        if (!mListType.isSelectable()) {
            mListView.setOnItemLongClickListener(mOnLongClickListener);
        }
        if (Features.MODEL_T && !mListType.isSearch() && !mListType.isDeviceSearchFileLists()) {
            // tempMap gathers the items touched during one drag-select gesture, toggling each. For
            // example, passing A, B and then A again leaves {B}. LinkedHashMap keeps the gesture
            // order for the merge on stop.
            mListView.setTwMultiSelectedListener(new TwAdapterView.OnTwMultiSelectedListener() {
                Map<Uri, String> tempMap = new LinkedHashMap<Uri, String>();

                @Override
                public void OnTwMultiSelectStart(int startX, int startY) {
                }

                @Override
                public void OnTwMultiSelectStop(int endX, int endY) {
                    // When the gesture ends, selection mode starts without resetting the selector,
                    // the grid is refreshed and the gathered toggles are merged into
                    // MultiSelector.
                    setSelectContentViewMode(false);
                    if (mHandler != null) {
                        mHandler.removeMessages(HANDLE_NOTIFY_DATA_CHANGED);
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLE_NOTIFY_DATA_CHANGED));
                    }

                    putTempItemsToMultiSelector(tempMap);
                    invalidateActionMode();
                }

                @Override
                public void onTwMultiSelected(TwAdapterView<?> parent, View v, int position, long id,
                        boolean isShiftpress, boolean isCtrlpress, boolean isPenpress) {
                    Cursor cursor = (Cursor) ((VideoAdapter) parent.getAdapter()).getItem(position);
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String filePath = null;
                    // filePath stays null when the data column is missing or the cursor cannot be
                    // read at that position.
                    if (index != -1) {
                        try {
                            filePath = cursor.getString(index);
                        } catch (CursorIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    Uri uri = DB.getUri(getActivity(), cursor, mListType);
                    try {
                        if (tempMap.containsKey(uri)) {
                            tempMap.remove(uri);
                        } else {
                            tempMap.put(uri, filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mListView.setEnableDragBlock(true);
        }

        // Columns and padding are set before the animators are created for this grid.
        setNumberOfColumns();
        setListView();
        if (Features.FLAG_SUPPORT_ANIMATION) {
            mAddDeleteGridAnimator = new TwAddDeleteGridAnimator(getActivity().getApplicationContext(), mListView);
            mAddDeleteGridAnimator.setOnAddDeleteListener(mOnAddDeleteAnimationListener);
            mSelectAnimator = new SelectionAnimator(getActivity().getApplicationContext(), mListView, mListType);
        }
    }

    /**
     * Merges the gesture by toggling: a Uri already in MultiSelector is removed and any other is
     * added. With A selected and the map holding {A, C}, C ends up selected and A does not. The
     * map is cleared for the next gesture.
     */
    private void putTempItemsToMultiSelector(Map<Uri, String> tempMap) {
        if (tempMap != null) {
            MultiSelector mulitSelector = MultiSelector.getInstance(getActivity());
            for (Map.Entry<Uri, String> item : tempMap.entrySet()) {
                if (mulitSelector.has(item.getKey())) {
                    mulitSelector.remove(item.getKey(), item.getValue());
                } else {
                    mulitSelector.put(item.getKey(), item.getValue());
                }
            }
            tempMap.clear();
        }
    }

    public void setListView() {
        if (mListView != null) {
            // Grid padding comes from orientation-specific dimensions, and the scrollbar overlays
            // the padding area. Plain list and folder types get zero padding, and any other type
            // keeps its current padding.
            if (mListType.isGrid()) {
                Utils.log("setListView() Set margin for grid view");
                int leftRightMargin = 0;
                int bottomMargin = 0;

                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    leftRightMargin = getResources().getDimensionPixelSize(R.dimen.thumbnail_view_margin_land);
                    bottomMargin = getResources().getDimensionPixelSize(R.dimen.thumbnail_view_margin_bottom_land);
                } else {
                    leftRightMargin = getResources().getDimensionPixelSize(R.dimen.thumbnail_view_margin);
                    bottomMargin = getResources().getDimensionPixelSize(R.dimen.thumbnail_view_margin_bottom);
                }

                mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                mListView.setPaddingRelative(leftRightMargin, 0, leftRightMargin, bottomMargin);
            } else if (mListType.isJustList() || mListType.isFolder()) {
                mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mListView.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    private void setNumberOfColumns() {
        if (mListView != null) {
            mListView.setNumColumns(getColumnsCount());
        }
    }
    private int getColumnsCount() {
        int imageCountPerRow;
        if (mListType.isGrid()) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In multi-window landscape the count is the root width divided by one item's
                // width with the remainder dropped, so 1000 px over 300 px gives 3. Without mRoot
                // the fixed landscape count of 4 is used.
                if (Utils.isMultiWindow(getActivity()) && mRoot != null) {
                    int rootWidth = mRoot.getWidth();
                    int itemWidth = getResources().getDimensionPixelSize(R.dimen.thumb_row_total_width);
                    imageCountPerRow = (rootWidth / itemWidth);
                } else {
                    imageCountPerRow = COUNT_OF_THUMBNAIL_LAND;
                }
            } else {
                imageCountPerRow = COUNT_OF_THUMBNAIL_VERT;
            }
        } else {
            imageCountPerRow = COUNT_OF_LIST_FOLD;
        }
        return imageCountPerRow;
    }
    private void setEmptyView() {
        // Selectable lists and a detached fragment get no empty view. Otherwise one is set up only
        // when the adapter is missing or has no rows.
        if (mListType.isSelectable() || getActivity() == null) {
        } else if (mAdapter == null || mAdapter.getCount() == 0) {
            ViewGroup root = (ViewGroup) getView();
            // The stub is looked up and inflated only once; later calls reuse the stored view.
            if (mEmptyViewStub == null) {
                mEmptyViewStub = (ViewStub) root.findViewById(R.id.viewstub_personal_emptyview);
                if (mEmptyViewStub instanceof ViewStub) {
                    ((ViewStub) mEmptyViewStub).inflate();
                }
            }
            // Search lists show the search message only when a key has been entered; before any
            // key they show the nearby or normal message like other lists.
            if (mListType.isSearch() || mListType.isDeviceSearchFileLists()) {
                if (mSearchKey == null) {
                    if (mListType.isNearbySearchFileList()) {
                        setNearbyFileEmptyText(root);
                    } else {
                        setNormalEmptyText(root);
                    }
                } else {
                    setSearchEmptyText(root);
                }
            } else {
                if (mListType.isNearbyFileList()) {
                    setNearbyFileEmptyText(root);
                } else {
                    setNormalEmptyText(root);
                }
            }
            mEmptyViewStub.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mEmptyViewStub);
        }
    }

    private void setNormalEmptyText(View root) {
        TextView tv = (TextView) root.findViewById(R.id.empty_view_text);
        tv.setText(R.string.no_video);
        // A unit of 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension's pixel result.
        tv.setTextSize(0, getActivity().getResources().getDimension(R.dimen.empty_local_text_size));
        tv.setTextColor(getActivity().getResources().getInteger(R.color.empty_view_text_color));
    }

    private void setSearchEmptyText(View root) {
        TextView tv = (TextView) root.findViewById(R.id.empty_view_text);
        tv.setText(R.string.no_matches_search);
        tv.setTextSize(0, getActivity().getResources().getDimension(R.dimen.empty_search_text_size));
        tv.setTextColor(getActivity().getResources().getInteger(R.color.empty_view_text_color_search));
    }

    private void setNearbyFileEmptyText(View root) {
        TextView tv = (TextView) root.findViewById(R.id.empty_view_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(R.string.no_video_info_nearby_contents);
        tv.setTextColor(getActivity().getResources().getInteger(R.color.empty_view_text_color));
        tv.setVisibility(View.VISIBLE);
    }
    /**
     * Throws IllegalStateException when the progress view is null, which is the case after
     * onDestroyView.
     */
    private void setListShown(boolean show) {
        if (mProgressLayout == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }

        // Device file lists and search lists never swap the list for the progress view.
        if (mListType.isDeviceFileLists() || mListType.isSearch()) {
            // do nothing for device file list or search
        } else if (mListShown == show) {
            Utils.log("setListShown() : show = " + show);
        } else {
            mListShown = show;
            if (show) {
                // Showing fades the progress view out over 200 ms and hides it when the fade ends,
                // while the grid becomes visible at once. Hiding resets the alpha to 1, because a
                // finished fade left it at 0.
                mProgressLayout.animate().alpha(0.0f).setDuration(200).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mProgressLayout != null) {
                            mProgressLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                mListView.setVisibility(View.VISIBLE);
            } else {
                mProgressLayout.setAlpha(1.0f);
                mProgressLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Each helper is created only once per instance, and ImageCache gets the application context.
     */
    private void initGlobalVars() {
        if (mCloudUtil == null) {
            mCloudUtil = CloudUtil.get(getActivity().getApplication());
        }
        if (mLiveThumbnail == null) {
            mLiveThumbnail = new LiveThumbnail(getActivity());
        }
        if (mBezelMgr == null) {
            mBezelMgr = new BezelMgr(getActivity());
        }
        ImageCache.setContext(getActivity().getApplicationContext());
    }

    private void setupAdapter() {
        // The adapter starts with no cursor and is created only once, so a rebuilt view reuses it.
        if (mAdapter == null) {
            Utils.log(true, "setupAdapter() : adapter is null");
            mAdapter = new VideoAdapter(getActivity(), mListType, null, getView(), mOrientation);
        }
        setCloudCountChangedListener();
        if (Features.FLAG_SUPPORT_ANIMATION) {
            TwGridSortAnimator.OnSortListener onSortListener = new TwGridSortAnimator.OnSortListener() {

                // When the sort animation finishes, the flag is cleared and any load parked during
                // the animation is applied. Then the saved "sortorder" is broadcast, but only if
                // the fragment is still attached.
                public void onSort() {
                    isSortAnimating = false;
                    if (mLoader != null) {
                        onLoadFinished(mLoader, mCursor);
                    }
                    Intent i = new Intent("com.sec.android.app.videoplayer.SORT_BY");
                    if (getActivity() != null) {
                        i.putExtra("sortby",Pref.get(getActivity().getApplicationContext()).loadInt("sortorder", 0));
                        getActivity().getApplicationContext().sendBroadcast(i);
                    }
                }
            };
            mGridSortAnimator = new TwGridSortAnimator(mListView, onSortListener);
        }
        mListView.setAdapter(mAdapter);
        // Shows the progress view until the first onLoadFinished calls setListShown(true).
        setListShown(false);
    }
    /**
     * Only nearby lists use an updater. It is created lazily, then switched on from onResume and
     * off from onPause.
     */
    private void handleNearbyListUpdater(boolean handle) {
        if (mListType.isNearbyFileList()) {
            if (mNearbyListUpdater == null) {
                Utils.log("handleNearbyListUpdater() : create ListUpdater");
                mNearbyListUpdater = new NearbyListUpdater(getActivity());
            }
            mNearbyListUpdater.handle(handle);
        }
    }

    private void setCloudCountChangedListener() {
        // A change in the cloud database count triggers one loader restart through the handler,
        // with repeated changes collapsed into one.
        mCloudUtil.setOnCloudDBCountChanged(new CloudUtil.OnCloudDBCountChanged() {
            @Override
            public void onCountChanged() {
                if (isResumed() && mHandler != null) {
                    mHandler.removeMessages(HANDLE_RESTART_LOADER);
                    mHandler.sendEmptyMessage(HANDLE_RESTART_LOADER);
                }
            }
        });
    }

    private void setupLiveThumbnail() {
        // Each updated live thumbnail asks for an adapter refresh 50 ms later, and a newer update
        // replaces the pending one. HANDLE_START_LIVE_THUMB then opens the player and starts its
        // thread.
        LiveThumbnail.setUpdatedLiveThumbnailListener(new LiveThumbnail.UpdateLiveThumbnailListener() {
            @Override
            public void UpdateLiveThumbnail() {
                if (isResumed()) {
                    LiveThumbnail.setVideoWallOn(true);
                    if (mHandler != null) {
                        mHandler.removeMessages(HANDLE_NOTIFY_DATA_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_NOTIFY_DATA_CHANGED), 50);
                    }
                }
            }
        });

        if(mHandler != null){
            mHandler.sendEmptyMessage(HANDLE_START_LIVE_THUMB);
        }
    }

    /**
     * The wall is switched off before the thread is released and the thumbnail closed.
     */
    private void releaseLiveThumbnail() {
        LiveThumbnail.setVideoWallOn(false);
        if (mLiveThumbnail != null) {
            mLiveThumbnail.releaseTransThread();
            mLiveThumbnail.close();
        }
    }

    /**
     * Refreshes only while the grid is idle and resumed; updates arriving mid-scroll are covered
     * by the refresh the scroll listener posts when scrolling stops. The video list waits 50 ms so
     * close updates merge, while the folder variant below refreshes at once.
     */
    private void setImageCacheListener() {
        ImageCache.setVideoListOnUpdatedListener(new ImageCache.OnVideoListUpdatedListener() {
            @Override
            public void onUpdated() {
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isResumed()) {
                    if (mHandler != null) {
                        mHandler.removeMessages(HANDLE_NOTIFY_DATA_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_NOTIFY_DATA_CHANGED), 50);
                    }
                }
            }
        });
    }

    private void setImageCacheListener4FolderList() {
        ImageCache.setFolderListUpdatedListener(new ImageCache.OnFolderListUpdatedListener() {
            @Override
            public void onFolderListUpdated() {
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isResumed()) {
                    if (mHandler != null) {
                        mHandler.removeMessages(HANDLE_NOTIFY_DATA_CHANGED);
                        mHandler.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED);
                    }
                }
            }
        });
    }
    private TwAddDeleteGridAnimator mAddDeleteGridAnimator;
    private SelectionAnimator mSelectAnimator;
    TwAddDeleteGridAnimator.OnAddDeleteListener mOnAddDeleteAnimationListener = new TwAddDeleteGridAnimator.OnAddDeleteListener() {
        @Override
        public void onAnimationStart(boolean isAdd) {

        }
        @Override
        public void onAnimationEnd(boolean isAdd) {

        }
        // The prepared delete thread is started from the animator's delete callback, not when the
        // user confirms, so removal of files follows the animation.
        @Override
        public void onDelete() {
            MultiSelector ms = MultiSelector.getInstance(getActivity());
            if (ms != null) {
                DeleteOperation md = ms.getMultiDelete();
                if (md != null) {
                    DeleteOperation.DeleteFilesThread dft = md.getDeleteFilesThread();
                    if (dft != null) {
                        dft.start();
                    }
                }
            }
        }
        @Override
        public void onAdd() {

        }
    };

    // Returns true when the click is consumed by the split folder view
    private boolean updateSelectedFolder(View view, Cursor cursor) {
        boolean isHandled = false;

        // Applies only on MODEL_T or MODEL_A7, in landscape, to non-selectable folder lists. It
        // compares against the "lastFolder" preference, defaulting to the first video bucket, and
        // re-clicking the open folder still counts as handled but changes nothing.
        if ((Features.MODEL_T || Features.MODEL_A7) && mListType.isFolder() && mOrientation == Configuration.ORIENTATION_LANDSCAPE && !mListType.isSelectable()) {
            isHandled = true;
            int selectedBucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"));
            int lastBucketId = Pref.get(getActivity()).loadInt("lastFolder", DB.getInstance(getActivity()).getVideoFirstBucketId());

            if (lastBucketId != selectedBucketId) {
                mAdapter.updateFolderView(mListView, view);
                if (mOnFolderChangedListener != null) {
                    mOnFolderChangedListener.onFolderChanged(selectedBucketId);
                }
            }
        }

        return isHandled;
    }

    public void stopActionMode() {
        Utils.log("stopActionMode");
        if (mActionMode != null) {
            // finish() leads to onDestroyActionMode, which runs cancelSelectionMode.
            mActionMode.finish();
        }
    }

    public void invalidateActionMode() {
        // Needs an action mode, a menu stored by prepareOptionMenu and an attached activity;
        // otherwise it does nothing.
        if (mActionMode != null && mMenu != null && getActivity() != null) {
            int selectedCount = MultiSelector.getInstance(getActivity()).getSelectedItemCount();
            if (mListView != null) {
                int listItemCount = mListView.getCount();
                Utils.log("invalidateActionMode() : selectedCount = " + selectedCount + " / listItemCount = " + listItemCount);
            }

            if (mSelectionModeTitle != null) {
                mSelectionModeTitle.setText(getActivity().getResources().getString(R.string.selected, selectedCount));
                mSelectionModeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.selection_title_size));
            }
            updateActionBarSelectLayout();

            // The delete-done item, or the menu group matching the list kind, is visible only
            // while at least one item is selected.
            if (mListType.isDeleteAttr()) {
                MenuItem mItem = mMenu.findItem(R.id.action_delete_done);
                if (mItem != null) {
                    mItem.setVisible(selectedCount > 0);
                }
            } else if (mListType.isNearbyFileList()) {
                mMenu.setGroupVisible(R.id.selectoin_mode_asf_file_menu, selectedCount > 0);
            } else if (mListType.isSLinkFileList()) {
                mMenu.setGroupVisible(R.id.selectoin_mode_slink_file_menu, selectedCount > 0);
            } else {
                mMenu.setGroupVisible(R.id.selectoin_mode_menu, selectedCount > 0);
            }
            prepareOptionMenu(mMenu);
        }
    }

    public void updateActionBarSelectLayout() {
        Activity activity = getActivity();
        if (mActionBarSelectAllCheckBox != null) {
            boolean isAllItemSelected = MultiSelector.getInstance(getActivity()).isAllItemSelected();
            mActionBarSelectAllCheckBox.setChecked(isAllItemSelected);
            int selectedCount = MultiSelector.getInstance(activity).getSelectedItemCount();
            mActionBarSelectAllCheckBox.setText(getActivity().getResources().getString(R.string.selected, selectedCount));
        }
    }

    /**
     * Registers only for typical list types, but unregisters for every type.
     */
    private void setBezelMgr(boolean regist) {
        if (mBezelMgr != null) {
            if (regist) {
                if (mListType.isTypical()) {
                    mBezelMgr.registerListener();
                }
            } else {
                mBezelMgr.unregisterListener();
            }
        }
    }

    public void closeMenu() {
        if (mMenu != null) {
            mMenu.close();
        }
    }

    public void openSearchList() {
        selectOptionMenu(R.id.action_search);
    }

    private void selectOptionMenu(int itemId) {
        Args args = new Args();
        // The current cursor and row count are passed only while the cursor is open; otherwise the
        // command gets the list identity alone.
        if (mAdapter != null && mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed()) {
            args.setActivity(getActivity()).
            setListType(mListType).
            setBucketId(mBucketId).
            setMenuItemId(itemId).
            setCount(mAdapter.getCount()).
            setCursor(mAdapter.getCursor()).
            setSLinkDeviceId(mSLinkDeviceId);
        } else {
            args.setActivity(getActivity()).
            setListType(mListType).
            setBucketId(mBucketId).
            setMenuItemId(itemId).
            setSLinkDeviceId(mSLinkDeviceId);
        }
        Executor.execute(0, args);
    }

    /**
     * Returns checked positions in ascending order, for example [1, 3] when rows 1 and 3 of five
     * are checked, or null when the grid reports no checked array.
     */
    public ArrayList<Integer> getCheckedItemPositions() {
        ArrayList<Integer> ia = new ArrayList<Integer>();
        int len = mListView.getCount();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < len; i++) {
                if (checked.get(i)) {
                    ia.add(i);
                }
            }
        } else {
            ia = null;
        }
        return ia;
    }

    /**
     * Only the first Uri in the argument is matched, and every row whose Uri equals it is
     * returned.
     */
    public ArrayList<Integer> getItemPositions(ArrayList<Uri> uris) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        Uri targetUri = uris.get(0);
        int len = mListView.getCount();
        for (int i = 0; i < len; i++) {
            Cursor cursor = (Cursor) mAdapter.getItem(i);
            Uri mUri = DB.getUri(getActivity(), cursor, mListType);
            if (mUri.equals(targetUri)) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * The flag is set even without an animator, so the next load still calls deleteCompleted.
     * NoSuchMethodError is caught for an animator that lacks the method at runtime.
     */
    public void setDeletePending(ArrayList<Integer> ia) {
        if (Features.FLAG_SUPPORT_ANIMATION) {
            isDeletePending = true;
            try {
                if (mAddDeleteGridAnimator != null && ia != null) {
                    mAddDeleteGridAnimator.setDeletePending(ia);
                }
            } catch (NoSuchMethodError e) {
                Utils.log("NoSuchMethodError setDeletePending");
            }
        }
    }

    public void deleteCompleted() {
        if (Features.FLAG_SUPPORT_ANIMATION) {
            isDeletePending = false;
            try {
                if (mAddDeleteGridAnimator != null) {
                    mAddDeleteGridAnimator.deleteFromAdapterCompleted();
                }
            } catch (NoSuchMethodError e) {
                Utils.log("NoSuchMethodError deleteFromAdapterCompleted");
            }
        }
    }

    /**
     * isSortAnimating is set only when an animator exists, so without one loads are never parked.
     */
    public void setGridSort() {
        if (Features.FLAG_SUPPORT_ANIMATION) {
            try {
                if (mGridSortAnimator != null) {
                    isSortAnimating = true;
                    mGridSortAnimator.sortTheGrid();
                }
            } catch (NoSuchMethodError e) {
                Utils.log("NoSuchMethodError setGridSort");
            }
        }
    }

    public boolean isSelectable() {
        return mListType != null ? mListType.isSelectable() : false;
    }

    private TwAbsListView.OnScrollListener mListScrollListener = new TwAbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(TwAbsListView view, int scrollState) {
            // mScrollState is updated last so both checks compare against the previous state.
            // Coming to rest refreshes the grid and switches the wall on, and starting to move
            // switches it off and stops the hover preview.
            int preState = mScrollState;
            if (mHandler != null && preState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isResumed()) {
                mHandler.removeMessages(HANDLE_NOTIFY_DATA_CHANGED);
                mHandler.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED);
                LiveThumbnail.setVideoWallOn(true);
            }

            if (preState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isResumed()) {
                LiveThumbnail.setVideoWallOn(false);
                ThumbHoverViewer.getInstance().removeDelayedMessage();
                ThumbHoverViewer.getInstance().forceStop();
            }
            mScrollState = scrollState;
        }

        @Override
        public void onScroll(TwAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private TwAdapterView.OnItemClickListener mOnItemClickListener = new TwAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(TwAdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored unless the fragment is resumed.
            if (isResumed()) {
                ThumbHoverViewer.getInstance().removeDelayedMessage();
                ThumbHoverViewer.getInstance().forceStop();

                Cursor cursor = (Cursor) mAdapter.getItem(position);
                String providerName = null;
                String nic = null;
                String deviceID = null;

                // Nearby lists pass the provider name, network interface and id from the updater.
                // Search lists hide the soft keyboard instead.
                if (mListType.isNearbyFileList()) {
                    if (mNearbyListUpdater != null) {
                        providerName = mNearbyListUpdater.getProviderName();
                        nic = mNearbyListUpdater.getNIC();
                        deviceID = mNearbyListUpdater.getProviderID();
                    }
                } else if (VideoListFragment.this.mListType.isSearch() || VideoListFragment.this.mListType.isDeviceSearchFileLists()) {
                    SearchView searchView = (SearchView) getActivity().findViewById(R.id.search_view);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(searchView != null){
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                }

                if (!LiveThumbnail.isVideoWallOn()) {
                    LiveThumbnail.setVideoWallOn(true);
                }

                // A folder click consumed by the split view stops here; otherwise Executor handles
                // the click for this list type, and selectable lists refresh their action bar
                // afterwards.
                if (!updateSelectedFolder(view, cursor)) {
                    Args args = new Args();
                    args.setActivity(getActivity())
                    .setCursor(cursor)
                    .setView(view)
                    .setBucketId(mBucketId)
                    .setSearchKey(mSearchKey)
                    .setListType(mListType)
                    .setProviderName(providerName)
                    .setNIC(nic)
                    .setDeviceID(deviceID);
                    Executor.execute(mListType, args);
                    if (mListType.isSelectable()) {
                        invalidateActionMode();
                    }
                }
            }
        }
    };

    private MultiSelector.OnSelectAllCheckedStateUpdateListener mSelectAllStateListener
    = new MultiSelector.OnSelectAllCheckedStateUpdateListener() {

        @Override
        public void onUpdate(boolean toBeChecked) {
            // MultiSelector reports whether everything is selected, and the in-list box and the
            // action bar follow it.
            if (mSelectAllCheckBox != null) {
                mSelectAllCheckBox.setChecked(toBeChecked);
                invalidateActionMode();
            }
        }

    };

    public void changeSelectAllState(boolean allselected) {
        if (allselected) {
            // Select-all works on the adapter's whole cursor, not only the visible rows.
            MultiSelector.getInstance(getActivity()).selectAll(mAdapter.getCursor(), mListType, mAdapter);
        } else {
            MultiSelector.getInstance(getActivity()).deSelectAll();
        }
    }

    /**
     * Enables the checkbox and unchecks it.
     */
    public void disableSelectAllState() {
        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setEnabled(true);
            mSelectAllCheckBox.setChecked(false);
        }
    }

    public void notifyChanged(int handlerWhat) {
        if (mNearbyListUpdater != null) {
            mNearbyListUpdater.notifyChanged(handlerWhat);
        }
    }
    private TwAdapterView.OnItemLongClickListener mOnLongClickListener = new TwAdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(TwAdapterView<?> parent, View view, int position, long id) {

            if (isResumed()) {
                // The checkbox animation starts on long-press except in search and delete lists.
                if (!mListType.isSearch() && !mListType.isDeviceSearchFileLists() && !mListType.isDeleteAttr()) {
                    showAnimation(true);
                }

                if (mListType.isSelectable()) {
                    Cursor cursor = (Cursor) mAdapter.getItem(position);
                    Uri mUri = DB.getUri(getActivity(), cursor, mListType);

                    // In selectable lists, cloud Uris and, on isKorSKTModel devices, the second
                    // cloud authority are not dragged. A drag starts only in multi-window, for
                    // grid or plain list types, and only from an item whose checkbox is checked.
                    if (mUri != null && mUri.getAuthority().contains("cloud")) {
                        return false;
                    } else if (Utils.isKorSKTModel() && mUri != null && mUri.getAuthority().contains("com.cysanix.tcloud")) {
                        return false;
                    } else {
                        if (!Utils.isMultiWindow(getActivity())
                                || (!mListType.isGrid() && !mListType.isJustList())) {
                            return false;
                        }
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.listcheckbox);
                        if (checkBox == null || !checkBox.isChecked()) {
                            return false;
                        }
                        setOnItemLongClickDrag(view);
                    }
                } else {
                    // In non-selectable lists, search results get a contextual dialog or a drag,
                    // and other lists enter selection mode with the pressed item selected.
                    if (mListType.isSearch() || mListType.isDeviceSearchFileLists()) {
                        searchLongClick(position, view);
                    } else {
                        newLongClick(position);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.log(true, "VideoListFragment : handleMessage(" + msg.what + ")");
            // Messages are handled only while resumed. onPause also clears the queue, so nothing
            // queued before a pause runs later.
            if (isResumed()) {
                switch (msg.what) {
                case HANDLE_NOTIFY_DATA_CHANGED:
                    // No refresh while the progress view is up. While the selection animator is
                    // still updating, the refresh is retried every 100 ms until it finishes.
                    if (!mListShown && mAdapter != null) {
                        // do nothing
                    } else if (mAdapter != null) {
                        if (Features.FLAG_SUPPORT_ANIMATION) {
                            if (mSelectAnimator.isAnimationUpdating()) {
                                sendEmptyMessageDelayed(HANDLE_NOTIFY_DATA_CHANGED, 100);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case HANDLE_RESTART_LOADER:
                    restartLoader();
                    break;
                case HANDLE_START_LIVE_THUMB:
                    Utils.log("HANDLE_START_LIVE_THUMB");
                    removeMessages(HANDLE_START_LIVE_THUMB);
                    if (mLiveThumbnail != null) {
                        mLiveThumbnail.open();

                        LiveThumbnail.setVideoWallOn(true);
                        mLiveThumbnail.createTransThread(mListType.isGrid());
                    }
                    break;
                case HANDLE_RENAME_LIVE_THUMB:
                    Utils.log("HANDLE_RENAME_LIVE_THUMB");
                    removeMessages(HANDLE_RENAME_LIVE_THUMB);
                    // The content-changed flag is cleared before the rename, so loads during the
                    // retries restart the live thumbnail instead of scheduling another rename.
                    Utils.setContentChanged(false);
                    if(mRenamedFileInfoBundle != null) {
                        long old_vid = (Long) mRenamedFileInfoBundle[0];
                        String oldFileName = (String) mRenamedFileInfoBundle[1];
                        String newFilePath = (String) mRenamedFileInfoBundle[2];
                        if (old_vid != -1 && newFilePath != null && oldFileName != null
                                && mLiveThumbnail != null) {
                            // A failed rename is retried after another 2000 ms with the same
                            // bundle, and success refreshes the grid and clears the bundle.
                            if (mLiveThumbnail.renameLiveThumbnailFile(old_vid, oldFileName, newFilePath)) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED);
                                }
                                mRenamedFileInfoBundle = null;
                            } else {
                                mHandler.sendEmptyMessageDelayed(HANDLE_RENAME_LIVE_THUMB, DELAY_RENAME_LIVE_THUMB);
                            }
                        }
                    }
                    break;
                case HANDLE_RESTART_LIVE_THUMB:
                    Utils.log("HANDLE_RESTART_LIVE_THUMB");
                    removeMessages(HANDLE_RESTART_LIVE_THUMB);
                    if (mLiveThumbnail != null) {
                        // Grid lists need the live thumbnail thread, so it is recreated; list
                        // types release it.
                        if (mListType.isGrid()) {
                            mLiveThumbnail.createTransThread(true);
                        } else {
                            mLiveThumbnail.releaseTransThread();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Utils.log("VideoListFragment - onGlobalLayout()");

            // Runs on every layout pass of the window, so hover previews stop and the column count
            // follows the current width.
            ThumbHoverViewer.getInstance().removeDelayedMessage();
            ThumbHoverViewer.getInstance().forceStop();

            setNumberOfColumns();
        }
    };

    public void restartLoader() {
        // Does nothing while the fragment is not visible. Search lists keep their current rows on
        // screen instead of showing the progress view.
        if (isVisible()) {
            if (!mListType.isSearch() && !mListType.isDeviceSearchFileLists()) {
                setListShown(false);
            }
            Utils.log(true, "VideoListFragment : restartLoader()");
            getLoaderManager().restartLoader(0, null, this);
        }
    }
    /**
     * The select-all box is unchecked whenever the selected count differs from the row count. For
     * example, 3 selected of 5 unchecks it, while 5 of 5 leaves it as it is.
     */
    private synchronized void updateSelectAllState(int count) {
        if (mSelectAllCheckBox != null) {
            MultiSelector multiSelector = MultiSelector.getInstance(getActivity());
            int selectedCount = multiSelector.getSelectedItemCount();

            if (selectedCount != count) {
                Utils.log(true, "VideoListFragment - updateSelectAllState() count :" + count);
                mSelectAllCheckBox.setChecked(false);
            }

            multiSelector.setTotalItemsCountInList(count);
        }
    }
    public void setRenamedFileInfo(String newFilePath, String oldFileName, long oldId) {
        // The old id is boxed to a Long, which the rename handler casts back. Marking the content
        // changed makes the next load schedule the rename.
        mRenamedFileInfoBundle = new Object[3];
        mRenamedFileInfoBundle[0] = oldId;
        mRenamedFileInfoBundle[1] = oldFileName;
        mRenamedFileInfoBundle[2] = newFilePath;
        Utils.setContentChanged(true);
    }
    private void searchLongClick(int position, View view) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        // Outside multi-window, or in a scaled window, a long-press on a search result opens the
        // contextual dialog; in multi-window it starts a drag of that one item.
        if(!Utils.isMultiWindow(getActivity()) || Utils.isScaleWindow(getActivity())) {
            mContextualDialog = new ContextualMenuDialog(getActivity(), cursor, mListType);
            mContextualDialog.showDialog();
        } else {
            setOnItemLongClickDrag(view, cursor);
        }
    }

    private ContextualMenuDialog mContextualDialog;

    private void newLongClick(int position) {
        if (mListType != null && !mListType.isSelectable()) {
            // The current cloud view option is saved so resetContentShowType can restore it when
            // selection ends.
            mViewOptionMenu = Pref.get(getActivity()).loadInt("lastCloudViewOption", 0);
            mListType.setSelectionMode();
            // Selection mode resets MultiSelector before the pressed item's Uri and path are
            // added, so the selection starts with exactly this item.
            setSelectionMode(true, true, position);
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            Uri mUri = DB.getUri(getActivity(), cursor, mListType);
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            MultiSelector.getInstance(getActivity()).put(mUri, filePath);
            invalidateActionMode();
        }
    }

    public void setSelectContentViewMode(boolean useAfterReset) {
        if (mListType != null && !mListType.isSelectable()) {
            mListType.setSelectionMode();
            // Enters selection mode with nothing checked and, with useAfterReset false, keeps the
            // current MultiSelector content, which the drag-select merge relies on.
            mViewOptionMenu = Pref.get(getActivity()).loadInt("lastCloudViewOption", 0);
            setSelectionMode(true, useAfterReset, -1);
            MultiSelector.mSelectMode = 0;
            MultiSelector.getInstance(getActivity()).put(null, null);
            invalidateActionMode();
        }
    }
    public void setOnItemLongClickDrag(View view, Cursor cursor) {
        String[] strs = new String[1];
        strs[0] = ClipDescription.MIMETYPE_TEXT_URILIST;
        // Builds a one-item uri-list clip. Only content that mDB reports as local is dragged, and
        // the pressed view is passed as the drag's local state.
        Uri mUri = DB.getUri(getActivity(), cursor, mListType);
        DB mDB = DB.getInstance(getActivity());
        ClipData.Item item = new ClipData.Item(addUserId(mUri));
        ClipData dragData = new ClipData("selectedUri", strs, item);
        if (dragData != null && dragData.getItemCount() > 0) {
            if (mDB != null && mDB.isLocalContent(mUri)) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(dragData, shadowBuilder, view, 0);
            }
        }
    }

    public void setOnItemLongClickDrag(View view) {
        TextView tv;
        // The first selected Uri creates the clip and every later non-null Uri is appended, each
        // with the user id added.
        ArrayList<Uri> arraylist = MultiSelector.getInstance(getActivity()).get();
        ClipData dragData;
        if (arraylist != null) {
            Uri startUri = arraylist.get(0);
            dragData = ClipData.newUri(getActivity().getContentResolver(), "selectedUri", addUserId(startUri));
            if (dragData != null && dragData.getItemCount() > 0) {
                Uri uri;
                for (int index = 1; index < arraylist.size(); index++) {
                    uri = arraylist.get(index);
                    if (uri != null) {
                        dragData.addItem(new ClipData.Item(addUserId(uri)));
                    }
                }
                // The count badge is shown while startDrag draws the view into the shadow, then
                // hidden, so it appears in the dragged image but not in the list.
                tv = (TextView) view.findViewById(R.id.listselectcount);
                String mStr = String.valueOf(dragData.getItemCount());
                tv.setText(mStr);
                tv.setVisibility(View.VISIBLE);
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(dragData, shadowBuilder, view, 0);
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private Uri addUserId(Uri uri) {
        Uri contentUri = uri;
        if (contentUri.getScheme().equals("content")) {
            if (TextUtils.isEmpty(contentUri.getUserInfo())) {
                contentUri = contentUri.buildUpon().encodedAuthority(
                    "" + UserHandle.myUserId() + "@" + contentUri.getEncodedAuthority()).build();
            }
        }
        return contentUri;
    }
    public void setSelectionModeforDelete() {
        int optionMenu;
        if (mListType != null) {
            mViewOptionMenu = Pref.get(getActivity()).loadInt("lastCloudViewOption", 0);
            optionMenu = mViewOptionMenu;
            Utils.log("setSelectionModeforDelete : viewType = " + optionMenu);

            // When the saved view option is 0 and cloud video is available, the option is switched
            // to 1 and the list reloaded before delete selection starts; mViewOptionMenu keeps the
            // earlier value for resetContentShowType.
            if (optionMenu == 0 && mCloudUtil.isCloudAvailable() && (mCloudUtil.isDropboxCloudVideoAvailable() || mCloudUtil.isTcloudVideoAvailable())) {
                Pref.get(getActivity()).saveState("lastCloudViewOption", 1);
                restartLoader();
            }
            mListType.setSelectionModeForDelete();
            setSelectionMode(true, true, -1);
            MultiSelector.mSelectMode = 1;
            MultiSelector.getInstance(getActivity()).put(null, null);
            invalidateActionMode();
        }
    }
    public void showAnimation(boolean bShow) {
        if (Features.FLAG_SUPPORT_ANIMATION) {
            // mIsInEditMode keeps repeated show or hide calls from replaying the checkbox
            // animation.
            if (bShow && mIsInEditMode == false) {
                mIsInEditMode = true;
                mSelectAnimator.ShowCheckBox();
            }
            if (bShow == false && mIsInEditMode) {
                mIsInEditMode = false;
                mSelectAnimator.hideCheckBox();
            }
        }
    }

    /**
     * Leaves selection mode first, then hides the checkboxes, clears the select-all box and
     * restores the saved cloud view option.
     */
    public void cancelSelectionMode() {
        setSelectionMode(false, true, -1);
        showAnimation(false);
        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setChecked(false);
        }
        resetContentShowType();
    }
    public void resetContentShowType() {
        int optionMenu = Pref.get(getActivity()).loadInt("lastCloudViewOption", 0);

        // Writes back the option saved on entering selection mode, reloading only when it differs
        // and cloud is available.
        if (mViewOptionMenu != optionMenu) {
            Utils.log(true, "optionMenu() : mViewOptionMenu = " + mViewOptionMenu + ", optionMenu = " + optionMenu);
            Pref.get(getActivity()).saveState("lastCloudViewOption", mViewOptionMenu);
            if (mCloudUtil != null && mCloudUtil.isCloudAvailable()) {
                restartLoader();
            }
        }
    }

    public void setSelectionMode(boolean bMode, boolean useAfterReset, int position) {
        if (getActivity() != null) {
            TabWidget tab = (TabWidget) getActivity().findViewById(android.R.id.tabs);
            // Grid choices are cleared on both entering and leaving, so no stale check marks carry
            // over.
            mListView.clearChoices();
            if (bMode) {
                mSelectAllLayout.setVisibility(View.VISIBLE);
                if (mSelectAllCheckBox != null) {
                    mSelectAllCheckBox.setChecked(false);
                }

                showAnimation(true);
                // The action mode uses this fragment as callback, so onCreateActionMode runs from
                // here.
                mActionMode = getActivity().startActionMode(this);
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                if (position != -1) {
                    mListView.setItemChecked(position, true);
                }
                MultiSelector multiSelector;
                // useAfterReset picks a fresh MultiSelector or the existing one, and its total is
                // the row count of the last load.
                if (useAfterReset) {
                    multiSelector = MultiSelector.getAfterReset(getActivity());
                } else {
                    multiSelector = MultiSelector.getInstance(getActivity());
                }
                multiSelector.setTotalItemsCountInList(mLastLoadedCount);
                Utils.checkEditMenu(getActivity());
                // While selecting, the tab strip is disabled, its first two tabs lose focusability
                // and every tab is dimmed.
                if (tab != null) {
                    tab.setEnabled(false);
                    tab.getChildAt(0).setFocusable(false);
                    if (tab.getChildAt(1) != null) {
                        tab.getChildAt(1).setFocusable(false);
                    }
                    setTabState(true, tab);
                }
            } else {
                mSelectAllLayout.setVisibility(View.GONE);
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                // Leaving selection mode discards the MultiSelector instance and returns the list
                // type to normal mode.
                MultiSelector.destroyInstance();
                mListType.setNormalMode();

                getActivity().invalidateOptionsMenu();
                Fragment f = VideoMain.mListFragment;
                if (f instanceof FolderListFragment) {
                    FolderListFragment folder = (FolderListFragment) f;

                    // Tabs are re-enabled unless the folder list fragment is itself still in
                    // selection mode.
                    if (tab != null && folder.isSelectionMode() == false) {
                        tab.setEnabled(true);
                        tab.getChildAt(0).setFocusable(true);
                        if (tab.getChildAt(1) != null) {
                            tab.getChildAt(1).setFocusable(true);
                        }
                        setTabState(false, tab);
                    }
                } else {
                    if (tab != null) {
                        tab.setEnabled(true);
                        tab.getChildAt(0).setFocusable(true);
                        if (tab.getChildAt(1) != null) {
                            tab.getChildAt(1).setFocusable(true);
                        }
                        setTabState(false, tab);
                    }
                }
            }
            // The adapter gets the changed list type in both directions so rows redraw with or
            // without checkboxes.
            if (mAdapter != null) {
                mAdapter.setListType(mListType);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every child tab gets alpha 0.4 while selecting and 1.0 otherwise.
     */
    private void setTabState(boolean isTrue, TabWidget tab) {
        int tabcount = tab.getChildCount();
        float opacity = 1.0f;

        if(isTrue) {
            opacity = 0.4f;
        } else {
            opacity = 1.0f;
        }

        for (int index = 0; index < tabcount; index++) {
            tab.getChildAt(index).setAlpha(opacity);
        }
    }

    public void checkChanged(boolean checked) {
        Args args = new Args();
        // Runs the select-all command over the adapter's cursor; it does nothing while there is no
        // adapter.
        if (mAdapter != null) {
            args.setActivity(getActivity()).
            setMenuItemId(R.id.select_all_checkbox).
            setIsChecked(checked).
            setCursor(mAdapter.getCursor()).
            setListType(mListType).
            setAdapter(mAdapter);
            Executor.execute(0, args);
        }
    }

    private void resetViewCloudOption() {
        Pref pref = Pref.get(getActivity());
        int lastViewOption = pref.loadInt("lastCloudViewOption", 0);
        boolean isCloudAvailable = false;
        if (mCloudUtil != null) {
            isCloudAvailable = mCloudUtil.isDropboxCloudVideoAvailable() || mCloudUtil.isTcloudVideoAvailable();
        }
        // A non-zero saved cloud view option falls back to 0 when no cloud video is available, and
        // the list reloads only when the old option was 2 or 3.
        if (lastViewOption != 0 && !isCloudAvailable) {
            Utils.log("VideoListFragment - resetViewCloudOption() viewOption = " + lastViewOption);
            pref.saveState("lastCloudViewOption", 0);
            if (lastViewOption == 2 || lastViewOption == 3) {
                restartLoader();
            }
        }
    }

    @Override
    public void onOptionChanged() {
        Fragment f = VideoMain.mListFragment;
        // Routes the reload to the list that shows the changed option: the folder list in portrait
        // for lists that are neither folder content nor device lists, the main VideoListFragment
        // on MODEL_T or MODEL_A7, and this fragment otherwise.
        if (f instanceof FolderListFragment && !mListType.isFolderContent() && !mListType.isDeviceFileLists() && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            FolderListFragment folder = (FolderListFragment) f;
            folder.getFolderListFragment().restartLoader();
        } else if ((Features.MODEL_T || Features.MODEL_A7) && f instanceof VideoListFragment) {
            VideoListFragment video = (VideoListFragment) f;
            video.restartLoader();
        } else {
            this.restartLoader();
        }

    }

    public static interface OnPrivateModeListener {
        public void onUpdate();
    }
    public static void setOnPrivateModeListener(OnPrivateModeListener l) {
        mOnPrivateModeListener = l;
    }
    private final BroadcastReceiver mSecretModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the private-mode-off action is handled. It notifies the static listener,
            // cancels the current live thumbnail job and reloads the list.
            if ("com.samsung.android.intent.action.PRIVATE_MODE_OFF".equals(intent.getAction())) {
                if (mOnPrivateModeListener != null) {
                    mOnPrivateModeListener.onUpdate();
                }
                if (mLiveThumbnail != null) {
                    mLiveThumbnail.cancelCurrentTransJob();
                }
                restartLoader();
            }
        }
    };
    private void registerSecretModeStateReceiver() {
        // A new filter is built on each resume and registered with the application context, and
        // onPause unregisters the receiver.
        mSecretModeStateFilter = new IntentFilter();
        mSecretModeStateFilter.addAction("com.samsung.android.intent.action.PRIVATE_MODE_OFF");
        getActivity().getApplicationContext().registerReceiver(mSecretModeReceiver, mSecretModeStateFilter);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Utils.log("onCreateActionMode");
        // The action mode menu is filled by the same command as the options menu. The custom bar
        // replaces the title, the in-list select-all bar and the done button, and hosts its own
        // select-all checkbox.
        createOptionMenu(menu);
        mSelectionModeActionbar = LayoutInflater.from(getActivity()).inflate(R.layout.selection_mode_actionbar_layout, null);
        mSelectionModeActionbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mode.setCustomView(mSelectionModeActionbar);

        mSelectionModeTitle = (TextView) mSelectionModeActionbar.findViewById(R.id.selection_mode_title);
        if (mSelectionModeActionbar.getVisibility() == View.VISIBLE) {
            mSelectAllLayout.setNextFocusUpId(R.id.selection_mode_layout);
        }
        mSelectionModeTitle.setVisibility(View.GONE);
        mSelectAllLayout.setVisibility(View.GONE);
        setActionBarSelectAllLayout(mSelectionModeActionbar);
        mSelectionModeActionbar.findViewById(R.id.selection_mode_done).setVisibility(View.GONE);
        mSelectionModeActionbar.findViewById(R.id.selection_mode_layout).setBackground(null);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Utils.log("onPrepareActionMode");

        prepareOptionMenu(menu);
        // Returning false reports that the menu was not changed by this call.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Utils.log("onActionItemClicked");
        int itemId = item.getItemId();
        selectOptionMenu(itemId);

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Utils.log("onDestroyActionMode");

        // Selection state is torn down only while attached. On MODEL_T, visible row checkboxes are
        // cleared directly and drag-block selection is re-enabled.
        if (getActivity() != null) {
            cancelSelectionMode();
            mListView.setNextFocusUpId(-1);
        }
        if (Features.MODEL_T && mListType != null && mListView != null && !mListType.isSearch() && !mListType.isDeviceSearchFileLists()) {
            int childCount = mListView.getChildCount();
            CheckBox checkbox;
            for (int i = 0; i < childCount; i++) {
                checkbox = ((CheckBox) (mListView.getChildAt(i)).findViewById(R.id.listcheckbox));
                if (checkbox != null) {
                    checkbox.setChecked(false);
                }
            }
            mListView.setEnableDragBlock(true);
        }
    }

    private void createOptionMenu(Menu menu) {
        Args args = new Args();
        args.setActivity(getActivity()).setMenu(menu).setListType(mListType);
        // Executor command 7 fills the given menu for the current list type.
        Executor.execute(7, args);
    }

    private void prepareOptionMenu(Menu menu) {
        // Stores the menu that invalidateActionMode later updates, which is the action mode menu
        // once onPrepareActionMode has run.
        mMenu = menu;
        Args args = new Args();
        if (mAdapter != null && mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed()) {
            args.setActivity(getActivity())
            .setMenu(menu)
            .setListType(mListType)
            .setCount(mAdapter.getCount());
        } else {
            args.setActivity(getActivity()).setMenu(menu).setListType(mListType);
        }
        Executor.execute(8, args);
    }

    private void setSelectAll(boolean checked) {
        boolean selectAll = checked;
        if (mListView != null) {
            // Only the row views currently on screen have their checkboxes set here; checkChanged
            // then applies the state to the whole cursor.
            int childCount = mListView.getChildCount();
            CheckBox checkbox;
            for (int i = 0; i < childCount; i++) {
                checkbox = ((CheckBox) (mListView.getChildAt(i)).findViewById(R.id.listcheckbox));
                if (checkbox != null) {
                    checkbox.setChecked(checked);
                }
            }
        }
        checkChanged(selectAll);
    }
}
