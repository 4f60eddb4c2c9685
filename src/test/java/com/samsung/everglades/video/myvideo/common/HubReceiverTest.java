/*
 * Sends four hub broadcasts through the application, lets the main looper deliver them to the
 * receivers its manifest declares, then counts the sign-in request broadcasts sent in reply. Only
 * the sign-in check answered false may lead to a request; the true answer and the two download
 * broadcasts must not, so the count has to be exactly one.
 */
package com.samsung.everglades.video.myvideo.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The hub's broadcasts reach HubReceiver through its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class HubReceiverTest {

    @Test
    public void signInCheckAnsweredNotSignedInAsksForSignIn() {
        Application app = RuntimeEnvironment.getApplication();

        // signin_result false is the one case expected to ask for sign-in; the other three
        // broadcasts show that nothing else does.
        app.sendBroadcast(new Intent("com.samsung.everglades.video.CHECK_SIGNIN_RESPONSE").putExtra("signin_result", false));
        app.sendBroadcast(new Intent("com.samsung.everglades.video.CHECK_SIGNIN_RESPONSE").putExtra("signin_result", true));
        app.sendBroadcast(new Intent("com.samsung.videohub.download.ACTION_DOWNLOADING_STATE").putExtra("id", 7).putExtra("current", 10L));
        app.sendBroadcast(new Intent("com.samsung.videohub.download.ACTION_REQUEST_FAIL"));
        // Manifest receivers get the broadcasts through the main looper, so idling is needed
        // before the replies exist.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> requests = new ArrayList<String>();
        // getBroadcastIntents also holds the four broadcasts sent above, so only the sign-in
        // request action is counted.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals("com.samsung.everglades.video.REQUEST_SIGNIN")) {
                requests.add(sent.getAction());
            }
        }
        assertEquals(1, requests.size());
    }
}
