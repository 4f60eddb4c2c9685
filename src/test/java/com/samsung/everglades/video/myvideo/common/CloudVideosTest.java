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
import android.widget.AbsListView;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job M12: the cloud account's videos in the personal list. */
@RunWith(RobolectricTestRunner.class)
public class CloudVideosTest {

    @Before
    public void setUp() {
        CloudUtil.destroyInstance();
        DB.destroyInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * With all content shown, the cloud videos are in the list; the "content to display" menu
     * set to the phone takes them out.
     */
    @Test
    public void cloudVideosFollowTheContentToDisplayOption() throws Exception {
        File film = File.createTempFile("sunset", ".mp4");
        DevicesHost.cloudAgent("{\"vendor\": \"DROPBOX\", \"videos\": ["
                + "{\"id\": 7, \"title\": \"Sunset\", \"bucket_id\": 900, \"size\": 4, \"server_file\": \"" + film + "\"},"
                + "{\"id\": 8, \"title\": \"Party\", \"bucket_id\": 900, \"size\": 5}]}");
        VideoMain main = Robolectric.buildActivity(VideoMain.class).setup().get();
        AbsListView list = (AbsListView) main.findViewById(R.id.list_view);

        assertEquals(List.of("Party", "Sunset"), titles(list, 2));

        shadowOf(main).clickMenuItem(R.id.action_cloud_view_option);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(List.of(), titles(list, 0));
    }

    /**
     * In the Dropbox folder's list (as the folder tap opens it), a video selected and downloaded
     * from the menu ends in the agent's cache after the confirmation.
     */
    @Test
    public void selectedCloudVideoIsDownloadedAfterConfirming() throws Exception {
        File film = File.createTempFile("sunset", ".mp4");
        Files.write(film.toPath(), "frames".getBytes("UTF-8"));
        DevicesHost.cloudAgent("{\"videos\": [{\"id\": 7, \"title\": \"Sunset\", \"bucket_id\": 900,"
                + " \"bucket_display_name\": \"Dropbox\", \"size\": 6, \"server_file\": \"" + film + "\"}]}");
        Intent folder = new Intent(RuntimeEnvironment.getApplication(), FolderItemList.class)
                .putExtra("bucket_id", 900).putExtra("list_attribute", 10).putExtra("list_additional_infos", 1)
                .putExtra("dropbox_folder", true).putExtra("bucket_display_name", "Dropbox");
        FolderItemList files = Robolectric.buildActivity(FolderItemList.class, folder).setup().get();
        AbsListView list = (AbsListView) files.findViewById(R.id.list_view);
        assertEquals(List.of("Sunset"), titles(list, 1));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        VideoListFragment fragment = (VideoListFragment) files.getFragmentManager().findFragmentById(R.id.content_area);
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_download));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Uri item = Uri.withAppendedPath(CloudStore.Videos.getContentUri(), "7");
        String cached = null;
        for (int i = 0; i < 100 && cached == null; i++) {
            Thread.sleep(50);
            Cursor row = files.getContentResolver().query(item, new String[] {"cloud_cached_path"}, "cloud_is_cached = '1'", null, null);
            cached = row.moveToFirst() ? row.getString(0) : null;
            row.close();
        }
        assertEquals("frames", new String(Files.readAllBytes(new File(cached).toPath()), "UTF-8"));
    }

    /** The titles the list shows once its loader (a background thread) has delivered this many rows. */
    private static List<String> titles(AbsListView list, int rows) throws InterruptedException {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.first_row_text)).getText().toString());
        }
        java.util.Collections.sort(titles);
        return titles;
    }
}
