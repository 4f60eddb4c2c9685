/*
 * Shows a floating grid of up to nine video thumbnails when a pointer hovers over a folder item in
 * the video list. Swipes on the grid page through the folder, and a tap opens the chosen video.
 * The folder hover listener reads the URI and bucket ID tagged on the hovered view, loads that
 * folder's cursor into FolderPreviewCursor, starts a background thumbnail warm-up and posts a
 * delayed show message, which the Handler turns into a filled grid inside a PopupWindow. A hover
 * exit posts a delayed dismiss, which a hover entering the popup or another folder item cancels.
 * The warm-up task, the grid fill and the tap lookup all move the one shared cursor while holding
 * the FolderHoverViewer lock.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.view.HoverInterceptLayout;

import java.util.ArrayList;

public class FolderHoverViewer {
    /**
     * MOVE_PAGE and HOVER_ENTER are show modes carried in Message.arg2, while SHOW_POPUP and
     * DISMISS_POPUP are Message.what codes, so SHOW_POPUP and HOVER_ENTER sharing the value 1
     * never clash.
     */
    private static final int MOVE_PAGE = 0;
    private static final int SHOW_POPUP = 1;
    private static final int DISMISS_POPUP = 2;
    private static final int HOVER_ENTER = 1;
    /**
     * SWIPE_LEFT and SWIPE_RIGHT are the events handed to moveFolderAirView; SWIPE_MIN_DISTACE is
     * how far in pixels a fling's last event must lie horizontally from its first to count as a
     * page swipe.
     */
    private static final int SWIPE_LEFT = 10;
    private static final int SWIPE_RIGHT = 11;
    private static final int SWIPE_MIN_DISTACE = 200;

    /**
     * Delay before a queued show runs; a dismiss waits 10 ms longer, so the pointer has that long
     * to move from the folder item into the popup.
     */
    private static final int HOVER_DETECT_TIME_MS = 400;
    /**
     * One page of the preview, three columns by three rows at most, and the number of slots in
     * mFilepath.
     */
    private static final int IMAGEVIEW_MAX_COUNT = 9;

    private Context mContext = null;
    private View mRootView = null;

    private CloudUtil mCloudUtil = null;
    private DB mDB = null;

    private HoverInterceptLayout mPreviewLayout;
    private GridView mPreviewGridView;
    private PopupWindow mPopup = null;
    private FolderPreviewCursor mPreviewCursor;

    /**
     * Backing list of the grid adapter; updateThumbnailLayout clears and refills it before calling
     * notifyDataSetChanged.
     */
    private ArrayList<Bitmap> mThumbList = null;
    private ThumbGridAdapter mThumbGridAdapter = null;
    /**
     * Global screen rectangle of the last hovered folder view, used to place the popup beside it.
     */
    private Rect mHoverRect = new Rect();
    private EnsureLocalBitmaps mEnsureLocalBitmapsTask = null;
    private ListType mListType = null;

    /**
     * mTotalCount is refreshed from the cursor on every Handler message; mCurrentIndex is the
     * cursor row the next page starts at, advanced by updateThumbnailLayout after a full page.
     */
    private int mTotalCount;
    private int mCurrentIndex;
    /**
     * Paths of the rows on the current page, stored at row modulo nine, so grid position N maps to
     * its file on a tap.
     */
    private String[] mFilepath = new String[IMAGEVIEW_MAX_COUNT];
    /**
     * Zero-based page number, reset to 0 on every folder hover enter.
     */
    private int mPage = 0;

    private GestureDetector mGestureDetector = null;

    public FolderHoverViewer(Context context, View root) {
        mContext = context;
        mRootView = root;
        mCloudUtil = CloudUtil.get(context);
        mDB = DB.getInstance(context);
        initFolderHoverView(context);
    }

    /**
     * The returned listener belongs on each folder item view and reads its KEY_URI and
     * KEY_BUCKET_ID tags, plus KEY_FIRST_ROW_TEXTVIEW and KEY_SECOND_ROW_TEXTVIEW when present.
     */
    public View.OnHoverListener getFolderHoverListener() {
        return mFolderHoverListener;
    }

    /**
     * Inflates the popup content once and wires the grid to the thumbnail list, the swipe detector
     * and the tap handler; the PopupWindow itself is only created when first shown.
     */
    private void initFolderHoverView(Context context) {
        if (mPreviewLayout == null) {
            mPreviewLayout = (HoverInterceptLayout) View.inflate(mContext, R.layout.videolist_folderpreview_popup, null);
        }
        if (mPreviewLayout != null) {
            // The popup's own hover listener keeps it open while the pointer is inside it.
            mPreviewLayout.setOnHoverListener(mInternalHoverListener);
            mPreviewGridView = (GridView) mPreviewLayout.findViewById(R.id.grid_view);
            mPreviewGridView.setVerticalScrollBarEnabled(false);
        }

        mPreviewCursor = new FolderPreviewCursor();
        mThumbList = new ArrayList<Bitmap>();
        mThumbGridAdapter = new ThumbGridAdapter(mContext, R.layout.videolist_folderpreview_adapter, mThumbList);
        if (mPreviewGridView != null) {
            mPreviewGridView.setAdapter(mThumbGridAdapter);
            mPreviewGridView.setNumColumns(3);
            // Touches on the grid pass through the fling detector so horizontal swipes turn pages.
            mPreviewGridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return getGestureDetector().onTouchEvent(event);
                }
            });

            mPreviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The URI lookup runs under the lock because the warm-up task may be moving
                    // the same cursor; a queued show is then cancelled so it cannot reopen the
                    // popup after this dismiss.
                    if (mFilepath[position] != null) {
                        Uri uri;
                        synchronized (FolderHoverViewer.this) {
                            uri = mPreviewCursor.getUriFromCursor(mFilepath[position]);
                        }
                        if (uri != null) {
                            if (mHandler.hasMessages(SHOW_POPUP)) {
                                mHandler.removeMessages(SHOW_POPUP);
                            }
                            Args args = new Args();
                            args.setActivity((Activity) mContext).setBucketId(mPreviewCursor.getBucketID());
                            args.setActivity((Activity) mContext).setPath(mFilepath[position]);
                            // Opens the tapped video through the command executor with the
                            // folder's bucket ID and file path; the context must be an Activity
                            // for these casts to succeed.
                            Executor.execute(1, args);
                            dismissPopup();
                        }
                    }
                }
            });
        }
    }

    public void setListType(ListType type) {
        mListType = type;
    }

    /**
     * Turns pages in a loop. SWIPE_LEFT steps back one page and from page 0 wraps to the last:
     * with 20 videos, 20 % 9 is 2, so the last page is 2 starting at row 18; with 18 videos the
     * remainder is 0, so it is page 1 starting at row 9. SWIPE_RIGHT steps forward while rows
     * remain past this page, otherwise it wraps to page 0.
     */
    private void moveFolderAirView(int event) {
        Utils.log("FolderHoverViewer - moveFolderAirView() ENTER - " + event);

        switch (event) {
            case SWIPE_LEFT:
                if (mPage >= 1) {
                    mPage--;
                    mCurrentIndex = mPage * 9;
                    requestShowPopup(mCurrentIndex, HOVER_DETECT_TIME_MS, MOVE_PAGE);
                } else if (mPage == 0) {
                    if (mTotalCount % IMAGEVIEW_MAX_COUNT != 0) {
                        mPage = mTotalCount / IMAGEVIEW_MAX_COUNT;
                    } else {
                        mPage = mTotalCount / IMAGEVIEW_MAX_COUNT - 1;
                    }
                    mCurrentIndex = mPage * 9;
                    requestShowPopup(mCurrentIndex, HOVER_DETECT_TIME_MS, MOVE_PAGE);
                }
                break;

            case SWIPE_RIGHT:
                if (mTotalCount > mPage * 9 + 9) {
                    mPage++;
                    // mCurrentIndex is not changed here because updateThumbnailLayout already set
                    // it past the page just drawn, for example to 9 after page 0.
                    requestShowPopup(mCurrentIndex, HOVER_DETECT_TIME_MS, MOVE_PAGE);
                } else {
                    mPage = 0;
                    mCurrentIndex = 0;
                    requestShowPopup(mCurrentIndex, HOVER_DETECT_TIME_MS, MOVE_PAGE);
                }
                break;
        }
    }

    private View.OnHoverListener mFolderHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    // Returning false leaves the event unconsumed when the hover setting is off.
                    if (Utils.isHoverSettingDisabled(mContext, event)) {
                        return false;
                    }

                    // No preview while the list is in selection mode.
                    if (mListType != null && mListType.isSelectable()) {
                        return false;
                    }

                    // Cancels a dismiss queued by the previous exit, so moving between folder
                    // items does not close the popup that is about to be refreshed.
                    removeDismissPopupMsg();

                    // Haptic feedback is given only when neither tagged title row is truncated,
                    // judged by an ellipsis on the last laid-out line of each TextView.
                    Boolean isEllipsis = false;
                    TextView mTextView = (TextView)view.getTag(R.id.KEY_FIRST_ROW_TEXTVIEW);
                    if (mTextView != null) {
                        Layout layout = mTextView.getLayout();
                        if (layout != null) {
                            int lines = layout.getLineCount();
                            if (lines > 0) {
                                if (layout.getEllipsisCount(lines - 1) > 0) {
                                    isEllipsis = true;
                                }
                            }
                        }
                    }

                    mTextView = (TextView)view.getTag(R.id.KEY_SECOND_ROW_TEXTVIEW);
                    if (mTextView != null) {
                        Layout layout = mTextView.getLayout();
                        if (layout != null) {
                            int lines = layout.getLineCount();
                            if (lines > 0) {
                                if (layout.getEllipsisCount(lines - 1) > 0) {
                                    isEllipsis = true;
                                }
                            }
                        }
                    }

                    if (!isEllipsis) {
                        Utils.setHapticEffect(mContext, view);
                    }

                    // Pointer icon type 10 is set while over a folder or the popup; dismissPopup
                    // sets type 1.
                    updateHoveringIcon(10);
                    view.getGlobalVisibleRect(mHoverRect);

                    Uri uri = (Uri) view.getTag(R.id.KEY_URI);
                    int mBucketID = (Integer) view.getTag(R.id.KEY_BUCKET_ID);
                    Utils.log("FolderHoverViewer - onHover() ENTER - uri" + uri);
                    mPage = 0;
                    if (uri != null) {
                        // setCursor closes the previous folder's cursor first, so both the warm-up
                        // and the delayed show read the new folder.
                        mPreviewCursor.setCursor(uri, mBucketID);
                        ensureLocalBitmap();
                        // Index 0 with mode HOVER_ENTER is the only request the Handler uses to
                        // create the popup; page moves send MOVE_PAGE.
                        requestShowPopup(0, HOVER_DETECT_TIME_MS, HOVER_ENTER);
                    }
                    break;

                case MotionEvent.ACTION_HOVER_EXIT:
                    if (Utils.isHoverSettingDisabled(mContext, event)) {
                        return false;
                    }
                    // The dismiss is delayed rather than immediate, so entering the popup or
                    // another folder in time cancels it.
                    requestHidePopup();
                    break;
            }
            return true;
        }
    };
    private View.OnHoverListener mInternalHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    removeDismissPopupMsg();
                    updateHoveringIcon(10);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    requestHidePopup();
                    break;
            }
            return true;
        }
    };

    /**
     * Thin wrapper over PlatformCompat.setPointerIcon that logs and ignores RemoteException.
     */
    private void updateHoveringIcon(int type) {
        try {
            PlatformCompat.setPointerIcon(2, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void removeShowPopupMsg() {
        if (mHandler.hasMessages(SHOW_POPUP)) {
            mHandler.removeMessages(SHOW_POPUP);
        }
    }

    private void removeDismissPopupMsg() {
        if (mHandler.hasMessages(DISMISS_POPUP)) {
            mHandler.removeMessages(DISMISS_POPUP);
        }
    }

    /**
     * mPopup is cleared in finally even if dismiss throws IllegalArgumentException, so the next
     * show builds a new PopupWindow around the same layout.
     */
    private void dismissPopup() {
        if (mPopup != null) {
            try {
                updateHoveringIcon(1);
                mPopup.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                mPopup = null;
            }
        }
        Utils.log("FolderHoverViewer - dimissPopup()");
    }

    /**
     * Handles both delayed messages on the Handler's looper. A show from hover enter fills the
     * first page and opens the popup; a page move only redraws when the popup is showing and the
     * folder has more than nine rows, so swipes on a folder of nine or fewer videos change nothing
     * on screen.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.arg1;
            int mode = msg.arg2;
            int loopcount;
            mTotalCount = mPreviewCursor.getCount();
            // Rows left from index, capped at nine: 20 rows at index 18 gives 2.
            loopcount = mPreviewCursor.getCount() - index;
            if (loopcount >= 9)
                loopcount = 9;

            switch (msg.what) {
                case SHOW_POPUP:
                    if (index == 0 && mode == HOVER_ENTER) {
                        updateThumbnailLayout(index);
                        createFolderPreviewPopup(loopcount);
                    } else if (mPopup != null && mPopup.isShowing() && mPreviewCursor.getCount() > 9) {
                        updateThumbnailLayout(index);
                    }
                    break;
                case DISMISS_POPUP:
                    dismissPopup();
                    break;
            }
        }
    };

    /**
     * The message is obtained before pending shows are removed; removeMessages only drops queued
     * messages, so this new one survives, and only the last request within 400 ms runs.
     */
    private void requestShowPopup(int index, long delay, int move) {
        Message msg = mHandler.obtainMessage(SHOW_POPUP, index, move, null);
        removeShowPopupMsg();
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Earlier pending dismisses are kept; removeDismissPopupMsg clears them all at once.
     */
    private void requestHidePopup() {
        Message msg = mHandler.obtainMessage(DISMISS_POPUP);
        mHandler.sendMessageDelayed(msg, HOVER_DETECT_TIME_MS + 10);
    }

    private void setFilePath(int index, String mFilePath) {
        mFilepath[index] = mFilePath;
    }

    /**
     * Synchronized with the warm-up task because both move the same cursor. Fills mThumbList from
     * row index until the page's ninth slot or the last row. With 20 rows, index 9 reads rows 9 to
     * 17 into slots 0 to 8 and sets mCurrentIndex to 18; with 12 rows it stops after row 11,
     * leaving mCurrentIndex unchanged.
     */
    private synchronized void updateThumbnailLayout(int index) {
        Bitmap thumbnail = null;
        Cursor cursor = mPreviewCursor.getCursor();
        cursor.moveToPosition(index);
        String thumbFilePath;
        mThumbList.clear();
        for (int i = index; i < mPreviewCursor.getCount(); i++) {
            thumbFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            if (thumbFilePath != null) {
                setFilePath(i % IMAGEVIEW_MAX_COUNT, thumbFilePath);
            }

            // Cloud rows get their thumbnail from CloudUtil and local rows from ImageCache; a null
            // result falls back to the no-video drawable, so each row with a path adds exactly one
            // bitmap.
            if (thumbFilePath != null) {
                if (mPreviewCursor.isDropboxCloudCursor() || mPreviewCursor.isSKTCloudCursor()) {
                    thumbnail = mCloudUtil.requestThumbnail(thumbFilePath);
                } else {
                    thumbnail = ImageCache.getBitmap(thumbFilePath);
                }
                if (thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_img_no_video);
                }
                mThumbList.add(thumbnail);
            }

            if (cursor.moveToNext() == false) {
                break;
            }

            if (i % IMAGEVIEW_MAX_COUNT == IMAGEVIEW_MAX_COUNT - 1) {
                mCurrentIndex = i + 1;
                break;
            }
        }

        // Columns follow the folder's total count: 1 for one video, 2 for up to four, 3 above
        // that; ThumbGridAdapter sizes rows from the same count.
        if (mPreviewCursor.getCount() <= 1) {
            mPreviewGridView.setNumColumns(1);
        } else if (mPreviewCursor.getCount() <= 4) {
            mPreviewGridView.setNumColumns(2);
        } else {
            mPreviewGridView.setNumColumns(3);
        }
        mThumbGridAdapter.notifyDataSetChanged();
    }

    /**
     * A finger moving right by more than 200 px is SWIPE_LEFT (previous page), moving left is
     * SWIPE_RIGHT (next page); shorter flings return false and stay unconsumed.
     */
    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            boolean ret = true;
            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTACE) {
                moveFolderAirView(SWIPE_LEFT);
            } else if (e2.getX() - e1.getX() < -SWIPE_MIN_DISTACE) {
                moveFolderAirView(SWIPE_RIGHT);
            } else {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * Created on first use and reused for every later touch.
     */
    public GestureDetector getGestureDetector() {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, new SimpleGestureListener());
        }
        return mGestureDetector;
    }

    /**
     * Starts a warm-up task if there is none or the last one has finished; while one is still
     * pending or running, no second task starts.
     */
    private void ensureLocalBitmap() {
        if (mEnsureLocalBitmapsTask == null) {
            mEnsureLocalBitmapsTask = new EnsureLocalBitmaps();
            mEnsureLocalBitmapsTask.execute();
        }

        if (mEnsureLocalBitmapsTask.getStatus() == AsyncTask.Status.FINISHED) {
            mEnsureLocalBitmapsTask = null;
            mEnsureLocalBitmapsTask = new EnsureLocalBitmaps();
            mEnsureLocalBitmapsTask.execute();
        }
    }

    /**
     * Places the popup at the hovered view's top-left, shifted up and left by two dimension
     * resources; an existing PopupWindow is dismissed and shown again instead of rebuilt, and it
     * is created non-focusable.
     */
    private void createFolderPreviewPopup(int mpreviewcount) {
        int startMarginX = mContext.getResources().getDimensionPixelSize(R.dimen.folderpreview_start_margin_X);
        int startMarginY = mContext.getResources().getDimensionPixelSize(R.dimen.folderpreview_start_margin_Y);

        if (mPopup != null) {
            mPopup.dismiss();
        } else {
            mPopup = new PopupWindow(mPreviewLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        }

        mPopup.showAtLocation(mRootView, Gravity.NO_GRAVITY, mHoverRect.left - startMarginX, mHoverRect.top - startMarginY);
    }

    /**
     * Public teardown: cancels a queued show, dismisses the popup and closes the folder cursor.
     */
    public void dismissFolderPreviewPopup() {
        if (mHandler.hasMessages(SHOW_POPUP)) {
            mHandler.removeMessages(SHOW_POPUP);
        }
        dismissPopup();
        if (mPreviewCursor != null) {
            mPreviewCursor.closeCursor();
        }
    }

    /**
     * Walks the first 50 rows at most of the folder cursor on a background thread and requests
     * each thumbnail, discarding the result, so only the side effects of ImageCache and CloudUtil
     * count.
     */
    private class EnsureLocalBitmaps extends AsyncTask<Void, Void, Void> {
        final static int MAX_SIZE = 50;

        @Override
        protected Void doInBackground(Void... params) {
            preCallBitmap();
            return null;
        }

        private void preCallBitmap() {
            String thumbFilePath = null;
            // The cursor reference is taken once; if setCursor replaces it meanwhile, the closed
            // check on the old one ends the loop.
            Cursor cur = mPreviewCursor.getCursor();
            int loopCount = mPreviewCursor.getCount();
            int end = loopCount > MAX_SIZE ? MAX_SIZE : loopCount;
            for (int i = 0; i < end; i++) {
                synchronized (FolderHoverViewer.this) {
                    try {
                        // The UI thread may close, replace or move this cursor while the task
                        // runs, hence the lock, the closed check and the caught exceptions.
                        if (cur.isClosed() || !cur.moveToPosition(i)) return;
                        thumbFilePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Thumbnail requests run outside the lock so the UI thread is not held up while
                // they load.
                if (thumbFilePath != null) {
                    if ((mPreviewCursor.isDropboxCloudCursor() || mPreviewCursor.isSKTCloudCursor())) {
                        mCloudUtil.requestThumbnail(thumbFilePath);
                    } else {
                        ImageCache.getBitmap(thumbFilePath);
                    }
                }
            }
        }
    }

    /**
     * Inflates a fresh cell on every getView call. Row height follows the folder count: two or
     * fewer fill the grid height in one row, up to six get half each, more get a third. With 4
     * videos the grid has 2 columns and 2 rows, each half the grid height.
     */
    private class ThumbGridAdapter extends ArrayAdapter<Bitmap> {
        private ArrayList<Bitmap> ThumbList = null;
        private Context mContext = null;

        public ThumbGridAdapter(Context c, int textViewResourceId, ArrayList<Bitmap> objects) {
            super(c, textViewResourceId, objects);
            ThumbList = objects;
            mContext = c;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup Gparent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.videolist_folderpreview_adapter, Gparent, false);
            v.setTag(position);

            Bitmap thumb;
            if (ThumbList != null) {
                thumb = ThumbList.get(position);
                ImageView thumbNail = (ImageView) v.findViewById(R.id.thumbnail);
                thumbNail.setVisibility(View.VISIBLE);
                thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbNail.setImageBitmap(thumb);
                ViewGroup.LayoutParams params = v.findViewById(R.id.thumbnail_layout).getLayoutParams();
                if (mPreviewCursor.getCount() <= 2) {
                    params.height = mPreviewGridView.getHeight();
                } else if (mPreviewCursor.getCount() <= 6) {
                    params.height = mPreviewGridView.getHeight() / 2;
                } else {
                    params.height = mPreviewGridView.getHeight() / 3;
                }
                v.setLayoutParams(params);
            }
            return v;
        }
    }

    /**
     * Owns the cursor of the folder being previewed and remembers which of the two cloud sources,
     * if any, it came from, which decides where thumbnails and URIs are fetched.
     */
    private class FolderPreviewCursor {
        private Cursor mCursor = null;
        private boolean isCloud = false;
        private boolean isSKTCloud = false;
        private int mBucketID = -1;
        private Context mContext = null;

        public FolderPreviewCursor() {
            mContext = FolderHoverViewer.this.mContext;
        }

        public Cursor getCursor() {
            return mCursor;
        }

        /**
         * The old cursor is closed before the new one is queried. The URI picks the source: cloud
         * folders get a cursor by bucket ID from CloudUtil, anything else gets mDB.getVideoCursor,
         * and the result is moved to its first row.
         */
        public void setCursor(Uri uri, int bucketID) {
            mBucketID = bucketID;
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }

            CloudUtil cloudUtil = CloudUtil.get(mContext);
            if (cloudUtil.isDropboxContent(uri)) {
                isCloud = true;
                isSKTCloud = false;
                mCursor = cloudUtil.getCursorByBucketId(mBucketID);
            } else if (cloudUtil.isSKTCloudContent(uri)) {
                isCloud = false;
                isSKTCloud = true;
                mCursor = cloudUtil.getCursorByBucketId(mBucketID);
            } else {
                isCloud = false;
                isSKTCloud = false;
                mCursor = mDB.getVideoCursor( mBucketID, null, false);
            }

            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }

        public boolean isDropboxCloudCursor() {
            return isCloud;
        }

        public boolean isSKTCloudCursor() {
            return isSKTCloud;
        }

        public void closeCursor() {
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }

        public int getCount() {
            // An absent cursor counts as 0 rows, so the Handler and the loops treat it as an empty
            // folder.
            return (mCursor != null) ? mCursor.getCount() : 0;
        }

        public int getBucketID() {
            return mBucketID;
        }

        /**
         * Scans rows from the first for a DATA value equal to filePath, reads column 0 as the row
         * id string and builds the URI for the cursor's source, then restores the earlier position
         * so page filling is undisturbed.
         */
        public Uri getUriFromCursor(String filePath) {
            Uri uri = null;
            int orgIndex = mCursor.getPosition();
            mCursor.moveToFirst();
            String FilePath;
            for (int i = 0; i < mCursor.getCount(); i++) {
                FilePath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

                if (FilePath != null) {
                    if (FilePath.equals(filePath)) {

                        break;
                    }
                }
                if (mCursor.moveToNext() == false) {

                    break;
                }
            }

            long id = Long.parseLong(mCursor.getString(0));
            // A negative id yields a null URI, which the tap handler ignores.
            if (id >= 0) {
                if (isDropboxCloudCursor()) {
                    uri = ContentUris.withAppendedId(DB.CLOUD_DB_URI, id);
                } else if (isSKTCloudCursor()) {
                    uri = mCloudUtil.getSKTCloudVideoUriById( id);
                } else {
                    uri = ContentUris.withAppendedId(DB.EXTERNAL_MEDIA_DB_URI, id);
                }
            }
            mCursor.moveToPosition(orgIndex);
            return uri;
        }
    }

}
