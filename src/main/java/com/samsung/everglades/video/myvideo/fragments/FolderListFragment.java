/*
 * Hosts two VideoListFragment children, a folder list in a left pane and the chosen folder's
 * contents in a right pane. They form a resizable split only when the saved view type is folder
 * and the screen is landscape. onResume creates both children once, sets the pane widths and picks
 * which child shows menu items; the folder child reports selections through onFolderChanged, which
 * saves the bucket and reloads the content child. Dragging the split bar changes the left pane
 * width and saves it as "splitwidth", which setSplitWidth later restores. The split limits are
 * static fields rewritten from the display width, so every instance shares them.
 */
package com.samsung.everglades.video.myvideo.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

public class FolderListFragment extends Fragment implements VideoListFragment.OnFolderChangedListener {

    /**
     * Fractions of display width used by setSplitValue in landscape; on a 1920 px display they
     * give a default of 840, a minimum of 153 and a maximum of 1824 px.
     */
    public static final float SPLIT_LANDSCAPE_DEFAULT = 0.4375f;
    public static final float SPLIT_LEFT_VIEW_LIMIT = 0.08f;
    public static final float SPLIT_RIGHT_VIEW_LIMIT = 0.95f;

    /**
     * Pixel fallbacks used until setSplitValue runs in landscape; because they are static and
     * mutable, the last computed values carry over to other instances.
     */
    public static int SPLIT_DEFAULT_WIDTH_L = 398 + 88;
    public static int SPLIT_MIN_WIDTH_L = 102;
    public static int SPLIT_MAX_WIDTH_L = 812 + 32;
    private FrameLayout mContentList;
    private FrameLayout mFolderList;

    private FrameLayout mFolderMargin;
    private ImageView mFolderMarginImg;

    private VideoListFragment mFolderListFragment;
    private VideoListFragment mContentListFragment;
    /**
     * Stays -1 when no arguments were given; initArgs reads "list_attribute" with 0 as its default
     * when arguments exist.
     */
    private int mContentListAttr = -1;

    private int mOrientation;

    private ViewTreeObserver mViewTreeObserver;
    /**
     * Last width seen by the global layout listener, so repeated layout passes at the same width
     * are ignored.
     */
    private int mGlobalLayoutWidth;

    public static FolderListFragment newInstance() {
        FolderListFragment f = new FolderListFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("FolderListFragment - onCreate() enter");

        initArgs();

        // Drops any children still referenced, so that onResume, which builds them only when both
        // are null, creates fresh ones.
        if (mFolderListFragment != null) {
            getFragmentManager().beginTransaction().remove(mFolderListFragment).commitAllowingStateLoss();
            mFolderListFragment = null;
        }
        if (mContentListFragment != null) {
            getFragmentManager().beginTransaction().remove(mContentListFragment).commitAllowingStateLoss();
            mContentListFragment = null;
        }
        Utils.log("FolderListFragment - onCreate() end");
    }

