/*
 * Wraps the shared async client's GET and POST with delayed re-sends, each scheduled through a 5
 * second countdown timer that calls back into the same method with the attempt number raised by
 * one. GET only logs its outcome, while POST forwards the final success or failure to the caller's
 * handler.
 */
package prj.iyinghun.platform.sdk.network;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import prj.iyinghun.platform.sdk.common.Log;

/**
 * 增加自动重试功能
 */
public final class RetryHttpClient {

    /**
     * 自动重试机制
     */
    public static void getWithRetry(final String url, final RequestParams params, final int retryCount) {
        AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("请求成功 URL : " + url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(throwable.getMessage());
                // Starting from 0, failures at attempts 0, 1 and 2 schedule attempts 1 to 3; a
                // failure at attempt 3 passes 4 to scheduleRetry, which starts no timer, so the
                // GET is sent at most four times.
                if (retryCount <= 3) {
                    Log.d("请求失败 URL : " + url);
                    scheduleRetry(url, params, retryCount + 1);
                } else {
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                }
            }
        });
    }

    private static void scheduleRetry(String url, RequestParams params, int retryCount) {
        if (retryCount <= 3) {
            new RetryTimer(5000, 1000, retryCount, url, params).start();
        }
    }

    public static void postWithRetry(final String url, final RequestParams params, final int retryCount, final TextHttpResponseHandler handler) {
        AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handler.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Starting from 0, the POST is sent at most four times (attempts 0 to 3); only the
                // failure of attempt 3 reaches the caller's handler, and earlier failures are not
                // reported.
                if (retryCount < 3) {
                    scheduleRetryWithHandler(url, params, retryCount + 1, handler);
                } else {
                    handler.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                }
            }
        });
    }

    private static void scheduleRetryWithHandler(String url, RequestParams params, int retryCount, TextHttpResponseHandler handler) {
        if (retryCount <= 3) {
            new RetryTimerWithHandler(5000, 1000, retryCount, url, params, handler).start();
        }
    }
}
