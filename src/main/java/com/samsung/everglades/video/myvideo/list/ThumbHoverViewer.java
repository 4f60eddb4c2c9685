/*
 * Shows a floating preview dialog that plays a video clip while the pointer or stylus rests over
 * an item in the video list or grid. A hover on an item reaches mListHoverListener, which posts
 * MSG_SHOW_POPUP after DETECT_DELAY; HoverPopupHandler then runs checkStopCondition, builds the
 * dialog in initViews and posts MSG_SHOW to display it. Playback begins only when the dialog's
 * surface is created, through mSHCallback and playVideo. Playback completion or error, loss of
 * audio focus, taps and hover exits all lead to MSG_DISMISS_POPUP or forceStop, which release the
 * player and the dialog. The single shared instance keeps its context, hovered view, URI and
 * player in fields, and static flags that persist across dialogs control suspension, stylus mode
 * and audio focus.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.AudioUtil;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.dialogs.DetailsDialog;
import com.samsung.everglades.video.myvideo.dialogs.RenameDialog;

import java.io.IOException;

/**
 * Single shared instance: one handler and the current dialog and player live in its fields and are
 * replaced for each preview.
 */
public class ThumbHoverViewer {

    /**
     * Milliseconds between a qualifying hover on an item and handling of MSG_SHOW_POPUP;
     * sendDelayedMessage drops any pending request first, so each new request restarts the full
     * wait.
     */
    public static final int DETECT_DELAY = 400;
    /**
     * After a tap on the preview, new previews stay suspended for this many milliseconds, until
     * the delayed MSG_SHOW_POPUP_ENABLE clears mThumbHoverPopupSuspend.
     */
    private static final int HOVER_SUSPEND_DELAY = 1000;
    /**
     * Delay before the MSG_DISMISS_POPUP queued by removeDelayedMessage runs; a hover entering the
     * preview within this window removes it and keeps the preview open.
     */
    private static final int HOVER_DETECT_MS = 10;
    /**
     * Hover detect time handed to each popup button's hover popup window in setHoverPopupAttr.
     */
    private static final int HOVER_DETECT_TIME_MS = 300;
    public static final int MSG_SHOW_POPUP = 0;
    public static final int MSG_SHOW = 1;
    public static final int MSG_DISMISS_POPUP = 2;
    public static final int MSG_ERROR_POPUP = 3;
    public static final int MSG_SHOW_POPUP_DISABLE = 4;
    public static final int MSG_SHOW_POPUP_ENABLE = 5;

    /**
     * Created lazily by getInstance and cleared by destroyInstance, so the next getInstance call
     * builds a new object with default fields.
     */
    private static ThumbHoverViewer mUniqueInstance  = null;
    private Context mContext = null;
    private Uri mUri = null;
    private Dialog mPreviewDialog;
    private MediaPlayer mMediaPlayer;
    private AirButtonViewer mAirButtonViewer = null;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView imageViewT;
    private ImageView imageViewB;
    private ImageView imageViewL;
    private ImageView imageViewR;
    private ImageView imageViewT2;
    private ImageView imageViewB2;
    private ImageView imageViewL2;
    private ImageView imageViewR2;
    private ImageView noVideoView;
    private Rect mHoverRect;
    private HoverPopupHandler mHandler;
    private AudioUtil mAudioUtil = null;
    private View mHoverView;
    private DB mDB = null;
    private float mPortHeightRate ;
    private float mPortWidthRate;
    private float mVertHeightRate;
    private float mVertWidthRate;
    /**
     * Set while the secondary button is pressed over the preview; on hover exit it keeps the
     * preview open if the air button viewer reports its button is present.
     */
    private static boolean mIsAirButtonShowing = false;
    /**
     * Tracks whether focus is held, so requestAudioFocus asks only once and abandonAudioFocus
     * gives up focus only when it is held.
     */
    private static boolean mHasAudioFocus = false;
    /**
     * Set by a stylus hover on a list item when pen hover menus are supported; initViews then adds
     * the button row. Cleared when the hover leaves the preview.
     */
    private static boolean mIsSPenHovering = false;
    /**
     * While true, no new show request is scheduled and queued show messages wait for or trigger
     * MSG_SHOW_POPUP_ENABLE.
     */
    private static boolean mThumbHoverPopupSuspend = false;
    private RelativeLayout mPopupButtonLayout ;
    private ImageView mRename;
    private ImageView mSharevia;
    private ImageView mDelete;
    private ImageView mDetails;
    /**
     * Filled by initBooleans for the current URI and list type; showPopupButton reads them to
     * decide which buttons are shown.
     */
    private boolean mDrm = false;
    private boolean mNormal = false;
    private boolean mFolder = false;
    private boolean mSkt = false;
    private boolean mDropbox = false;
    private boolean mBaidu = false;
    private boolean mCloud = false;
    private boolean mSearch = false;
    private ListType mListType;
    private DisplayManager mDisplayManager = null;
	/**
	 * Latch that lets a run of HOVER_MOVE events schedule only one preview; reset by a hover exit
	 * on an item and by dismiss.
	 */
	private boolean mActionHoverEnter = false;
	/**
	 * Pixel height of the button row, or 0 without the stylus, so that in that case a tap anywhere
	 * on the preview opens the player.
	 */
	private int mButtonLayoutHeight; 

