/*
 * Runs a separate gateway process for the whole class and swaps WebView for a test browser that
 * forwards the page's form post to that process and replays its answer. The browser records the
 * posted URL and body in static fields that the tests read after the main looper has run. Each
 * post is carried out later on the main looper: page start, HTTP POST, page finish, then each
 * `name.method('a','b')` call found in the answer is invoked on the page's registered JavaScript
 * interface. The validator tests call RequestParamValidator directly against shadowed telephony
 * and system properties.
 */
package com.belvolio.billingup.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belvolio.billingup.client.requestparam.DeviceInfo;
import com.belvolio.billingup.client.requestparam.InicisRequestData;
import com.belvolio.billingup.client.requestparam.RequestParamValidator;
import com.belvolio.billingup.client.requestparam.UnifiedPaymentData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The payment page, started for result with the order request that the store's product
 * screen sends, posts it to the payment gateway (stubs/pg-server on a loopback port stands in for
 * the gateway's host) and the gateway's unpaid answer comes back to the caller; the billing
 * request's device fields are filled by RequestParamValidator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentPageTest.Browser.class)
public class PaymentPageTest {
    /**
     * Used both to turn the posted bytes into text and to read the gateway's answer page, so a
     * non-ASCII goods name survives both ways.
     */
    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static Process gateway;
    /**
     * Package-visible so the Browser shadow can build gateway requests; it is null until
     * startGateway has read the port.
     */
    static String gatewayUrl;

    @BeforeClass
    public static void startGateway() throws Exception {
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/pg-server/src/PaymentGateway.java", "0");
        // Merging stderr into stdout means one reader sees every line, and the child can't stall
        // on an unread error pipe.
        builder.redirectErrorStream(true);
        gateway = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(gateway.getInputStream(), "UTF-8"));
        String line;
        // Output before the LISTENING line is echoed into the test log. If the process exits
        // first, readLine returns null and the loop ends.
        while ((line = out.readLine()) != null && !line.startsWith("LISTENING ")) {
            System.out.println("gateway: " + line);
        }
        // A null line means the stream ended without a LISTENING line, so the class fails here
        // instead of on a null URL later.
        assertNotNull("gateway did not start", line);
        gatewayUrl = "http://127.0.0.1:" + line.substring("LISTENING ".length()).trim();
    }

    @AfterClass
    public static void stopGateway() {
        // Ends the child JVM so it does not outlive the test run.
        gateway.destroy();
    }

    @Test
    public void purchaseReachesThePageAndComesBackUnpaid() {
        // The order's request as the store's product screen (ProductFragment.startPayment) sends it.
        InicisRequestData request = new InicisRequestData();
        request.P_MID = "S1";
        request.P_OID = "2001";
        request.P_AMT = "3.3";
        request.P_GOODS = "영화 대여";
        // Robolectric only records activities started for result. The recorded intent is fetched
        // and used to build the payment page by hand.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.setClassName(caller, "com.belvolio.billingup.client.UnifiedPaymentPGActivity");
        // The request goes in as its toString form under the key the page reads.
        intent.putExtra("UNIFIED_PAYMENT_PG_REQUEST", request.toString());
        caller.startActivityForResult(intent, 1);
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();

        UnifiedPaymentPGActivity page = Robolectric.buildActivity(UnifiedPaymentPGActivity.class, sent.intent).setup().get();
        // Runs the load that postUrl queued, so the POST, the page callbacks and the interface
        // calls all finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The page posts to the gateway's public address. Only its path is reused against the
        // local process.
        assertEquals("https://mobile.inicis.com/smart/mobile/", Browser.postedUrl);
        // The body is decoded as EUC-KR, so the goods name must appear literally, not
        // percent-encoded, for this to pass.
        assertTrue(Browser.postedBody, Browser.postedBody.contains("P_GOODS=영화 대여"));
        // Result code 3 and both error extras come from the gateway's answer, delivered through
        // the JavaScript interface call.
        assertTrue(page.isFinishing());
        assertEquals(3, shadowOf(page).getResultCode());
        assertEquals("unpaid", shadowOf(page).getResultIntent().getStringExtra("ERROR_ID"));
        assertEquals("order 2001 was not paid", shadowOf(page).getResultIntent().getStringExtra("ERROR_MESSAGE"));
    }

    @Test
    public void validatorFillsBlankDeviceFieldsAndRefusesRequestWithoutThem() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the shadowed TelephonyManager a line number that the validator copies into msisdn.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        UnifiedPaymentData data = new UnifiedPaymentData();
        data.deviceInfo = new DeviceInfo();
        data.deviceInfo.csc = "SKC";
        // Whitespace only: the assertion below shows this counts as blank and is replaced with
        // "en_US".
        data.deviceInfo.language = " ";
        RequestParamValidator.check(data, app);
        assertEquals(Build.MODEL, data.deviceInfo.deviceID);
        assertEquals("01012345678", data.deviceInfo.msisdn);
        assertEquals("en_US", data.deviceInfo.language);
        // A csc that is already set is kept, not overwritten.
        assertEquals("SKC", data.deviceInfo.csc);
        assertEquals("Y", data.deviceInfo.carrierYN);

        // With no DeviceInfo at all, check does not create one. It throws NullPointerException
        // instead.
        assertThrows(NullPointerException.class, () -> RequestParamValidator.check(new UnifiedPaymentData(), app));
    }

    @Test
    public void validatorTakesTheSalesCodeFromTheDevice() {
        // Sets the system property the validator reads when csc is unset; the DeviceInfo here
        // leaves every field empty.
        ShadowSystemProperties.override("ro.csc.sales_code", "SKC");
        UnifiedPaymentData data = new UnifiedPaymentData();
        data.deviceInfo = new DeviceInfo();
        RequestParamValidator.check(data, RuntimeEnvironment.getApplication());
        assertEquals("SKC", data.deviceInfo.csc);
    }

    @Test
    public void pageWithoutRequestClosesAtOnce() {
        // Cleared first, so only a post made by this page could make it non-null.
        Browser.postedUrl = null;
        // The intent has no UNIFIED_PAYMENT_PG_REQUEST extra. The page must finish as cancelled
        // without ever calling postUrl.
        UnifiedPaymentPGActivity page = Robolectric.buildActivity(UnifiedPaymentPGActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnifiedPaymentPGActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertNull(Browser.postedUrl);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    /**
     * Test-only browser for the page's WebView: a post goes to the gateway stand-in (same path, on
     * its loopback address), after the page's onCreate as a real load would; the answer's script
     * calls of the page's JavaScript interface are made on that interface.
     */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /**
         * Static because the test reads them from the class, not from the shadow instance made
         * inside the page.
         */
        static String postedUrl;
        static String postedBody;
        /**
         * Matches calls such as `App.result('3','x\'y')`: group 1 is the interface name, group 2
         * the method, groups 3 and 4 the single-quoted arguments. A backslash escapes the next
         * character, so the fourth group here is `x\'y`.
         */
        private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\('((?:[^'\\\\]|\\\\.)*)','((?:[^'\\\\]|\\\\.)*)'\\)");

        /**
         * The shadowed WebView itself, passed to the WebViewClient callbacks the way a real
         * WebView passes itself.
         */
        @RealObject
        private WebView view;

        @Implementation
        protected void postUrl(final String url, final byte[] postData) {
            postedUrl = url;
            postedBody = new String(postData, EUC_KR);
            // Posting to the main looper delays the load until after the page's onCreate returns,
            // so nothing runs re-entrantly inside it.
            new Handler(Looper.getMainLooper()).post(() -> load(url, postData));
        }

        private void load(String url, byte[] postData) {
            try {
                // The started and finished callbacks bracket the network round trip, in the same
                // order a WebView reports them.
                getWebViewClient().onPageStarted(view, url, null);
                HttpURLConnection connection = (HttpURLConnection) new URL(gatewayUrl + new URL(url).getPath()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Closing the stream completes the request body before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData);
                }
                String page = new String(connection.getInputStream().readAllBytes(), EUC_KR);
                getWebViewClient().onPageFinished(view, url);
                Matcher call = CALL.matcher(page);
                while (call.find()) {
                    Object target = getJavascriptInterface(call.group(1));
                    // Only public methods taking two Strings can match; any other signature throws
                    // NoSuchMethodException.
                    Method method = target.getClass().getMethod(call.group(2), String.class, String.class);
                    // A real WebView exposes only methods annotated @JavascriptInterface, so an
                    // unannotated target fails the test here.
                    assertNotNull(method.getAnnotation(JavascriptInterface.class));
                    // Lets the call go through even when the interface's class is not accessible
                    // from this package.
                    method.setAccessible(true);
                    method.invoke(target, unquote(call.group(3)), unquote(call.group(4)));
                }
            } catch (Exception e) {
                // Checked exceptions cannot leave the posted Runnable. Wrapping every failure in
                // AssertionError makes it surface as a test failure when the looper runs.
                throw new AssertionError(e);
            }
        }

        /**
         * Drops each backslash and keeps the character after it, so `x\'y` becomes `x'y` and
         * `a\\b` becomes `a\b`.
         */
        private static String unquote(String s) {
            return s.replaceAll("\\\\(.)", "$1");
        }
    }
}
