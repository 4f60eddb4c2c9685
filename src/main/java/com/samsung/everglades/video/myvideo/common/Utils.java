/*
 * Static helpers for the video list screens that read device state and format values for display.
 * They cover build-gated logging, running-service and installed-package probes, and system
 * settings for calls, hover, haptics, accessibility and easy mode. They also format sizes, times
 * and audio-channel labels, and query private storage and multi-window state through optional
 * platform classes, falling back when those classes are absent. State shared between callers sits
 * in static fields: a content-changed flag, a single options listener fired by callOptionChanged,
 * and EDIT_MENU_STATE, which stays at its initial value until checkEditMenu runs. The insertLog
 * overloads turn usage data into ContentValues and broadcast them to one provider package, and
 * only when the survey feature flag is on.
 */
package com.samsung.everglades.video.myvideo.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.privatemode.PrivateModeManager;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.activities.SearchList;
import com.samsung.everglades.video.myvideo.fragments.FolderListFragment;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {

    private static final String TAG = "myvideo";
    /**
     * True only on "eng" builds; it gates log(true, ...) output and makes whoCallsMe return at
     * once on every other build type.
     */
    public static final boolean DEBUG = "eng".equals(Build.TYPE);

    public static long mVideoLaunchingTime = 0;
    /**
     * Process-wide flag written by setContentChanged and read by isContentChanged; the field is
     * public, so code elsewhere can also change it directly.
     */
    public static boolean isContentChanged = false;

    /**
     * Edit menu code computed by checkEditMenu: 0 means both editor kinds are available, 1 only
     * the studio package, 2 only a video editor, 3 neither; it reads 3 until checkEditMenu has
     * run.
     */
    public static int EDIT_MENU_STATE = 3;

    /**
     * Value that both easy-mode settings must hold for isEasyMode to return true; absent settings
     * read as -1, so they never match.
     */
    private static final int EASY_MODE = 0;

    public static final int API_LEVEL_18 = 18;

    /**
     * Flags argument passed to performHapticFeedback in setHapticEffect.
     */
    private static final int IGNORE_HAPTIC_FEEDBACK_SETTING = 3;

    /**
     * Null strings are dropped; anything else is logged on every build type.
     */
    public static void log(String string) {
        if (string != null) {
            Log.d(TAG, string);
        }
    }

    /**
     * Development messages appear only when DEBUG is true; messages passed with false are logged
     * on every build.
     */
    public static void log(boolean isDevelopment, String string) {
        if (isDevelopment) {
            if (DEBUG) {
                Log.d(TAG, string);
            }
        } else {
            Log.d(TAG, string);
        }
    }

    /**
     * Scans up to 300 running services for the mini player service and returns true only when it
     * runs under the calling user, so another profile's popup player is ignored. A null context or
     * a null service list yields false.
     */
    public static boolean isPopupPlayerRunning(Context context) {
        if (context != null) {
            ActivityManager activityManager = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));

            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(300);

            if (serviceList == null)
                return false;

            int count = serviceList.size();
            for (int i = 0; i < count; i++) {
                // Matches a suffix inside ComponentName.toString(), so a class with this name
                // under any package counts.
                if (serviceList.get(i).service.toString().contains(".miniapp.MiniVideoPlayerService")) {
                    // only count the popup player of the current user
                    if (UserHandle.getUserId(serviceList.get(i).uid) == UserHandle.myUserId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isPopupPlayerRunning but with no user filter, so a playback service running
     * under any user returns true.
     */
    public static boolean isMoviePlayerRunning(Context context) {
        if (context != null) {
            ActivityManager activityManager = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));

            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(300);

            if (serviceList == null)
                return false;

            int count = serviceList.size();
            for (int i = 0; i < count; i++) {
                if (serviceList.get(i).service.toString().contains(
                        ".service.MoviePlaybackService")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan, matching the full class name of the init service; no user filter is applied.
     */
    public static boolean isSCSCoreInitServiceRunning(Context context) {
        if (context != null) {
            ActivityManager activityManager = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));

            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(300);

            if (serviceList == null)
                return false;

            int count = serviceList.size();
            for (int i = 0; i < count; i++) {
                if (serviceList.get(i).service.toString().contains(
                        "com.sec.android.app.videoplayer.slink.SCSCoreInitService")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Single callback fired by callOptionChanged when list options change.
     */
    public interface OnOptionsChangedListener {
        public void onOptionChanged();
    }

    /**
     * Only one listener is held; setting another replaces it, and null makes callOptionChanged do
     * nothing.
     */
    private static OnOptionsChangedListener mOnOptionsChangedListener;

    public static void setContentChanged(boolean isChanged) {
        isContentChanged = isChanged;
    }

    public static boolean isContentChanged() {
        return isContentChanged;
    }

    /**
     * Keeps nothing: no class asks Utils for hub support; MyVideoFragment keeps its own flag and
     * hands it to its list in the arguments.
     */
    public static void setSupportHub(boolean supportHub) {
    }

    /**
     * Checks the audio mode first; any exception there is swallowed and the telephony call state
     * decides instead. Ringing and off-hook both count as a call. Only MODE_IN_CALL is tested on
     * the audio side.
     */
    public static boolean isOnCall(Context context) {

        boolean isCalling = false;
        try {
            AudioManager audio = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audio.getMode() == AudioManager.MODE_IN_CALL) {
                return true;
            }
        } catch (Exception e) {
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than idle, including ringing, reports a call.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            isCalling = true;
        }

        return isCalling;
    }

    /**
     * Treats a package as present when getApplicationInfo succeeds; NameNotFoundException is
     * logged and gives false, and a null context gives false without a lookup.
     */
    public static boolean isPackageAvailable(Context context, String PackageName) {
        boolean isavailable = false;

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                packageManager.getApplicationInfo(PackageName, PackageManager.GET_META_DATA);
                isavailable = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("MenuPrepareOptionsMenuCmd",
                        "Unable to find Package : " + PackageName);
                isavailable = false;
            }
        }
        return isavailable;
    }

    /**
     * Reads only the build-time feature flags; checkEditMenu combines this with package lookups.
     */
    public static boolean isSupportVideoEditor() {
        if (Features.VIDEO_EDITOR || Features.VIDEO_EDITOR_FULL)
            return true;
        else
            return false;
    }

    /**
     * Play haptic feedback and sound effect if the settings menu is ON.
     */
    public static void setHapticEffect(Context context, View view) {
        // Sound and haptics play only when the finger air view feedback setting reads exactly 1; a
        // missing setting defaults to 0, so nothing plays.
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);

        if (Settings.System.getInt(context.getContentResolver(),
                "finger_air_view_sound_and_haptic_feedback",
                0) == 1) {
            mAudioManager
                    .playSoundEffect(103);

            view.performHapticFeedback(50009, IGNORE_HAPTIC_FEEDBACK_SETTING);
        }
    }

    /**
     * Returns false, meaning the hover preview is allowed, only when the first pointer is a stylus
     * with both pen hover settings at 1, or a finger with both finger air view settings at 1. Any
     * other tool type, a null context, or either matching setting off gives true. Example: stylus
     * with pen_hovering=1 and the preview setting at 0 returns true.
     */
    public static boolean isHoverSettingDisabled(Context context, MotionEvent event) {
        boolean returnValue = true;
        if (context != null) {
            boolean isPenHoveringEnabled = Settings.System.getInt(context.getContentResolver(),
                    "pen_hovering", 0) == 1;
            boolean isFingerAirViewEnabled = Settings.System.getInt(context.getContentResolver(),
                    "finger_air_view", 0) == 1;

            boolean isPenHoveringInfoPreviewEnabled = Settings.System.getInt(
                    context.getContentResolver(),
                    "pen_hovering_information_preview", 0) == 1;
            boolean isFingerAirViewInfoPreviewEnabled = Settings.System.getInt(
                    context.getContentResolver(),
                    "finger_air_view_information_preview", 0) == 1;
            log("Utils - isHoverSettingDisabled() :"
                    + isPenHoveringEnabled + " : " + isFingerAirViewEnabled + " : "
                    + isPenHoveringInfoPreviewEnabled + " : " + isFingerAirViewInfoPreviewEnabled);

            // Only pointer index 0 decides the tool type; the event must be non-null when the
            // context is non-null.
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                if (isPenHoveringEnabled && isPenHoveringInfoPreviewEnabled) {
                    returnValue = false;
                }
            } else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                if (isFingerAirViewEnabled && isFingerAirViewInfoPreviewEnabled) {
                    returnValue = false;
                }
            }
        } else {
            log("Utils - isHoverSettingDisabled() context is null.");
        }
        log("Utils - isHoverSettingDisabled() returns " + returnValue);
        return returnValue;
    }

    /**
     * Divides by 1024 while the value exceeds 900, so a unit never shows more than 900 before
     * stepping up, and PB is the last step. Example: 950 bytes exceeds 900, gives 950/1024 = 0.928
     * and prints "0.93KB". 5,000,000 bytes gives 4882.8 KB, then 4.77 MB, printed "4.8MB". A null
     * context returns an empty string.
     */
    public static String formatFileSize(Context context, long sizeBytes) {
        if (context == null)
            return "";

        float gap = 1024.0f;
        float size = sizeBytes;
        String bytes = "B";
        String kilo = "KB";
        String mega = "MB";
        String giga = "GB";
        String tera = "TB";
        String peta = "PB";
        String suffix = bytes;

        float ceiling = 900.0f;

        if (size > ceiling) {
            suffix = kilo;
            size /= gap;
        }

        if (size > ceiling) {
            suffix = mega;
            size /= gap;
        }

        if (size > ceiling) {
            suffix = giga;
            size /= gap;
        }

        if (size > ceiling) {
            suffix = tera;
            size /= gap;
        }
        if (size > ceiling) {
            suffix = peta;
            size /= gap;
        }

        String resultBuffer;
        // Precision falls as the number grows: two decimals below 1, one below 10, none from 10
        // up. String.format uses the default locale, so the decimal separator follows the device
        // language.
        if (size < 1) {
            resultBuffer = String.format("%.2f", size);
        } else if (size < 10) {
            resultBuffer = String.format("%.1f", size);
        } else {
            resultBuffer = String.format("%.0f", size);
        }

        return resultBuffer + suffix;
    }

    /**
     * Scales by densityDpi/160 and truncates toward zero. Example: 10dp at 480dpi gives 30px;
     * 1.5dp at 240dpi gives 2.25, returned as 2.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Reads a colon-separated list of per-track channel counts and labels the largest. The start
     * value 1 means counts of 0 or less still yield mono. Example: "2:6" picks 6 and returns
     * "5.1ch"; "4" returns "4ch". It returns null when the source cannot be opened or the key is
     * absent, and a non-numeric part throws NumberFormatException to the caller.
     */
    public static String getAudioChannel(String filePath, Context context) {
        String sAudioChannel = null;
        int channel = 1;
        MediaMetadataRetriever mTmr = null;

        mTmr = new MediaMetadataRetriever();
        try {
            mTmr.setDataSource(filePath);
            // vendor metadata key holding the channel counts of the audio tracks
            sAudioChannel = mTmr.extractMetadata(1012);
        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mTmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        if (sAudioChannel != null) {
            String[] splited = sAudioChannel.split(":");
            // String.split drops trailing empty strings, so a value made only of colons such as
            // "::" gives a zero-length array and null is returned.
            if (splited.length < 1) return null;
            for (int i = 0, size = splited.length; i < size; i++) {
                if (Integer.parseInt(splited[i]) > channel) {
                    channel = Integer.parseInt(splited[i]);
                }
            }
            // Values 1 and 2 use localized strings; 6 and 8 use fixed surround labels; any other
            // count prints as its number with "ch".
            switch (channel) {
                case 1:
                    sAudioChannel = context.getResources().getString(R.string.mono);
                    break;
                case 2:
                    sAudioChannel = context.getResources().getString(R.string.stereo);
                    break;
                case 6:
                    sAudioChannel = "5.1ch";
                    break;
                case 8:
                    sAudioChannel = "7.1ch";
                    break;
                default:
                    sAudioChannel = channel + "ch";
                    break;
            }
        }
        return sAudioChannel;
    }

    /**
     * Returns the duration metadata as the raw string from the retriever, in milliseconds, or null
     * if opening or reading fails.
     */
    public static String getTotalDuration(String filePath, Context context) {
        String sTotalDuration = null;
        MediaMetadataRetriever mTmr = null;

        mTmr = new MediaMetadataRetriever();
        try {
            mTmr.setDataSource(filePath);
            sTotalDuration = mTmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mTmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return sTotalDuration;
    }

    /**
     * Hours are not wrapped at 24, and negative input returns a placeholder containing "-".
     * Example: 3,725,000 ms is 3725 s, giving "01:02:05"; 90,000,000 ms gives "25:00:00".
     */
    public static String stringForTime(long milliSeconds) {

        if (milliSeconds < 0) {
            return "-:--:--";
        }

        long seconds = milliSeconds / 1000;
        long secs = seconds % 60;
        long mins = (seconds / 60) % 60;
        long hours = (seconds / 3600);
        String timeStr = String.format("%02d:%02d:%02d", hours, mins, secs);

        return timeStr;
    }

    /**
     * Checks whether private mode is enabled.
     */
    public synchronized static boolean isPrivateEnabled() {
        // Link errors are caught, so devices without the private mode classes report false instead
        // of crashing. The synchronized modifier serializes callers on the Utils class lock.
        boolean isPrivateOn = false;
        try {
            isPrivateOn = PrivateModeManager.isPrivateMode();
        } catch (NoClassDefFoundError re) {
        } catch (NoSuchMethodError se) {
        }
        if (isPrivateOn == false) {
            log("Utils - isPersonalModeEnabled() returns false");
        }
        return isPrivateOn;

    }

    /**
     * Follows the same pattern as isPrivateEnabled: missing classes or methods are logged and
     * reported as not mounted.
     */
    public static boolean isPrivateMounted(Context context) {
        boolean isPrivateMountedReturn = false;
        try {
            isPrivateMountedReturn = PrivateModeManager.isPrivateStorageMounted(context);
        } catch (NoClassDefFoundError re) {
            log("Utils - isPrivateMounted() NoClassDefFoundError - " + re);
        } catch (NoSuchMethodError se) {
            log("Utils - isPrivateMounted() NoSuchMethodError - " + se);
        }
        if (isPrivateMountedReturn == false) {
            log("Utils - isPrivateMounted() returns false");
        }

        return isPrivateMountedReturn;
    }

    /**
     * A missing class or method leaves the result false, so callers treat private mode as not
     * ready.
     */
    public static boolean isPrivateReady(Context context) {
        boolean isReady = false;
        try {
            isReady = PrivateModeManager.isReady(context);
        } catch (NoClassDefFoundError re) {
            log("Utils - isPrivateReady() NoClassDefFoundError - " + re);
        } catch (NoSuchMethodError se) {
            log("Utils - isPrivateready() NoSuchMethodError - " + se);
        }
        if (isReady == false) {
            log("Utils - isPrivateReady() returns false");
        }
        return isReady;

    }

    /**
     * Returns null when the private mode classes or method are unavailable; callers must handle a
     * null directory.
     */
    public static String getPrivateDir(Context context) {
        String secretDir = null;
        try {
            secretDir = PrivateModeManager.getPrivateStorageDir(context);
        } catch (NoClassDefFoundError re) {
            log("Utils - getPrivateDir() NoClassDefFoundError - " + re);
        } catch (NoSuchMethodError se) {
            log("Utils - getPrivateDir() NoSuchMethodError - " + se);
        }
        return secretDir;
    }

    /**
     * Builds a new multi-window wrapper on each call and returns the window rect width. Any
     * failure, including a missing SDK class or a null rect, returns -1.
     */
    public static int getMultiWindowWidth(Activity activity) {
        try {
            SMultiWindowActivity mMultiWindowActivity = new SMultiWindowActivity(activity);
            return mMultiWindowActivity.getRectInfo().width();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("Utils - isMultiWindow flag is false.");
        return -1;
    }

    /**
     * Left edge of the window rect, or -1 when the wrapper or rect is unavailable.
     */
    public static int getleftpositionofMultiwindow(Activity activity) {
        try {
            SMultiWindowActivity mMultiWindowActivity = new SMultiWindowActivity(activity);
            return mMultiWindowActivity.getRectInfo().left;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isMultiWindow(Context context) {
        try {
            // A context that is not an Activity throws ClassCastException here, which the generic
            // catch absorbs, so the method returns false.
            SMultiWindowActivity mMultiWindowActivity = new SMultiWindowActivity((Activity) context);
            return mMultiWindowActivity.isMultiWindow();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("Utils - isMultiWindow flag is false.");
        return false;
    }

    /**
     * Also catches NoSuchMethodError, so an SDK that has the class but lacks isScaleWindow reports
     * false.
     */
    public static boolean isScaleWindow(Context context) {
        try {
            SMultiWindowActivity mMultiWindowActivity = new SMultiWindowActivity(
                    (Activity) context);
            return mMultiWindowActivity.isScaleWindow();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("Utils - isScaleWindow flag is false.");
        return false;
    }

    /**
     * Chooses where to find the list by activity type: VideoMain's static field, SearchList's own
     * getter, or the fragment in the content area for any other activity. A folder fragment is
     * unwrapped to the list it contains, and any other fragment type or a null activity yields
     * null.
     */
    public static VideoListFragment getCurrentVideoListFragment(Activity activity) {
        if (activity == null)
            return null;

        FragmentManager manager = activity.getFragmentManager();
        Fragment fragment = null;
        if (activity instanceof VideoMain) {
            fragment = VideoMain.mListFragment;
        } else if (activity instanceof SearchList) {
            fragment = ((SearchList) activity).getVideoListFragment();
        } else {
            fragment = manager.findFragmentById(R.id.content_area);
        }

        if (fragment == null)
            return null;

        if (fragment instanceof VideoListFragment) {
            return (VideoListFragment) fragment;
        } else if (fragment instanceof FolderListFragment) {
            return ((FolderListFragment) fragment).getVideoListFragment();
        }
        return null;
    }

    /**
     * Queries only the Wi-Fi network type; a null NetworkInfo counts as not connected.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo mNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mNetworkInfo != null ? mNetworkInfo.isConnected() : false;
    }

    public static void setOnOptionsChangedListener(OnOptionsChangedListener listener) {
        mOnOptionsChangedListener = listener;
    }

    /**
     * Fires synchronously on the calling thread; nothing happens while no listener is set.
     */
    public static void callOptionChanged() {
        if (mOnOptionsChangedListener != null)
            mOnOptionsChangedListener.onOptionChanged();
    }

    /**
     * Action run when the Wi-Fi notice is confirmed with OK.
     */
    public interface DoOnPositiveButton {
        public void doSomething();
    }

    /**
     * Shows a non-dismissable-by-outside-touch notice with a "don't show again" box that starts
     * checked. OK stores showwifipopup=false if the box is still checked, runs the callback and
     * dismisses. Cancel only dismisses, so the callback does not run and the notice shows again
     * next time. doOnPositiveBtn is called without a null check, so it must be non-null.
     */
    public static void showChinaWifiConceptDialog(final Context ctx,
            final DoOnPositiveButton doOnPositiveBtn) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View PopupView =
                inflater.inflate(R.layout.connectioncheckpopup, null);
        final CheckBox checkbox = (CheckBox) PopupView
                .findViewById(R.id.connectionPopupcheckbox);
        checkbox.setChecked(true);
        // Custom touch handling: pressed state follows the finger, and the box toggles only when
        // the finger lifts inside the view's bounds. Returning true consumes every event, so the
        // default click handling never toggles the box a second time.
        checkbox.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkbox.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        checkbox.setPressed(false);
                        if (0f > event.getX() || v.getWidth() < event.getX() ||
                                0f > event.getY() || v.getHeight() < event.getY()) {
                        } else {
                            checkbox.toggle();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (0f > event.getX() || v.getWidth() < event.getX() ||
                                0f > event.getY() || v.getHeight() < event.getY()) {
                            checkbox.setPressed(false);
                        } else {
                            checkbox.setPressed(true);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        TextView checkText = (TextView) PopupView
                .findViewById(R.id.connectionPopupChecktext);
        // The label repeats the checkbox gestures, so tapping the text toggles the box; bounds are
        // measured against the label's own size.
        checkText.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkbox.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        checkbox.setPressed(false);
                        if (0f > event.getX() || v.getWidth() < event.getX() ||
                                0f > event.getY() || v.getHeight() < event.getY()) {
                        } else {
                            checkbox.toggle();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (0f > event.getX() || v.getWidth() < event.getX() ||
                                0f > event.getY() || v.getHeight() < event.getY()) {
                            checkbox.setPressed(false);
                        } else {
                            checkbox.setPressed(true);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getResources().getString(
                R.string.connection_check_title_wifi));
        builder.setView(PopupView);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Writes the preference only when checked; isChinaWifiPopupNeeded reads
                        // the same key with a default of true, so the notice shows until OK is
                        // pressed with the box checked.
                        if (checkbox.isChecked())
                            Pref.get(ctx).saveState("showwifipopup", false);
                        doOnPositiveBtn.doSomething();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog connectionCheckPopup = builder.create();
        connectionCheckPopup.setCanceledOnTouchOutside(false);
        connectionCheckPopup.show();
    }

    /**
     * All four conditions must hold, evaluated in order with short-circuiting. A null Pref result
     * stops evaluation before loadBoolean is called.
     */
    public static boolean isChinaWifiPopupNeeded(Context ctx) {
        return isChinaModel() && isWifiConnected(ctx) && Pref.get(ctx) != null
                && Pref.get(ctx).loadBoolean("showwifipopup", true);
    }

    /**
     * This and the next three methods only expose build-time Features flags.
     */
    public static boolean isChinaModel() {
        return Features.CHINA;
    }

    public static boolean isKorSKTModel() {
        return Features.KOR_SKT;
    }

    public static boolean isNoSupportTab() {
        return Features.NO_SUPPORT_TAB;
    }

    public static boolean ismENGMode() {
        return Features.mENGMode;
    }

    /**
     * Only on DEBUG builds, logs which code called the method that called whoCallsMe. Stack frame
     * 1 is that method and frame 2 is its caller, and the extension is cut from each file name.
     * Example: a call from VideoListFragment.java logs "VideoListFragment" plus the method name
     * and the caller's file and line.
     */
    public static void whoCallsMe() {
        if (!DEBUG) {
            return;
        }

        Exception e = new Exception();
        String currentClass = e.getStackTrace()[1].getFileName();
        int pos = currentClass.lastIndexOf('.');
        currentClass = currentClass.substring(0, pos);

        String currentMethod = e.getStackTrace()[1].getMethodName();

        String whoCallsMe = e.getStackTrace()[2].getFileName();
        pos = whoCallsMe.lastIndexOf('.');
        whoCallsMe = whoCallsMe.substring(0, pos);
        int lineOfWhoCallsMe = e.getStackTrace()[2].getLineNumber();

        log(currentClass + " " + currentMethod + "() - who calls me? : " + whoCallsMe + "(line:"
                + lineOfWhoCallsMe + ")");
    }

    /**
     * Parses the colon-separated enabled accessibility services and skips entries that do not
     * unflatten to a component. It returns true when an entry belongs to the TalkBack package and
     * the whole setting string contains the TalkBack service component. A null setting is read as
     * empty, so the result is false; a null context logs an error and returns false.
     */
    public static boolean isTalkBackOn(Context context) {
        boolean isTalkBackOn = false;
        TextUtils.SimpleStringSplitter sStringColonSplitter =
                new TextUtils.SimpleStringSplitter(':');

        if (context != null) {
            String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabledServicesSetting == null) {
                enabledServicesSetting = "";
            }
            // The splitter is created per call, so concurrent calls share no iteration state.
            TextUtils.SimpleStringSplitter colonSplitter = sStringColonSplitter;
            colonSplitter.setString(enabledServicesSetting);
            while (colonSplitter.hasNext()) {
                String componentNameString = colonSplitter.next();
                ComponentName enabledService = ComponentName
                        .unflattenFromString(componentNameString);
                if (null == enabledService) {
                    continue;
                }

                if ("com.google.android.marvin.talkback".equals(enabledService.getPackageName())) {
                    if (enabledServicesSetting.contains(
                            "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService")) {
                        return true;
                    }
                }
            }
        } else {
            Log.e(TAG, "isTalkBackOn E. context is null");
        }
        return isTalkBackOn;
    }

    /**
     * Builds spoken text from a "mm:ss" or "hh:mm:ss" string. Leading parts equal to "00" are
     * skipped, and seconds are always spoken. Example: "01:00:05" gives the hours phrase for 1
     * followed by the seconds phrase for 5. Text containing "-", such as the stringForTime
     * placeholder, is spoken as zero seconds. Any other number of parts returns an empty string,
     * and a non-numeric part throws NumberFormatException.
     */
    public static String getTimeTalkback(Context context, String text) {
        String talkbacktext = "";

        if (text.contains("-"))
            talkbacktext = String.format(context.getString(R.string.tts_seconds), 0);
        else {
            StringBuilder durationTime = new StringBuilder();
            String[] list;
            list = text.split(":");

            switch (list.length) {
                case 2:
                    if (!list[0].equals("00")) {
                        durationTime.append(String.format(
                                context.getString(R.string.tts_minutes),
                                Integer.valueOf(list[0])));
                        durationTime.append(" ");
                    }
                    durationTime.append(String.format(
                            context.getString(R.string.tts_seconds),
                            Integer.valueOf(list[1])));
                    break;

                case 3:
                    if (!list[0].equals("00")) {
                        durationTime.append(String.format(
                                context.getString(R.string.tts_hours),
                                Integer.valueOf(list[0])));
                        durationTime.append(" ");
                    }
                    if (!list[1].equals("00")) {
                        durationTime.append(String.format(
                                context.getString(R.string.tts_minutes),
                                Integer.valueOf(list[1])));
                        durationTime.append(" ");
                    }
                    durationTime.append(String.format(
                            context.getString(R.string.tts_seconds),
                            Integer.valueOf(list[2])));
                    break;
            }

            talkbacktext = durationTime.toString();
        }
        return talkbacktext;
    }

    /**
     * Combines a package lookup for the studio app with the Features flags and two video editor
     * package lookups, then stores the 0 to 3 code in EDIT_MENU_STATE. Example: no studio app, but
     * one editor package installed, gives state 2.
     */
    public static void checkEditMenu(Context context) {
        boolean isSupportSStudio = isPackageAvailable(context, "com.sec.android.mimage.sstudio");
        boolean isSupportVideoEditor = (isSupportVideoEditor()
                || isPackageAvailable(context, "com.sec.android.app.vefull")
                || isPackageAvailable(context, "com.sec.android.app.ve"));
        int state = 0;

        if (isSupportSStudio && isSupportVideoEditor) {
            state = 0;
        }
        else if (isSupportSStudio) {
            state = 1;
        }
        else if (isSupportVideoEditor) {
            state = 2;
        }
        else {
            state = 3;
        }

        EDIT_MENU_STATE = state;
        log(true, "checkEditMenu() : " + state);
    }

    /**
     * Returns -1 when the setting is absent, which never equals EASY_MODE.
     */
    public static int getEasyModeSwitch(Context context) {
        int state = Settings.System.getInt(context.getContentResolver(), "easy_mode_switch", -1);
        return state;
    }

    public static int getEasyModeVideo(Context context) {
        int state = Settings.System.getInt(context.getContentResolver(), "easy_mode_video", -1);
        return state;
    }

    /**
     * Both the global switch and the video-specific setting must read EASY_MODE; a null context
     * returns false without reading settings.
     */
    public static boolean isEasyMode(Context context) {
        if (context != null && getEasyModeSwitch(context) == EASY_MODE && getEasyModeVideo(context) == EASY_MODE) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the survey feature flag is set. A value of -1 sends a feature-use record
     * with no value key; any other value is stored and sent with the status action. The broadcast
     * is limited to the context provider package.
     */
    public static void insertLog(Context context, String feature, int value) {
        if (!Features.CONTEXTSERVICE_ENABLE_SURVEY_MODE)
            return;

        log(true, "insertLog() - " + feature + " : " + value);

        ContentValues cv = new ContentValues();
        cv.put ("app_id", "com.sec.android.app.videoplayer");
        cv.put ("feature", feature);

        String action;
        if (value == -1) {
            action =
                "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
        }
        else {
            cv.put ("value", value);
            action =
                "com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY";
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        broadcastIntent.putExtra ("data", cv);
        broadcastIntent.setPackage ("com.samsung.android.providers.context");
        context.sendBroadcast (broadcastIntent);
    }

    /**
     * Delegates to ActivityManager; a null context returns false.
     */
    public static boolean isInLockTaskMode (Context context) {
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);

        return am.isInLockTaskMode();
    }

    /**
     * Logs a feature usage together with an extra string.
     */
    public static void insertLog(Context context, String feature, int value, String extra) {
        // Same flow as the two-value overload, with the extra string stored in the record whatever
        // the value is.
        if (!Features.CONTEXTSERVICE_ENABLE_SURVEY_MODE)
            return;

        log(true, "insertLog() - " + feature + " : " + value + " : " + extra);

        ContentValues cv = new ContentValues();
        cv.put ("app_id", "com.sec.android.app.videoplayer");
        cv.put ("feature", feature);
        cv.put ("extra", extra);

        String action;
        if (value == -1) {
            action =
                "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
        }
        else {
            cv.put ("value", value);
            action =
                "com.samsung.android.providers.context.log.action.REPORT_APP_STATUS_SURVEY";
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        broadcastIntent.putExtra ("data", cv);
        broadcastIntent.setPackage ("com.samsung.android.providers.context");
        context.sendBroadcast (broadcastIntent);
    }

    /**
     * Sends one ContentValues record per feature index in a single broadcast. value and extra are
     * read at the same indexes, so both lists must be at least as long as feature, or get(i)
     * throws IndexOutOfBoundsException. VPVA codes 0 to 2 map to Grid, List and Folder, and VPSB
     * codes 0 to 4 map to the sort labels; other codes leave no label.
     */
    public static void insertLog (Context context, ArrayList<String> feature,
            ArrayList<Integer> value, ArrayList<Integer> extra) {
        if (!Features.CONTEXTSERVICE_ENABLE_SURVEY_MODE)
            return;

        log(true, "insertLog() - " + feature + " : " + value + " : " + extra);

        ContentValues cv[] = new ContentValues[feature.size()];

        String mExtra = null;
        for (int i = 0; i < feature.size(); i++)
        {
            cv[i] = new ContentValues();
            cv[i].put ("app_id", "com.sec.android.app.videoplayer");
            cv[i].put ("feature", feature.get(i));
            // Reset for each record, so a label from the previous index never carries over.
            mExtra = null;

            if (feature.get(i) == "VPVA")
            {
                if (extra.get(i) == 0) mExtra = "Grid";
                else if (extra.get(i) == 1)mExtra = "List";
                else if (extra.get(i) == 2)mExtra = "Folder";
            }
            else if (feature.get(i) == "VPSB")
            {
                if (extra.get(i) == 0)mExtra= "Recently viewed";
                else if (extra.get(i) == 1)mExtra= "Recently added";
                else if (extra.get(i) == 2)mExtra= "Title";
                else if (extra.get(i) == 3)mExtra= "Size";
                else if (extra.get(i) == 4)mExtra= "Type";
            }


            // The label is stored only with value -1; otherwise only the value is stored. Example:
            // VPSB with value -1 and extra 3 stores extra "Size" and no value, while value 5
            // stores value 5 and no extra.
            if (value.get(i) == -1) {
                if (mExtra != null) {
                    cv[i].put ("extra", mExtra);
                    mExtra = null;
                }

            }
            else {
                cv[i].put ("value", value.get(i));
            }
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
            "com.samsung.android.providers.context.log.action.REPORT_MULTI_APP_STATUS_SURVEY");
        broadcastIntent.putExtra ("data", cv);
        broadcastIntent.setPackage ("com.samsung.android.providers.context");
        context.sendBroadcast (broadcastIntent);
    }


    /**
     * Compares the default locale's language code with a fixed list of five; any other code
     * returns false.
     */
    public static boolean isRTL() {
        String currLang = Locale.getDefault().getLanguage();
        if (currLang.equals("iw") || currLang.equals("ar") || currLang.equals("ur")
            || currLang.equals("fa") || currLang.equals("yi")) {
            return true;
        }
        return false;
    }

    /* Samsung Flag Feature.
     * Sets SAMSUNG_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION on the window.
     * */
    public static void enableStatusBarOpenByNotification(Window w) {
        /* the flag is hidden, so it is read through reflection */
        try {
            // getField throws NoSuchFieldException for a missing field, and that exception is
            // caught below, leaving the window unchanged. The field is static, so the object
            // passed to getInt is ignored.
            Field field = WindowManager.LayoutParams.class
                    .getField("SAMSUNG_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION");
            if (field != null) {
                int isEnableStatusBarWithNotification = field.getInt(field);
                WindowManager.LayoutParams lp = w.getAttributes();
                // The attributes are written back with setAttributes because changing the
                // LayoutParams object alone does not update the window.
                PlatformCompat.addSamsungFlags(lp, isEnableStatusBarWithNotification);
                w.setAttributes(lp);
            } else {
                Log.w(TAG, "enableStatusBarByNotification - field not exist");
            }
        } catch (SecurityException e) {
            Log.w(TAG, "enableStatusBarByNotification - SecurityException");
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "enableStatusBarByNotification - NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "enableStatusBarByNotification - IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.w(TAG, "enableStatusBarByNotification - IllegalAccessException");
        }
    }
}