    /**
     * Not synchronized; the lazy check creates the instance on the first call and returns the same
     * one until destroyInstance.
     */
    public static ThumbHoverViewer getInstance() {
        if (mUniqueInstance == null) {
            mUniqueInstance = new ThumbHoverViewer();
        }
        return mUniqueInstance;
    }

    public static void destroyInstance() {
        if (mUniqueInstance != null) {
            mUniqueInstance = null;
        }
    }

    private ThumbHoverViewer() {}

    /**
     * Clears queued show messages and tears down any current preview before switching context, so
     * a dialog built on the old context is not left open. The display manager is fetched here for
     * isWfdConnected.
     */
    public void setContextAndListType(Context context, ListType listType) {
        removeDelayedMessage();
        forceStop();
        mContext = context;
        mListType = listType;
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * Created lazily; a Handler built with no Looper argument binds to the looper of the thread
     * that first calls this, so all messages run on that thread.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new HoverPopupHandler();
        }
        return mHandler;
    }

    /**
     * Serializes all show and dismiss steps on one thread; each case is a step of the preview's
     * life cycle.
     */
    private class HoverPopupHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // When suspended, the message queues ENABLE and then itself, and they run in that
            // order, so the flag is cleared before the retry. If an ENABLE is already pending, as
            // after suspendHoverPopupHandler(1000), nothing is queued and this request is dropped.
            // For example, a request 200 ms after a tap sees the ENABLE due at 1000 ms and is
            // discarded.
            case MSG_SHOW_POPUP:
                if (!mThumbHoverPopupSuspend) {
                    if (checkStopCondition()) {
                        return;
                    }
                    if (mContext != null && Utils.isOnCall(mContext)) {
                        Utils.log("ThumbHoverViewer - handleMessage() onCall");
                        return;
                    }
                    // initViews needs mUri, mHoverRect and mHoverView, which checkStopCondition
                    // set through setParam just before.
                    initViews();
                    // Showing runs as a separate message, so a suspension that arrives in between
                    // can still hold it back.
                    getHandler().sendEmptyMessage(MSG_SHOW);
                } else {
                    if (!getHandler().hasMessages(MSG_SHOW_POPUP_ENABLE)) {
                        getHandler().sendEmptyMessage(MSG_SHOW_POPUP_ENABLE);
                        getHandler().sendEmptyMessage(MSG_SHOW_POPUP);
                    }
                }
                break;
            // Same suspension handling as MSG_SHOW_POPUP, applied to the step that actually
            // displays the dialog.
            case MSG_SHOW:
                if (!mThumbHoverPopupSuspend) {
                    show();
                } else {
                    if (!getHandler().hasMessages(MSG_SHOW_POPUP_ENABLE)) {
                        getHandler().sendEmptyMessage(MSG_SHOW_POPUP_ENABLE);
                        getHandler().sendEmptyMessage(MSG_SHOW);
                    }
                }
                break;
            case MSG_DISMISS_POPUP:
                dismiss();
                break;
            case MSG_ERROR_POPUP:
                break;
            // Sets suspension with no scheduled end; it lasts until an ENABLE arrives, either from
            // suspendHoverPopupHandler or queued by a later show message.
            case MSG_SHOW_POPUP_DISABLE:
                mThumbHoverPopupSuspend = true;
                break;
            case MSG_SHOW_POPUP_ENABLE:
                mThumbHoverPopupSuspend = false;
                break;
            }
        }
    }

    /**
     * Returns 90 when the preview should use the portrait layout and 0 otherwise. Rotation
     * metadata of 90 or 270 gives 90. Other rotations fall back to the stored resolution:
     * "1080x1920" at rotation 0 gives 90, while "1920x1080" at rotation 0 gives 0. Missing
     * rotation metadata counts as 0. A missing resolution leaves both sizes at 0, which gives 0.
     */
    private int getCheckRoation() {
        int videoRotation = 0;
        int wantRotation = 0;
        String checkRotationValue = "0";
        String resolution = null;
        int mVideoWidth = 0, mVideoHeight = 0;

        if (mDB == null)
            mDB = DB.getInstance(mContext);

        if (mDB != null) {
            resolution = mDB.getResolution(mUri);
            // extractData opens a new MediaMetadataRetriever on the file, so each call to this
            // method reads the file's metadata again.
            checkRotationValue = extractData(mDB.getFilePath(mUri), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        }

        // The resolution string is read as width, then the first "x", then height.
        if (resolution != null) {
            int indexX;
            int totalLenght;
            indexX = resolution.indexOf("x");
            totalLenght = resolution.length();
            mVideoWidth = Integer.valueOf(resolution.substring(0, indexX));
            mVideoHeight = Integer.valueOf(resolution.substring(indexX + 1, totalLenght));
        }

        if (checkRotationValue == null) {
            checkRotationValue = "0";
        }

        videoRotation = Integer.valueOf(checkRotationValue);

        switch(videoRotation)
        {
        case 90:
        case 270:
            wantRotation = 90;
            break;
        case 0:
        case 180:
        default:
            if (mVideoWidth < mVideoHeight)
                wantRotation = 90;
            break;
        }
        return wantRotation;
    }

    /**
     * Builds a new Dialog and AirButtonViewer for each preview. Order matters: setDialogProperties
     * must run before setContentView, because a window feature has to be requested before content
     * is set. The size rates must be computed before setDialogWindow, which multiplies the hovered
     * view's size by them.
     */
    private void initViews() {
        Utils.log("ThumbHoverViewer - initViews() called");
        mPreviewDialog = new Dialog(mContext);
        mAirButtonViewer = new AirButtonViewer(mContext, mUri, mListType, this);
        RelativeLayout relativeLayout = (RelativeLayout) View.inflate(mContext, R.layout.videoplayer_thumbnail_preview_popup_list,
                null);

        imageViewT = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackTop);
        imageViewT2 = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackTop2);
        imageViewB = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackBottom);
        imageViewB2 = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackBottom2);
        imageViewL = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackLeft);
        imageViewL2 = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackLeft2);
        imageViewR = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackRight);
        imageViewR2 = (ImageView) relativeLayout.findViewById(R.id.VideoViewbackRight2);
        noVideoView = (ImageView) relativeLayout.findViewById(R.id.VideoViewNoVideo);
        mSurfaceView = (SurfaceView) relativeLayout.findViewById(R.id.VideoView);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Playback is started by surfaceCreated, not here, because the player needs a live surface
        // to render into.
        mSurfaceHolder.addCallback(mSHCallback);

		mButtonLayoutHeight = mIsSPenHovering ? mContext.getResources().getDimensionPixelSize(R.dimen.popup_button_layout_height) : 0; 

        // The button row, with its content descriptions, hover popups and listeners, is only set
        // up for stylus hovers.
        if (mIsSPenHovering == true) { 
            mPopupButtonLayout = (RelativeLayout) relativeLayout.findViewById(R.id.PopupButtonLayout);
            mRename = (ImageView) relativeLayout.findViewById(R.id.rename);
            mRename.setContentDescription(mContext.getResources().getString(R.string.rename));
            setHoverPopupAttr(mRename);
            mSharevia = (ImageView) relativeLayout.findViewById(R.id.sharevia);
            mSharevia.setContentDescription(mContext.getResources().getString(R.string.menu_ShareVia));
            setHoverPopupAttr(mSharevia);

            mDelete = (ImageView) relativeLayout.findViewById(R.id.delete);
            mDelete.setContentDescription(mContext.getResources().getString(R.string.menu_Delete));
            setHoverPopupAttr(mDelete);
            
            mDetails  = (ImageView) relativeLayout.findViewById(R.id.details);
            mDetails.setContentDescription(mContext.getResources().getString(R.string.menu_details));
            setHoverPopupAttr(mDetails);

            setPopupButtonListener();
            showPopupButton();
        }
        setDialogProperties();
        setDialogPosition();
        mPreviewDialog.setContentView(relativeLayout);
        // Resource integers are tenths, so a value of 15 becomes a rate of 1.5. In the portrait
        // pair, height uses the common rate and width uses the port rate; the other pair uses the
        // common rate for both.
        if (mListType != null && mListType.isGrid()) {
            mPortHeightRate = (float)(mContext.getResources().getInteger(R.integer.thumbnail_preview_rate_common) / 10.0);
            mPortWidthRate = (float)(mContext.getResources().getInteger(R.integer.thumbnail_preview_rate_port) / 10.0);

            mVertHeightRate = (float)(mContext.getResources().getInteger(R.integer.thumbnail_preview_rate_common) / 10.0);
            mVertWidthRate = (float)(mContext.getResources().getInteger(R.integer.thumbnail_preview_rate_common) / 10.0);

        } else {
            mPortHeightRate = (float)(mContext.getResources().getInteger(R.integer.list_preview_rate_common) / 10.0);
            mPortWidthRate = (float)(mContext.getResources().getInteger(R.integer.list_preview_rate_port) / 10.0);

            mVertHeightRate = (float)(mContext.getResources().getInteger(R.integer.list_preview_rate_common) / 10.0);
            mVertWidthRate = (float)(mContext.getResources().getInteger(R.integer.list_preview_rate_common) / 10.0);
        }
        Utils.log("initViews - mPortHeightRate : " + mPortHeightRate + " mPortWidthRate : " + mPortWidthRate);

        setDialogWindow();
        // The air button is added only when Features.MODEL_T is false.
        if (!Features.MODEL_T) {
            mAirButtonViewer.addAirButton(relativeLayout);
        }

        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                // Returning true on DOWN is what makes this listener receive the matching UP; a
                // pending dismiss is cancelled so the preview survives the press.
                case MotionEvent.ACTION_DOWN:
                    if (getHandler().hasMessages(MSG_DISMISS_POPUP)) {
                        getHandler().removeMessages(MSG_DISMISS_POPUP);
                    }
                    ret = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Pending show requests are cancelled and previews suspended for
                    // HOVER_SUSPEND_DELAY, so the item under the finger does not immediately
                    // reopen a preview while the player launches.
                    removeDelayedMessage();
                    suspendHoverPopupHandler(HOVER_SUSPEND_DELAY);
                    forceStop();
                    // Only a tap below the popup button row opens the player
                    if( 0 <=  event.getX() && v.getWidth() >= event.getX() && 
						mButtonLayoutHeight <= event.getY() && v.getHeight() >= event.getY()){
                        // Focus is given up before the full player starts, so the preview does not
                        // keep it.
                        abandonAudioFocus();
                        runVideoPlayer();
                    }
                    break;
                }
                return ret;
            }

            // Casts mContext to Activity, so this path requires the context given to
            // setContextAndListType to be an Activity.
            private void runVideoPlayer() {
                Args args = new Args();
                args.setActivity((Activity) mContext).setPath(mDB.getFilePath(mUri));
                Executor.execute(1, args);
            }
        });

        relativeLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                // A secondary button press marks the air button as showing; the ACTION_HOVER_EXIT
                // case below checks this flag.
                if(event.getButtonState() == MotionEvent.BUTTON_SECONDARY && !Features.MODEL_T){
                    Utils.log("ThumbHoverViewer - initViews() BUTTON_SECONDARY");
                    mIsAirButtonShowing = true;
                }
                switch(event.getAction()){
                // Moving within the preview cancels any dismiss queued when the pointer left the
                // list item.
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (getHandler().hasMessages(MSG_DISMISS_POPUP)) {
                        getHandler().removeMessages(MSG_DISMISS_POPUP);
                    }
                    if (mIsSPenHovering) {
                        try {
                            PlatformCompat.setPointerIcon(2, 10);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    Utils.log("ThumbHoverViewer - initViews() inner hover listener ENTER");
                    if (getHandler().hasMessages(MSG_DISMISS_POPUP)) {
                        getHandler().removeMessages(MSG_DISMISS_POPUP);
                    }
                    if (mIsSPenHovering) { 
                        try {
                            PlatformCompat.setPointerIcon(2, 10);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The preview is dismissed unless the air button is present and was opened by a
                // secondary press. Both flags are then cleared, so the next preview starts without
                // the button row unless a new stylus hover sets it again.
                case MotionEvent.ACTION_HOVER_EXIT:
                    if(mAirButtonViewer != null && mAirButtonViewer.mAirButtonIsThere() && mIsAirButtonShowing){
                        //Don't dismiss popup
                    }else{
                        dismissPopupMessage();
                    }
                    if (mIsSPenHovering) {
                        try {
                            PlatformCompat.setPointerIcon(2, 1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    mIsSPenHovering = false;
                    mIsAirButtonShowing = false;
                    Utils.log("ThumbHoverViewer - initViews() inner hover listener EXIT");
                    break;
                }
                return true;
            }
        });
    }

    /**
     * The dismiss queued here is removed again by removeDelayedMessage, which queues its own
     * dismiss after HOVER_DETECT_MS. The net effect is a dismissal 10 ms later, with all pending
     * show requests cancelled.
     */
    public void dismissPopupMessage(){
        getHandler().sendEmptyMessage(MSG_DISMISS_POPUP);
        removeDelayedMessage();
    }

  /**
   * Runs from surfaceCreated. It returns early when the URI or surface is missing, and closes the
   * preview when no file path is found. Any earlier player is released before a new one is built,
   * so only one holds the surface. Setup exceptions are only logged, which leaves the dialog open
   * without playback.
   */
  private void playVideo() {
        if (mUri == null || mSurfaceHolder == null)
            return;

        if(mAudioUtil == null){
            mAudioUtil = new AudioUtil(mContext);
        }
        if (mDB == null)
            mDB = DB.getInstance(mContext);

        if (mDB.getFilePath(mUri) == null) {
            getHandler().sendEmptyMessage(MSG_DISMISS_POPUP);
            return;
        }

        try {

            if (mMediaPlayer != null) {
                setAIAContext(false);
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            
            mMediaPlayer = new MediaPlayer();
            // When the ringer mode is normal, focus must be granted or the preview closes; in
            // other ringer modes playback starts without checking the result. A non-zero resume
            // position seeks first, and playback then starts in onSeekComplete; otherwise it
            // starts here.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Utils.log("ThumbHoverViewer - onPrepared.");
                    if(mAudioUtil.isRingerModeNormal() && !requestAudioFocus()) {
                        getHandler().sendEmptyMessage(MSG_DISMISS_POPUP);
                        return;
                    }
                    // The resume value goes to seekTo, which takes milliseconds;
                    // setSurfaceViewImage multiplies the same value by 1000 for getFrameAtTime,
                    // which takes microseconds, so 5000 becomes 5,000,000.
                    int resume = (int) mDB.getResumePosition(mUri);
                    if (resume != 0) {
                        mp.seekTo(resume);
                    } else {
                        Utils.log("start player");
                        requestAudioFocus();
                        mp.start();
                    }
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // requestAudioFocus returns at once when focus is already held, so calling it
                    // before each start does not request it twice.
                    requestAudioFocus();
                    mp.start();
                }
            });

            // When the clip ends, the preview closes rather than looping.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    setAIAContext(mp, false);
                    mp.release();
                    removeDelayedMessage();
                    getHandler().sendEmptyMessage(MSG_DISMISS_POPUP);
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Utils.log("ThumbHoverViewer - onError :" + what + " :" + extra);
                    mp.reset();
                    removeDelayedMessage();
                    getHandler().sendEmptyMessage(MSG_DISMISS_POPUP);
                    // Returning false lets MediaPlayer go on to call the completion listener after
                    // this error.
                    return false;
                }
            });

            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        // Clears the thumbnail background set by setSurfaceViewImage once real
                        // frames start to render.
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            mSurfaceView.setBackground(null);
                            break;
                        case 10951:
                            // Clip has no playable video track
                            noVideoView.setImageResource(R.mipmap.video);
                            noVideoView.setBackgroundColor(Color.parseColor("#252628"));
                            noVideoView.setVisibility(View.VISIBLE);
                            break;
                    }
                    return false;
                }
            });

            // Paths stored as content URIs go through the Context and Uri overload; all others are
            // opened as file paths.
            if (mDB.getFilePath(mUri).startsWith("content://")) {
                mMediaPlayer.setDataSource(mContext, Uri.parse(mDB.getFilePath(mUri)));
            } else {
                mMediaPlayer.setDataSource(mDB.getFilePath(mUri));
            }

            if (isWfdConnected()) {
                PlatformCompat.setParameter(mMediaPlayer, 2500, 1);
            }

            mMediaPlayer.setDisplay(mSurfaceHolder);
            // During a call the preview plays on the system stream instead of the music stream.
            if (Utils.isOnCall(mContext)) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            setAIAContext(true);
            // Preparation is asynchronous; the onPrepared callback above continues the start-up.
            mMediaPlayer.prepareAsync();
            // The border image views are shown only when Features.SUPPORT_PEN_HOVER_MENUS is
            // false.
            if (!Features.SUPPORT_PEN_HOVER_MENUS) {
                showBoarders();
            }
            if (mSurfaceView != null) {       
                // A still frame at the resume position is shown as the background until
                // MEDIA_INFO_VIDEO_RENDERING_START clears it.
                setSurfaceViewImage();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        }
    }

    private void setSurfaceViewImage() {
        int resume = (int) mDB.getResumePosition(mUri);
        Bitmap clip = getThumbnailBitmap(mUri, resume);
        Drawable image = new BitmapDrawable(mContext.getResources(), clip);
        mSurfaceView.setBackground(image);
    }
    
    /**
     * The frame is scaled to the same size setDialogWindow gives the dialog. For example, a
     * 400x300 hover view at rate 1.5, not portrait, gives a 600 wide by 450 high frame. In
     * portrait the view's width feeds the height and its height feeds the width. Any failure is
     * logged and null is returned, and the retriever is released in every case.
     */
    private Bitmap getThumbnailBitmap(Uri uri, long tiemeUs) {
        Bitmap ret = null;
        int height = 0;
        int width = 0;
        if (getCheckRoation() == 90) {
            height = (int) (mHoverView.getWidth() * mPortHeightRate);
            width = (int) (mHoverView.getHeight() * mPortWidthRate);
        } else {
            height = (int) (mHoverView.getHeight() * mVertHeightRate);
            width = (int) (mHoverView.getWidth() * mVertWidthRate);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mDB.getFilePath(uri));
            PlatformCompat.setVideoSize(retriever, width, height, false, true);
            ret = retriever.getFrameAtTime(tiemeUs * 1000);
        } catch (Exception ex) {
            Utils.log(ex.toString());
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                Utils.log(ex.toString());
            }
        }
        return ret;
    }

    /**
     * All four buttons share one touch listener and one hover listener, which tell the buttons
     * apart by view id.
     */
    private void setPopupButtonListener() {
        mRename.setOnTouchListener(mButtonTouchListener);
        mRename.setOnHoverListener(mButtonHoverListener);

        mSharevia.setOnTouchListener(mButtonTouchListener);
        mSharevia.setOnHoverListener(mButtonHoverListener);
 
        mDelete.setOnTouchListener(mButtonTouchListener);
        mDelete.setOnHoverListener(mButtonHoverListener);

        mDetails.setOnTouchListener(mButtonTouchListener);
        mDetails.setOnHoverListener(mButtonHoverListener);
    }

    /**
     * DOWN shows the pressed icon and plays the click sound; returning true there secures the
     * matching UP. UP restores the icon, opens that button's action and logs it. forceStop then
     * closes the preview after the action has been started.
     */
    private View.OnTouchListener mButtonTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent ev) {
            boolean ret = false;
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	ret = true;
                if (getHandler().hasMessages(MSG_DISMISS_POPUP)) {
                    getHandler().removeMessages(MSG_DISMISS_POPUP);
                }
                switch (v.getId()) {
                case R.id.rename:
                    mRename.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_rename_pressed);
                    break;
                case R.id.sharevia:
                    mSharevia.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_share_pressed);
                    break;
                case R.id.delete:
                    mDelete.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_delete_pressed);
                    break;
                case R.id.details:
                    mDetails.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_detail_pressed);
                    break;
                }
                v.playSoundEffect(SoundEffectConstants.CLICK);
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                case R.id.rename:
                    mRename.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_rename);
                    new RenameDialog(mContext, mUri).showDialog();
                    if (mContext != null) {
                        Utils.insertLog(mContext, "VPTH", -1, "Rename");
                    }
                    break;
                case R.id.sharevia:
                    mSharevia.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_share);
                    MultiSelector.getInstance(mContext).supportSingleShareVia(mUri, mListType);
                    if (mContext != null) {
                        Utils.insertLog(mContext, "VPTH", -1, "Share Via");
                    }
                    break;
                case R.id.delete:
                    mDelete.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_delete);
                    MultiSelector.getInstance(mContext).supportSingleDelete(mUri, mListType);
                    if (mContext != null) {
                        Utils.insertLog(mContext, "VPTH", -1, "Delete");
                    }
                    break;
                case R.id.details:
                    mDetails.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_detail);
                    new DetailsDialog(mContext, mUri, mListType).showDialog();
                    if (mContext != null) {
                        Utils.insertLog(mContext, "VPTH", -1, "Details");
                    }
                    break;
                }
                forceStop();
                break;
            }
            return ret;
        }
    };

    /**
     * Entering a button shows its focused icon and leaving restores the normal one. Enter and move
     * cancel any queued dismiss, so moving from the preview onto a button keeps it open.
     */
    private View.OnHoverListener mButtonHoverListener = new View.OnHoverListener() {
        public boolean onHover(View v, MotionEvent ev) {
            if (mIsSPenHovering) { 
                try {
                    PlatformCompat.setPointerIcon(2, 10);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            switch (ev.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE: 
                if (getHandler().hasMessages(MSG_DISMISS_POPUP)) {
                    getHandler().removeMessages(MSG_DISMISS_POPUP);
                }
                if (mIsSPenHovering) {
                    try {
                        PlatformCompat.setPointerIcon(2, 10); 
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                switch (v.getId()) {
                case R.id.rename:
                    mRename.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_rename);
                    break;
                case R.id.sharevia:
                    mSharevia.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_share);
                    break;
                case R.id.delete:
                    mDelete.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_delete);
                    break;
                case R.id.details:
                    mDetails.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_detail);
                    break;
                }
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                if (getHandler().hasMessages(MSG_DISMISS_POPUP)) {
                    getHandler().removeMessages(MSG_DISMISS_POPUP);
                }
                switch (v.getId()) {
                case R.id.rename:
                    mRename.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_rename_focused);
                    break;
                case R.id.sharevia:
                    mSharevia.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_share_focused);
                    break;
                case R.id.delete:
                    mDelete.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_delete_focused);
                    break;
                case R.id.details:
                    mDetails.setImageResource(R.drawable.video_air_view_zoom_in_btn_icon_detail_focused);
                    break;
                }
                break;
            }
            return false;
        }
    };

    /**
     * Reads mListType without a null check, so it needs setContextAndListType to have given a
     * non-null list type. A null path counts as not DRM, and any of the three cloud checks marks
     * the item as cloud.
     */
    private void initBooleans() {
        String mPath = mDB.getFilePath(mUri);
        mDrm = (mPath != null) ?  DRMUtil.getInstance(mContext).isDrmFile(mPath) : false;
        mNormal = mListType.isTypical();
        mFolder = mListType.isFolder();
        mSkt = CloudUtil.get(mContext).isSKTCloudContent(mUri);
        mDropbox = CloudUtil.get(mContext).isDropboxContent(mUri);
        mBaidu = CloudUtil.get(mContext).isBaiduContent(mUri);
        mCloud = mSkt || mDropbox || mBaidu;
        mSearch = mListType.isSearch();
    }

    /**
     * Rename and Share via appear only for normal, folder or search lists, and only for items that
     * are neither cloud nor DRM. Delete also allows DRM items but not cloud ones, and Details
     * always appears. For example, a DRM file in a normal list shows Delete and Details, and a
     * cloud item shows only Details. Otherwise buttons keep their inflated visibility.
     */
    private void showPopupButton() {
        initBooleans();
        mPopupButtonLayout.setVisibility(View.VISIBLE);
        if ((mNormal || mFolder || mSearch) && !mCloud && !mDrm) {
            mRename.setVisibility(View.VISIBLE);
        }
        if ((mNormal || mFolder || mSearch) && !mCloud && !mDrm) {
            mSharevia.setVisibility(View.VISIBLE);
        }
        if ((mNormal || mDrm || mFolder || mSearch) && !mCloud) {
            mDelete.setVisibility(View.VISIBLE);
        }
        mDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Permanent or transient loss of audio focus closes the preview; gaining focus and loss with
     * ducking are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                getHandler().sendEmptyMessage(MSG_DISMISS_POPUP);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            }
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Utils.log("ThumbHoverViewer - surfaceCreated()");
            // Keeps the holder that became valid and starts playback on it.
            mSurfaceHolder = holder;
            playVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Utils.log("ThumbHoverViewer - surfaceDestroyed()");
            // The player is released when the surface goes away, since it can no longer render
            // there.
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                setAIAContext(false);
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    };

    /**
     * The flag is set before asking and reset if the request is refused. The first granted call
     * returns true and later calls return true without asking again. The method returns false when
     * mAudioUtil is null and focus is not held.
     */
    private boolean requestAudioFocus() {
        if(mAudioUtil != null && !mHasAudioFocus){
            mHasAudioFocus = true;
            int result = mAudioUtil.requestAudioFocus(mAudioFocusListener);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                return true;
            }else{
                mHasAudioFocus = false;
            }
        }
        return mHasAudioFocus;
    }

    private void abandonAudioFocus(){
        if(mAudioUtil != null && mHasAudioFocus){
            mHasAudioFocus = false;
            mAudioUtil.abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * Copies the current attributes, including the x and y set in setDialogPosition, then
     * overrides only the size. For example, a 300x200 hover view at rate 1.2, not portrait, gives
     * a 360 wide by 240 high window.
     */
    private void setDialogWindow() {
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.copyFrom(mPreviewDialog.getWindow().getAttributes());
        if (getCheckRoation() == 90) {
            mLayoutParams.height =  (int)  (mHoverView.getWidth() * mPortHeightRate);
            mLayoutParams.width = (int) (mHoverView.getHeight() * mPortWidthRate);
        } else {
            mLayoutParams.height = (int) (mHoverView.getHeight() * mVertHeightRate);
            mLayoutParams.width = (int) (mHoverView.getWidth() * mVertWidthRate);
        }
        Window window = mPreviewDialog.getWindow();
        window.setAttributes(mLayoutParams);
    }

    private void setDialogProperties() {
        mPreviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPreviewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPreviewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * x and y are written to the live attributes object after setAttributes has already run; they
     * take effect when setDialogWindow copies and re-applies these attributes. With TOP|START
     * gravity they are offsets from the top-left: an item at (100, 300) with a margin of 20 puts
     * the preview at (80, 280).
     */
    private void setDialogPosition() {
        int adjustValue = mContext.getResources().getDimensionPixelSize(R.dimen.Listpreview_start_margin_X);
        WindowManager.LayoutParams mLayoutParams = mPreviewDialog.getWindow().getAttributes();
        mPreviewDialog.getWindow().setAttributes(mLayoutParams);
        mPreviewDialog.getWindow().setGravity(Gravity.TOP | Gravity.START);
        mLayoutParams.x =  mHoverRect.left - adjustValue;
        mLayoutParams.y =  mHoverRect.top - adjustValue;
    }

    /**
     * Clearing windowAnimations makes the dialog appear without a window animation; any exception
     * from show is logged rather than passed to the handler.
     */
    private void show() {
        try {
            mPreviewDialog.getWindow().getAttributes().windowAnimations = 0;
            mPreviewDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isShow() {
        return mPreviewDialog != null ? mPreviewDialog.isShowing() : false;
    }

    /**
     * Resets the hover latch so the next hover move on an item can schedule a preview, and drops
     * the air button viewer. The dialog reference is cleared only when the dialog was showing. The
     * surface holder reference is dropped too, so playVideo returns early until a new surface is
     * created.
     */
    private void dismiss() {
    	mActionHoverEnter = false;
        if (mAirButtonViewer != null) {
            mAirButtonViewer.dismiss();
            mAirButtonViewer = null;
        }
        if (isShow()) {
            abandonAudioFocus();
            if(mMediaPlayer != null) {
                setAIAContext(false);
                mMediaPlayer.release();
            }
            try {
                mPreviewDialog.dismiss();
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            }
            mPreviewDialog = null;
        }
        if (mMediaPlayer != null) {
            setAIAContext(false);
            mMediaPlayer.release();
        }
        if (mSurfaceHolder != null) {
            mSurfaceHolder = null;
        }
    }

    /**
     * Returns null for a null path or any failure while reading metadata; the retriever is
     * released in every case.
     */
    private String extractData(String path, int field) {
        String extractedData = null;

        if (path == null) {
            return extractedData;
        }

        MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
        try {
            metaDataRetriever.setDataSource(path);
            extractedData = metaDataRetriever.extractMetadata(field);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        } finally {
            try {
                metaDataRetriever.release();
            } catch (IOException e) {
                Utils.log(e.toString());
            }
        }

        return extractedData;
    }

   /**
    * Returns false, so the item view's own hover handling still runs. A stylus tool type marks
    * stylus hovering when pen hover menus are supported; that flag decides whether the next
    * preview has buttons.
    */
   public View.OnHoverListener mListHoverListener = new View.OnHoverListener() {
        public boolean onHover(View view, MotionEvent event) {
            Utils.log("mListHoverListener getAction : " + event.getAction());

            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                if (Features.SUPPORT_PEN_HOVER_MENUS && !mIsSPenHovering) {
                    Utils.log("ThumbHoverViewer - initViews() MODEL_T && TOOL_TYPE_STYLUS");
                    mIsSPenHovering = true;
                }
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE: 
					// A move that arrives without a preceding enter schedules a preview once;
					// later moves are ignored until an exit or dismiss clears the latch.
					if(!mActionHoverEnter) {
						mActionHoverEnter = true;
						// No preview is scheduled when Utils reports hover as disabled for this
						// event, or while the list is in selectable mode; a null list type counts
						// as not selectable.
						if(!Utils.isHoverSettingDisabled(mContext, event) && (mListType == null || !mListType.isSelectable()))
						{
								if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) { 
									try {
										PlatformCompat.setPointerIcon(2, 10);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}  
							Utils.log("ThumbHoverViewer - onHover() MOVE");
							sendDelayedMessage(DETECT_DELAY);
							// mHoverView is stored right after scheduling; the delayed message
							// reads it later in checkStopCondition.
							mHoverView = view;
						}
					}
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
					mActionHoverEnter = true;
					if(!Utils.isHoverSettingDisabled(mContext, event) && (mListType == null || !mListType.isSelectable()))
					{
							if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) { 
								try {
									PlatformCompat.setPointerIcon(2, 10);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}  
						Utils.log("ThumbHoverViewer - onHover() ENTER");
						sendDelayedMessage(DETECT_DELAY);
						mHoverView = view;
					}
                break;
            // Leaving the item cancels a pending show and queues a dismiss after HOVER_DETECT_MS.
            // If the pointer moves straight onto the preview, the preview's enter handler removes
            // that dismiss and the preview stays open.
            case MotionEvent.ACTION_HOVER_EXIT:
				mActionHoverEnter = false;
				if(!Utils.isHoverSettingDisabled(mContext, event))
				{
					try {
						PlatformCompat.setPointerIcon(2, 1);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					removeDelayedMessage();
					Utils.log("ThumbHoverViewer - onHover() EXIT ");
				}
                break;
            }
            return false;
        }
    };

    /**
     * While suspended nothing is scheduled; otherwise any pending show request is replaced, so at
     * most one is queued.
     */
    private void sendDelayedMessage(int ms) {
        if (!mThumbHoverPopupSuspend) {
            if (getHandler().hasMessages(MSG_SHOW_POPUP)) {
                getHandler().removeMessages(MSG_SHOW_POPUP);
            }
            getHandler().sendEmptyMessageDelayed(MSG_SHOW_POPUP, ms);
        }
    }

    /**
     * Clears all pending show and dismiss messages, then queues a single dismiss after
     * HOVER_DETECT_MS. Callers use this both to cancel a preview that has not appeared yet and to
     * close one that is showing.
     */
    public void removeDelayedMessage() {
        if (getHandler().hasMessages(MSG_SHOW)) {
            getHandler().removeMessages(MSG_SHOW);
        }
        if (getHandler().hasMessages(MSG_SHOW_POPUP)) {
            getHandler().removeMessages(MSG_SHOW_POPUP);
        }
        if (getHandler().hasMessages(MSG_DISMISS_POPUP)) {
            getHandler().removeMessages(MSG_DISMISS_POPUP);
        }
        getHandler().sendEmptyMessageDelayed(MSG_DISMISS_POPUP, HOVER_DETECT_MS);
    }

    /**
     * Dismisses synchronously on the calling thread instead of through the queue.
     */
    public void forceStop() {
        dismiss();
    }

    /**
     * A pending ENABLE is replaced, so the suspension restarts from the latest call. For example,
     * calls with 1000 ms at time 0 and at 500 ms lift it at 1500 ms.
     */
    public void suspendHoverPopupHandler(int delay) {
        mThumbHoverPopupSuspend = true;
        if (getHandler().hasMessages(MSG_SHOW_POPUP_ENABLE)) {
            getHandler().removeMessages(MSG_SHOW_POPUP_ENABLE);
        }
        getHandler().sendEmptyMessageDelayed(MSG_SHOW_POPUP_ENABLE, delay);
    }
    
    private void showBoarders() {
        imageViewT.setVisibility(View.VISIBLE);
        imageViewT2.setVisibility(View.VISIBLE);
        imageViewB.setVisibility(View.VISIBLE);
        imageViewB2.setVisibility(View.VISIBLE);
        imageViewL.setVisibility(View.VISIBLE);
        imageViewL2.setVisibility(View.VISIBLE);
        imageViewR.setVisibility(View.VISIBLE);
        imageViewR2.setVisibility(View.VISIBLE);
    }

    /**
     * Records the hovered item's screen rectangle and URI, which setDialogPosition and playVideo
     * read later.
     */
    private void setParam(Rect r, Uri u){
        mHoverRect = r;
        mUri = u;
        mDB = DB.getInstance(mContext);
    }

    // Returns true when no preview should be shown for the hovered item
    private boolean checkStopCondition(){
        // Works on the view recorded by mListHoverListener and reads the first-row text view and
        // URI that the list stored as tags on it.
        final View v = mHoverView;
        final TextView textView = (TextView) v.getTag(R.id.KEY_FIRST_ROW_TEXTVIEW);
        boolean ellipsized = false;
        if (textView != null) {
            final Layout layout = textView.getLayout();
            if (null != layout) {
              final int lines = layout.getLineCount();
              if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0)
                ellipsized = true;
            }
        }
        // The haptic effect plays only when the first-row text is not ellipsized.
        if (!ellipsized) {
            Utils.setHapticEffect(mContext,v);
        }
        Rect r = new Rect();
        CloudUtil util = CloudUtil.get(mContext);
        v.getGlobalVisibleRect(r);
        Uri u = (Uri) v.getTag(R.id.KEY_URI);
        setParam(r, u);
        // Cloud items never get a preview.
        if(util.isCloudTypeContent(u))
            return true;
        DB db = mDB;
        String path = db.getFilePath(u);
        // The preview proceeds only for a missing path or a DRM check result of -1; every other
        // result stops it.
        if (path == null || -1 == DRMUtil.getInstance(mContext).checkDrmFile(path)) {
            Utils.log("ThumbHoverViewer - checkStopCondition() - uri" + u);
            return false;
        }
        return true;
    }

    /**
     * Failures from PlatformCompat are logged and never thrown, so player setup and teardown go on
     * regardless.
     */
    private void setAIAContext(boolean b) {
        setAIAContext(mMediaPlayer, b);
    }

    private void setAIAContext(MediaPlayer mediaPlayer, boolean b) {
        try {
            PlatformCompat.setAIAContext(mediaPlayer, b);
        } catch (Exception e) {
            Utils.log("ThumbHoverViewer - setAIAContext didn't work - maybe this device doesn't support it");
        }
    }

    /**
     * True only when the display manager reports a connected Wi-Fi display; playVideo then passes
     * an extra parameter to the player.
     */
    private boolean isWfdConnected() {
        return (mDisplayManager != null) && (mDisplayManager.getWifiDisplayStatus() != null) &&
            (mDisplayManager.getWifiDisplayStatus().getActiveDisplayState() == WifiDisplayStatus.DISPLAY_STATE_CONNECTED);
    }
    /**
     * A button whose hover popup window is null keeps its popup type but gets no detect time,
     * gravity or offset.
     */
    private void setHoverPopupAttr(ImageView item) {
        PlatformCompat.setHoverPopupType(item, 1);
        HoverPopupWindow hoverPopupWindow = PlatformCompat.getHoverPopupWindow(item);
        if (hoverPopupWindow != null) {
            hoverPopupWindow.setHoverDetectTime(HOVER_DETECT_TIME_MS);
            hoverPopupWindow.setPopupGravity(20819);
            hoverPopupWindow.setPopupPosOffset(0, 3);
        }
    }
}
