/*
 * Runs VideoMain and FolderItemList against the cloud agent that DevicesHost.cloudAgent fills from
 * JSON, and checks the cloud videos shown, their thumbnails, download into the agent's cache and
 * deletion from the account. The lists are filled by a loader on a background thread, so the
 * titles and thumbnailWidth helpers poll, sleeping real time and stepping the main looper's clock
 * in turn, until the expected state shows or 100 rounds pass. setUp resets the CloudUtil and DB
 * singletons and grants storage permissions, so each test starts from the agent data it sets
 * itself.
 */
package com.samsung.everglades.video.myvideo.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.DevicesHost;
import com.samsung.everglades.video.myvideo.activities.FolderItemList;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.sec.android.cloudagent.CloudStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The cloud account's videos in the personal list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CloudVideosTest.RealTabHost.class, CloudVideosTest.RealTabSpec.class })
public class CloudVideosTest {

    /** The platform's own TabHost (Robolectric's shadow keeps the tabs out of the TabWidget). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Like RealTabHost it declares no methods, so registering it only takes Robolectric's default
    // TabSpec shadow out of play and the platform's own code runs.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Before
    public void setUp() {
        // Without these resets, the CloudUtil and DB instances from an earlier test, with that
        // test's agent data, would be reused.
        CloudUtil.destroyInstance();
        DB.destroyInstance();
        // Granted up front so the activities' storage permission checks pass without a request
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * With all content shown, the cloud videos are in the list, with the agent's thumbnails; the
     * "content to display" menu set to the phone takes them out.
     */
    @Test
    public void cloudVideosFollowTheContentToDisplayOption() throws Exception {
        // A 40 by 30 image file; its width 40 is what the thumbnail check below expects once it is
        // loaded.
        File thumbnail = DevicesHost.png(40, 30);
        // Two videos in bucket 900; only Sunset has a thumbnail path, so thumbnailWidth is asked
        // about Sunset.
        DevicesHost.cloudAgent("{\"vendor\": \"DROPBOX\", \"videos\": ["
                + "{\"id\": 7, \"title\": \"Sunset\", \"bucket_id\": 900, \"size\": 4, \"thumbnail\": \"" + thumbnail + "\"},"
                + "{\"id\": 8, \"title\": \"Party\", \"bucket_id\": 900, \"size\": 5}]}");
        VideoMain main = Robolectric.buildActivity(VideoMain.class).setup().get();
        AbsListView list = (AbsListView) main.findViewById(R.id.list_view);

        // titles sorts its result, so the list's own row order does not matter here.
        assertEquals(List.of("Party", "Sunset"), titles(list, 2));
        assertEquals(40, thumbnailWidth(list, "Sunset"));

        shadowOf(main).clickMenuItem(R.id.action_cloud_view_option);
        // Item 1 of the content to display dialog limits the list to the phone, so both cloud
        // videos leave and titles waits for zero rows.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(List.of(), titles(list, 0));
    }

