/*
 * Robolectric tests for store (hub) purchases in the library's lists. setUp resets HubUtil and DB,
 * registers MediaProvider and grants storage read and write. Each test seeds purchases with
 * TestPurchases.add and may update a purchase's row through the videohub content URI, keyed by
 * product ID and pricing code. It then opens SearchList with a query, or VideoMain switched to
 * list 15. settle lets the loaders deliver, laidOut lays the grid out at 1080×1920 so its rows
 * exist, and download requests are read back from the broadcasts recorded on the application.
 */
package com.samsung.everglades.video.myvideo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.TestPurchases;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.myvideo.activities.SearchList;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.MyVideosTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** Store (hub) videos among the library's videos, found by the library's search. */
@RunWith(RobolectricTestRunner.class)
public class HubVideosTest {

    private Application app;

    @Before
    public void setUp() {
        HubUtil.resetInstance();
        DB.destroyInstance();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Permissions are granted in setUp, before any activity is built, since every test starts
        // one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A purchase not yet on the device is listed; tapping it asks the store to download it. */
    @Test
    public void searchListsAPurchaseAndItsTapRequestsTheDownload() throws Exception {
        TestPurchases.add(app, 4301, "02", "Harbour lights");
        TestPurchases.add(app, 4302, "02", "Desert road");

        GridView grid = search("lights");
        // Only "Harbour lights" contains the key, so exactly one row is expected.
        assertEquals(1, grid.getChildCount());
        View row = grid.getChildAt(0);
        assertEquals("Harbour lights", ((TextView) row.findViewById(R.id.first_row_text)).getText().toString());
        grid.performItemClick(row, 0, grid.getItemIdAtPosition(0));

        Intent request = lastDownloadRequest();
        assertNotNull(request);
        // The download_action codes seen in these tests are 0 for a tap on a purchase, 1 for the
        // pause button and 2 for the cancel button.
        assertEquals(0, request.getIntExtra("download_action", -1));
        assertEquals("4301", request.getStringExtra("downloading_product_id"));
        assertEquals("02", request.getStringExtra("downloading_video_attr_type_code"));
    }

    /** A started rental shows the time it has left, counted on the server's clock the store keeps. */
    @Test
    public void rentalRowShowsItsTimeLeftByTheServerClock() throws Exception {
        TestPurchases.add(app, 4303, "02", "Storm rental");
        long now = System.currentTimeMillis();
        Calendar local = Calendar.getInstance();
        // Subtracting the zone and DST offsets makes the local-time formatter below print the UTC
        // wall clock; for example, in a zone two hours ahead with no DST, a local 12:00 prints as
        // 10:00.
        long utcWallNow = now - local.get(Calendar.ZONE_OFFSET) - local.get(Calendar.DST_OFFSET);
        ContentValues rental = new ContentValues();
        rental.put("pricing_type_code", "02");
        rental.put("drm_license_status", 0);
        // The due date is 3 h 30 min 30 s after now, as UTC wall time.
        rental.put("due_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(utcWallNow + (3 * 3600 + 30 * 60 + 30) * 1000L)));
        // The path segments 4303/02 pick the product and its pricing code.
        app.getContentResolver().update(Uri.parse("content://com.samsung.videohub/tb_mediahub_library_list/4303/02"),
                rental, null, null);
        // The store found the server's clock an hour ahead of the device's.
        CommonUtils.saveServerTime(app, new Date(now + 3600 * 1000L));

        GridView grid = search("storm");

        TextView timeLeft = (TextView) grid.getChildAt(0).findViewById(R.id.second_row_text);
        assertEquals(View.VISIBLE, timeLeft.getVisibility());
        assertEquals(app.getString(R.string.rental_info_after_activate, 2, 30), timeLeft.getText().toString());
    }

    /**
     * The store's own list (list 15, which ContentChanger shows for the hub home's download tab): a
     * purchase being downloaded shows its quality, progress and status, and its buttons pause and
     * cancel the download.
     */
    @Test
    public void downloadingRowShowsItsProgressAndItsButtonsPauseAndCancel() throws Exception {
        TestPurchases.add(app, 4304, "01", "Night train");
        ContentValues downloading = new ContentValues();
        downloading.put("file_status", "Downloading");
        downloading.put("download_status", 0);
        // 25,000,000 of 100,000,000 bytes gives the 25 percent progress asserted below.
        downloading.put("current_download_size", 25000000L);
        downloading.put("hd_file_size", 100000000L);
        app.getContentResolver().update(Uri.parse("content://com.samsung.videohub/tb_mediahub_library_list/4304/01"),
                downloading, null, null);
        // The library singletons are dropped so that VideoMain builds them against this test's
        // data.
        MyVideosTest.dropLibrarySingletons();
        ActivityController<VideoMain> main = Robolectric.buildActivity(VideoMain.class, new Intent(app, VideoMain.class)).setup();
        settle();
        // The main screen is settled first, then switched to content 15 and settled again so its
        // loader delivers.
        ContentChanger.getInstance(main.get()).setContentFragment(15);
        settle();
        View row = laidOut((GridView) main.get().findViewById(R.id.list_view)).getChildAt(0);

        ImageView mark = (ImageView) row.findViewById(R.id.density_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.video_list_hd, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.download_progress_bar)).getProgress());
        // The size text is the downloaded size and the total size, each formatted by
        // Utils.formatFileSize and joined by "/".
        assertEquals(Utils.formatFileSize(app, 25000000L) + "/" + Utils.formatFileSize(app, 100000000L),
                ((TextView) row.findViewById(R.id.download_size_text)).getText().toString());
        assertEquals(app.getString(R.string.downloading), ((TextView) row.findViewById(R.id.download_status_text)).getText().toString());
        row.findViewById(R.id.download_status_button).performClick();
        // lastDownloadRequest always returns the newest matching broadcast, so each check sees the
        // request from the click just before it.
        assertEquals(1, lastDownloadRequest().getIntExtra("download_action", -1));
        row.findViewById(R.id.cancel_button).performClick();
        assertEquals(2, lastDownloadRequest().getIntExtra("download_action", -1));
        assertEquals("4304", lastDownloadRequest().getStringExtra("downloading_product_id"));
        // The activity is torn down and ContentChanger reset so that the next test starts without
        // this screen's state.
        main.pause().stop().destroy();
        ContentChanger.reset();
    }

    /** The library's search (SearchList, as its menu opens it) for a key; its list laid out. */
    private GridView search(String key) throws Exception {
        SearchList search = Robolectric.buildActivity(SearchList.class, new Intent(app, SearchList.class)).setup().get();
        settle();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(key, false);
        settle();
        return laidOut((GridView) search.findViewById(R.id.list_view));
    }

    private static GridView laidOut(GridView grid) {
        // Exact measure specs and a layout at 1080×1920 make the grid create its row views before
        // they are read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** The last download request the library sent to the store. */
    private Intent lastDownloadRequest() {
        Intent request = null;
        // All recorded broadcasts are walked and the last matching one is kept; the result is null
        // if none matched.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.samsung.videohub.ACTION_VT_DOWNLOAD_REQUEST".equals(intent.getAction())) {
                request = intent;
            }
        }
        return request;
    }

    /** Lets the loaders (worker threads) deliver and the main looper run. */
    private static void settle() throws Exception {
        // 25 passes of a 20 ms real sleep plus 100 ms of looper time give about 0.5 s for worker
        // threads and 2.5 s of simulated main-thread time.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
