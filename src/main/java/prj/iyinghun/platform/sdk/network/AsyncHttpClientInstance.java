/*
 * Holds one process-wide loopj AsyncHttpClient in a static final field and forwards GET and POST
 * calls to it, so every caller shares that client's settings and connections, and the handler
 * receives each result asynchronously.
 */
package prj.iyinghun.platform.sdk.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One shared loopj client for the SDK's requests.
 */
public final class AsyncHttpClientInstance {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }
}