    /**
     * In the Dropbox folder's list (as the folder tap opens it), a video selected and downloaded
     * from the menu ends in the agent's cache after the confirmation.
     */
    @Test
    public void selectedCloudVideoIsDownloadedAfterConfirming() throws Exception {
        // A real file with six bytes of known text plays the server copy; its content is compared
        // with the cached copy at the end.
        File film = File.createTempFile("sunset", ".mp4");
        Files.write(film.toPath(), "frames".getBytes("UTF-8"));
        DevicesHost.cloudAgent("{\"videos\": [{\"id\": 7, \"title\": \"Sunset\", \"bucket_id\": 900,"
                + " \"bucket_display_name\": \"Dropbox\", \"size\": 6, \"server_file\": \"" + film + "\"}]}");
        // bucket_id 900 matches Sunset's bucket, so the folder list opened with these extras holds
        // just that video.
        Intent folder = new Intent(RuntimeEnvironment.getApplication(), FolderItemList.class)
                .putExtra("bucket_id", 900).putExtra("list_attribute", 10).putExtra("list_additional_infos", 1)
                .putExtra("dropbox_folder", true).putExtra("bucket_display_name", "Dropbox");
        FolderItemList files = Robolectric.buildActivity(FolderItemList.class, folder).setup().get();
        AbsListView list = (AbsListView) files.findViewById(R.id.list_view);
        assertEquals(List.of("Sunset"), titles(list, 1));

        // A long click on row 0 enters selection mode with Sunset selected, which the download
        // action acts on.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        VideoListFragment fragment = (VideoListFragment) files.getFragmentManager().findFragmentById(R.id.content_area);
        // The action item is given straight to the fragment with a null ActionMode and a
        // RoboMenuItem for the download id; the confirmation dialog it opens is then accepted.
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_download));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 7 in the agent's video table is Sunset's id from the JSON above.
        Uri item = Uri.withAppendedPath(CloudStore.Videos.getContentUri(), "7");
        String cached = null;
        // The download runs off the main thread, so this polls up to 100 times at 50 ms (about
        // five seconds) for the row to be marked cached; if it never is, cached stays null and the
        // File constructor below throws.
        for (int i = 0; i < 100 && cached == null; i++) {
            Thread.sleep(50);
            Cursor row = files.getContentResolver().query(item, new String[] {"cloud_cached_path"}, "cloud_is_cached = '1'", null, null);
            cached = row.moveToFirst() ? row.getString(0) : null;
            row.close();
        }
        // The cached file having the server file's exact bytes shows the video was copied into the
        // cache.
        assertEquals("frames", new String(Files.readAllBytes(new File(cached).toPath()), "UTF-8"));
    }

    /** A cloud video selected in the personal list and deleted (confirmed) is gone from the cloud account. */
    @Test
    public void selectedCloudVideoIsDeletedFromTheAccount() throws Exception {
        DevicesHost.cloudAgent("{\"videos\": [{\"id\": 7, \"title\": \"Sunset\", \"size\": 4},"
                + " {\"id\": 8, \"title\": \"Party\", \"size\": 5}]}");
        VideoMain main = Robolectric.buildActivity(VideoMain.class).setup().get();
        AbsListView list = (AbsListView) main.findViewById(R.id.list_view);
        assertEquals(List.of("Party", "Sunset"), titles(list, 2));

        // Row order is not fixed, so the row holding Sunset is found first: index 0 if the first
        // row shows it, otherwise 1.
        int sunset = "Sunset".equals(((TextView) list.getChildAt(0).findViewById(R.id.first_row_text)).getText().toString()) ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(sunset), sunset, list.getAdapter().getItemId(sunset));
        shadowOf(Looper.getMainLooper()).idle();
        ((VideoListFragment) VideoMain.mListFragment).onActionItemClicked(null, new RoboMenuItem(R.id.action_delete_done));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the delete that the confirmation posted before the list and the agent's table are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The list dropping to Party alone and the agent's table holding one row show the delete
        // reached both the list and the account.
        assertEquals(List.of("Party"), titles(list, 1));
        Cursor left = main.getContentResolver().query(CloudStore.Videos.getContentUri(), new String[] {"title"}, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    /** The width of the thumbnail the row of this title shows once the image cache has loaded it. */
    private static int thumbnailWidth(AbsListView list, String title) throws InterruptedException {
        // Up to 100 rounds: each scans the visible rows for this title showing a BitmapDrawable,
        // then sleeps so the image cache's worker can run and advances the main looper so its
        // delivery lands; after about five seconds -1 is returned, which fails any width
        // assertion.
        for (int i = 0; i < 100; i++) {
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                Drawable shown = ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable();
                if (title.equals(((TextView) row.findViewById(R.id.first_row_text)).getText().toString())
                        && shown instanceof BitmapDrawable) {
                    return ((BitmapDrawable) shown).getBitmap().getWidth();
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return -1;
    }

    /** The titles the list shows once its loader (a background thread) has delivered this many rows. */
    private static List<String> titles(AbsListView list, int rows) throws InterruptedException {
        // Stops as soon as an adapter is set and holds the wanted count; after 100 rounds it
        // carries on anyway, so a wrong count shows up in the caller's assertEquals instead of
        // here.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A further 100 ms of looper time lets the views for the new count be bound before they
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> titles = new ArrayList<String>();
        // Reads the laid out child views, not the adapter's items, so only rows actually shown are
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.first_row_text)).getText().toString());
        }
        // Sorting makes the result independent of list order, e.g. Sunset then Party comes back as
        // Party then Sunset.
        java.util.Collections.sort(titles);
        return titles;
    }
}
