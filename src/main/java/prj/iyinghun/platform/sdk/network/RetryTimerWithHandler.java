/*
 * Acts as the POST counterpart of the GET retry timer: once started it waits five seconds, then
 * sends the same URL and parameters again with the stored attempt number and the caller's handler.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.CountDownTimer;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import prj.iyinghun.platform.sdk.common.Log;

final class RetryTimerWithHandler extends CountDownTimer {

    private String url;
    private RequestParams params;
    private TextHttpResponseHandler handler;
    private int attempt;

    RetryTimerWithHandler(long millisInFuture, long countDownInterval, int attempt, String url, RequestParams params, TextHttpResponseHandler handler) {
        super(5000, 1000);// 倒计时5s，每隔1s执行一次onTick
        this.attempt = attempt;
        this.url = url;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void onFinish() {
        Log.d("正在重试访问 第 " + attempt + "次");

        // The handler passes through each retry unchanged, so the original caller gets the final
        // success or failure.
        RetryHttpClient.postWithRetry(url, params, attempt, handler);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 每隔1s执行一次onTick
    }
}
