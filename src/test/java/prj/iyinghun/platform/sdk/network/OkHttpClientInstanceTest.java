/*
 * Sends real GET and POST requests through the shared OkHttpClientInstance to a MockWebServer, and
 * records with each callback whether it ran on the main looper. Every test expects the answer on
 * the main thread and checks what the server received. The last test also counts how many times a
 * failing request is sent.
 */
package prj.iyinghun.platform.sdk.network;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prj.iyinghun.platform.sdk.TestSupport;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientInstanceTest {

    private final MockWebServer server = new MockWebServer();
    private final StringBuilder result = new StringBuilder();

    private final OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
        @Override
        public void onSuccess(int statusCode, Call call, Response response, String data) {
            // The main or worker prefix shows which thread delivered the result.
            result.append(Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ").append(statusCode).append(' ').append(data);
        }

        @Override
        public void onFailure(int statusCode, Call call, String error_msg) {
            result.append(Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ").append(statusCode).append(' ').append(error_msg);
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void getEncodesParamsIntoTheQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("hi"));
        OkHttpClientInstance.getInstance().get(server.url("/p").toString(), map("q", "x y"), callBack);
        TestSupport.waitFor(() -> result.length() > 0);
        assertEquals("main 200 hi", result.toString());
        // The query parameter is form-encoded, so its space arrives as +.
        assertEquals("/p?q=x+y", server.takeRequest().getPath());
    }

    @Test
    public void postSendsAFormWithTheHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        OkHttpInfo info = new OkHttpInfo();
        // Values in headerData are expected to go out as request headers.
        TestSupport.set(info, "headerData", map("X-Token", "t1"));
        OkHttpClientInstance.getInstance().post(server.url("/f").toString(), map("k", "v w"), info, callBack);
        TestSupport.waitFor(() -> result.length() > 0);
        RecordedRequest request = server.takeRequest();
        assertEquals("main 200 ok", result.toString());
        // Unlike the query, the form body carries the space as %20.
        assertEquals("POST k=v%20w t1", request.getMethod() + " " + request.getBody().readUtf8() + " " + request.getHeader("X-Token"));
    }

    @Test
    public void failuresAreResentThenReportedWithTheLastAnswer() {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(502));
        server.enqueue(new MockResponse().setResponseCode(503));
        // With three failures queued, the request is expected to be sent three times in all, and
        // only the last answer, 503, reaches onFailure. "Server Error" is MockWebServer's default
        // reason phrase for 5xx codes.
        OkHttpClientInstance.getInstance().get(server.url("/r").toString(), null, callBack);
        TestSupport.waitFor(() -> result.length() > 0);
        assertEquals("main 503 服务器异常 , Server Error", result.toString());
        assertEquals(3, server.getRequestCount());
    }
}
