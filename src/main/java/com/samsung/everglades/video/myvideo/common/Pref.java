/*
 * Reads and writes app settings as typed key/value pairs in one private SharedPreferences file,
 * through a single shared instance. get(context) must run before any save or load, because every
 * access uses the static context that get records, and destroyInstance clears both the instance
 * and that context. updateVersion uses loadInt and saveState to raise a stored version code to the
 * newest value in VERSION_CODES.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Pref {
    private static final String TAG = "Pref";
    public static final String LAST_PLAYED_ITEM = "lastPlayedItem";
    public static final String LAST_FOLDER = "lastFolder";
    public static final String AUTO_PLAY = "autoPlay";
    public static final String VIEW_AS_OPTION = "lastViewAs";
    public static final String VIEW_DOWNLOAD_OPTION = "lastDownloadViewOption";
    public static final String VIEW_CLOUD_OPTION = "lastCloudViewOption";
    public static final String VIEW_AS_DOWNLOAD_OPTION = "lastDownloadViewAs";
    public static final String IS_FIRST_TIME_DROPBOX = "is_first_time_without_dropbox_account";
    public static final String IS_DROPBOX_FOLDER_CONTENTS = "is_dropbox_folder_contents";
    public static final String LAST_TAB = "lastTab";
    public static final String SHOW_WIFI_POPUP = "showwifipopup";
    public static final String SLINK_SORT_ORDER = "slinksortorder";
    public static final String ALLSHARE_SORT_ORDER = "allsharesortorder";
    public static final String SORT_ORDER = "sortorder";
    public static final String SAMSUNG_LINK_CHARGE_WARNING_POPUP_CONFIRMED = "samsung_link_charge_warning_popup_confirmed";
    public static final String SPLIT_WIDTH = "splitwidth";
    /**
     * Shared preferences' name that will store app settings
     */
    private static final String APPPREFS = "SharedPreferences";
    /**
     * MODE_PRIVATE limits the preference file to this app.
     */
    private static final int MODE = Context.MODE_PRIVATE;
    private static final String OS_VERSION_CODE = "version_code";

    /**
     * Both fields are static, so every caller shares one instance and the most recently passed
     * context.
     */
    private static Pref mUniqueInstance = null;
    private static Context mContext;

    private Pref() {
    }

    /**
     * Creates the instance only on first use, but replaces the stored context on every call, so
     * later saves and loads use the newest caller's context.
     */
    public static Pref get(Context context) {
        if (mUniqueInstance == null) {
            mUniqueInstance = new Pref();
        }
        mContext = context;
        return mUniqueInstance;
    }

    /**
     * After this call, get must run again before the next save or load, since the context is null.
     */
    public static void destroyInstance() {
        if (mUniqueInstance != null) {
            mUniqueInstance = null;
        }
        mContext = null;
    }

    /**
     * On the first run no code is stored, so getVersion returns KITKAT (19), which is below
     * LATEST_VERSION (21), and 21 is written; from then on nothing is written until LATEST_VERSION
     * is raised.
     */
    public void updateVersion() {
        if (isOldVersion()) {
            this.saveState(OS_VERSION_CODE, VERSION_CODES.LATEST_VERSION);
        }
    }

    private boolean isOldVersion() {
        return getVersion() < VERSION_CODES.LATEST_VERSION;
    }

    private int getVersion() {
        // The KITKAT default makes a missing key count as an old version.
        return this.loadInt(OS_VERSION_CODE, VERSION_CODES.KITKAT);
    }

    /**
     * Opens the file, queues the removal and the new value in one editor, and commits
     * synchronously, ignoring the boolean result; exceptions and OutOfMemoryError are logged, not
     * thrown.
     */
    public void saveState(String keyString, int key) {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(APPPREFS,
                    MODE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(keyString);
            editor.putInt(keyString, key);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } catch (OutOfMemoryError oome) {
            Log.e(TAG, "saveState" + oome.toString());
        }
    }

    /**
     * Same steps as the int variant, but only exceptions are caught and logged.
     */
    public void saveState(String keyString, String key) {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(APPPREFS,
                    MODE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(keyString);
            editor.putString(keyString, key);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * There is no try/catch here, so any exception, such as one from a null context, reaches the
     * caller, unlike in the int and String variants.
     */
    public void saveState(String keyString, long key) {
        SharedPreferences pref = mContext.getSharedPreferences(APPPREFS, MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(keyString);
        editor.putLong(keyString, key);
        editor.commit();
    }

    public void saveState(String keyString, boolean key) {
        SharedPreferences pref = mContext.getSharedPreferences(APPPREFS, MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(keyString);
        editor.putBoolean(keyString, key);
        editor.commit();
    }

    /**
     * Returns null when the key is absent or when reading fails.
     */
    public String loadString(String keyString) {
        String key = null;
        try {
            SharedPreferences pref = mContext.getSharedPreferences(APPPREFS,
                    MODE);
            key = pref.getString(keyString, null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return key;
    }

    /**
     * Returns returnValue when the key is absent, and also when getInt throws, for example with a
     * ClassCastException because the key holds another type.
     */
    public int loadInt(String keyString, int returnValue) {
        int key = returnValue;
        try {
            SharedPreferences pref = mContext.getSharedPreferences(APPPREFS,
                    MODE);
            key = pref.getInt(keyString, returnValue);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return key;
    }

    /**
     * The parameter is overwritten with the stored value, so it is returned unchanged if the key
     * is missing or reading fails.
     */
    public long loadLong(String keyString, long returnValue) {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(APPPREFS,
                    MODE);
            returnValue = pref.getLong(keyString, returnValue);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return returnValue;
    }

    public boolean loadBoolean(String keyString, boolean returnValue) {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(APPPREFS,
                    MODE);
            returnValue = pref.getBoolean(keyString, returnValue);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return returnValue;
    }

    /**
     * Each code is one above the previous one, starting at 14, so KITKAT is 19 and LOLLIPOP is 21;
     * LATEST_VERSION sets the target that updateVersion writes.
     */
    public interface VERSION_CODES {
        int ICE_CREAM_SANDWICH = 14;
        int ICE_CREAM_SANDWICH_MR1 = ICE_CREAM_SANDWICH + 1;
        int JELLY_BEAN = ICE_CREAM_SANDWICH_MR1 + 1;
        int JELLY_BEAN_MR1 = JELLY_BEAN + 1;
        int JELLY_BEAN_MR2 = JELLY_BEAN_MR1 + 1;
        int KITKAT = JELLY_BEAN_MR2 + 1;
        int KITKAT_WEARABLE_EXTN = KITKAT + 1;
        int LOLLIPOP = KITKAT_WEARABLE_EXTN + 1;
        int LATEST_VERSION = LOLLIPOP;
    }
}
