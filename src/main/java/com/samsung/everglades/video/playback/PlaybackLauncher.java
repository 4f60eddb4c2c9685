/*
 * Starts one fixed external player activity with an explicit ACTION_VIEW intent, and keeps static
 * state about the last launch. Each public launch variant builds the common intent with
 * playerIntent, adds its own extras and hands it to start. start records the product id, attribute
 * type, uri and streaming flag before it starts the activity. All state is static, so every caller
 * and receiver in the process shares it through the getters and setters.
 */
package com.samsung.everglades.video.playback;

import android.content.Context;
import android.content.Intent;

import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.service.download.DownloadInfo;

/**
 * Starts the device's video player app for a purchased title (streamed, downloaded or played
 * while downloading) or a trailer, and keeps the state of the item being played: the values
 * EvergladesBroadcastReceiver fills from the player's ACTION_PLAYED_CONTENT_INFO, the source of
 * the last launch and the download to resume once the player is done.
 */
public class PlaybackLauncher {

    /**
     * If no activity matches this package and class, startActivity throws
     * ActivityNotFoundException.
     */
    static final String PLAYER_PACKAGE = "com.sec.android.app.videoplayer";
    static final String PLAYER_ACTIVITY = "com.sec.android.app.videoplayer.activity.MoviePlayer";

    /**
     * Stays -1 until a launch or setProductId records an id.
     */
    private static int productId = -1;
    private static String attributeType;
    private static String title;
    private static String pricingType;
    private static boolean ready;
    /**
     * The uri extra of the last launch: a stream URL, a local file path from AccountStore, or a
     * trailer URL.
     */
    private static String sourcePath;
    private static boolean playbackActive;
    /**
     * True after a stream, a play-while-downloading or a trailer launch, and false after a
     * downloaded-file launch.
     */
    private static boolean streamingActive;
    /**
     * Stays as set until setNextDownloadInfo replaces it, for example with null.
     */
    private static DownloadInfo nextDownloadInfo;

    private static Intent playerIntent(String uri, int id, String attrType, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(PLAYER_PACKAGE, PLAYER_ACTIVITY);
        // This flag is needed because start may be called with a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uri", uri);
        intent.putExtra("product_id", id);
        intent.putExtra("video_attr_type_code", attrType);
        intent.putExtra("title", name);
        return intent;
    }

    private static void start(Context context, Intent intent, int id, boolean streaming) {
        productId = id;
        // Read back from the extra, so a trailer launch, which passes a null type, sets it to
        // null.
        attributeType = intent.getStringExtra("video_attr_type_code");
        sourcePath = intent.getStringExtra("uri");
        streamingActive = streaming;
        playbackActive = true;
        context.startActivity(intent);
    }

    /** Streams a purchased title. */
    public static void launch(Context context, int productId, String quality, String contentName,
                              String streamType, String streamUrl, String streamOption) {
        // The quality argument fills the attribute type extra, so getVideoAttrType returns that
        // quality after a stream launch.
        Intent intent = playerIntent(streamUrl, productId, quality, contentName);
        intent.putExtra("stream_type", streamType);
        intent.putExtra("stream_option", streamOption);
        start(context, intent, productId, true);
    }

    /** Plays a downloaded title (from its download notification). */
    public static void launch(Context context, int productId, String attrType, String title,
                              long orderId, long orderItemId, String pricingTypeCode) {
        // The file path is looked up by product id and attribute type.
        Intent intent = playerIntent(AccountStore.getInstance(context).getFilePath(productId, attrType),
                productId, attrType, title);
        // Zero-pads the order id to 11 digits, so 12345 becomes "00000012345". Longer ids keep all
        // their digits.
        intent.putExtra("order_id", String.format("%011d", orderId));
        intent.putExtra("order_item_id", orderItemId);
        intent.putExtra("pricing_type_code", pricingTypeCode);
        start(context, intent, productId, false);
    }

    /** Plays a title while it downloads, from the content URL of its 503 answer. */
    public static void launchPlayer(Context context, int productId, String attrType, int contentId,
                                    long orderId, String url) {
        // No title is passed, so the title extra is null.
        Intent intent = playerIntent(url, productId, attrType, null);
        intent.putExtra("content_id", contentId);
        intent.putExtra("order_id", String.format("%011d", orderId));
        start(context, intent, productId, true);
    }

    /** Plays a trailer. */
    public static void launchTrailer(Context context, String url, String title, int productId, String trailerType) {
        Intent intent = playerIntent(url, productId, null, title);
        intent.putExtra("is_trailer", true);
        intent.putExtra("trailer_type", trailerType);
        start(context, intent, productId, true);
    }

    // ---- played item ------------------------------------------------------------------------

    public static int getProductId() {
        return productId;
    }

    public static void setProductId(int id) {
        productId = id;
    }

    public static String getVideoAttrType() {
        return attributeType;
    }

    public static void setAttributeType(String attrType) {
        attributeType = attrType;
    }

    public static void setTitle(String name) {
        title = name;
    }

    public static void setPricingType(String pricingTypeCode) {
        pricingType = pricingTypeCode;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static String getSourcePath() {
        return sourcePath;
    }

    public static void setPlaybackActive(boolean active) {
        playbackActive = active;
        // Ending playback also clears the streaming flag. Starting it leaves that flag as it was.
        if (!active) {
            streamingActive = false;
        }
    }

    public static boolean isStreamingActive() {
        return streamingActive;
    }

    public static DownloadInfo getPendingDownload() {
        return nextDownloadInfo;
    }

    public static void setNextDownloadInfo(DownloadInfo info) {
        nextDownloadInfo = info;
    }
}
