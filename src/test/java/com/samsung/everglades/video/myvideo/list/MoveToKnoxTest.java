/*
 * Runs the main video screen end to end to check that the selection menu's Knox move relocates a
 * file and updates the screen. setUp gives every test a fresh media store, a Movies folder under
 * the app's files directory, and a container folder whose path is passed through the system
 * property ContainerInstallerManager.PROPERTY. It also fixes the saved screen state and grants
 * storage permissions. The test inserts videos before it builds VideoMain, so the first load
 * already sees them. It then long-presses a row, reads the menu the list fragment prepared and
 * clicks the move item. Finally it checks the container folder, the source file, the media store,
 * the toast and the grid.
 */
package com.samsung.everglades.video.myvideo.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.MyVideosTest;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.sec.knox.containeragent.ContainerInstallerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** With a Knox container on the device the selection menu offers "Move to KNOX", which moves the video there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MyVideosTest.RealTabHost.class, MyVideosTest.RealTabSpec.class })
public class MoveToKnoxTest {

    private Application app;
    private File movies;
    private File container;
    // Left unset by setUp because the activity has to be built after the test's videos are in the
    // media store; tearDown finishes and destroys whatever it holds.
    private ActivityController<VideoMain> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MyVideosTest.dropLibrarySingletons();
        KnoxUtil.disconnectKnoxContainerManager();
        // A new provider instance opens its own empty in-memory database, so rows never carry over
        // from an earlier test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Kept under the app's files directory, so the source files are separate from external
        // storage.
        movies = new File(app.getFilesDir(), "sdcard/Movies");
        movies.mkdirs();
        container = new File(app.getFilesDir(), "knox");
        // Set before any activity is built, so the container path is in place whenever the move
        // reads it; the assertions expect the moved file directly inside this folder.
        System.setProperty(ContainerInstallerManager.PROPERTY, container.getPath());
        // Pins the stored tab and view-as states to 0 so each run starts from the same saved state
        // rather than one left behind by another test.
        Pref.get(app).saveState("lastTab", 0);
        Pref.get(app).saveState("lastViewAs", 0);
        // Both storage permissions are granted up front, so the run never stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Finishes the activity first and then drives it through pause, stop and destroy; the idle
        // call runs any main-looper work that teardown queued.
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so the container path does not leak into later tests in the same JVM.
        System.clearProperty(ContainerInstallerManager.PROPERTY);
    }

    @Test
    public void moveToKnoxMovesTheVideoIntoTheContainer() throws Exception {
        File beach = putVideo("Beach.mp4", "beach video");
        // A second video lets the test show that only the selected one leaves the list and the
        // store.
        putVideo("Party.mp4", "party video");
        controller = Robolectric.buildActivity(VideoMain.class, new Intent(app, VideoMain.class)).setup();
        VideoMain main = controller.get();
        settle();

        // Long press selects the video and opens selection mode, whose menu offers the move.
        GridView grid = (GridView) main.findViewById(R.id.list_view);
        View row = row(grid, "Beach");
        int position = grid.getPositionForView(row);
        // Calls the grid's long-click listener directly with the row's position and adapter id,
        // the same arguments a real long press would pass.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row, position, grid.getItemIdAtPosition(position));
        settle();
        // The selection mode's action mode menu, as its list fragment prepared it.
        VideoListFragment list = (VideoListFragment) VideoMain.mListFragment;
        // The fragment keeps the action-mode menu in the private field mMenu; reading it through
        // reflection breaks if that field is renamed.
        Field captured = VideoListFragment.class.getDeclaredField("mMenu");
        captured.setAccessible(true);
        MenuItem move = ((Menu) captured.get(list)).findItem(R.id.action_move_to_knox);
        assertTrue(move.isVisible());
        // The action mode argument is null; only the item is passed.
        list.onActionItemClicked(null, move);
        settle();

        // Matching bytes show that the file content arrived, not just a file of that name.
        assertArrayEquals("beach video".getBytes("UTF-8"), Files.readAllBytes(new File(container, "Beach.mp4").toPath()));
        assertFalse(beach.exists());
        // One row left: Party's, after Beach's row was removed.
        assertEquals(1, rows());
        assertEquals(app.getResources().getQuantityString(R.plurals.move_to_knox_items, 1, 1),
                ShadowToast.getTextOfLatestToast());
        // Lays the grid out again, so the titles come from what the reloaded list actually shows.
        assertEquals(List.of("Party"), titles((GridView) main.findViewById(R.id.list_view)));
    }

    // Only the path is inserted; the provider derives the rest, for example title "Beach" from
    // "Beach.mp4" by dropping the extension, which is the text row() looks for.
    private File putVideo(String name, String text) throws Exception {
        File file = new File(movies, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Lets the loaders and the relay's worker thread deliver and the main looper run. */
    private static void settle() throws Exception {
        // Each of the 30 rounds sleeps 30 ms of real time for background threads and then advances
        // the main looper 100 ms, about 0.9 s real and 3 s looper time in all.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static List<String> titles(GridView grid) {
        // Measuring and laying out at 1080 by 1920 makes the GridView create its child views; only
        // rows that fit on that screen are read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.first_row_text)).getText().toString());
        }
        return titles;
    }

    private static View row(GridView grid, String title) {
        // Called only for its layout side effect, so that getChildAt has children to search.
        titles(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.first_row_text)).getText().toString())) {
                return row;
            }
        }
        // The message lists the titles that were found, which helps when a title is missing.
        throw new AssertionError("no row " + title + " in " + titles(grid));
    }

    private int rows() {
        // Counts every video row on the external volume; try-with-resources closes the cursor even
        // if getCount throws.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                null, null)) {
            return c.getCount();
        }
    }
}
