package com.samsung.android.sdk.samsunglink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Utility methods for managing user preferences for SLink SDK apps.
 */
public class SlinkUserSettings
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SlinkUserSettings sInstance = null;

    private final Context context;

    /**
     * Action to start the registered device list activity to show the devices registered in the SLink Platform app.
     */
    public static final String ACTION_REGISTERED_DEVICES_LIST = "com.samsung.android.sdk.samsunglink.register.RegisteredDevicesList";

    /**
     * Retrieve the singleton instance of SlinkUserSettings.
     * @param context  Used to access Android resources.
     */
    public static synchronized SlinkUserSettings getInstance(Context context)
    {
        // A null context is rejected on every call, even once the singleton already exists.
        if ( context == null )
            throw new NullPointerException("context is null");

        if ( sInstance == null )
        {
            // Only the first caller's context is used. Later contexts are ignored because only the
            // application context is kept.
            sInstance = new SlinkUserSettings(context);
        }
        return sInstance;
    }

    private SlinkUserSettings(Context context)
    {
        /* Context may belong to activity or service, allow it to be
         * garbage-collected by grabbing global context
         */
        this.context = context.getApplicationContext();
    }

    /**
     * Get the status of video optimization settings.
     * @return true if the option is enabled otherwise false
     */
    public boolean getVideoOptimizationEnabled() {
        // This key must match the one in setVideoOptimizationEnabled character for character, or
        // the value written there is not the one read here.
        return SlinkMediaStore.Settings.getBooleanSetting(context.getContentResolver(),
                "com.samsung.android.sdk.samsunglink.SlinkMediaStore.Settings.VIDEO_OPTIMIZATION");
    }

    /**
     * Set video optimization flag.
     * @param enableOptimizedVideo true to enable otherwise false to disable
     */
    public void setVideoOptimizationEnabled(boolean enableOptimizedVideo) {
        SlinkMediaStore.Settings.setSetting(context.getContentResolver(),
                "com.samsung.android.sdk.samsunglink.SlinkMediaStore.Settings.VIDEO_OPTIMIZATION", enableOptimizedVideo);
    }

    /**
     * Get the status of Marketing Push settings.
     * @return true if the option is enabled otherwise false
     */
    public boolean getMarketingPushEnabled() {
        // This key is shared with setMargetingPushEnabled. Both strings must stay identical for
        // the setting to round-trip.
        return SlinkMediaStore.Settings.getBooleanSetting(context.getContentResolver(),
                "com.samsung.android.sdk.samsunglink.SlinkMediaStore.Settings.MARKETING_PUSH");
    }

    /**
     * Set Marketing Push flag.
     * @param enableMarketingPush true to enable otherwise false to disable
     */
    public void setMargetingPushEnabled(boolean enableMarketingPush) {
        SlinkMediaStore.Settings.setSetting(context.getContentResolver(),
                "com.samsung.android.sdk.samsunglink.SlinkMediaStore.Settings.MARKETING_PUSH", enableMarketingPush);
    }

    /**
     * Provide Intent for the registered device list activity which shows all the devices registered in the SLink application
     */
    public Intent createRegisteredDevicesListActivityIntent()
    {
        Intent intent = new Intent(ACTION_REGISTERED_DEVICES_LIST);
        // The explicit component targets the activity in the SLink package directly.
        intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.ui.RegisteredDevicesActivity"));
        SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);

        return intent;
    }
}
