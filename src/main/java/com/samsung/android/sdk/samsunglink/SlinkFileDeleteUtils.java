package com.samsung.android.sdk.samsunglink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 *  Utility class that manages deleting files
 */
public class SlinkFileDeleteUtils {
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static SlinkFileDeleteUtils sInstance;

    private final Context context;

    /**
     * Intent action to start a modal delete activity.
     */
    public static final String ACTION_DELETE_MODAL = "com.samsung.android.sdk.samsunglink.filedelete.DeleteModal";

    /**
     * Gets the instance of {@link SlinkFileDeleteUtils}.
     *
     * @param context the non-null context
     * @return the file delete utils instance
     *
     */
    public static synchronized SlinkFileDeleteUtils getInstance(Context context) {

        if (context == null) {
            throw new NullPointerException("context is null");
        }

        if (sInstance == null) {
            sInstance = new SlinkFileDeleteUtils(context);
        }

        return sInstance;
    }

    private SlinkFileDeleteUtils(Context context) {
        // The application context is kept rather than the caller's, so this long-lived singleton
        // does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates an intent that launches an activity to delete files.
     * @param set the mediaset that contains the files to delete. These files
     *             will be deleted
     * @return the intent for the delete activity
     */
    public Intent createModalDeleteActivityIntent(SlinkMediaSet set) {

        Intent intent = new Intent(ACTION_DELETE_MODAL);
        // The component package equals SAMSUNGLINK_PLATFORM_PACKAGE_NAME. The activity class name
        // must match that package's manifest.
        intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.ui.DeleteActivity"));
        // set must be non-null; otherwise this line throws NullPointerException before any app id
        // is added.
        set.writeToIntent(intent);
        SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);

        return intent;
    }
}
