/*
 * Holds one shared instance that configures the cache interceptor and loads URLs into a MyWebView.
 * init must run before loadUrl or any request interception, since it sets up the interceptor
 * singleton used both here and by CacheWebViewBaseClient.
 */
package com.jaltano.h5sdk.cache;

import android.app.Activity;
import android.os.Build;

import com.jaltano.h5sdk.webview.MyWebView;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class CacheWebViewManager {

    private final static CacheWebViewManager instance = new CacheWebViewManager();

    public static CacheWebViewManager getInstance(){
        return instance;
    }

    public void init(Activity activity){
        WebViewCacheInterceptor.Builder builder=new WebViewCacheInterceptor.Builder(activity.getApplicationContext());
        // 300*1024*1024 = 314,572,800 bytes, a 300 MB cache in the app's external 'h5_cache'
        // directory, with FORCE caching and 20-second connect and read timeouts.
        builder.setCachePath(new File(activity.getExternalFilesDir("h5_cache").getPath()))
                .setCacheSize(300*1024*1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20)
                .setCacheType(CacheType.FORCE);
        CacheExtensionConfig config=new CacheExtensionConfig();
        // html is removed from the extension config, so it is not among the file types the
        // interceptor caches by extension.
        config.removeExtension("html");
        builder.setCacheExtensionConfig(config);
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }



    public void loadUrl(MyWebView webView,String url){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
        } else {
            webView.loadUrl(url);
        }
    }
}
