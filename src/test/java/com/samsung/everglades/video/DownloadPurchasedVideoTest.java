/*
 * Drives the store app through the hub's download and play broadcasts against a local store server
 * whose catalog holds one paid order. Each scenario first calls prepare, which sets up a connected
 * network, storage stats, a purchase row for product 1001 (HD "01"), Ann's token and bindings to
 * ContentProviderService and DownloadService. sendRequest then broadcasts the hub's request and
 * answers the hub's country-code request with store info pointing at the local server. Progress is
 * watched by polling the purchase row's download_status until it reaches 3, or by scanning
 * broadcasts and started activities; StoreHost.reset clears state after each test.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.samsung.everglades.video.activity.EvergladesVideoDownload;
import com.samsung.everglades.video.activity.EvergladesVideoStream;
import com.samsung.everglades.video.activity.NotificationDummy;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.dialog.ShowChargeDialog;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.download.DownloadService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * The hub's download request for a paid order ends with the video on disk; the
 * play while downloading (play type 2) plays the paid order from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPurchasedVideoTest {

    /**
     * Passed to ContentProviderHelper as the signed-in user's token for every store call.
     */
    private static final String TOKEN = "token-ann";
    /**
     * Must match the orderId and orderItemId in the catalog, or the store treats the purchase as
     * unpaid.
     */
    private static final long ORDER_ID = 60000001L;
    private static final long ORDER_ITEM_ID = 600000011L;
    private static String serverUrl;

    /** The store server on a copy of its catalog that holds Ann's paid order of product 1001. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The catalog holds exactly one paid order, owned by u1001 for product 1001. Any other ids
        // count as having no paid order.
        serverUrl = StoreHost.startServer(StoreHost.catalogWithOrders("[{\"orderId\": " + ORDER_ID + ", \"orderItemId\": "
                + ORDER_ITEM_ID + ", \"productId\": 1001, \"userId\": \"u1001\", \"pricingType\": \"01\", \"paid\": true}]"));
    }

    @AfterClass
    public static void stopServer() {
        StoreHost.stopServer();
    }

    @After
    public void tearDown() {
        StoreHost.reset();
    }

    /**
     * Column order fixes the indexes used by callers: 0 is download_status, 1 is file_status, 2 is
     * the file path. It fails if product 1001 HD has no row. The caller must close the cursor.
     */
    private static Cursor row(Context context) {
        Cursor cursor = AccountStore.getInstance(context).query(
                new String[] { "download_status", "file_status", "_data" }, "product_id=1001 AND video_attr_type_code='01'");
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    /**
     * The hub app's download request for product 1001 (HD) whose purchase the local DB holds
     * under the given order, through to the store's 503 answer.
     */
    private static void requestDownload(Application app, long orderId, long orderItemId) throws Exception {
        // Defaults to Wi-Fi so no charge prompt gets in the way.
        requestDownload(app, orderId, orderItemId, ConnectivityManager.TYPE_WIFI);
    }

    private static void requestDownload(Application app, long orderId, long orderItemId, int network) throws Exception {
        prepare(app, orderId, orderItemId, network);
        sendRequest(app);
    }

    /** The hub's download request of product 1001 (HD), answered by the hub with the store info. */
    private static void sendRequest(Application app) {
        Intent request = new Intent("com.samsung.videohub.ACTION_VT_DOWNLOAD_REQUEST");
        // The action sent is 0; the other actions go through VideoDownloadManager.controlDownload.
        request.putExtra("download_action", 0);
        request.putExtra("downloading_product_id", "1001");
        request.putExtra("downloading_video_attr_type_code", "01");
        app.sendBroadcast(request);
        // Idling delivers the broadcast, whose receiver starts EvergladesVideoDownload.
        // Robolectric only records that start, so the test builds the activity itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EvergladesVideoDownload.class.getName(), started.getComponent().getClassName());
        // Only create() runs. The activity's first step is the hub request that answerHub replies
        // to.
        answerHub(Robolectric.buildActivity(EvergladesVideoDownload.class, started).create().get());
    }

    /** The hub app answers the activity's country-code request with the store and the signed-in user. */
    private static void answerHub(Activity activity) {
        ShadowActivity.IntentForResult hub = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must have asked the hub for the country code before anything else; the
        // answer is delivered to that request.
        assertEquals("com.sec.everglades.main.countrycode.request", hub.intent.getAction());
        Intent answer = new Intent();
        // The server_url points at the local store server, so every store call that follows goes
        // there.
        answer.putExtra("intent_result_storeinfo", "{\"server_url\":\"" + serverUrl
                + "\",\"shop_id\":\"S1\",\"channel_id\":\"C1\",\"country_code\":\"US\",\"language_code\":\"en\"}");
        answer.putExtra("intent_result_userid", "u1001");
        // receiveResult hands the answer to the activity's onActivityResult as if the hub had
        // replied.
        shadowOf(activity).receiveResult(hub.intent, Activity.RESULT_OK, answer);
    }

    /** The network, the storage, the purchase row of product 1001, Ann's token and the services. */
    private static void prepare(Application app, long orderId, long orderItemId, int network) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the given network type the active, connected one, since the download code checks
        // the network type.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                network, 0, true, NetworkInfo.State.CONNECTED));
        CommonUtils.refreshStorage();
        // Registers StatFs figures for the external storage directory so storage queries on that
        // path return them.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The local DB purchase carries the given order ids. Passing ids not in the catalog yields
        // the refusal case.
        TestPurchases.add(app, 1001, "01", "The Lighthouse Keeper", orderId, orderItemId);
        ContentProviderHelper.getInstance(app).setUserToken(TOKEN);
        // Both services are created here and their binders registered, so every later bindService
        // in the flow reaches them without real binding.
        ContentProviderService store = Robolectric.setupService(ContentProviderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ContentProviderService.class),
                store.onBind(new Intent(app, ContentProviderService.class)));
        DownloadService downloads = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                downloads.onBind(new Intent(app, DownloadService.class)));
    }

    @Test
    public void downloadRequestOfAPaidOrderWritesTheVideo() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        requestDownload(app, ORDER_ID, ORDER_ITEM_ID);

        // Waits up to 30000 ms, polling the row until download_status is 3.
        StoreHost.waitFor(() -> downloaded(app), 30000);

        // asked for once: one 503, no "download exists" question, no failure toast
        int answers = 0;
        // Counts store answers broadcast with the RESPONSE action. More than one would mean the
        // request went to the store twice.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            answers += "com.samsung.everglades.video.contentProvider.RESPONSE".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, answers);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any dialog other than a ProgressDialog means a question was put to the user.
            assertTrue("question shown", dialog instanceof ProgressDialog);
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        Cursor cursor = row(app);
        // 3 is the status downloaded() waits for, set together with file_status "Downloaded".
        assertEquals(3, cursor.getInt(0));
        assertEquals("Downloaded", cursor.getString(1));
        File video = new File(cursor.getString(2));
        cursor.close();
        assertTrue(video.isFile() && video.length() > 0);
        assertTrue(video.getName().startsWith("content_10001.")); // named by the purchase's content id
        // The size kept in the DB must equal the bytes actually on disk.
        assertEquals(video.length(), AccountStore.getInstance(app).getFileSize(1001, "01"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification is looked up by this id; its tap must open
        // NotificationDummy.
        Notification done = shadowOf(notifications).getNotification(Integer.parseInt("100101"));
        assertNotNull(done);
        assertEquals(NotificationDummy.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static boolean downloaded(Application app) {
        Cursor cursor = row(app);
        // True only when download_status is 3; any other status, including failure, reads as not
        // yet done.
        boolean done = cursor.getInt(0) == 3;
        cursor.close();
        return done;
    }

    @Test
    public void downloadOverMobileDataWaitsForTheChargePrompt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // With the download_network preference at "01" on a mobile network, the download stops at
        // a charge prompt instead of starting.
        CommonUtils.setPreference(app, "download_network", "01");
        requestDownload(app, ORDER_ID, ORDER_ITEM_ID, ConnectivityManager.TYPE_MOBILE);
        final Intent[] prompt = new Intent[1];
        // started() consumes recorded activity starts while it polls, and the array captures the
        // match from inside the lambda.
        StoreHost.waitFor(() -> (prompt[0] = started(app, ShowChargeDialog.class)) != null, 10000);

        assertNotNull(prompt[0]);
        assertFalse(downloaded(app));
        // Sending message 1 to the prompt's handler lets the download go on, as the wait below
        // shows.
        Robolectric.buildActivity(ShowChargeDialog.class, prompt[0]).create().get().handler.sendEmptyMessage(1);

        StoreHost.waitFor(() -> downloaded(app), 30000);
        assertTrue(downloaded(app));
    }

    /** The charge prompt closes when the network turns to Wi-Fi, and the download goes on. */
    @Test
    public void chargePromptClosesWhenTheNetworkTurnsToWifi() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        CommonUtils.setPreference(app, "download_network", "01");
        requestDownload(app, ORDER_ID, ORDER_ITEM_ID, ConnectivityManager.TYPE_MOBILE);
        final Intent[] prompt = new Intent[1];
        StoreHost.waitFor(() -> (prompt[0] = started(app, ShowChargeDialog.class)) != null, 10000);
        ShowChargeDialog dialog = Robolectric.buildActivity(ShowChargeDialog.class, prompt[0]).create().get();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switches the active network to Wi-Fi before the broadcast, so receivers that query
        // connectivity see the new state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the connectivity broadcast to the prompt, which must finish by itself.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isFinishing());
        StoreHost.waitFor(() -> downloaded(app), 30000);
        assertTrue(downloaded(app));
    }

    @Test
    public void downloadWithoutAPaidOrderIsRefused() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // These ids are not in the catalog, so the store refuses the download.
        requestDownload(app, 424242L, 4242421L);

        StoreHost.waitFor(() -> failure(app) != null, 30000);

        Intent failed = failure(app);
        assertNotNull(failed);
        // The hub is told through the failure broadcast, with error code 4030.
        assertEquals(4030, failed.getIntExtra("error_code", 0));
        Cursor cursor = row(app);
        // After a refusal the row is left "Downloadable", not marked as failed or downloaded.
        assertEquals("Downloadable", cursor.getString(1));
        cursor.close();
    }

    /**
     * Drains the queue of started activities and discards those that don't match. A later call
     * won't see intents skipped here, and null means the queue ran dry.
     */
    private static Intent started(Application app, Class<?> activity) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Unlike started(), this scans without consuming, so it can be called again and find the same
     * intent.
     */
    private static Intent failure(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.samsung.videohub.download.ACTION_DOWNLOAD_REQUEST_FAIL".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    /**
     * A paused download (its row paused, its file left half-way in the download folder) is queued
     * again without the "replace?" question when the hub asks for it again, and resumes where the
     * file ends (a Range request). The hub's pause (download_action 1) can't stop the download
     * thread at a set point under the test, so the paused state is written here.
     */
    @Test
    public void pausedDownloadResumesWhereTheFileEnds() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Reads the full video straight from the local server to build the expected file.
        byte[] video = readAll(new URL(serverUrl + "/media/1001_01.mp4").openStream());
        CommonUtils.refreshStorage();
        File dir = new File(CommonUtils.getDownloadPath(app, 0, "01", 1001));
        dir.mkdirs();
        // the part already on disk is marked (zeros) so that a fresh download would show
        byte[] expected = video.clone();
        // Zeroes the first half. For a 1000-byte video, bytes 0 to 499 on disk are zeros. A resume
        // fetches from byte 500 and keeps them; a fresh download would overwrite them and fail the
        // final comparison.
        Arrays.fill(expected, 0, video.length / 2, (byte) 0);
        FileOutputStream partial = new FileOutputStream(new File(dir, "part.mp4"));
        partial.write(expected, 0, video.length / 2);
        partial.close();

        prepare(app, ORDER_ID, ORDER_ITEM_ID, ConnectivityManager.TYPE_WIFI);
        // Marked paused after prepare, because prepare creates the purchase row this updates.
        AccountStore.getInstance(app).setDownloadStatus(1001, "01", 1);
        sendRequest(app);
        StoreHost.waitFor(() -> downloaded(app), 30000);

        assertTrue(downloaded(app));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("question shown", dialog instanceof ProgressDialog);
        }
        // The whole file must be the zeroed first half followed by the server's second half.
        assertArrayEquals(expected, readAll(new FileInputStream(new File(dir, "part.mp4"))));
    }

    /**
     * Play type 2, with no store screen open: the hub's play broadcast asks the hub for the
     * store info, then the store for the paid order, and plays its URL.
     */
    @Test
    public void playWhileDownloadingPlaysTheStoresUrlOfThePaidOrder() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        prepare(app, ORDER_ID, ORDER_ITEM_ID, ConnectivityManager.TYPE_WIFI);

        Intent play = new Intent("com.sec.everglades.videos.launch.player");
        play.putExtra("launch_player_productid", "1001");
        play.putExtra("launch_player_attributetype", "01");
        // Play type 2 is play while downloading. The receiver starts EvergladesVideoStream, which
        // asks the hub before contacting the store.
        play.putExtra("launch_player_contenttype", "2");
        app.sendBroadcast(play);
        shadowOf(Looper.getMainLooper()).idle();
        answerHub(Robolectric.buildActivity(EvergladesVideoStream.class, started(app, EvergladesVideoStream.class)).create().get());
        final Intent[] player = new Intent[1];
        // Waits until an activity in the video player's package is started, skipping other
        // recorded starts.
        StoreHost.waitFor(() -> (player[0] = shadowOf(app).getNextStartedActivity()) != null
                && player[0].getComponent() != null
                && "com.sec.android.app.videoplayer".equals(player[0].getComponent().getPackageName()), 30000);

        assertNotNull("no player started", player[0]);
        // The player gets the store's media URL for product 1001 HD, not a local file.
        assertEquals(serverUrl + "/media/1001_01.mp4", player[0].getStringExtra("uri"));
        // The order id is zero-padded to 11 digits, so 60000001 becomes "00060000001".
        assertEquals(String.format("%011d", ORDER_ID), player[0].getStringExtra("order_id"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop. The stream is closed
        // afterwards.
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }
}
