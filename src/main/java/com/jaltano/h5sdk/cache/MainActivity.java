/*
 * Standalone activity that sets up the cache interceptor with its own 100 MB cache in 'x5_cache'
 * and shows a plain WebView whose client only answers requests from that cache. onCreate
 * initialises the interceptor before initView, because the client and the first page load both use
 * it.
 */
package com.jaltano.h5sdk.cache;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {


    private WebView webView;
    private WebSettings settings;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewCacheInterceptor.Builder builder=new WebViewCacheInterceptor.Builder(getApplicationContext());
        builder.setCachePath(new File(getExternalFilesDir("x5_cache").getPath()))
                .setCacheSize(100*1024*1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20)
                .setCacheType(CacheType.FORCE);
        WebViewCacheInterceptorInst.getInstance().init(builder);
        initView();
    }


    private void initView() {
        webView=new WebView(this);
        setContentView(webView);
        settings = webView.getSettings();
        // 打开js支持
        settings.setJavaScriptEnabled(true);
        //  (Web Storage)存储功能，它同样也支持在浏览器API中。
        settings.setDomStorageEnabled(true);
        // Unlike CacheWebViewBaseClient, this client leaves navigation to the WebView and does no
        // URL replacement; certificate errors still cancel the load.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });


        // Below API 21 the first page goes through the interceptor's loadUrl; from API 21 on a
        // plain loadUrl is used, and its requests still pass through shouldInterceptRequest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebViewCacheInterceptorInst.getInstance().loadUrl(webView, "https://www.sample-portal.example");
        } else {
            webView.loadUrl("https://www.sample-portal.example");
        }

    }
}
