package com.samsung.android.sdk.samsunglink;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 
 * Access Samsung Link signin credentials. Can query from this object whether
 * signed in, start the sign-in UI flow, etc.
 *
 */
public class SlinkSignInUtils {
    /**
     * The string constant value representing the intent.action broadcast when
     * the service signin state changes.
     * 
     * @see #EXTRA_SIGNIN_STATE_SIGNED_IN
     */
    public static final String BROADCAST_SIGNIN_STATE_CHANGED = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.BROADCAST_SIGNIN_STATE_CHANGED";

    public static final String EXTRA_SIGNIN_STATE_SIGNED_IN = "SlinkSignInUtils.EXTRA_SIGNIN_STATE_SIGNED_IN";

    /**
     * Intent sent when the auth key has changed.
     * 
     * @deprecated
     */
    @Deprecated
    public static final String BROADCAST_AUTH_CHANGED = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.BROADCAST_AUTH_CHANGED";

    /**
     * Broadcast when the device time has changed significantly.
     * @deprecated
     */
    @Deprecated
    public static final String BROADCAST_TIME_DIFF_ERROR = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.BROADCAST_TIME_DIFF_ERROR";

    /**
     * Extra carrying the calling app's label to the signin UI.
     * 
     * @deprecated
     */
    @Deprecated
    public static final String EXTRA_SDK_SIGNIN_APP_LABEL = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.EXTRA_SDK_SIGNIN_APP_LABEL";

    /**
     * Action of the Samsung Link sign in activity.
     */
    public static final String ACTION_SDK_SIGNIN = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.ACTION_SDK_SIGNIN";

    /**
     * Action of the Samsung Link platform upgrade activity.
     */
    public static final String ACTION_SAMSUNG_LINK_PLATFORM_UPGARDE = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.ACTION_SAMSUNG_LINK_PLATFORM_UPGARDE";

    /**
     * Action of the activity that asks the user to confirm the usage of
     * Samsung Link.
     */
    public static final String ACTION_CONFIRM_SAMSUNG_LINK_USAGE = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.ACTION_CONFIRM_SAMSUNG_LINK_USAGE";

    /**
     * This particular action can be passed when starting the
     * LocalMediaReverseGeoLocStarterService service.
     */
    public static final String ACTION_LOCAL_MEDIA_REVERSE_GEO_SERVICE_STARTER = "com.samsung.android.sdk.samsunglink.SlinkSignInUtils.LOCAL_MEDIA_REVERSE_GEO_SERVICE_STARTER";

    public static final int SIGN_IN_RESULT_ACCOUNT_FULL = 1;

    private static final String PLATFORM_PACKAGE_NAME = "com.samsung.android.sdk.samsunglink";
    private static final String TAG = SlinkSignInUtils.class.getSimpleName();
    private static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";

    private static SlinkSignInUtils sInstance;
    private final Context context;

