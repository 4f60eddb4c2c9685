package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;
import com.samsung.everglades.video.service.download.DownloadService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part around the app under Robolectric: the store server stand-in
 * (stubs/store-server) on a free loopback port, the binding of the app's store service, the
 * launch of the manifest's MAIN / LAUNCHER activity and the hub app's answer to its country-code
 * request.
 */
public class StoreHost {

    private static Process server;
    private static String serverUrl;

    /** Starts the store server on its shipped catalog on a free 127.0.0.1 port; its URL. */
    public static String startServer() throws Exception {
        return startServer(new File("stubs/store-server/catalog.json"));
    }

    /** Starts the store server on a data file on a free 127.0.0.1 port; its URL. */
    public static String startServer(File dataFile) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/store-server/src/StoreServer.java", "0", dataFile.getPath());
        builder.redirectErrorStream(true);
        server = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("LISTENING ")) {
            System.out.println("store server: " + line);
        }
        assertNotNull("store server did not start", line);
        serverUrl = "http://127.0.0.1:" + line.substring("LISTENING ".length()).trim();
        return serverUrl;
    }

    /**
     * Test-only: a copy of the shipped catalog, with its subtitle file, in a temp directory, that
     * holds the given orders (the data file's "orders" array, e.g. a paid order).
     */
    public static File catalogWithOrders(String orders) throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        File catalog = new File(dir, "catalog.json");
        File subtitle = new File(dir, "sample.srt");
        Files.copy(new File("stubs/store-server/sample.srt").toPath(), subtitle.toPath());
        String data = new String(Files.readAllBytes(new File("stubs/store-server/catalog.json").toPath()), "UTF-8");
        Files.write(catalog.toPath(), data.replaceFirst("\\{", "{\"orders\": " + orders + ",").getBytes("UTF-8"));
        dir.deleteOnExit();
        catalog.deleteOnExit();
        subtitle.deleteOnExit();
        return catalog;
    }

    /** The store server on its shipped catalog for a test class (@ClassRule): started before its tests, stopped after. */
    public static ExternalResource serverForClass() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    public static void stopServer() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    /**
     * Launches the MAIN / LAUNCHER activity of the manifest, with the app's store service ready to
     * be bound (Robolectric binds a service only to a binder it was given).
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        makeServiceBindable(ContentProviderService.class);
        makeServiceBindable(DownloadService.class);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals("launcher activities", 1, found.size());
        launcher.setClassName(app, found.get(0).activityInfo.name);
        Class<? extends Activity> activity = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Makes the app's service ready to be bound (Robolectric binds a service only to a binder it was given). */
    public static void makeServiceBindable(Class<? extends Service> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
    }

    /** What a user did elsewhere or earlier: a store request (its JSON body) straight to the server; its answer. */
    public static String askServer(String type, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(serverUrl + "/" + type).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString("UTF-8");
    }

    /** This device as the app names it to the store: the request's device_id argument (none without an id). */
    public static String deviceIdArgument() {
        String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : ",\"device_id\":\"" + id + "\"";
    }

    /**
     * Plays the hub app: answers the activity's country-code request (7) with store info that
     * points at the store server.
     */
    public static void answerCountryCode(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no request to the hub app", request);
        assertEquals("com.sec.everglades.main.countrycode.request", request.intent.getAction());
        Intent answer = new Intent();
        answer.putExtra("intent_result_storeinfo", "{\"server_url\":\"" + serverUrl
                + "\",\"shop_id\":\"S1\",\"channel_id\":\"C1\",\"country_code\":\"US\",\"language_code\":\"en\"}");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /**
     * Lets the store's answers arrive: runs the main looper while the worker threads talk to the
     * server, until done says so or timeoutMillis passed.
     */
    public static void waitFor(Callable<Boolean> done, long timeoutMillis) throws Exception {
        for (long i = 0; i < timeoutMillis / 20 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The texts of the shown text views under root, in layout order; with onScreen only those
     * that lie (partly) inside the window.
     */
    public static List<String> texts(View root, boolean onScreen) {
        List<String> texts = new ArrayList<String>();
        collect(root, onScreen, texts);
        return texts;
    }

    private static void collect(View view, boolean onScreen, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), onScreen, texts);
            }
        }
    }

    /** Ends what an earlier run left behind in the app's process-wide state. */
    /**
     * Waits (up to 10 s) until no request or image worker of the store service runs, then lets the
     * main looper deliver their answers, so that none lands in the next test.
     */
    private static void awaitStoreWorkers() {
        for (int i = 0; i < 500 && storeWorkerRunning(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean storeWorkerRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.samsung.everglades.video.service.contentprovider.")
                        && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void reset() {
        awaitStoreWorkers();
        ContentProviderClient.stop();
        ContentProviderHelper.shutdown();
        ResponseParser.clear();
        BaseActivity2.appState = 0;
        // the process-wide last error and double-tap guard outlive a test's clock
        CommonUtils.setLastError(RuntimeEnvironment.getApplication(), 0);
        try {
            Field lastClick = CommonUtils.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
