/*
 * Checks RetryHttpClient's resending on top of the loopj async client, using a MockWebServer whose
 * queued answers fail first. The POST tests pass a handler and read its outcome. The GET test
 * passes none, so it watches the server's request count instead.
 */
package prj.iyinghun.platform.sdk.network;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RetryHttpClientTest {

    private final MockWebServer server = new MockWebServer();
    private final StringBuilder result = new StringBuilder();

    private final TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            result.append("ok ").append(statusCode).append(' ').append(responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Only the status is recorded on failure, so a failure reads, for example, "fail 500".
            result.append("fail ").append(statusCode);
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static RequestParams params() {
        RequestParams params = new RequestParams();
        params.put("k", "v");
        return params;
    }

    @Test
    public void postRetriesUntilASuccessReachesTheHandler() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("done"));
        // One 500 is followed by a success: the handler sees only the success, and both attempts
        // carry the same form body.
        RetryHttpClient.postWithRetry(server.url("/p").toString(), params(), 1, handler);
        TestSupport.waitFor(() -> result.length() > 0);
        assertEquals("ok 200 done", result.toString());
        assertEquals("k=v", server.takeRequest().getBody().readUtf8());
        assertEquals("k=v", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void postPastTheLimitGivesTheHandlerTheFailure() {
        // Four failures are queued although only three requests are expected. A fourth attempt
        // would therefore still get a 500 rather than wait on an empty queue, and the request
        // count would show it.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        RetryHttpClient.postWithRetry(server.url("/p").toString(), params(), 1, handler);
        TestSupport.waitFor(() -> result.length() > 0);
        assertEquals("fail 500", result.toString());
        // With 1 as the third argument, three requests are made before the failure is handed to
        // the handler.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void getIsRetriedAfterAFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("done"));
        RetryHttpClient.getWithRetry(server.url("/g").toString(), params(), 0);
        // No handler is passed, so the test waits for the second request to arrive; both requests
        // carry the params as a query string.
        TestSupport.waitFor(() -> server.getRequestCount() == 2);
        assertEquals("/g?k=v", server.takeRequest().getPath());
        assertEquals("/g?k=v", server.takeRequest().getPath());
    }
}
