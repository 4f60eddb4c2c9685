/*
 * Builds the rows of the video list and grid from a media cursor, choosing a list layout, a
 * portrait grid layout or a landscape grid layout from the list type and orientation. getView
 * positions the cursor, reuses a recycled row only when its ViewHolder records the same layout and
 * orientation, and otherwise lets newView inflate a fresh row and cache its core views. bindView
 * then runs a fixed chain of update steps that fill in the thumbnail or video wall, the title, the
 * time or folder path, the icons, the selection state and any store (hub) controls. Optional views
 * sit in ViewStubs that are inflated the first time a row needs them and are then kept in the
 * holder. The list type, orientation and search key are held in fields changed through setters,
 * and a static selectedItem string, shared by every instance, marks which folder row is
 * highlighted.
 */
package com.samsung.everglades.video.myvideo.list;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.videowall.HandleVWLib;
import com.samsung.everglades.video.myvideo.videowall.ListView;
import com.samsung.everglades.video.myvideo.videowall.LiveThumbnail;
import com.sec.android.touchwiz.widget.TwGridView;
import com.sec.android.videowall.FileMgr;

/**
 * CursorAdapter whose rows are recycled across list-type and orientation changes, so every bind
 * must also hide views that an earlier binding of the same row made visible.
 */
public class VideoAdapter extends CursorAdapter {

    private FileMgr mFileMgr = null;
    private CloudUtil mCloudUtil;
    private LayoutInflater mInflater;
    /**
     * Used as the path when the path column is null or blank, so thumbnail and cache lookups
     * always get a non-blank key.
     */
    private static final String NULLPATH = "null_filepath";

    private ListType mListType;
    private int mOrientation;
    private String mSearchKey;
    private Context mContext;
    /**
     * Static, so it is shared by every adapter instance; it holds the second-row text (the shown
     * folder path) of the highlighted folder and is compared with each folder row's text during
     * binding.
     */
    private static String selectedItem;
    /**
     * Stays -1 until getView first sees a recycled row whose checkbox is visible at a positive
     * screen x, and is then never changed.
     */
    private int positiveX = -1;
    private FolderHoverViewer mFolderHoverViewer;
    /**
     * The divider line's layout params, fetched and written back within a single
     * updateSelectedState call in list mode.
     */
    private LinearLayout.LayoutParams lp;

