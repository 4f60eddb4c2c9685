/*
 * Sends store requests through ContentProviderClient and ContentProviderService to a loopback HTTP
 * server that StoreHost starts once for the class. setUp passes the server address and shop
 * details to ContentProviderHelper as parsed store info. It then makes Robolectric hand the
 * service's binder to bindService and restarts the client so it binds to this test's app. Two
 * receivers record replies: one keeps the extras of the latest RESPONSE broadcast, the other keeps
 * the id of the last finished image request. send and the image test poll the main looper until
 * the id they expect shows up.
 */
package com.samsung.everglades.video.service.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.cache.CacheManager;
import com.samsung.everglades.video.StoreHost;
import com.sec.everglades.launch.StoreInfoParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * Store requests through the app's client and service against the store server stand-in
 * (stubs/store-server), started on a free loopback port. The test plays the hub app's part by
 * handing the server's address over as store info.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestTest {

	/**
	 * Static because the server outlives each test and is shared by the whole class.
	 */
	private static String serverUrl;

	private Application app;
	private ContentProviderClient client;
	private Bundle answer;
	/**
	 * -1 means no image request has finished yet; the ids the client returns are compared against
	 * it.
	 */
	private long imagesDone = -1;
	/**
	 * Set by send, so a test can look up the parsed reply by the id the request got.
	 */
	private long sentId;

	@BeforeClass
	public static void startServer() throws Exception {
		serverUrl = StoreHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		StoreHost.stopServer();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The JSON is built by concatenation, with serverUrl inserted as it is.
		ContentProviderHelper.getInstance(app).setStoreInfo(StoreInfoParser.parse("{\"server_url\":\"" + serverUrl
				+ "\",\"shop_id\":\"S1\",\"channel_id\":\"C1\",\"country_code\":\"US\",\"language_code\":\"en\"}"));
		// The binder has to be registered before the client is created, because the client binds
		// to the service when it is created.
		ContentProviderService service = Robolectric.setupService(ContentProviderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ContentProviderService.class),
				service.onBind(new Intent(app, ContentProviderService.class)));
		ContentProviderClient.stop(); // another test class may have left the process-wide client bound to its app
		client = ContentProviderClient.getInstance(app);
		// Runs the queued bind callback, so the client is connected before any request is sent.
		shadowOf(Looper.getMainLooper()).idle();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every RESPONSE overwrites this field, which is why send checks that the reply
				// belongs to its own request id.
				answer = intent.getExtras();
			}
		}, new IntentFilter("com.samsung.everglades.video.contentProvider.RESPONSE"));
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the broadcast that marks the request as finished counts; other image-update
				// broadcasts are ignored.
				if (intent.getBooleanExtra("req_finished", false)) {
					imagesDone = intent.getLongExtra("request_id", -1);
				}
			}
		}, new IntentFilter("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED"));
	}

	@After
	public void tearDown() {
		// Resets the server between tests, while the server itself keeps running until the class
		// ends.
		StoreHost.reset();
	}

	/** Sends the request and waits for its RESPONSE broadcast. */
	private Bundle send(int type, Bundle arguments) throws InterruptedException {
		long id = sentId = client.sendRequest(type, arguments);
		// Waits up to 500 rounds of 20 ms, about 10 s; an earlier request's reply does not end the
		// loop, because matchesRequest compares ids.
		for (int i = 0; i < 500 && (answer == null || !client.matchesRequest(client.parseMessage(answer), id)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer to " + type, answer != null && client.matchesRequest(client.parseMessage(answer), id));
		return answer;
	}

	@Test
	public void productDetailsArriveAsProductInfo() throws Exception {
		client.release(); // the last store screen closed; the download service still holds the client
		Bundle args = new Bundle();
		args.putInt("product_id", 1001);
		// Request type 305 with product_id 1001 asks for product details.
		Bundle result = send(305, args);

		assertTrue(result.getBoolean("response_msg"));
		// kept until bound again, the reply is found under the id sendRequest gave
		CommonStructure.ProductInfo info = (CommonStructure.ProductInfo) ResponseParser.parse(sentId);
		assertEquals(0, info.resultCode);
		assertEquals(1001, info.product.productId);
		assertEquals("The Lighthouse Keeper", info.product.title);
	}

	@Test
	public void productThumbnailIsFetchedIntoTheCache() throws Exception {
		Bundle args = new Bundle();
		args.putInt("product_id", 1001);
		// Here the reply is looked up by the request id parsed from the broadcast instead of by
		// sentId.
		CommonStructure.ProductInfo info = (CommonStructure.ProductInfo) ResponseParser.parse(client.parseMessage(send(305, args)).requestId);
		ArrayList<Object> items = new ArrayList<Object>();
		items.add(info.product);

		// The returned id is what the finished-image receiver stores in imagesDone.
		long id = client.requestImages(items, 1);
		for (int i = 0; i < 500 && imagesDone != id; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(id, imagesDone);
		// The cache file is found by the product's thumbnail value; a non-empty file shows the
		// image was downloaded.
		File image = CacheManager.getInstance().getCacheFile(info.product.thumbnail);
		assertTrue(image.isFile() && image.length() > 0);
	}
}