    private void initArgs() {
        Bundle args = getArguments();
        if (args != null) {
            mContentListAttr = args.getInt("list_attribute", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.log("FolderListFragment - onCreateView() enter");
        View root = inflater.inflate(R.layout.folder_view, null);

        mFolderList = (FrameLayout) root.findViewById(R.id.folder_list);
        mFolderMargin = (FrameLayout) root.findViewById(R.id.folder_margin);

        mFolderMargin.setOnTouchListener(mOnTouchListener);
        mFolderMargin.setOnHoverListener(mSplitBarHoverListener);
        mFolderMarginImg = (ImageView) root.findViewById(R.id.folder_margin_img);
        mContentList = (FrameLayout) root.findViewById(R.id.content_list);

        // Listens on the window's decor view so it sees layout passes for the whole window,
        // including resizes in multi-window; onDestroyView removes it.
        mViewTreeObserver = getActivity().getWindow().getDecorView().getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
        Utils.log("FolderListFragment - onCreateView() end");

        return root;
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().getDecorView().getViewTreeObserver()
                .removeGlobalOnLayoutListener(mGlobalLayoutListener);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Acts only on a real orientation change, since other configuration changes also arrive
        // here.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            // Portrait hides the content pane, so an active selection there is ended and any
            // pending delete confirmation is closed first.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mContentListFragment != null && mContentListFragment.isSelectable()) {
                    if (MultiSelector.getInstance(getActivity()).getMultiDelete() != null) {
                        MultiSelector.getInstance(getActivity()).getMultiDelete().dismissConfirmDeleteFiles();
                    }
                    mContentListFragment.stopActionMode();
                }
            }
            // Order matters: setWeightOfFragments gives the left pane its fixed resource width,
            // and setSplitWidth then overrides it with the saved width.
            setWeightOfFragments();
            updateMenuVisibility();
            setSplitWidth(false, false);
        }
    }

    private int getWindowWidth() {
        int width = -1;
        // Any failure, such as the view not existing yet, returns -1, which the layout listener
        // treats as no width.
        try {
            width = getView().getWidth();
        } catch (Exception e) {
        }
        return width;
    }

    /**
     * Recomputes the limits first so the pref default matches the current display; the width is
     * applied only when folder view and landscape both hold.
     */
    public void setSplitWidth(boolean bReset, boolean isCallOnResume) {
        setSplitValue();
        int x = SPLIT_DEFAULT_WIDTH_L;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            x = Pref.get(getActivity()).loadInt("splitwidth", SPLIT_DEFAULT_WIDTH_L);
        }

        if (Pref.get(getActivity()).loadInt("lastViewAs", 0) == ListType.Type.FOLDER
                && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mFolderList.setLayoutParams(params);
        }

    }

    public void setSplitValue() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels describes the whole default display, not this fragment's pane.
        int deviceWidth = displayMetrics.widthPixels;

        // Portrait leaves the previous values in place.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            SPLIT_DEFAULT_WIDTH_L = (int) (deviceWidth * SPLIT_LANDSCAPE_DEFAULT);
            SPLIT_MIN_WIDTH_L = (int) (deviceWidth * SPLIT_LEFT_VIEW_LIMIT);
            SPLIT_MAX_WIDTH_L = (int) (deviceWidth * SPLIT_RIGHT_VIEW_LIMIT);
        }
    }

    private void setWeightOfFragments() {
        // Split mode gives the left pane and the bar fixed widths from resources and shows the
        // content pane; otherwise the folder list fills the screen and the bar and content pane
        // are gone.
        if (isInSplitMode()) {
            int left = (int) getActivity().getResources().getDimension(R.dimen.folder_left_layout_width);
            int splitBar = (int) getActivity().getResources().getDimension(R.dimen.folder_margin_layout_width);

            mFolderList.setLayoutParams(new LinearLayout.LayoutParams(left, LinearLayout.LayoutParams.MATCH_PARENT));
            mFolderMargin.setLayoutParams(new LinearLayout.LayoutParams(splitBar,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            // Read back and set again so the left margin applies to the params just assigned.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFolderMargin.getLayoutParams();
            params.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.folder_margin_left);
            mFolderMargin.setLayoutParams(params);
            mContentList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            mFolderMargin.setVisibility(View.VISIBLE);
            mContentList.setVisibility(View.VISIBLE);
        } else {
            mFolderList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            mFolderMargin.setVisibility(View.GONE);
            mContentList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.log("FolderListFragment - onResume() enter");

        updateOrientation();
        // Both children are placed in one transaction; allowing state loss keeps the commit from
        // throwing when state has already been saved.
        if (mFolderListFragment == null && mContentListFragment == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            createFolderListFragment();
            ft.replace(R.id.folder_list, mFolderListFragment);

            createContentListFragment();
            ft.replace(R.id.content_list, mContentListFragment).commitAllowingStateLoss();
        }

        // Menus are offered only when the saved tab is the first one; on other tabs both
        // children's menus are hidden.
        if (Pref.get(getActivity()).loadInt("lastTab", 0) == 0) {
            updateMenuVisibility();
        } else {
            disableMenu();
        }
        setWeightOfFragments();

        setSplitWidth(true, true);
        Utils.log("FolderListFragment - onResume() end");
    }

    @Override
    public void onPause() {
        // Hides both children's menus on pause; onResume decides their visibility again.
        disableMenu();
        super.onPause();
    }

    private void updateOrientation() {
        mOrientation = getResources().getConfiguration().orientation;
    }

    public void disableMenu() {
        if (mFolderListFragment != null && mContentListFragment != null) {
            mFolderListFragment.setMenuVisibility(false);
            mContentListFragment.setMenuVisibility(false);
        }
    }

    /**
     * Nulling both lets the next onResume rebuild the children.
     */
    public void removeFragment() {
        getFragmentManager().beginTransaction().remove(mFolderListFragment).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().remove(mContentListFragment).commitAllowingStateLoss();
        mFolderListFragment = null;
        mContentListFragment = null;
    }

    /**
     * Exactly one child shows menu items: the content list in split mode and the folder list
     * otherwise. Does nothing until both children exist.
     */
    public void updateMenuVisibility() {
        if (mFolderListFragment != null && mContentListFragment != null) {
            if (isInSplitMode()) {
                mFolderListFragment.setMenuVisibility(false);
                mContentListFragment.setMenuVisibility(true);
            } else {
                mFolderListFragment.setMenuVisibility(true);
                mContentListFragment.setMenuVisibility(false);
            }
        }
    }

    private void createFolderListFragment() {
        Bundle args = new Bundle();

        // The folder child shows whatever view type was saved last, and this fragment receives its
        // folder changes.
        int listType = Pref.get(getActivity()).loadInt("lastViewAs", 0);
        args.putInt("list_type", listType);

        mFolderListFragment = new VideoListFragment();
        mFolderListFragment.setOnFolderChangedListener(this);
        mFolderListFragment.setArguments(args);
    }

    private void createContentListFragment() {
        Bundle args = new Bundle();
        // The content child is always a plain list of one bucket, marked as split folder content.
        args.putInt("list_type", ListType.Type.LIST);
        args.putInt("list_additional_infos", ListType.Additions.SPLIT_FOLDER_CONTENT);
        args.putInt("bucket_id", getCurrentBucketId());
        args.putInt("list_attribute", mContentListAttr);

        mContentListFragment = new VideoListFragment();
        mContentListFragment.setArguments(args);
    }

    /**
     * In split mode the child with the selection attribute wins, checking content first, then
     * folder, then falling back to content; outside split mode the folder list is returned.
     */
    public VideoListFragment getVideoListFragment() {
        return isInSplitMode() ? (mContentListFragment.getListType().isSelectAttr() ? mContentListFragment
                : (mFolderListFragment.getListType().isSelectAttr() ? mFolderListFragment : mContentListFragment))
                : mFolderListFragment;
    }

    public VideoListFragment getContentListFragment() {
        return mContentListFragment;
    }

    public VideoListFragment getFolderListFragment() {
        return mFolderListFragment;
    }

    private int getCurrentBucketId() {
        DB db = DB.getInstance(getActivity());
        // Falls back to the database's first video bucket when no folder was saved.
        return Pref.get(getActivity()).loadInt("lastFolder", db.getVideoFirstBucketId());
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // Width being dragged, kept across events so ACTION_UP saves the last position;
        // ACTION_DOWN seeds it with the current width, so a tap without a move saves that same
        // width.
        int x;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int left = 0;

            // In multi-window the raw X is in screen coordinates, so the window's left offset is
            // subtracted to get a width inside this window.
            if (Utils.isMultiWindow(getActivity())) {
                left = Utils.getleftpositionofMultiwindow(getActivity());
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mFolderMargin.getLayoutParams();
                    // The bar gets a pressed left margin while held and its normal margin back on
                    // release or cancel.
                    param.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.folder_margin_left_press);
                    mFolderMargin.setLayoutParams(param);
                    mFolderMarginImg.setPressed(true);
                    x = mFolderList.getWidth();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mFolderMarginImg.setPressed(false);
                    LinearLayout.LayoutParams upParam = (LinearLayout.LayoutParams) mFolderMargin.getLayoutParams();
                    upParam.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.folder_margin_left);
                    mFolderMargin.setLayoutParams(upParam);
                    Pref.get(getActivity()).saveState("splitwidth", x);
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = (int) event.getRawX() - left;

                    // Only landscape clamps: below the minimum the width snaps to 14 px, and above
                    // the maximum it stops at the maximum. On a 1920 px display a drag to 100
                    // gives 14 and a drag to 1900 gives 1824.
                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (x < SPLIT_MIN_WIDTH_L) {
                            x = 14;
                        } else if (x > SPLIT_MAX_WIDTH_L) {
                            x = SPLIT_MAX_WIDTH_L;
                        }
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 0);
                    mFolderList.setLayoutParams(params);
                    break;

            }
            // Consuming every event keeps the move and up events coming to this listener.
            return true;
        }
    };

    public void changeListType() {
        // Pane layout is recomputed before reloading, since the new view type may enter or leave
        // split mode.
        setWeightOfFragments();

        if (mFolderListFragment != null) {
            mFolderListFragment.setListView();
            mFolderListFragment.restartLoader();
        }

        updateMenuVisibility();
    }

    @Override
    public void onFolderChanged(int bucketId) {
        // Saved before the check, so the choice is remembered even when the content pane is not
        // refreshed.
        Pref.get(getActivity()).saveState("lastFolder", bucketId);

        if (Pref.get(getActivity()).loadInt("lastTab", 0) == 0
                && Pref.get(getActivity()).loadInt("lastViewAs", 0) == ListType.Type.FOLDER) {
            // Selection and action mode are ended first, since the old selection belongs to the
            // previous bucket.
            mContentListFragment.cancelSelectionMode();
            mContentListFragment.stopActionMode();
            // Reads list_attribute again so the rebuilt list type keeps this fragment's attribute.
            initArgs();
            mContentListFragment.setListType(new ListType(ListType.Type.LIST, mContentListAttr,
                    ListType.Additions.SPLIT_FOLDER_CONTENT));
            mContentListFragment.setBucketId(getCurrentBucketId());
            mContentListFragment.setListView();
            mContentListFragment.restartLoader();
        } else {
            Utils.log("FolderListFragment - onFolderChanged() : current tab is download tab or current view is not folder view");
        }
    }

    /**
     * True only when the saved view type is folder and the orientation is landscape.
     */
    private boolean isInSplitMode() {
        boolean isFolder = Pref.get(getActivity()).loadInt("lastViewAs", 0) == ListType.Type.FOLDER
                ? true : false;
        boolean isLandscape = mOrientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;

        return !(isFolder && isLandscape) ? false : true;
    }

    /**
     * Requires both children to exist.
     */
    public boolean isSelectionMode() {
        return mContentListFragment.isSelectable() || mFolderListFragment.isSelectable();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int width = getWindowWidth();
            Utils.log("FolderListFragment - onGlobalLayout() width :" + width);
            // Acts once per width change; in multi-window outside portrait, the saved split width
            // is reapplied after a resize.
            if (width != -1 && mGlobalLayoutWidth != width) {
                mGlobalLayoutWidth = width;
                if (Utils.isMultiWindow(getActivity()) && mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    setSplitWidth(true, false);
                }
            }
        }
    };

    private View.OnHoverListener mSplitBarHoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            try {
                // Sets one pointer icon while over the split bar and another on exit; the hover
                // event is always consumed.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    PlatformCompat.setPointerIcon(2, 4);
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    PlatformCompat.setPointerIcon(2, 1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }
    };
}
