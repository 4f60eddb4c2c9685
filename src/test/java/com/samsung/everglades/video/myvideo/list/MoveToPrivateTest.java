/*
 * Checks the "Move to Private" command by calling Executor directly on a bare Activity, without
 * building the video screen. setUp drops the DB and MultiSelector instances, registers the media
 * provider and creates the Movies and Private folders under external storage; the Private folder's
 * existence is what stands for private mode being on. Each test writes files, inserts the video's
 * row and puts its URI and path into MultiSelector before it executes the command. It then polls
 * the main looper until the worker's result shows up as a toast or a dialog. tearDown empties and
 * removes the Private folder.
 */
package com.samsung.everglades.video.myvideo.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.ListType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The selection menu's "Move to Private" moves a video and its subtitle into private mode's folder. */
@RunWith(RobolectricTestRunner.class)
public class MoveToPrivateTest {

    private Activity activity;
    private File movies;
    private File privateDir;

    @Before
    public void setUp() throws Exception {
        // Both instances are dropped before the provider is set up, so nothing from an earlier
        // test's selection or database handle is reused.
        DB.destroyInstance();
        MultiSelector.destroyInstance();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A plain Activity is enough here; it supplies the context, the strings and the window for
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // Private mode turned on: its folder exists.
        privateDir = new File(Environment.getExternalStorageDirectory(), "Private");
        privateDir.mkdirs();
    }

    @After
    public void tearDown() {
        // Private mode off again for whatever runs next.
        for (File f : privateDir.listFiles()) {
            f.delete();
        }
        privateDir.delete();
    }

    @Test
    public void moveToPrivateMovesTheVideoAndItsSubtitle() throws Exception {
        File video = write(new File(movies, "trip.mp4"), "trip video");
        // The subtitle shares the base name "trip" and has no media store row, so moving it
        // depends only on its name next to the video.
        File subtitle = write(new File(movies, "trip.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        // Only the video is inserted; its URI is what MultiSelector holds.
        Uri uri = putVideo(video);

        moveToPrivate(uri, video);

        assertArrayEquals("trip video".getBytes("UTF-8"), Files.readAllBytes(new File(privateDir, "trip.mp4").toPath()));
        assertTrue(new File(privateDir, "trip.srt").exists());
        assertFalse(video.exists());
        assertFalse(subtitle.exists());
        // rows queries the item's own id URI, so 0 means the moved video's row was deleted.
        assertEquals(0, rows(uri));
        assertEquals(activity.getString(R.string.move_to_one_item), ShadowToast.getTextOfLatestToast());
    }

    /** A video of the same name already in the private folder: the user picks Rename, both are kept. */
    @Test
    public void nameClashAnsweredRenameKeepsBoth() throws Exception {
        write(new File(privateDir, "trip.mp4"), "older trip");
        File video = write(new File(movies, "trip.mp4"), "trip video");
        Uri uri = putVideo(video);

        // The same steps as moveToPrivate, except that the test does not wait for a toast, because
        // the name-clash dialog has to be answered first.
        MultiSelector.getInstance(activity).put(uri, video.getPath());
        Executor.execute(R.id.action_move_to_private, new Args().setActivity(activity)
                .setListType(new ListType(ListType.Type.GRID)).setMenuItemId(R.id.action_move_to_private));
        AlertDialog clash = null;
        // Polls up to 200 times at 20 ms, about 4 s, until a showing dialog's message equals
        // move_file_exist formatted with "trip.mp4". If none appears, clash stays null and the
        // click below throws NullPointerException, failing the test.
        for (int i = 0; i < 200 && clash == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing() && shadowOf(latest).getMessage() != null
                    && activity.getString(R.string.move_file_exist, "trip.mp4").equals(shadowOf(latest).getMessage().toString())) {
                clash = latest;
            }
        }
        // The positive button is the Rename answer named in the test's description.
        clash.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();

        assertArrayEquals("older trip".getBytes("UTF-8"), Files.readAllBytes(new File(privateDir, "trip.mp4").toPath()));
        // The renamed copy gets " (1)" before the extension, so "trip.mp4" becomes "trip (1).mp4".
        assertArrayEquals("trip video".getBytes("UTF-8"), Files.readAllBytes(new File(privateDir, "trip (1).mp4").toPath()));
    }

    private void moveToPrivate(Uri uri, File video) throws Exception {
        MultiSelector.getInstance(activity).put(uri, video.getPath());
        Args args = new Args().setActivity(activity).setListType(new ListType(ListType.Type.GRID))
                .setMenuItemId(R.id.action_move_to_private);
        // The action id is passed twice: once to choose the command, and once in Args as the menu
        // item id.
        Executor.execute(R.id.action_move_to_private, args);
        waitForToast();
    }

    /** The copy runs on a worker thread that reports through the main looper, ending with a toast. */
    private void waitForToast() throws Exception {
        // Stops at the first toast or after about 4 s; a timeout does not fail here, so the later
        // assertions report it.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Uri putVideo(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        return activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private int rows(Uri uri) {
        Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
        // A null cursor counts as no rows.
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }
}
