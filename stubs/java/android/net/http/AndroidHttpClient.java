// Stand-in for android.net.http.AndroidHttpClient, the Apache HTTP client of the Android platform
// that left the SDK in API 23 (no Maven Central package serves it). A small replacement over the
// Apache HttpClient 4.5 library that the build already has: a client with the given user agent.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

public final class AndroidHttpClient {
    private final CloseableHttpClient mClient;

    private AndroidHttpClient(CloseableHttpClient client) {
        mClient = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    /** Releases the connections; a failure while closing is not reported. */
    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