    /**
     * Synchronized lazy singleton. Only the first caller's context is kept, and it is reduced to
     * the application context.
     */
    public static synchronized SlinkSignInUtils getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (sInstance == null) {
            sInstance = new SlinkSignInUtils(context);
        }
        return sInstance;
    }

    private SlinkSignInUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return Whether Samsung Link is currently signed-in.
     */
    public boolean isSignedIn() {
        boolean retVal = false;

        if (context == null || context.getContentResolver() == null) {
            Log.e(TAG, "::isSignedIn context is null");
        } else {
            Bundle result = null;
            try {
                result = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.sec.samsunglink.api.SamsungLinkMediaStore.CallMethods.GetSignInStatus.NAME", null, null);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "::isSignedIn IllegalArgumentException", e);
                // A provider failure returns false at once, the same result as "signed out".
                return retVal;
            }

            if (result == null) {
                Log.e(TAG, "::isSignedIn result is null");
            }
            else {
                retVal = result.getBoolean("method_result");
            }
        }
        return retVal;
    }

    /**
     * @return An intent which can be used to start the Samsung Link sign in
     *         activity, or null if there is no context.
     */
    public Intent createSignInActivityIntent() {
        Intent signInIntent = null;

        if (context == null) {
            Log.e(TAG, "::createSignInActivityIntent context is null");
        } else {
            // The label stays null if either the PackageManager or the ApplicationInfo is
            // unavailable, and the null is put in the extra as is.
            final ApplicationInfo appInfo = context.getApplicationInfo();
            final PackageManager pm = context.getPackageManager();
            CharSequence appLabel = null;
            if (pm != null && appInfo != null) {
                appLabel = pm.getApplicationLabel(appInfo);
            }

            signInIntent = new Intent(ACTION_SDK_SIGNIN);
            // The explicit component makes only the platform package's activity handle this
            // intent.
            signInIntent.setComponent(new ComponentName(PLATFORM_PACKAGE_NAME, "com.mfluent.asp.ui.SignInActivity"));
            signInIntent.putExtra(EXTRA_SDK_SIGNIN_APP_LABEL, appLabel);

            SlinkCommonUtils.getInstance(context).addAppIdToIntent(signInIntent);
        }
        
        return signInIntent;
    }

    /**
     * @return An intent which can be used to start the Samsung Link Usage Confirmation activity.
     */
    public Intent createSamsungLinkUsageConfirmationIntent() {
        final Intent confirmUsageIntent = new Intent(ACTION_CONFIRM_SAMSUNG_LINK_USAGE);
        confirmUsageIntent.setComponent(new ComponentName(PLATFORM_PACKAGE_NAME, "com.mfluent.asp.ui.ConfirmSamsungLinkUsageActivity"));
        SlinkCommonUtils.getInstance(context).addAppIdToIntent(confirmUsageIntent);

        return confirmUsageIntent;
    }

    /**
     * @return Whether or not the device has an account of the type 'com.osp.app.signin'.
     */
    public boolean samsungAccountExists() {
    	boolean exists = false;
    	AccountManager manager = AccountManager.get(context);
    	// An empty array or a null result both mean no account exists.
    	final Account[] accounts = manager.getAccountsByType(SAMSUNG_ACCOUNT_TYPE);
    	if (accounts != null && accounts.length > 0) {
        	exists = true;
    	}
    	return exists;
    }

    /**
     * Non-blocking signin command.
     */
    public void signIn() {
        // Passes false, so the platform is not asked to post a failure notification.
        signIn(false);
    }

    /**
     * Non-blocking signin command.
     * 
     * @param postGallerySpecificNotification Passed to the platform as the
     * "post failure notification" argument of the signin call.
     * @deprecated
     */
    @Deprecated
    public void signIn(boolean postGallerySpecificNotification) {
        final Bundle args = new Bundle(1);
        args.putBoolean("com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.SignIn.INTENT_ARG_POST_FAILURE_NOTIFICATION", postGallerySpecificNotification);

        try {
            // Returns once the provider call comes back. A disabled platform is only logged, and
            // the caller gets no result.
            context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.SignIn.NAME", null, args);
        } catch (IllegalArgumentException e) {
            Log.e("slinklib", "::signIn maybe platform is disabled");
        }
    }

    /**
     * Get an intent which can be started to login to Samsung account.
     * 
     * @return intent to login to Samsung account. Null is returned in the
     *         case of error
     */
    public Intent getSamsungAccountSignInIntent() {
        Intent signInIntent = null;
        if (context == null) {
            Log.e(TAG, "::getSamsungAccountSignInIntent context is null");
        } else {
            Bundle result = null;
            try {
                // A disabled platform leaves result null, so the method returns null.
                result = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.GetSamsungAccountSignInIntent.NAME", null, null);
            } catch (IllegalArgumentException e) {
                Log.e("slinklib", "::getSamsungAccountSignInIntent maybe platform is disabled");
            }
            if (result == null) {
                Log.e(TAG, "::getSamsungAccountSignInIntent result is null");
            }
            else {
                // The intent comes from a result key specific to this call, not "method_result".
                // It is passed on to addAppIdToIntent even if the key was missing.
                signInIntent = (Intent) result.getParcelable("com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.GetSamsungAccountSignInIntent.RESULT_INTENT");
                SlinkCommonUtils.getInstance(context).addAppIdToIntent(signInIntent);
            }
        }
        return signInIntent;
    }

    /**
     * @return The auth info provided by the platform, or null in the case of error.
     */
    public String getAuthInfo() {
        String retVal = null;
        if (context == null) {
            Log.e(TAG, "::getAuthInfo context is null");
        } else {
            Bundle result = null;
            try {
                result = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.GetAuthInfo.NAME", null, null);
            } catch (IllegalArgumentException e) {
                Log.e("slinklib", "::getAuthInfo maybe platform is disabled");
            }
            if (result == null) {
                Log.e(TAG, "::getAuthInfo result is null");
            }
            else {
                retVal = result.getString("method_result");
            }
        }
        return retVal;
    }

    /**
     * Returns true if an upgrade of the Samsung Link platform is available. In this case,
     * you could start an upgrade activity to suggest that the user upgrade Samsung Link. See {@link #getPlatformUpgradeIntent()}
     */
    public boolean isUpgradeAvailable() {
        boolean retVal = false;
        if (context == null) {
            Log.e(TAG, "::isUpgradeAvailable context is null");
        } else {
            Bundle result = null;
            try {
                // A disabled platform or a null reply gives false, and acquire() then skips the
                // upgrade screen.
                result = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.IsUpgradeAvailable.NAME", null, null);
            } catch (IllegalArgumentException e) {
                Log.e("slinklib", "::isUpgradeAvailable maybe platform is disabled");
            }
            if (result == null) {
                Log.e(TAG, "::isUpgradeAvailable result is null");
            }
            else {
                retVal = result.getBoolean("method_result");
            }
        }
        return retVal;
    }

    /**
     * @return An intent which can be used to start the upgrade flow for the Samsung Link platform.
     */
    public Intent getPlatformUpgradeIntent() {
        // Built fresh on each call. Unlike the methods above, it has no null-context branch.
        final Intent platformUpgradeIntent = new Intent(ACTION_SAMSUNG_LINK_PLATFORM_UPGARDE);
        platformUpgradeIntent.setComponent(new ComponentName(PLATFORM_PACKAGE_NAME, "com.mfluent.asp.ui.UpgradeActivity"));
        SlinkCommonUtils.getInstance(context).addAppIdToIntent(platformUpgradeIntent);
        return platformUpgradeIntent;
    }

    /**
     * The versionCode of the installed "com.samsung.android.sdk.samsunglink" package.
     *
     * @return platform version code or null if it cannot be determined
     */
    public Integer getPlatformVersionCode() {
        PackageInfo packageInfo = null;

        try {
            // Flags 0 request only basic package info, which is enough for versionCode.
            packageInfo = context.getPackageManager().getPackageInfo(PLATFORM_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (SlinkMediaStore.ENABLE_LOGGING) {
                Log.e(TAG, "::getPlatformVersion did not find Samsung Link Platform package: " + PLATFORM_PACKAGE_NAME, e);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "::getPlatformVersionCode null pointer exception ", e);
        }

        // Boxed, so "not installed" can be returned as null instead of a real code such as 0.
        return packageInfo == null ? null : packageInfo.versionCode;
    }

    /**
     * @return Whether the Samsung Link platform package is installed and enabled.
     */
    public boolean isPlatformEnabled() {
        ApplicationInfo applicationInfo = null;
        try {
            // A missing package is ignored without logging. Installed but disabled also returns
            // false.
            applicationInfo = context.getPackageManager().getApplicationInfo(PLATFORM_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
        } catch (NullPointerException e) {
            Log.e(TAG, "::getPlatformVersionCode null pointer exception ", e);
        }
        if (applicationInfo != null && applicationInfo.enabled)
        {
            return true;
        }

        return false;
    }

    /**
     * @return Whether the Samsung Link platform permissions have been granted by the user for consumer apps.
     */
    public boolean isPlatformPermissionsGranted() {
        boolean retVal = false;
        if (context == null) {
            Log.e(TAG, "::isPlatformPermissionsGranted context is null");
        } else {
            Bundle result = null;
            try {
                result = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.IsPlatformPermissionsGranted.NAME", null, null);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "::isPlatformPermissionsGranted maybe platform is disabled");
            }
            if (result == null) {
                Log.e(TAG, "::isPlatformPermissionsGranted result is null");
            }
            else {
                retVal = result.getBoolean("method_result");
            }
        }
        return retVal;
    }

    /**
     * Starts the platform's LocalMediaReverseGeoLocStarterService service.
     */
    public void startReverseGeocodeService() {
        if (SlinkMediaStore.ENABLE_LOGGING) {
            Log.v(TAG, "::startReverseGeocodeService");
        }

        if (context == null) {
            Log.e(TAG, "::startReverseGeocodeService context is null");
        } else {
            // The explicit component plus the app id lets the platform's service identify the
            // calling app.
            Intent serviceIntent = new Intent(ACTION_LOCAL_MEDIA_REVERSE_GEO_SERVICE_STARTER);
            serviceIntent.setComponent(new ComponentName(PLATFORM_PACKAGE_NAME, "com.mfluent.asp.sync.LocalMediaReverseGeoLocStarterService"));
            SlinkCommonUtils.getInstance(context).addAppIdToIntent(serviceIntent);
            context.startService(serviceIntent);
        }
    }
}
