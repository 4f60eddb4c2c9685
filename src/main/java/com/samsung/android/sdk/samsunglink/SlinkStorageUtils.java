package com.samsung.android.sdk.samsunglink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Utility methods related to the storage service devices connected to the SlinkMediaStore
 */
public class SlinkStorageUtils {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SlinkStorageUtils sInstance = null;

    private final Context context;

    /**
     * Action to start the activity for signing into a WebStorage service.
     */
    public static final String ACTION_ADD_WEB_STORAGE = "com.samsung.android.sdk.samsunglink.SlinkStorageUtils.ACTION_ADD_WEB_STORAGE";

    /**
     * Used as a extra to specify the storage type of the activity launched with ACTION_ADD_WEB_STORAGE.
     */
    public static final String EXTRA_STORAGE_TYPE = "com.samsung.android.sdk.samsunglink.SlinkStorageUtils.EXTRA_STORAGE_TYPE";

    /**
     * Defines the action of the intent created by
     * {@link #createCloudAuthenticationEventHandlerIntent(Intent)}.
     *
     * This intent carries the original intent as the extra {@link #EXTRA_ORIGINAL_INTENT}.
     */
    public static final String ACTION_CLOUD_AUTHENTICATION_EVENT_CALLBACK =
        "com.samsung.android.sdk.samsunglink.SlinkStorageUtils.ACTION_CLOUD_AUTHENTICATION_EVENT_CALLBACK";

    /**
     * Defines an extra name of the original intent which is used as a key of
     * the extras.
     *
     * @see SlinkStorageUtils#ACTION_CLOUD_AUTHENTICATION_EVENT_CALLBACK
     */
    public static final String EXTRA_ORIGINAL_INTENT =
        "com.samsung.android.sdk.samsunglink.SlinkStorageUtils.EXTRA_ORIGINAL_INTENT";


    /**
     * Extra key that can be added to the intent with ACTION_ADD_WEB_STORAGE
     * to mark it as launched for automatic upload.
     */
    public static final String IS_AUTOUPLOAD_EXTRA_KEY = "com.samsung.android.sdk.samsunglink.SlinkStorageUtils.IS_AUTOUPLOAD_EXTRA_KEY";

    /**
     * Retrieve the singleton instance of SlinkStorageUtils.
     * @param context  Used to access Android resources.
     */
    public static synchronized SlinkStorageUtils getInstance(Context context) {
        // A null context is rejected on every call, even once the singleton already exists.
        if ( context == null )
            throw new NullPointerException("context is null");

        if ( sInstance == null ) {
            // Only the first caller's context is used. Later contexts are ignored, which is
            // harmless because only the application context is kept.
            sInstance = new SlinkStorageUtils(context);
        }
        return sInstance;
    }

    private SlinkStorageUtils(Context context) {
        /* Context may belong to activity or service, allow it to be
         * garbage-collected by grabbing global context
         */
        this.context = context.getApplicationContext();
    }

    /**
     * Signs out of a registered storage service device
     * @param idToUnregister The ID of the storage device to sign out of
     */
    public void signOutOfStorageService( int idToUnregister ) {
        try {
            // The ID travels as the string argument of the provider call, so 5 is sent as "5".
            context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI,
                    "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.SignOutOfStorageService.NAME",
                    String.valueOf(idToUnregister), null);
        } catch (IllegalArgumentException e) {
            /*
             Log that platform may be disabled
             */
            Log.e("slinklib","::signOutOfStorageService maybe platform is disabled");
        }
    }

    /**
     * Provide the Intent for the activity that signs into a storage service
     * @param storageType The storage type to add as an extra, or null for none.
     */
    public Intent createStorageSignInIntent(String storageType) {
        Intent intent = new Intent(ACTION_ADD_WEB_STORAGE);
        // The explicit component means only the activity in the SLink package can receive this
        // intent. The action alone is not relied on to resolve it.
        intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.ui.AddWebStorageActivity"));

        // With a null storage type no extra is added, and the activity receives none.
        if (storageType != null)
            intent.putExtra(EXTRA_STORAGE_TYPE, storageType);

        SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);

        return intent;
    }

    /**
     * Provides an Intent with the action {@link #ACTION_CLOUD_AUTHENTICATION_EVENT_CALLBACK}
     * carrying the given intent as {@link #EXTRA_ORIGINAL_INTENT}.
     * The component of the given intent is set to the cloud authentication callback activity
     * and the app id is added to it.
     * @param originalIntent The intent to pass along as an extra.
     * @return Intent carrying the original intent
     */
    public Intent createCloudAuthenticationEventHandlerIntent(Intent originalIntent) {
        Intent intent = new Intent(ACTION_CLOUD_AUTHENTICATION_EVENT_CALLBACK);
        // Pass the original intent with this intent
        originalIntent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink",
                 "com.samsung.android.sdk.samsung.ui.CloudAuthenticationEventCallbackActivity"));
        intent.putExtra(EXTRA_ORIGINAL_INTENT, originalIntent);
        // The app id goes on the nested intent, not on the returned one.
        SlinkCommonUtils.getInstance(context).addAppIdToIntent(originalIntent);
        return intent;
    }
}
