/*
 * Drives the library's command dispatcher with menu item ids and checks what each command leaves
 * behind: for auto play, a stored preference and a broadcast to the player; for the video editor,
 * a dialog whose positive button opens a store page. Both tests go through menuItem, which builds
 * the Args, runs Executor.execute and drains the main looper so the command's dialog exists before
 * the test looks for it.
 */
package com.samsung.everglades.video.myvideo.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The library's menu commands for auto play next and the video editor. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMenuCommandsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Drops Pref's shared instance so that the Pref.get(activity) read later in the test is
        // built for this test's activity, not one left from an earlier test.
        Pref.destroyInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void autoPlayMenuItemTurnsAutoPlayOnAndTellsThePlayer() {
        menuItem(R.id.action_autoplay_settings);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the auto play choice dialog is the choice that turns auto play on, as the
        // assertTrue below expects.
        shadowOf(dialog).clickOnItem(0);
        // The click's work is posted to the main looper; idling runs it before the preference and
        // the sent broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Pref.get(activity).loadBoolean("autoPlay", false));
        // Keeps the last broadcast with the player's auto play action and ignores every other one;
        // if none was sent, told stays null and assertNotNull fails.
        Intent told = null;
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.sec.android.app.videoplayer.AUTO_PLAY_NEXT".equals(sent.getAction())) {
                told = sent;
            }
        }
        assertNotNull(told);
        // The extra is read with a default of false, so only an explicit true passes.
        assertTrue(told.getBooleanExtra("autoplay", false));
    }

    /** Without the editor and without the app store, the store's page is offered in a dialog. */
    @Test
    public void videoEditorMenuItemWithoutTheEditorOffersTheStore() {
        menuItem(R.id.action_video_editor);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must carry the download message, which is what tells this dialog apart from
        // any other the command could show.
        assertEquals(activity.getString(R.string.samsung_apps_download_message), shadowOf(dialog).getMessage().toString());
        // The positive button is the one that leads to the store; its handler runs on the next
        // idle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the host is checked, so any path or query on the store URI passes.
        assertEquals("apps.samsung.com", store.getData().getHost());
    }

    private void menuItem(int id) {
        // The menu item id is used twice, as the key Executor dispatches on and inside the Args
        // the command receives.
        Args args = new Args().setActivity(activity).setListType(new ListType(ListType.Type.GRID)).setMenuItemId(id);
        Executor.execute(id, args);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
