package com.samsung.android.sdk.samsunglink;

/**
 * Public constants for Samsung Link SDK
 */
public class SlinkConstants {

    /** the samsung link platform package name */
    public static final String SAMSUNGLINK_PLATFORM_PACKAGE_NAME = "com.samsung.android.sdk."
            + "samsunglink";

    /** the samsung link ui app package name */
    public static final String SLINK_UI_APP_PACKAGE_NAME = "com.sec.pcw";

    /** the gallery application package name */
    public static final String GALLERY_APP_PACKAGE_NAME = "com.sec.android.gallery3d";

    /** the music application package name */
    public static final String MUSIC_APP_PACKAGE_NAME = "com.sec.android.app.music";

    /** the video application package name */
    public static final String VIDEO_APP_PACKAGE_NAME = "com.samsung.everglades.video";

    /** the video player application package name */
    public static final String VIDEO_PLAYER_APP_PACKAGE_NAME =
        "com.sec.android.app.videoplayer";

    /** the samsung link example app package name */
    public static final String SAMSUNGLINK_EXAMPLE_APP_PACKAGE_NAME =
        "com.samsung.android.sdk.samsunglink.example";

    /**
     * Meta-data key for the application id
     */
    public static final String APPLICATION_ID =
            "com.samsung.android.sdk.samsunglink.APPLICATION_ID";

    /**
     * Meta-data key for the samsung link ui app theme
     */
    public static final String SLINK_UI_APP_THEME =
            "com.samsung.android.sdk.samsunglink.SLINK_UI_APP_THEME";

    /**
     * enum to represent various samsung link client applications
     */
    public enum ClientApp {

        // The Samsung Link UI app ID
        SLINK_UI_APP(200),

        // The Gallery Client App ID
        GALLERY_APP(201),

        // The Music Client App ID
        MUSIC_APP(202),

        // The Video Client App ID
        VIDEO_APP(203),

        // The SDK samples ID
        SLINK_PLATFORM_SAMPLE_APP(2050),

        // None of the above
        NONE(-1);

        /**
         * The client id carried by each constant. It is fixed at declaration and differs from
         * ordinal(). For example, SLINK_UI_APP has ordinal 0 but value 200, and
         * SLINK_PLATFORM_SAMPLE_APP has ordinal 4 but value 2050. Code that stores or sends an id
         * should use this value, not the ordinal.
         */
        private final int value;

        /**
         * Enum constructors run once per constant when the enum is first used. Ids in use are 200
         * to 203, 2050, and -1 for NONE. Two constants sharing a value would not be rejected here.
         */
        private ClientApp(int value) {
            this.value = value;
        }

        /**
         * Returns the numeric id, including -1 for NONE, so callers must treat a negative result
         * as "no client app" rather than a real id. Only the constant-to-id direction is provided;
         * turning an id back into a constant needs a scan of values().
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Broadcast action for inserted local media
     */
    public static final String BROADCAST_LOCAL_MEDIA_INSERTED =
        "com.samsung.android.sdk.samsunglink.LOCAL_MEDIA_INSERTED";

    /**
     * Broadcast action to wake up and do a local sync
     */
    public static final String BROADCAST_WAKE_DO_LOCAL_SYNC =
        "com.samsung.android.sdk.samsunglink.BROADCAST_WAKE_DO_LOCAL_SYNC";

    /**
     * Name of the extra intent parameter holding the device id
     */
    public static final String DEVICE_ID_EXTRA_KEY =
        "com.samsung.android.sdk.samsunglink.DEVICE_ID_EXTRA_KEY";

    /**
     * Name of the extra intent parameter for the recycle bin option
     */
    public static final String RECYCLE_BIN_EXTRA_KEY =
        "com.samsung.android.sdk.samsunglink.RECYCLE_BIN_EXTRA_KEY";

    /**
     * Name of the extra intent parameter for the change option
     */
    public static final String CHANGE_OPTION_EXTRA_KEY =
        "com.samsung.android.sdk.samsunglink.CHANGE_OPTION_EXTRA_KEY";

    /**
     * Permission for private access to Samsung Link
     */
    public static final String SAMSUNG_LINK_PRIVATE_ACCESS_PERMISSION =
        "com.samsung.android.sdk.samsunglink.permission.PRIVATE_ACCESS";

    /**
     * Broadcast action sent when cloud authentication fails
     */
    public static final String ACTION_CLOUD_AUTHENTICATION_FAILURE =
        "com.samsung.android.sdk.samsunglink.SlinkConstants.ACTION_CLOUD_AUTHENTICATION_FAILURE";

    /**
     * Permission for Samsung Link broadcasts
     */
    public static final String SAMSUNG_LINK_BROADCAST_PERMISSION =
        "com.samsung.android.sdk.samsunglink.permission.BROADCAST_SAMSUNG_LINK";

    /**
     * Boolean extra key telling whether the HomeSync is private
     */
    public static final String SLINK_HOMESYNC_IS_PRIVATE =
            "com.samsung.android.sdk.samsunglink.SLINK_HOMESYNC_IS_PRIVATE";
}
