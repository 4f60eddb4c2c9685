/*
 * Sets up an NFC device under Robolectric, with one video file in a registered media provider and
 * selected in MultiSelector, then lets NfcBeamMgr register its callbacks on the activity and calls
 * them as the platform would on a touch. The S Beam test reads the JSON payload of the NDEF
 * message and the service started when the push completes; the Android Beam test checks the URIs
 * handed over after share via. Both reset the DB and MultiSelector singletons first, and tearDown
 * clears the static NFC feature flag that each test sets.
 */
package com.samsung.everglades.video.myvideo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** An S Beam touch sends the selected video to the other device. */
@RunWith(RobolectricTestRunner.class)
public class NfcBeamTest {

    /** The platform's adapter, keeping the Android Beam URI callback it is given. */
    @Implements(NfcAdapter.class)
    public static class BeamUrisAdapter extends ShadowNfcAdapter {
        /**
         * Static so the test can reach the callback after NfcBeamMgr has registered it through the
         * adapter; it stays set after the test that fills it.
         */
        static NfcAdapter.CreateBeamUrisCallback urisCallback;

        @Implementation
        protected void setBeamPushUrisCallback(NfcAdapter.CreateBeamUrisCallback callback, Activity activity) {
            // Records the callback and does nothing else, so the test itself can call
            // createBeamUris at the point a touch would.
            urisCallback = callback;
        }
    }

    @After
    public void tearDown() {
        // NfcAdapter keeps this flag in a static field and both tests set it to true; putting it
        // back to false keeps later tests in the same runtime from seeing NFC.
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sHasNfcFeature", false);
    }

    @Test
    public void sBeamTouchSendsTheSelectedVideo() throws Exception {
        DB.destroyInstance();
        MultiSelector.destroyInstance();
        // Registers MediaProvider under the "media" authority so the insert below returns a
        // content URI for the video.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A device with NFC, the S Beam app and S Beam switched on in the settings app.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The static feature flag is set directly so NfcAdapter.getDefaultAdapter returns an
        // adapter for the activity.
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sHasNfcFeature", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Both packages get temp data directories through install, which createPackageContext
        // needs to reach the settings app's shared preferences.
        install(activity, "com.sec.android.directshare");
        install(activity, "com.android.settings");
        // SBeam_on_off true in the settings app's pref_sbeam preferences is read as S Beam
        // switched on.
        activity.createPackageContext("com.android.settings", 0).getSharedPreferences("pref_sbeam", Context.MODE_PRIVATE)
                .edit().putBoolean("SBeam_on_off", true).commit();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The payload's MAC asserted below differs only in its first byte: 0x08 with bit 0x02 set
        // gives 0x0a.
        shadowOf(wifi).setMacAddress("08:11:22:33:44:55");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // The file sits under Movies in external storage, so its path relative to the storage root
        // is /Movies/beach.mp4, the subPath expected in the payload.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File video = new File(movies, "beach.mp4");
        Files.write(video.toPath(), "beach video".getBytes("UTF-8"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        // The returned content URI is the key the selection holds for this video.
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        // Registers the manager's NFC callbacks on the activity's adapter; the shadow adapter
        // keeps them for the test to call.
        NfcBeamMgr.getInstance().setActivity(activity).setNfcDirectShare();
        MultiSelector.getInstance(activity).put(uri, video.getPath());

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // Calls the registered push message callback with a null event, as the platform would when
        // another device is touched.
        NdefMessage message = shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
        // The first record's payload is UTF-8 JSON describing the sender and the selected files.
        JSONObject sent = new JSONObject(new String(message.getRecords()[0].getPayload(), "UTF-8"));
        assertEquals("0a:11:22:33:44:55", sent.getString("mac"));
        JSONObject file = sent.getJSONArray("list").getJSONObject(0);
        assertEquals("beach.mp4", file.getString("fileName"));
        assertEquals("/Movies/beach.mp4", file.getString("subPath"));
        // fileLen must equal the size on disk, 11 bytes for "beach video".
        assertEquals(video.length(), file.getLong("fileLen"));

        // Push completion is what starts the direct share service, with its start action and aimed
        // at the S Beam package.
        shadowOf(adapter).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.sec.android.directshare.DIRECT_SHARE_START_ACTION", started.getAction());
        assertTrue("com.sec.android.directshare".equals(started.getPackage()));
    }

    /**
     * With S Beam off, a touch after "share via" sends the shared video over Android Beam (the
     * platform asks for the NDEF message first, then for the URIs).
     */
    @Test
    @Config(shadows = BeamUrisAdapter.class)
    public void androidBeamTouchSendsTheSharedVideo() throws Exception {
        DB.destroyInstance();
        MultiSelector.destroyInstance();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A device with NFC but without the S Beam app.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sHasNfcFeature", true);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Gives the activity window focus before the manager registers its callbacks.
        controller.windowFocusChanged(true);
        Activity activity = controller.get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);

        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File video = new File(movies, "party.mp4");
        Files.write(video.toPath(), "party video".getBytes("UTF-8"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        NfcBeamMgr.getInstance().setActivity(activity).setNfcDirectShare();
        MultiSelector.getInstance(activity).put(uri, video.getPath());
        // Share via on the selection is what this test expects to route a touch to Android Beam
        // instead of S Beam.
        MultiSelector.getInstance(activity).perform(MultiSelector.SHARE_VIA_CMD);

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // The message callback is called first, in the order the platform uses; its result is not
        // checked.
        shadowOf(adapter).getNdefPushMessageCallback().createNdefMessage(null);
        // createBeamUris must hand over exactly the one shared video's content URI.
        assertArrayEquals(new Uri[] { uri }, BeamUrisAdapter.urisCallback.createBeamUris(null));
    }

    /**
     * Adds a package with a temp data directory to the shadow package manager, enough for
     * createPackageContext and its shared preferences to work.
     */
    private static void install(Activity activity, String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.dataDir = Files.createTempDirectory(packageName).toString();
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
