/*
 * Sends form POST and query-string GET requests through OkHttp and hands the results to a caller
 * callback on the main thread. Each request builds its own client with a 10 second connect
 * timeout, a read timeout in seconds from OkHttpInfo, and the platform's default certificate
 * trust. Requests are enqueued with a RetryCallback that re-sends the same request after each
 * failure until the info's retry limit is used, then reports the last failure. Errors while
 * building a request go straight to the callback, and the method returns null instead of a Call.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

public class OkHttpClientInstance {

    private static final OkHttpClientInstance instance = new OkHttpClientInstance();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * Because a fresh client is built per call, each request and each retry uses the read timeout
     * of its own OkHttpInfo.
     */
    private OkHttpClient getOkHttpClient(long time) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        setSSL(builder);
        return builder.connectTimeout(10, TimeUnit.SECONDS)
                      .readTimeout(time, TimeUnit.SECONDS)
                      .build();
    }

    /**
     * 将请求头设置头请求
     */
    private Request.Builder addHeaders(HashMap<String, Object> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers == null) {
            return builder;
        }
        // Values become text through String.valueOf, so a null value is sent as the header text
        // "null".
        for (String key : headers.keySet()) {
            builder.addHeader(key, String.valueOf(headers.get(key)));
        }
        return builder;
    }

    public Call post(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        return post(url, params, new OkHttpInfo(), callBack);
    }

    public Call post(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        try{
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (String key:params.keySet()){
                    formBuilder.add(key, String.valueOf(params.get(key)));
                }
            }
            FormBody formBody = formBuilder.build();

            Request request = addHeaders(info.getHeaderData())
                    .url(url)
                    .post(formBody)
                    .build();

            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new RetryCallback(callBack, info));
            return call;
        }catch (Exception e){
            // This is reached on errors thrown while building or enqueuing, such as a malformed
            // URL; the callback then runs on the calling thread, not the main thread.
            e.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
        return null;
    }

    public Call get(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        return get(url, params, new OkHttpInfo(), callBack);
    }

    public Call get(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack){
        StringBuilder tempParams = new StringBuilder();
        try{
            if (params != null){
                for (String key:params.keySet()){
                    if (tempParams.length() > 0){
                        tempParams.append("&");
                    }

                    // Values are URL-encoded as UTF-8 but keys are not; for example {"a": 1, "b":
                    // "x y"} gives "a=1&b=x+y", in HashMap iteration order.
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(params.get(key)), "utf-8")));
                }
            }

            // With no parameters the URL is used unchanged; otherwise "?" and the query are
            // appended, so the url argument must carry no query of its own.
            String requestUrl = String.format("%s%s", url, TextUtils.isEmpty(tempParams) ? tempParams.toString() : "?" + tempParams.toString());

            Request request = addHeaders(info.getHeaderData())
                    .url(requestUrl)
                    .build();

            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new RetryCallback(callBack, info));

            return call;
        }catch (Exception e){
            e.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
        return null;
    }

    final class RetryCallback extends OkHttpInterface{

        private OkHttpInterface.CallBack callBack;
        private OkHttpInfo info;

        /**
         * This counts re-sends for one request; it lives as long as this callback object, so it
         * grows across the retries of the same call.
         */
        private int retryCount = 0;

        private RetryCallback(OkHttpInterface.CallBack callBack, OkHttpInfo info) {
            super();
            this.callBack = callBack;
            this.info = info;
        }

        @Override
        public final void onSuccess(final int code, final Call call, final Response response, final String data) {
            // Posting to the main looper makes the caller's callback run on the main thread,
            // whatever thread reports the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(code, call, response, data);
                }
            });
        }

        @Override
        public final void onFailure(final int code, final Call call, final String msg) {
            // Example: with a retry number of 2 the request is sent up to three times, and the
            // third failure is posted to the callback with that attempt's code and message;
            // re-enqueueing this same object keeps the count.
            if (retryCount < info.getRetryNum()){
                retryCount++;
                getOkHttpClient(info.getTime()).newCall(call.request()).enqueue(this);
            }else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(code, call, msg);
                    }
                });
            }
        }
    }

    /*
     * 使用系统默认的证书校验
     */
    public void setSSL(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Initialising with a null KeyStore loads the platform's default trusted certificates;
            // the first manager is taken as the X509 one that OkHttp needs alongside the socket
            // factory.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("SSL");

            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

        } catch (Exception e) {
            // On failure the builder keeps OkHttp's own default TLS settings.
            e.printStackTrace();
        }
    }
}
