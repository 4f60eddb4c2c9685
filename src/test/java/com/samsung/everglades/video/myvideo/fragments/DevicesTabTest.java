/*
 * Drives VideoMain's devices tab and the Samsung Link and nearby device lists against fakes that
 * DevicesHost fills from JSON: a Samsung account, the Samsung Link platform provider and the
 * nearby device framework. Each test opens the tab through openDevicesTab, acts through clicks,
 * long clicks, menu items and action items, then checks started intents, dialogs, toasts or
 * provider rows. Loaders and transfers run on background threads, so waitForRows and the inline
 * polling loops alternate real sleeps with steps of the main looper's clock. setUp resets the
 * SLinkUtil, ASFUtil and DB singletons and grants storage permissions before each test.
 */
package com.samsung.everglades.video.myvideo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils;
import com.samsung.android.sdk.samsunglink.SlinkMediaSet;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.DevicesHost;
import com.samsung.everglades.video.myvideo.activities.NearbyFileList;
import com.samsung.everglades.video.myvideo.activities.SLinkFileList;
import com.samsung.everglades.video.myvideo.activities.SLinkRegister;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import slinkplatform.SlinkPlatformProvider;

/** Samsung Link devices and nearby devices of the library's devices tab. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTabTest {

    @Before
    public void setUp() {
        // Without these resets, the platform and device data loaded by an earlier test would be
        // reused through the shared instances.
        SLinkUtil.destroy();
        ASFUtil.destroyInstance();
        DB.destroyInstance();
        // Granted up front so the activities' storage permission checks pass without a request
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The registered devices are listed (this phone and TVs left out, a device off the network
     * last, with their video counts); a tap passes the charge warning and opens the device's
     * videos; a video tap asks the player for Samsung Link playback.
     */
    @Test
    public void registeredDeviceOpensItsVideosAndPlaysOne() throws Exception {
        // The Samsung account is set up before the platform data, which both describe the
        // signed-in state the tab reads.
        DevicesHost.samsungAccount();
        // Four devices: the LOCAL phone and the TV are expected to be left out, Home PC is off the
        // network and should come last, and Tablet has two videos.
        DevicesHost.slinkPlatform("{\"signed_in\": true, \"devices\": ["
                + "{\"id\": 1, \"name\": \"This phone\", \"transport_type\": \"LOCAL\", \"network_mode\": \"WIFI\"},"
                + "{\"id\": 2, \"name\": \"Home PC\", \"network_mode\": \"OFF\", \"videos\": [{\"id\": 21, \"title\": \"Graduation\"}]},"
                + "{\"id\": 3, \"name\": \"Tablet\", \"network_mode\": \"WIFI\", \"videos\": ["
                + "  {\"id\": 31, \"title\": \"Beach\"}, {\"id\": 32, \"title\": \"Concert\"}]},"
                + "{\"id\": 4, \"name\": \"Living room TV\", \"physical_type\": \"TV\", \"network_mode\": \"WIFI\"}]}");
        VideoMain main = openDevicesTab();

        ListView devices = (ListView) main.findViewById(R.id.slink_device_list_view);
        // Two rows remain, Tablet and Home PC, after the phone and the TV are dropped.
        assertEquals(2, devices.getAdapter().getCount());
        View tablet = devices.getChildAt(0);
        assertEquals("Tablet", text(tablet, R.id.slink_title_text));
        assertEquals("Wi-Fi", text(tablet, R.id.network_text));
        // The count text comes from Tablet's two videos in the JSON.
        assertEquals("2 videos", text(tablet, R.id.counter_text));
        assertEquals("Home PC", text(devices.getChildAt(1), R.id.slink_title_text));
        // A device off the network shows "Not connected" where the video count would be.
        assertEquals("Not connected", text(devices.getChildAt(1), R.id.counter_text));

        // A device tap shows the charge warning first; the device list only opens from its
        // positive button.
        tablet.findViewById(R.id.slink_device).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) warning.findViewById(R.id.check_box)).setChecked(true);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent names SLinkFileList and carries 3, Tablet's id from the JSON.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SLinkFileList.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("s_link_device_id", -1));

        // The list activity is built from the same intent the tab started, so its title and device
        // id come from the tap.
        SLinkFileList files = Robolectric.buildActivity(SLinkFileList.class, open).setup().get();
        assertEquals("Tablet", files.getActionBar().getTitle().toString());
        AbsListView videos = (AbsListView) files.findViewById(R.id.list_view);
        waitForRows(videos, 2);
        // Row 0 is Beach, whose id 31 and device id 3 the playback intent must carry.
        videos.performItemClick(videos.getChildAt(0), 0, videos.getAdapter().getItemId(0));
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals("com.samsung.intent.action.START_SLINK_PLAYBACK", play.getAction());
        assertEquals(3L, play.getLongExtra("DEVICE_ID", -1));
        assertEquals(31L, play.getLongExtra("VIDEO_ID", -1));
    }

    /** A web storage added to the Samsung Link account is listed with the registered devices. */
    @Test
    public void webStorageIsListedWithTheRegisteredDevices() throws Exception {
        DevicesHost.samsungAccount();
        // The WEB_STORAGE entry is kept and the LOCAL phone is dropped, so two rows remain with
        // Dropbox after Tablet.
        DevicesHost.slinkPlatform("{\"signed_in\": true, \"devices\": ["
                + "{\"id\": 1, \"name\": \"This phone\", \"transport_type\": \"LOCAL\", \"network_mode\": \"WIFI\"},"
                + "{\"id\": 3, \"name\": \"Tablet\", \"network_mode\": \"WIFI\"},"
                + "{\"id\": 6, \"name\": \"Dropbox\", \"transport_type\": \"WEB_STORAGE\", \"network_mode\": \"WIFI\"}]}");
        VideoMain main = openDevicesTab();

        ListView devices = (ListView) main.findViewById(R.id.slink_device_list_view);
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals("Tablet", text(devices.getChildAt(0), R.id.slink_title_text));
        assertEquals("Dropbox", text(devices.getChildAt(1), R.id.slink_title_text));
        // The section header counts the listed devices, not the three in the JSON.
        assertEquals("2 devices", text(main.findViewById(R.id.slink_device_section), R.id.device_section_count));
    }

    /** The registered devices' refresh button shows a device registered since the tab opened. */
    @Test
    public void registeredDevicesRefreshShowsANewDevice() throws Exception {
        DevicesHost.samsungAccount();
        // Tablet's JSON is kept so the rewritten platform data below can list it again next to the
        // new device.
        String tablet = "{\"id\": 3, \"name\": \"Tablet\", \"network_mode\": \"WIFI\"}";
        DevicesHost.slinkPlatform("{\"signed_in\": true, \"devices\": [" + tablet + "]}");
        VideoMain main = openDevicesTab();
        ListView devices = (ListView) main.findViewById(R.id.slink_device_list_view);
        assertEquals(1, devices.getAdapter().getCount());

        // Rewrites the file whose path the platform provider reads from its system property,
        // adding Laptop; the open tab still shows one device until the refresh.
        Files.write(new File(System.getProperty(SlinkPlatformProvider.PROPERTY)).toPath(), ("{\"signed_in\": true, \"devices\": ["
                + tablet + ", {\"id\": 5, \"name\": \"Laptop\", \"network_mode\": \"WIFI\"}]}").getBytes("UTF-8"));
        main.findViewById(R.id.slink_device_section).findViewById(R.id.refresh_device_button).performClick();
        // While the search runs, the header shows the search text in place of the count.
        assertEquals(main.getString(R.string.search_device), text(main.findViewById(R.id.slink_device_section), R.id.device_section_count));
        // One second of looper time lets the refresh finish, after which the list and the header
        // show both devices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals("2 devices", text(main.findViewById(R.id.slink_device_section), R.id.device_section_count));
    }

    /**
     * Share via in a device's video list: the platform downloads the selected video first (its
     * modal download screen, for a result), then the downloaded file goes to the share chooser.
     */
    @Test
    public void shareViaDownloadsFromTheDeviceThenShares() throws Exception {
        DevicesHost.samsungAccount();
        DevicesHost.slinkPlatform("{\"signed_in\": true, \"devices\": [{\"id\": 3, \"name\": \"Tablet\","
                + " \"network_mode\": \"WIFI\", \"videos\": [{\"id\": 31, \"title\": \"Beach\"}]}]}");
        // These extras match what a device tap sends for Tablet (id 3), so the list opens without
        // going through the tab.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SLinkFileList.class).putExtra("list_type", 12)
                .putExtra("s_link_file_list_title", "Tablet").putExtra("s_link_device_id", 3);
        SLinkFileList files = Robolectric.buildActivity(SLinkFileList.class, open).setup().get();
        AbsListView videos = (AbsListView) files.findViewById(R.id.list_view);
        waitForRows(videos, 1);

        // A long click on row 0 enters selection mode with Beach selected, which the share action
        // acts on.
        videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getChildAt(0), 0, videos.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        ((VideoListFragment) files.getFragmentManager().findFragmentById(R.id.content_area))
                .onActionItemClicked(null, new RoboMenuItem(R.id.action_share));
        // Sharing first starts the platform's modal download for a result, with request code 100
        // and Beach's row id 31.
        ShadowActivity.IntentForResult download = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(SlinkFileTransferUtils.ACTION_DOWNLOAD_MODAL, download.intent.getAction());
        assertEquals(100, download.requestCode);
        assertEquals(31L, download.intent.getLongArrayExtra(SlinkMediaSet.EXTRA_ROW_IDS)[0]);

        Uri local = Uri.parse("file:///sdcard/Download/Beach.mp4");
        // receiveResult delivers this OK result to the activity for the download intent it
        // started, carrying the downloaded file's URI in EXTRA_URIS.
        shadowOf(files).receiveResult(download.intent, Activity.RESULT_OK,
                new Intent().putExtra(SlinkFileTransferUtils.EXTRA_URIS, new Parcelable[] {local}));
        // After the download result, the chooser wraps an ACTION_SEND whose stream is that same
        // URI.
        Intent chooser = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(local, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The devices tab's "deregister device" menu opens SLinkRegister, whose confirmation deregisters this phone. */
    @Test
    public void deregisterMenuDeregistersThisPhone() throws Exception {
        DevicesHost.samsungAccount();
        // This phone is the LOCAL device with id 1, the row expected gone once deregistration is
        // confirmed.
        DevicesHost.slinkPlatform("{\"signed_in\": true, \"devices\": ["
                + "{\"id\": 1, \"name\": \"This phone\", \"transport_type\": \"LOCAL\", \"network_mode\": \"WIFI\"},"
                + "{\"id\": 3, \"name\": \"Tablet\", \"network_mode\": \"WIFI\"}]}");
        VideoMain main = openDevicesTab();

        // The deregister menu item opens SLinkRegister rather than deregistering directly.
        shadowOf(main).clickMenuItem(R.id.action_deregisterd_device);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SLinkRegister.class.getName(), open.getComponent().getClassName());
        SLinkRegister register = Robolectric.buildActivity(SLinkRegister.class, open).setup().get();
        // A ticked check box shows the register screen found this phone registered.
        assertTrue(((CheckBox) register.findViewById(R.id.register_checkbox)).isChecked());
        // Tapping the layout asks for confirmation; its positive button starts the deregistration.
        register.findViewById(R.id.slink_register_device_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deregistration runs off the main thread, so this polls the device table up to 100 times
        // at 50 ms until one row, Tablet, is left.
        int devices = -1;
        for (int i = 0; i < 100 && devices != 1; i++) {
            Thread.sleep(50);
            Cursor c = register.getContentResolver().query(SLinkUtil.CONTENT_URI_DEVICE, null, null, null, null);
            devices = c.getCount();
            c.close();
        }
        // The row with _id 1, this phone, must be gone from the device table.
        Cursor left = register.getContentResolver().query(SLinkUtil.CONTENT_URI_DEVICE, null, "_id = 1", null, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    /** Signed out of Samsung Link: the section says so and its button opens the platform's sign-in. */
    @Test
    public void signedOutRegisteredDevicesOfferSignIn() throws Exception {
        DevicesHost.samsungAccount();
        // The platform lists a device but is signed out, so the section must show the sign-in
        // message instead of the device.
        DevicesHost.slinkPlatform("{\"signed_in\": false, \"devices\": [{\"id\": 3, \"name\": \"Tablet\", \"network_mode\": \"WIFI\"}]}");
        VideoMain main = openDevicesTab();

        assertEquals(View.VISIBLE, main.findViewById(R.id.slink_no_device).getVisibility());
        assertEquals(main.getString(R.string.no_video_info_s_link_sign_in), text(main.getWindow().getDecorView(), R.id.empty_view_device_text));
        // The section's button starts the platform SDK's sign-in activity in the SDK's own
        // package.
        main.findViewById(R.id.go_to_button_text).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals("com.samsung.android.sdk.samsunglink.SlinkSignInUtils.ACTION_SDK_SIGNIN", signIn.getAction());
        assertEquals("com.samsung.android.sdk.samsunglink", signIn.getComponent().getPackageName());
    }

    /**
     * Three nearby devices: NAS with one file, this phone (local, no items) in the middle, and
     * Laptop with two files; nearbyDeviceGoneShowsTheErrorAndCloses cuts Laptop out of this string
     * with a regex.
     */
    private static final String NEARBY = "{\"devices\": ["
            + "{\"id\": \"uuid:nas\", \"name\": \"NAS\", \"nic\": \"wlan0\", \"items\": ["
            + "  {\"title\": \"Old film\", \"uri\": \"http://nas.invalid/old.mp4\", \"duration\": 60, \"size\": 1000, \"mimetype\": \"video/mp4\"}]},"
            + "{\"id\": \"uuid:self\", \"name\": \"This phone\", \"nic\": \"wlan0\", \"local\": true, \"items\": []},"
            + "{\"id\": \"uuid:laptop\", \"name\": \"Laptop\", \"nic\": \"wlan0\", \"items\": ["
            + "  {\"title\": \"Holiday\", \"uri\": \"http://laptop.invalid/holiday.mp4\", \"duration\": 95, \"size\": 2000, \"mimetype\": \"video/mp4\"},"
            + "  {\"title\": \"Birthday\", \"uri\": \"http://laptop.invalid/birthday.mp4\", \"duration\": 240, \"size\": 3000, \"mimetype\": \"video/mp4\"}]}]}";

    /**
     * The nearby devices are listed without this phone; a tap on the second row opens that
     * device (not the one at the same place in the list that still holds this phone), its files
     * are listed and a tap plays one through the video player.
     */
    @Test
    public void nearbyDeviceOpensItsFilesAndPlaysOne() throws Exception {
        DevicesHost.nearbyDevices(NEARBY);
        VideoMain main = openDevicesTab();

        ListView devices = (ListView) main.findViewById(R.id.nearby_device_list_view);
        // The local phone is left out, so two rows remain, NAS then Laptop.
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals("NAS", text(devices.getChildAt(0), R.id.nearby_title_text));
        assertEquals("Laptop", text(devices.getChildAt(1), R.id.nearby_title_text));
        // Position 1 is Laptop in the shown list; in the JSON, index 1 is this phone, so a tap
        // mapped to the unfiltered order would open uuid:self.
        devices.performItemClick(devices.getChildAt(1), 1, devices.getAdapter().getItemId(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NearbyFileList.class.getName(), open.getComponent().getClassName());
        // The device's udn from the JSON is what NearbyFileList uses to find the device.
        assertEquals("uuid:laptop", open.getStringExtra("KEY_DEVICE_UDN"));

        NearbyFileList files = Robolectric.buildActivity(NearbyFileList.class, open).setup().get();
        assertEquals("Laptop", files.getActionBar().getTitle().toString());
        AbsListView videos = (AbsListView) files.findViewById(R.id.list_view);
        waitForRows(videos, 2);
        // Row 0 is Birthday, not Holiday which comes first in the JSON, as the filePath asserted
        // below shows.
        videos.performItemClick(videos.getChildAt(0), 0, videos.getAdapter().getItemId(0));
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals("com.sec.android.app.videoplayer.activity.MoviePlayer", play.getComponent().getClassName());
        // The player gets the device name and the item's remote URI as its file path.
        assertEquals("Laptop", play.getStringExtra("CurrentProviderName"));
        assertEquals("http://laptop.invalid/birthday.mp4", play.getStringExtra("filePath"));
    }

    /** A file of the nearby device selected and downloaded from the menu lands in the download folder. */
    @Test
    public void nearbyFileDownloadsIntoTheDownloadFolder() throws Exception {
        // A real six byte file; its file: URI becomes the nearby item's URI, so the download
        // copies it.
        File film = File.createTempFile("holiday", ".mp4");
        Files.write(film.toPath(), "frames".getBytes("UTF-8"));
        File folder = Files.createTempDirectory("nearby").toFile();
        // NearbyDownloadTo in the system settings names the folder the download goes to.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "NearbyDownloadTo", folder.getPath());
        // Registers 100 blocks in all, 100 free and 100 available for the folder, so a free space
        // check sees room.
        ShadowStatFs.registerStats(folder, 100, 100, 100);
        DevicesHost.nearbyDevices("{\"devices\": [{\"id\": \"uuid:laptop\", \"name\": \"Laptop\", \"items\": ["
                + "{\"title\": \"Holiday\", \"uri\": \"" + film.toURI() + "\", \"size\": 6, \"mimetype\": \"video/mp4\"}]}]}");
        VideoMain main = openDevicesTab();
        ListView devices = (ListView) main.findViewById(R.id.nearby_device_list_view);
        // The only device row opens Laptop's file list.
        devices.performItemClick(devices.getChildAt(0), 0, devices.getAdapter().getItemId(0));
        NearbyFileList files = Robolectric.buildActivity(NearbyFileList.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // One second of looper time lets the file list reach the device before its rows are
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AbsListView videos = (AbsListView) files.findViewById(R.id.list_view);
        waitForRows(videos, 1);

        videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getChildAt(0), 0, videos.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        ((VideoListFragment) files.getFragmentManager().findFragmentById(R.id.content_area))
                .onActionItemClicked(null, new RoboMenuItem(R.id.action_download));
        // The start toast shows at once, before the copy finishes.
        assertEquals(files.getString(R.string.start_download), ShadowToast.getTextOfLatestToast());
        // The download keeps the source file's name inside the chosen folder.
        File downloaded = new File(folder, film.getName());
        // Only sleeps without stepping the looper, so the copy must progress on its own thread;
        // the loop gives up after about five seconds.
        for (int i = 0; i < 100 && !downloaded.isFile(); i++) {
            Thread.sleep(50);
        }
        assertEquals("frames", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
    }

    /** The scan button says it scans, then whether devices were found. */
    @Test
    public void nearbyScanReportsTheDevicesFound() throws Exception {
        DevicesHost.nearbyDevices(NEARBY);
        VideoMain main = openDevicesTab();

        main.findViewById(R.id.nearby_device_section).findViewById(R.id.refresh_device_button).performClick();
        // The scan toast shows as soon as the button is clicked.
        assertEquals(main.getString(R.string.video_allshare_scan_started), ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time let the scan end and report the devices found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(main.getString(R.string.video_allshare_devices_found), ShadowToast.getTextOfLatestToast());
    }

    /** The opened device leaving the network: the error dialog names it and closes the list. */
    @Test
    public void nearbyDeviceGoneShowsTheErrorAndCloses() throws Exception {
        DevicesHost.nearbyDevices(NEARBY);
        VideoMain main = openDevicesTab();
        ListView devices = (ListView) main.findViewById(R.id.nearby_device_list_view);
        devices.performItemClick(devices.getChildAt(1), 1, devices.getAdapter().getItemId(1));
        NearbyFileList files = Robolectric.buildActivity(NearbyFileList.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The regex matches from the comma before Laptop's entry to the end of the string (it has
        // no line breaks) and puts back "]}", leaving NAS and this phone.
        DevicesHost.nearbyDevices(NEARBY.replaceFirst(",\\{\"id\": \"uuid:laptop\".*", "]}"));
        // The device refresh finds the opened Laptop missing, which raises the disconnection
        // dialog.
        ASFUtil.getInstance(files).refreshRemoteDevice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message names the gone device.
        assertEquals("Laptop has been disconnected.", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button is what finishes the file list.
        assertTrue(files.isFinishing());
    }

    private VideoMain openDevicesTab() {
        // VideoMain is set up, then 200 ms of looper time let its startup work run before the tab
        // is switched.
        VideoMain main = Robolectric.buildActivity(VideoMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab index 1 is the one these tests use as the devices tab; 700 ms more let its sections
        // load their devices.
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return main;
    }

    /** Lets the list's loader (a background thread) deliver until the list holds this many rows. */
    private static void waitForRows(AbsListView list, int rows) throws InterruptedException {
        // Stops as soon as an adapter is set and holds the wanted count; after 100 rounds of 50 ms
        // the assertion fails at once.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(rows, list.getAdapter().getCount());
        // A further 100 ms of looper time lets the rows be bound before the caller clicks or reads
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reads the text of the TextView with this id inside the given view, used for list rows and
     * section headers alike.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
