/*
 * Checks the play path. A launch-player broadcast with a product id must start
 * EvergladesVideoStream. Creating that activity from the captured intent then either starts the
 * external video player or, for an expired rental, sends a recent-data removal broadcast instead.
 * streamIntentFor sends the broadcast, idles the looper so the receiver runs, and returns the
 * started intent for each test to build the activity from.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.samsung.everglades.video.activity.EvergladesVideoStream;
import com.samsung.everglades.video.common.db.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hub's play broadcast plays a purchased video in the video player app. */
@RunWith(RobolectricTestRunner.class)
public class PlayPurchasedVideoTest {

    /**
     * The product id goes as a string extra, with attribute type "01" and content type "1". The
     * assertion fails if the receiver starts anything but the stream screen.
     */
    private Intent streamIntentFor(Application app, String productId) {
        Intent play = new Intent("com.sec.everglades.videos.launch.player");
        play.putExtra("launch_player_productid", productId);
        play.putExtra("launch_player_attributetype", "01");
        play.putExtra("launch_player_contenttype", "1");
        app.sendBroadcast(play);
        shadowOf(Looper.getMainLooper()).idle();
        Intent stream = shadowOf(app).getNextStartedActivity();
        assertEquals(EvergladesVideoStream.class.getName(), stream.getComponent().getClassName());
        return stream;
    }

    @Test
    public void playBroadcastStartsThePlayerWithThePurchase() {
        Application app = RuntimeEnvironment.getApplication();
        TestPurchases.add(app, 4301, "01", "Play movie");

        // create() alone runs onCreate. The stream intent was already taken off the
        // started-activity queue, so the next started activity is the player.
        Robolectric.buildActivity(EvergladesVideoStream.class, streamIntentFor(app, "4301")).create();

        Intent player = shadowOf(app).getNextStartedActivity();
        assertNotNull(player);
        assertEquals("com.sec.android.app.videoplayer", player.getComponent().getPackageName());
        assertEquals(4301, player.getIntExtra("product_id", -1));
        assertEquals("http://localhost/stream/4301", player.getStringExtra("uri"));
    }

    @Test
    public void expiredRentalIsRemovedInsteadOfPlayed() {
        Application app = RuntimeEnvironment.getApplication();
        TestPurchases.add(app, 4302, "01", "Rented movie");
        // Turns the seeded row into a rental (sub product code "02") whose file is expired, keyed
        // by the product id as a string and the attribute type.
        ContentValues rental = new ContentValues();
        rental.put("sub_product_code", "02");
        rental.put("file_status", "Expired");
        AccountStore.getInstance(app).update("4302", "01", rental);

        Robolectric.buildActivity(EvergladesVideoStream.class, streamIntentFor(app, "4302")).create();

        assertNull(shadowOf(app).getNextStartedActivity());
        // The recorded broadcasts include the play broadcast sent earlier, so the removal is read
        // from the end of the list.
        Intent removed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.sec.everglades.action.RECENT_DATA_REMOVED", removed.getAction());
        assertEquals(1118, removed.getIntExtra("from_where", 0));
    }
}