    /**
     * The given view is handed to the folder hover viewer that shows folder previews; the cursor
     * is registered with flags 0, so no auto-requery observer is installed.
     */
    public VideoAdapter(Context context, ListType listType, Cursor cu, View view, int orientation) {
        super(context, cu, 0);
        mContext = context;
        mListType = listType;
        mOrientation = orientation;
        mCloudUtil = CloudUtil.get(context);
        mFolderHoverViewer = new FolderHoverViewer(mContext, view);
        mFileMgr = new FileMgr(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey;
    }

    public void setListType(ListType listType) {
        mListType = listType;
        Utils.log(true, "VideoAdapter : setListType() : " + listType.getListType());
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Grid in portrait gives the thumbnail layout, grid in any other orientation gives the
     * landscape thumbnail layout, and a list uses the list row layout whatever the orientation.
     */
    private int getRowLayout() {
        return (mListType.isGrid() ? mOrientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.videolist_main_row_thumbnail
                : R.layout.videolist_main_row_thumbnail_land
                : R.layout.videolist_main_row_list);
    }

    /**
     * Overrides the CursorAdapter version so that a recycled row built for another layout or
     * orientation is thrown away instead of being rebound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Rect rect = new Rect();
        int[] pos = { 0, 0, 0, 0 };

        // A failed move means the position lies outside the cursor, so binding would read the
        // wrong row.
        if (!getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // For a recycled row in selection mode, the checkbox's screen x is recorded while it
            // is visible; once it has scrolled out of view, any horizontal translation is reset
            // when animation is supported.
            if (holder.listcheckBox != null) {
                holder.listcheckBox.getHitRect(rect);
                holder.listcheckBox.getLocationOnScreen(pos);
                if (holder.listcheckBox.getLocalVisibleRect(rect)) {
                    if (positiveX < 0 && pos[0] > 0) {
                        positiveX = pos[0];
                    }
                } else {
                    if (Features.FLAG_SUPPORT_ANIMATION) {
                        holder.listcheckBox.setTranslationX(0);
                    }
                }
            }
            // For example, after switching from list to grid, a recycled list row still has the
            // list layoutId and is dropped so that newView inflates a thumbnail row.
            if (isViewIncorrect(holder)) {
                convertView = null;
            }
        }
        View view = null;
        view = (convertView == null) ? newView(mContext, getCursor(), parent) : convertView;

        bindView(view, mContext, getCursor());
        Utils.log("VideoAdapter - getView() position:" + position);
        // In ENG mode, the first fresh inflation of position 7 logs the time since launch and
        // zeroes the launch timestamp.
        if (Utils.ismENGMode() && position == 7 && convertView == null) {
            long time = SystemClock.uptimeMillis();
            Log.d("APP_PERFORMANCE", "[VideoMain PERFORMANCE] Launching time : " + (time - Utils.mVideoLaunchingTime) + " ms ##############################");
            Utils.mVideoLaunchingTime = 0;
        }
        return view;
    }

    /**
     * True when the holder was built for a different layout or orientation than the current list
     * type and orientation would choose.
     */
    private boolean isViewIncorrect(ViewHolder holder) {
        return (holder.orientation != mOrientation || holder.layoutId != getRowLayout());
    }

    /**
     * Only the core views are looked up here; the stub-backed views (checkbox, icons, progress
     * bar, hub controls) stay null until a bind step inflates them.
     */
    @Override
    public View newView(Context context, Cursor cu, ViewGroup parent) {

        int layoutId = getRowLayout();
        View view = mInflater.inflate(layoutId, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.layoutId = layoutId;
        holder.orientation = mOrientation;
        holder.firstRowText = (TextView) view.findViewById(R.id.first_row_text);
        holder.secondRowText = (TextView) view.findViewById(R.id.second_row_text);
        holder.defaultThumbView = (FrameLayout) view.findViewById(R.id.default_thumbnail);
        holder.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        holder.videoWallView = (ListView) view.findViewById(R.id.vw_thumbnail);

        view.setTag(holder);
        return view;
    }

    /**
     * The step order matters: updateIndices runs first because each later step reads the column
     * indices it stores in the holder.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            updateIndices(cursor, holder);
            updateThumbs(cursor, holder);
            updateFirstRowText(cursor, holder);
            updateSecondRowText(cursor, holder, view);
            updateCloudIcon(cursor, holder, view);
            updatePrivateContentIcon(cursor, holder, view);
            updateSelectedState(cursor, holder, view);
            updateFolderIcon(holder, view);

            if (Features.MODEL_T) {
                updateSelectedFolderText(cursor, holder, view);
            }

            // A store (hub) row, merged into search results, also shows its rental and download
            // state.
            boolean isHub = HubUtil.getInstance(mContext).hasPricingInfo(cursor);
            updateHubViews(holder, view, isHub);
            if (isHub) {
                updateHubIndices(cursor, holder);
                HubAdapterSupport.getInstance().bind(cursor, holder, mContext, mListType);
            }
        }
    }

    /** The store row's download views inflate with its first store row and hide on other rows. */
    private void updateHubViews(ViewHolder holder, View v, boolean isHub) {
        ViewStub hubStub = (ViewStub) v.findViewById(R.id.list_item_hub_stub);
        // Once inflated, a ViewStub is removed from the view hierarchy, so this lookup returns
        // null on later binds and the cached holder views are kept.
        if (isHub && hubStub != null) {
            hubStub.inflate();
            holder.densityMark = (ImageView) v.findViewById(R.id.density_mark);
            holder.downloadProgressBar = (ProgressBar) v.findViewById(R.id.download_progress_bar);
            holder.progressTextLayout = v.findViewById(R.id.progress_text_layout);
            holder.downloadSizeText = (TextView) v.findViewById(R.id.download_size_text);
            holder.downloadStatusText = (TextView) v.findViewById(R.id.download_status_text);
            holder.downloadStatusButton = (ImageView) v.findViewById(R.id.download_status_button);
            holder.cancelButton = (ImageView) v.findViewById(R.id.cancel_button);
        }
        // Visibility is set on every bind because a recycled row that once showed a store item may
        // now show a plain video.
        View hubControls = v.findViewById(R.id.hub_controls);
        if (hubControls != null) {
            hubControls.setVisibility(isHub ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each index is -1 when the cursor lacks that column; the hub binder reads these indices from
     * the holder.
     */
    private void updateHubIndices(Cursor cursor, ViewHolder holder) {
        holder.pricingTypeColumn = cursor.getColumnIndex("pricing_type_code");
        holder.rentDaysColumn = cursor.getColumnIndex("rent_days");
        holder.dueDateColumn = cursor.getColumnIndex("due_date");
        holder.drmLicenseColumn = cursor.getColumnIndex("drm_license_status");
        holder.fileStatusColumn = cursor.getColumnIndex("file_status");
        holder.attrTypeColumn = cursor.getColumnIndex("video_attr_type_code");
        holder.currentDownloadSizeColumn = cursor.getColumnIndex("current_download_size");
        holder.hdFileSizeColumn = cursor.getColumnIndex("hd_file_size");
        holder.sdFileSizeColumn = cursor.getColumnIndex("sd_file_size");
        holder.downloadStatusColumn = cursor.getColumnIndex("download_status");
    }

    /**
     * Looked up again on each bind, so the holder always carries the indices for the current list
     * type's cursor; -1 marks an absent column.
     */
    private void updateIndices(Cursor cursor, ViewHolder holder) {
        holder.firstRowIndex = cursor.getColumnIndex("title");
        holder.secondRowIndex = cursor.getColumnIndex("duration");
        holder.idIndex = cursor.getColumnIndex("_id");
        // SLink file lists keep the resume position in "bookmark" and nearby lists take their path
        // from "thumbnail"; every other list type uses "resumePos" and "_data".
        if (mListType.isSLinkFileList()) {
            holder.resumePosIndex = cursor.getColumnIndex("bookmark");
        } else {
            holder.resumePosIndex = cursor.getColumnIndex("resumePos");
        }
        holder.displayNameIndex = cursor.getColumnIndex("_display_name");
        if (mListType.isNearbyFileList()) {
            holder.pathIndex = cursor.getColumnIndex("thumbnail");
        } else {
            holder.pathIndex = cursor.getColumnIndex("_data");
        }
    }

    /**
     * The video wall is tried only when it is switched on and the content qualifies; otherwise its
     * view is hidden and the static thumbnail is used.
     */
    private void updateThumbs(Cursor cursor, ViewHolder holder) {
        if (LiveThumbnail.isVideoWallOn() && isVideoWallSupportContent(cursor)) {
            updateVideowall(cursor, holder);
        } else {
            if (holder.videoWallView != null) {
                holder.videoWallView.setVisibility(View.GONE);
            }
            updateThumb(cursor, holder);
        }
    }

    /**
     * Only grid lists, only when the video wall library reports support, and never for cloud-type
     * content.
     */
    private boolean isVideoWallSupportContent(Cursor cursor) {
        return (mListType.isGrid() && HandleVWLib.Global_getSupportVW() && !mCloudUtil
                .isCloudTypeContent(cursor));
    }

    /**
     * Any failure along the way (no thumbnail file, or the engine not returning 1) falls through
     * to hiding the wall and showing the static thumbnail.
     */
    private void updateVideowall(Cursor cursor, ViewHolder holder) {
        if (holder.videoWallView != null) {
            long vid = cursor.getLong(holder.idIndex);
            String filePath = getFilePath(cursor, holder);
            String videoTitle = getTitle(cursor, holder);

            String sthumbName = mFileMgr.getThumbnailFileName(filePath, videoTitle, vid, -1);
            int position = cursor.getPosition();
            int num = HandleVWLib.Global_getNumberOfChapter();
            int engposition = 0;
            // The engine slot is 0 for the first row and (position % chapters) + 1 otherwise; with
            // 8 chapters, position 8 maps to slot 1 and position 9 to slot 2.
            if (position == 0) {
                engposition = 0;
            } else {
                engposition = (position % num) + 1;
            }

            // The wall is set up only when a thumbnail file for this path, title and id already
            // exists.
            if (mFileMgr.isThumbnailFile(filePath, videoTitle, vid, -1)) {
                holder.videoWallView.setView(LiveThumbnail.mVideoWallWidth,
                        LiveThumbnail.mVideoWallHeight, LiveThumbnail.mVideoWallfps);

                if (HandleVWLib.MscEngine_setThumbnail(engposition, sthumbName) == 1) {
                    if (mListType.isSLinkFileList()) {
                        filePath = SLinkUtil.getInstance(mContext).thumbIdToString(cursor);
                    } else {
                        filePath = getFilePath(cursor, holder);
                    }
                    ImageCache.getBitmap(filePath);
                    holder.videoWallView.setBitmapView(engposition);
                    if (LiveThumbnail.isVideoWallOn()) {
                        if (holder.thumbnailView != null) {
                            holder.thumbnailView.setVisibility(View.GONE);
                        }
                        holder.videoWallView.setVisibility(View.VISIBLE);

                        // Hover previews and their tags are attached only outside selection mode.
                        if (!mListType.isSelectable()) {
                            holder.videoWallView.setTag(R.id.KEY_URI, DB.getUri(mContext, cursor,
                                    mListType));
                            holder.videoWallView.setTag(R.id.KEY_FIRST_ROW_TEXTVIEW,
                                    holder.firstRowText);
                            holder.videoWallView
                                    .setOnHoverListener(ThumbHoverViewer.getInstance().mListHoverListener);
                        }
                        // Returning here keeps the video wall on screen; every other path reaches
                        // the fallback below.
                        return;
                    }
                }
            }
            holder.videoWallView.setVisibility(View.GONE);
            updateThumb(cursor, holder);
        }
    }

    /**
     * Shows the cached bitmap for the row's path, or the default placeholder frame on a cache
     * miss, and then wires the hover tags used by the folder or list hover viewers.
     */
    private void updateThumb(Cursor cursor, ViewHolder holder) {
        if (holder.thumbnailView != null) {
            String filePath;
            if (mListType.isSLinkFileList()) {
                filePath = SLinkUtil.getInstance(mContext).thumbIdToString(cursor);
            } else {
                filePath = getFilePath(cursor, holder);
            }

            Bitmap bmp = ImageCache.getBitmap(filePath);
            if (bmp != null) {
                holder.defaultThumbView.setVisibility(View.GONE);
                holder.thumbnailView.setVisibility(View.VISIBLE);
                // Nearby thumbnails are stretched to fill the view.
                if (mListType.isNearbyFileList()) {
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                holder.thumbnailView.setImageBitmap(bmp);
            } else {
                holder.defaultThumbView.setVisibility(View.VISIBLE);
                holder.thumbnailView.setVisibility(View.GONE);
            }

            // Folder rows get the folder hover listener plus their URI, bucket id and path text
            // view as tags; typical rows get the list hover listener unless the content is cloud
            // type.
            if (!mListType.isSelectable()) {
                if (mListType.isFolder()) {
                    holder.thumbnailView
                            .setOnHoverListener(mFolderHoverViewer.getFolderHoverListener());
                    holder.thumbnailView.setTag(R.id.KEY_URI, DB.getUri(mContext, cursor, mListType));
                    mFolderHoverViewer.setListType(mListType);
                    int bucket_index = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    if (bucket_index != -1) {
                        holder.thumbnailView.setTag(R.id.KEY_BUCKET_ID,
                                cursor.getInt(bucket_index));
                    }
                    holder.thumbnailView.setTag(R.id.KEY_SECOND_ROW_TEXTVIEW, holder.secondRowText);
                } else if (mListType.isTypical()) {
                    if (!mCloudUtil.isCloudTypeContent(cursor)) {
                        holder.thumbnailView
                                .setOnHoverListener(ThumbHoverViewer.getInstance().mListHoverListener);
                    }
                    // A row without a bitmap loses any hover listener, including one just set
                    // above.
                    if (bmp == null) {
                        holder.thumbnailView.setOnHoverListener(null);
                    }
                    holder.thumbnailView.setTag(R.id.KEY_URI, DB.getUri(mContext, cursor, mListType));
                }
                holder.thumbnailView.setTag(R.id.KEY_FIRST_ROW_TEXTVIEW, holder.firstRowText);
            }
        }
    }

    /**
     * For example, a null path or "   " becomes NULLPATH, while a real path is returned unchanged.
     */
    private String getFilePath(Cursor cursor, ViewHolder holder) {
        String filePath = cursor.getString(holder.pathIndex);

        if (filePath == null || filePath.trim().length() == 0) {
            filePath = NULLPATH;
        }
        return filePath;
    }

    /**
     * Cloud server-only items take their title from the display name through CloudUtil; otherwise
     * the title column is used, or "" when that column is absent.
     */
    private String getTitle(Cursor cursor, ViewHolder holder) {
        String videoTitle;
        if (mCloudUtil.isCloudServerOnlyContent(cursor)) {
            videoTitle = mCloudUtil.getCloudTitle(cursor.getString(holder.displayNameIndex));
        } else if (holder.firstRowIndex != -1) {
            videoTitle = cursor.getString(holder.firstRowIndex);
        } else {
            videoTitle = "";
        }
        return videoTitle;
    }

    private void updateFirstRowText(Cursor cursor, ViewHolder holder) {
        if (holder.firstRowText != null) {
            // Folder rows show the bucket display name and leave the text unchanged when the
            // column is missing.
            if (mListType.isFolder()) {
                int bucketDisplayIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                if (bucketDisplayIndex != -1) {
                    holder.firstRowText.setText(cursor.getString(bucketDisplayIndex));
                } else {
                    Utils.log("updateFirstRowText() : Failed to read bucketDisplay Index");
                }
            } else {
                String title = getTitle(cursor, holder);
                // Highlighting applies only to search and device-search lists that have a search
                // key; all other lists show the plain title.
                if ((mSearchKey == null)
                        || ((!mListType.isSearch() && !mListType.isDeviceSearchFileLists()))) {
                    holder.firstRowText.setText(title);
                } else {
                    updateSearchHighLight(cursor, holder, title);
                }
            }
            holder.firstRowText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Finds the first case-insensitive match of the search key in the title and colours those
     * characters; an empty key or no match shows the plain title.
     */
    private void updateSearchHighLight(Cursor cursor, ViewHolder holder, String title) {
        if (mSearchKey.length() > 0) {
            int idx;
            int len = mSearchKey.length();
            String temp = title.toLowerCase();
            String findString = mSearchKey.toLowerCase();

            // need to get combined character if search string is ending with
            // consonant or matra.
            char[] searchString = PlatformCompat.getPrefixCharForIndian(holder.firstRowText.getPaint(), title, mSearchKey.toCharArray());
            // When the platform helper returns a replacement prefix, both the search text and the
            // highlight length come from it instead of the raw key.
            if (searchString != null) {
                findString = new String(searchString);
                len = findString.length();
            }

            // For example, the title "Holiday Trip" and the key "trip" give idx 8 and len 4, so
            // characters 8 to 12 of the original title are coloured.
            if ((idx = temp.indexOf(findString)) != -1) {
                SpannableString sText = new SpannableString(title);
                sText.setSpan(new ForegroundColorSpan(Color.rgb(0, 148, 176)), idx, idx + len, 0);
                holder.firstRowText.setText(sText);
            } else {
                holder.firstRowText.setText(title);
            }
        } else {
            holder.firstRowText.setText(title);
        }
    }

    private void updateSecondRowText(Cursor cursor, ViewHolder holder, View v) {
        if (mListType.isFolder()) {
            updateFolderSecondRowText(cursor, holder);
        } else {
            updateListSecondRowText(cursor, holder, v);
        }
    }

    /**
     * Cloud folders show their service name; local folders show their directory path without the
     * leading "/storage" or "/mnt" and without the last path segment.
     */
    private void updateFolderSecondRowText(Cursor cursor, ViewHolder holder) {
        if (holder.secondRowText != null) {
            if (mCloudUtil.isDropboxContent(cursor)) {
                holder.secondRowText.setText(R.string.dropbox);
            } else if (mCloudUtil.isSKTCloudContent(cursor)) {
                holder.secondRowText.setText(R.string.tcloud);
            } else if (mCloudUtil.isBaiduContent(cursor)) {
                holder.secondRowText.setText(R.string.baidu);
            } else {
                String path = cursor.getString(holder.pathIndex);
                if (path != null) {
                    if (path.startsWith("/storage")) {
                        // For example, "/storage/emulated/0/Movies/a.mp4" becomes
                        // "/emulated/0/Movies".
                        path = path.substring("/storage".length());
                    } else if (path.startsWith("/mnt")) {
                        path = path.substring("/mnt".length());
                    }

                    int index = path.lastIndexOf('/');
                    if (index != -1) {
                        path = path.substring(0, index);
                    }

                    PlatformCompat.enableMultiSelection(holder.secondRowText, false);
                    holder.secondRowText.setText(path);
                }
            }
            // The first folder row whose bucket id equals the saved last folder (or the first
            // video bucket by default) seeds the shared selectedItem.
            if (selectedItem == null) {
                int bucket_index = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                if ((bucket_index != -1) && (cursor.getInt(bucket_index) == getCurrentBucketId())) {
                    selectedItem = holder.secondRowText.getText().toString();
                }
            }

            // The selected flag is matched on the shown path text, not on the bucket id;
            // updateSelectedFolderText reads it later in the same bind.
            if (mListType.isFolder() && selectedItem != null) {
                if (selectedItem.equals(holder.secondRowText.getText().toString())) {
                    holder.isSelectedFolder = true;
                } else {
                    holder.isSelectedFolder = false;
                }
            }
        }
    }

    /**
     * Reads the "lastFolder" preference and falls back to the first video bucket id when nothing
     * is saved.
     */
    private int getCurrentBucketId() {
        DB db = DB.getInstance(mContext);
        return Pref.get(mContext).loadInt("lastFolder", db.getVideoFirstBucketId());
    }

    /**
     * Builds the "elapsed / total" text, sets its spoken description and updates the resume
     * progress bar.
     */
    private void updateListSecondRowText(Cursor cursor, ViewHolder holder, View v) {
        if (holder.secondRowText != null) {
            String duration = null;
            long currentTime = 0;

            // The duration comes from the duration column; if it is absent or null the file is
            // probed by path, and if that also fails "0" is used.
            if (holder.secondRowIndex != -1) {
                duration = cursor.getString(holder.secondRowIndex);
            }

            // Nearby lists never show a resume position, so their elapsed time stays 0.
            if (!mListType.isNearbyFileList() && holder.resumePosIndex != -1) {
                currentTime = cursor.getInt(holder.resumePosIndex);
            }

            if (duration == null) {
                duration = Utils.getTotalDuration(cursor.getString(holder.pathIndex), mContext);
            }

            // fall back to zero so the duration can still be parsed
            if (duration == null) {
                duration = "0";
            }

            long durationTime = Long.parseLong(duration);

            String strElapsed = String.format("%s", Utils.stringForTime(currentTime));
            String strDuration = String.format("%s", Utils.stringForTime(durationTime));

            // Cloud content with an unknown (zero) duration shows "--:--:--" instead of a zero
            // time.
            if ((mCloudUtil.isCloudTypeContent(cursor)) && (durationTime == 0)) {
                strDuration = "--:--:--";
            }

            PlatformCompat.enableMultiSelection(holder.secondRowText, false);
            holder.secondRowText.setVisibility(View.VISIBLE);
            holder.secondRowText.setText(strElapsed + " / " + strDuration);
            updateProgessBar(currentTime, durationTime, holder, v);
            holder.secondRowText.setContentDescription(Utils.getTimeTalkback(mContext, strElapsed)
                    + " / " + Utils.getTimeTalkback(mContext, strDuration) + ", "
                    + mContext.getString(R.string.double_tap_to_play));

        }
    }

    /**
     * Selection-mode and folder lists never show the resume bar.
     */
    private void updateProgessBar(long currentTime, long durationTime, ViewHolder holder, View v) {
        if (mListType.isSelectable() || mListType.isFolder()) {
            if (holder.progressView != null) {
                holder.progressView.setVisibility(View.GONE);
            }
        } else {
            int currentPercent = 0;

            // The percentage is current * 100 / duration, raised to 1 for any positive position
            // that rounds down to 0; for example, 30000 of 120000 gives 25, and 500 of 120000
            // gives 1.
            if (durationTime > 0) {
                if (currentTime <= 0) {
                    currentPercent = 0;
                } else {
                    currentPercent = (int) ((currentTime * 100) / durationTime);
                    if (currentPercent == 0) {
                        currentPercent = 1;
                    }
                }
            }

            // The bar is shown only partway through; 0 (not started) and exactly 100 (finished)
            // hide it.
            if ((currentPercent != 0) && (currentPercent != 100)) {
                ViewStub progressStub = (ViewStub) v
                        .findViewById(R.id.list_item_progressview_stub);
                if (progressStub != null) {
                    progressStub.inflate();
                    holder.progressView = (ProgressBar) v.findViewById(R.id.progressview);
                }
                if (holder.progressView != null) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(currentPercent);
                }
            } else {
                if (holder.progressView != null) {
                    holder.progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Codes 0, 1 and 2 passed to setCloudIcon select the Dropbox, T cloud and Baidu icons; other
     * cloud content and folder rows hide the icon.
     */
    private void updateCloudIcon(Cursor cursor, ViewHolder holder, View v) {
        if (mCloudUtil == null || mListType.isFolder()) {
            if (holder.cloudIcon != null) {
                holder.cloudIcon.setVisibility(View.GONE);
            }
        } else if (mCloudUtil.isDropboxServerOnlyContent(cursor)) {
            setCloudIcon(v, holder, 0);
        } else if (mCloudUtil.isSKTCloudServerOnlyContent(cursor)) {
            setCloudIcon(v, holder, 1);
        } else if (mCloudUtil.isBaiduServerOnlyContent(cursor)) {
            setCloudIcon(v, holder, 2);
        } else {
            if (holder.cloudIcon != null) {
                holder.cloudIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the cloud stub on first use, sets the background drawable for the given code and
     * makes the icon visible.
     */
    private void setCloudIcon(View v, ViewHolder holder, int value) {
        ViewStub cloudStub = (ViewStub) v.findViewById(R.id.list_item_cloud_stub);
        if (cloudStub != null) {
            cloudStub.inflate();
            holder.cloudIcon = (ImageView) v.findViewById(R.id.cloud);
        }
        switch (value) {
        case 0:
            holder.cloudIcon.setBackground(mContext.getDrawable(R.drawable.library_list_icon_dropbox));
            break;
        case 1:
            holder.cloudIcon.setBackground(mContext.getDrawable(R.drawable.video_tcloud_icon));
            break;
        case 2:
            holder.cloudIcon.setBackground(mContext.getDrawable(R.drawable.baidu_icon));
            break;
        }

        if (holder.cloudIcon != null) {
            holder.cloudIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The folder icon exists only from the stub's inflation in a folder list; non-folder lists
     * hide it when a recycled row has one.
     */
    private void updateFolderIcon(ViewHolder holder, View v) {
        if (mListType.isFolder()) {
            ViewStub folderStub = (ViewStub) v.findViewById(R.id.list_item_folder_stub);
            if (folderStub != null) {
                folderStub.inflate();
                holder.folderIcon = (ImageView) v.findViewById(R.id.folder_icon);
            }
        } else {
            if (holder.folderIcon != null) {
                holder.folderIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The private-content marker is shown only while private storage is mounted and the row's path
     * starts with the private directory.
     */
    private void updatePrivateContentIcon(Cursor cursor, ViewHolder holder, View v) {
        if (Utils.isPrivateMounted(mContext)) {
            String filePath = getFilePath(cursor, holder);
            String secretDir = Utils.getPrivateDir(mContext);
            if (secretDir != null && filePath.startsWith(secretDir)) {
                ViewStub personalStub = (ViewStub) v.findViewById(R.id.list_item_private_stub);
                if (personalStub != null) {
                    personalStub.inflate();
                    holder.privateContentIcon = (ImageView) v.findViewById(R.id.private_icon);
                }
                if (holder.privateContentIcon != null) {
                    holder.privateContentIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.privateContentIcon != null) {
                    holder.privateContentIcon.setVisibility(View.GONE);
                }
            }
        } else {
            if (holder.privateContentIcon != null) {
                holder.privateContentIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * List mode moves the divider line's start margin to the selection or normal margin; selection
     * mode also shows the checkbox and checks it when the MultiSelector holds the row's URI.
     */
    private void updateSelectedState(Cursor cursor, ViewHolder holder, View v) {
        if (!mListType.isGrid()) {
            holder.dividerLine = (LinearLayout) v.findViewById(R.id.bottom_line);
            lp = (LinearLayout.LayoutParams) holder.dividerLine.getLayoutParams();
        }
        if (mListType.isSelectable()) {
            ViewStub checkboxStub = (ViewStub) v.findViewById(R.id.list_item_checkbox_stub);
            if (checkboxStub != null) {
                checkboxStub.inflate();
                holder.listcheckBox = (CheckBox) v.findViewById(R.id.listcheckbox);
            }
            if (!mListType.isGrid()) {
                lp.setMarginStart((int) mContext.getResources().getDimension(
                        R.dimen.list_divider_left_margin_selection));
            }
            if (mListType.isGrid()) {
                holder.listcheckBox.setButtonDrawable(mContext
                        .getDrawable(R.drawable.custom_check_box));
            }
            if (holder.listcheckBox != null) {
                holder.listcheckBox.setVisibility(View.VISIBLE);
            }
            Uri uri = DB.getUri(mContext, cursor, mListType);
            holder.listcheckBox.setChecked(MultiSelector.getInstance(mContext).has(uri));

        } else {
            if (!mListType.isGrid()) {
                lp.setMarginStart((int) mContext.getResources().getDimension(
                        R.dimen.list_divider_left_margin));
            }

            if (holder.listcheckBox != null) {
                // Leaving selection mode clears and hides a checkbox left over from an earlier
                // binding of this row.
                holder.listcheckBox.setChecked(false);
                holder.listcheckBox.setVisibility(View.GONE);
            }
        }
        // Writing the params back makes the changed margin take effect.
        if (!mListType.isGrid()) {
            holder.dividerLine.setLayoutParams(lp);
        }
    }

    /**
     * Only non-portrait folder lists highlight the selected folder inline.
     */
    private void updateSelectedFolderText(Cursor cursor, ViewHolder holder, View view) {
        if (mOrientation != Configuration.ORIENTATION_PORTRAIT && mListType.isFolder()) {
            if (holder.isSelectedFolder) {
                setCurrentFolder(view);
            } else {
                unsetOtherFolder(view);
            }
        }
    }

    /**
     * Clears the highlight from every child slot and then highlights the chosen row;
     * unsetOtherFolder's null check skips slots that have no child view.
     */
    public void updateFolderView(TwGridView listView, View selectedView) {
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            unsetOtherFolder(view);
        }
        setCurrentFolder(selectedView);
    }

    public void dismissFolderHoverViewer() {
        if (mFolderHoverViewer != null) {
            mFolderHoverViewer.dismissFolderPreviewPopup();
        }
    }

    /**
     * Stores the row's path text as the shared selectedItem, so later binds can recognise the row,
     * and draws its title bold in the pressed colour.
     */
    private void setCurrentFolder(View view) {
        if (view != null && view.getTag() != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            selectedItem = holder.secondRowText.getText().toString();
            holder.firstRowText.setTextColor(mContext.getResources()
                    .getColor(R.color.pressed_text));
            holder.firstRowText.setTypeface(null, Typeface.BOLD);
            holder.firstRowText.invalidate();
            holder.secondRowText.invalidate();
        }
    }

    /**
     * Restores the default colours and normal weight, clears the selected flag and removes any row
     * background.
     */
    private void unsetOtherFolder(View view) {
        if (view != null && view.getTag() != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.isSelectedFolder = false;
            holder.firstRowText.setTextColor(mContext.getResources().getColor(
                    R.color.list_default_text));
            holder.firstRowText.setTypeface(null, Typeface.NORMAL);
            holder.secondRowText.setTextColor(mContext.getResources().getColor(
                    R.color.list_default_text));
            holder.firstRowText.invalidate();
            holder.secondRowText.invalidate();
            view.setBackground(null);
        }
    }

    /**
     * Per-row cache of views and cursor column indices, kept in the row view's tag and refilled on
     * each bind.
     */
    class ViewHolder {
        /**
         * Compared with the adapter's current layout and orientation to decide whether a recycled
         * row can be reused.
         */
        int layoutId;
        int orientation;
        TextView firstRowText;
        TextView secondRowText;
        FrameLayout defaultThumbView;
        ImageView thumbnailView;
        ImageView cloudIcon;
        ImageView folderIcon;
        ProgressBar progressView;
        ListView videoWallView;
        ImageView privateContentIcon;
        CheckBox listcheckBox;
        /**
         * Cursor column indices from updateIndices; -1 means the column is absent from the cursor.
         */
        int firstRowIndex;
        int secondRowIndex;
        int resumePosIndex;
        int pathIndex;
        int idIndex;
        int displayNameIndex;
        /**
         * Set during folder second-row binding when the row's path text equals the shared
         * selectedItem.
         */
        boolean isSelectedFolder;
        LinearLayout dividerLine;
        // Hub rows (HubAdapterSupport): cursor columns, and the views of the list row's store stub.
        int pricingTypeColumn, rentDaysColumn, dueDateColumn, drmLicenseColumn;
        int fileStatusColumn, attrTypeColumn, downloadStatusColumn;
        int currentDownloadSizeColumn, hdFileSizeColumn, sdFileSizeColumn;
        ImageView densityMark, downloadStatusButton, cancelButton;
        ProgressBar downloadProgressBar;
        View progressTextLayout;
        TextView downloadSizeText, downloadStatusText;
    }
}
