/*
 * Checks how the OkHttp-style entry points onFailure(Call, IOException) and onResponse(Call,
 * Response) are passed on to the callbacks that a subclass overrides. Both overrides append to one
 * buffer, so each test compares the whole sequence of calls as a single string.
 */
package prj.iyinghun.platform.sdk.iapi;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpInterfaceTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty buffer.
     */
    private final StringBuilder seen = new StringBuilder();

    private final OkHttpInterface callback = new OkHttpInterface() {
        @Override
        public void onSuccess(int statusCode, Call call, Response response, String data) {
            seen.append("ok ").append(statusCode).append(' ').append(data);
        }

        @Override
        public void onFailure(int statusCode, Call call, String error_msg) {
            seen.append("fail ").append(statusCode).append(' ').append(error_msg);
        }
    };

    private static Response response(int code, String message) {
        // OkHttp's builder refuses to build without a request, protocol, code and message, so all
        // four are set.
        return new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message(message)
                .body(ResponseBody.create(MediaType.get("text/plain"), "body")).build();
    }

    @Test
    public void transportFailureIsMinusOneAndTimeoutIsNamed() {
        callback.onFailure(null, new IOException("timeout"));
        assertEquals("fail -1 网络异常 , 连接超时", seen.toString());
    }

    @Test
    public void responsesSplitOnSuccessfulCodes() throws IOException {
        callback.onResponse(null, response(200, "OK"));
        seen.append('|');
        // A 503 still comes in through onResponse, but the test expects it at onFailure, with the
        // response message placed after the fixed server-error text.
        callback.onResponse(null, response(503, "Unavailable"));
        assertEquals("ok 200 body|fail 503 服务器异常 , Unavailable", seen.toString());
    }
}
