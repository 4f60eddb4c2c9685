/*
 * Maps this app's package name to a SlinkConstants.ClientApp once, when the first getInstance call
 * builds the shared instance, and addAppIdToIntent then stamps that client id into intents for the
 * platform. Later getInstance calls reuse the instance and ignore their context, so the id stays
 * the one from the first caller's package.
 */
package com.samsung.android.sdk.samsunglink;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers shared by the SDK classes.
 */
public final class SlinkCommonUtils {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls build only one
     * instance.
     */
    private static SlinkCommonUtils sInstance;
    private final SlinkConstants.ClientApp mClientApp;

    private SlinkCommonUtils(Context context) {
        mClientApp = clientAppOf(context.getPackageName());
    }

    public static synchronized SlinkCommonUtils getInstance(Context context) {
        // A null context throws even when the instance already exists.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (sInstance == null) {
            sInstance = new SlinkCommonUtils(context);
        }
        return sInstance;
    }

    /**
     * Puts this app's client id ({@link SlinkConstants#APPLICATION_ID}) into an intent for the
     * platform, which tells the calling app by it. A null intent is left alone.
     */
    public void addAppIdToIntent(Intent intent) {
        if (intent != null) {
            intent.putExtra(SlinkConstants.APPLICATION_ID, mClientApp.getValue());
        }
    }

    /**
     * Package names must match exactly; any other package name, including null, gives NONE.
     */
    private static SlinkConstants.ClientApp clientAppOf(String packageName) {
        if (SlinkConstants.VIDEO_APP_PACKAGE_NAME.equals(packageName)) {
            return SlinkConstants.ClientApp.VIDEO_APP;
        } else if (SlinkConstants.SLINK_UI_APP_PACKAGE_NAME.equals(packageName)) {
            return SlinkConstants.ClientApp.SLINK_UI_APP;
        } else if (SlinkConstants.GALLERY_APP_PACKAGE_NAME.equals(packageName)) {
            return SlinkConstants.ClientApp.GALLERY_APP;
        } else if (SlinkConstants.MUSIC_APP_PACKAGE_NAME.equals(packageName)) {
            return SlinkConstants.ClientApp.MUSIC_APP;
        } else if (SlinkConstants.SAMSUNGLINK_EXAMPLE_APP_PACKAGE_NAME.equals(packageName)) {
            return SlinkConstants.ClientApp.SLINK_PLATFORM_SAMPLE_APP;
        }
        return SlinkConstants.ClientApp.NONE;
    }
}
