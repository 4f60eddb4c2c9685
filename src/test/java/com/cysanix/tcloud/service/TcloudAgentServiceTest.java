/*
 * Starts the T cloud server program as a child JVM once per class and binds the agent service
 * inside Robolectric for each test. The first test adds an account whose user data holds the
 * server's URL, then drives every binder call in turn and checks the answers, the files written
 * under files/tcloud and the JSON result codes. Its calls share state in that folder: the meta
 * files from videoSync and imageSync decide what a later sync does. The second test adds no
 * account and checks that the answers turn negative.
 */
package com.cysanix.tcloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/**
 * A client binds the T cloud agent service and makes each call of its binder; the agent
 * answers from the T cloud server stand-in (stubs/tcloud-server on a loopback port, named by the
 * device's T cloud account).
 */
@RunWith(RobolectricTestRunner.class)
public class TcloudAgentServiceTest {
    /**
     * Shared by every test in the class; started once and destroyed after the last test.
     */
    private static Process server;
    private static String serverUrl;

    /**
     * Same start-up handshake as a LISTENING line carrying the port, but the child also gets a
     * data file path. Headless mode lets it use AWT classes without a display.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "stubs/tcloud-server/src/TcloudServer.java", "0", "stubs/tcloud-server/tcloud.data");
        builder.redirectErrorStream(true);
        server = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("LISTENING ")) {
            System.out.println("tcloud server: " + line);
        }
        // A null line means the server's output ended before it reported a port.
        assertNotNull("tcloud server did not start", line);
        serverUrl = "http://127.0.0.1:" + line.substring("LISTENING ".length()).trim();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Binds the agent service the way a client does; the interface its connection receives. */
    private static ITcloudAgentService bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TcloudAgentService.class);
        TcloudAgentService service = Robolectric.setupService(TcloudAgentService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TcloudAgentService.class), service.onBind(intent));
        // One-slot array, because the anonymous connection can only write to an effectively final
        // local.
        final ITcloudAgentService[] bound = new ITcloudAgentService[1];
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // In the same process, asInterface returns the service's local binder object
                // directly, so calls run without a parcel round trip.
                bound[0] = ITcloudAgentService.Stub.asInterface(binder);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService delivers onServiceConnected through the main looper. Idling runs it before
        // the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound[0]);
        return bound[0];
    }

    private static void addAccount() {
        Bundle data = new Bundle();
        // The agent finds the server through this user-data entry on the account, not through a
        // fixed address.
        data.putString("server_url", serverUrl);
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("tuser@example.com", "com.cysanix.tcloud"), "secret", data);
    }

    @Test
    public void eachBinderCallReachesItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addAccount();
        ITcloudAgentService agent = bind();
        File dir = new File(app.getFilesDir(), "tcloud");

        assertTrue(agent.isCloudAvailable());
        // Video sync is off until the sync_video preference is set.
        assertFalse(agent.isSyncOn(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        // commit writes synchronously, so the very next isSyncOn call already sees true.
        app.getSharedPreferences("tcloud_preferences", Context.MODE_PRIVATE).edit().putBoolean("sync_video", true).commit();
        assertTrue(agent.isSyncOn(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));

        // Streaming and image URLs are the server URL plus "/content/" plus the id.
        assertEquals(serverUrl + "/content/V100", agent.getStreamingURL("V100"));
        assertEquals(serverUrl + "/content/P200", agent.getImage("P200"));
        assertNotNull(agent.getThumbnail("P201"));
        // A thumbnail request also leaves a PNG named after the id in the agent's cache folder.
        assertTrue(new File(dir, "cache/P201.png").exists());
        agent.download("V101");
        assertTrue(new File(dir, "download/V101").length() > 0);
        // V100 has no shared URL, so the agent answers null rather than throwing.
        assertNull(agent.getSharedURL("V100"));
        agent.makeAvailableOffline("V100");
        agent.revertAvailableOffline("V100");
        agent.onCheckUpDirectory();
        assertTrue(new File(dir, "cache").isDirectory());

        // An earlier last-sync time reports a server change; a later one does not.
        assertTrue(agent.requestServerChanged(TcloudAgentService.VIDEO, "20261205000000"));
        assertFalse(agent.requestServerChanged(TcloudAgentService.VIDEO, "20261231000000"));

        JSONObject stream = new JSONObject(agent.getStreamingURLRetJSON("V100"));
        assertEquals(200, stream.getInt("result_code"));
        assertEquals(serverUrl + "/content/V100", stream.getString("streamingUrl"));
        // Result codes as the agent returns them: 10001 when a P id is streamed, 10003 when a V id
        // is fetched as an image, and 10002 when an unknown id is downloaded.
        assertEquals(10001, new JSONObject(agent.getStreamingURLRetJSON("P200")).getInt("result_code"));
        assertEquals(200, new JSONObject(agent.getImageRetJSON("P202")).getInt("result_code"));
        assertEquals(10003, new JSONObject(agent.getImageRetJSON("V100")).getInt("result_code"));
        assertEquals(200, new JSONObject(agent.downloadRetJSON("P202")).getInt("result_code"));
        assertEquals(10002, new JSONObject(agent.downloadRetJSON("X999")).getInt("result_code"));

        agent.videoSync();
        // Each sync writes one meta line per item of its type: two videos and three photos here.
        assertEquals(2, Files.readAllLines(new File(dir, "meta_VIDEO.txt").toPath()).size());
        agent.imageSync();
        assertEquals(3, Files.readAllLines(new File(dir, "meta_PHOTO.txt").toPath()).size());
        // Nothing newer than each type's last sync: no sync runs.
        new File(dir, "meta_PHOTO.txt").delete();
        agent.sync();
        // sync ran but did not recreate the deleted file, because neither type had anything newer
        // than its last sync.
        assertFalse(new File(dir, "meta_PHOTO.txt").exists());

        JSONObject all = new JSONObject(agent.syncRetJSON());
        // Only syncRetJSON reports a login result alongside both meta counts.
        assertEquals(200, all.getInt("login_result_code"));
        assertEquals(3, all.getJSONObject("meta_cnt").getInt("meta_image_cnt"));
        assertEquals(2, all.getJSONObject("meta_cnt").getInt("meta_video_cnt"));
        JSONObject videos = new JSONObject(agent.videoSyncRetJSON());
        assertFalse(videos.getBoolean("server_changed"));
        assertEquals(2, videos.getInt("meta_cnt"));
        JSONObject images = new JSONObject(agent.imageSyncRetJSON());
        assertFalse(images.getBoolean("server_changed"));
        assertEquals(3, images.getInt("meta_cnt"));
        // The backup log must hold a line with this code surrounded by spaces.
        assertTrue(new String(Files.readAllBytes(new File(dir, "tbackup.log").toPath())).contains(" 024 "));
    }

    @Test
    public void withoutAccountNothingIsAvailable() throws Exception {
        // No account is added in this test, so the agent has no server to reach.
        ITcloudAgentService agent = bind();
        assertFalse(agent.isCloudAvailable());
        assertFalse(agent.isSyncOn(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        // Without an account, streaming answers 401, while a download answers the same 10002 as an
        // unknown id.
        assertEquals(401, new JSONObject(agent.getStreamingURLRetJSON("V100")).getInt("result_code"));
        assertEquals(10002, new JSONObject(agent.downloadRetJSON("V100")).getInt("result_code"));
    }
}
