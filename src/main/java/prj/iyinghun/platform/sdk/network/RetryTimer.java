/*
 * Waits five seconds once started, then re-issues the GET through RetryHttpClient with the attempt
 * number it was created with; the one-second ticks do nothing.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.CountDownTimer;

import com.loopj.android.http.RequestParams;

import prj.iyinghun.platform.sdk.common.Log;

final class RetryTimer extends CountDownTimer {

    private String url;
    private RequestParams params;
    private int attempt;

    RetryTimer(long millisInFuture, long countDownInterval, int attempt, String url, RequestParams params) {
        super(5000, 1000);// 倒计时5s，每隔1s执行一次onTick
        this.attempt = attempt;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onFinish() {
        Log.d("正在重试访问 第 " + attempt + "次");

        // This may schedule another timer, chaining the retries one after another.
        RetryHttpClient.getWithRetry(url, params, attempt);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 每隔1s执行一次onTick
    }
}
