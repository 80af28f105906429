package com.jaltano.h5sdk.iapi;

import com.jaltano.h5sdk.webview.MyWebView;

/**
 * Told by CacheWebViewBaseClient when a page has finished loading or failed.
 */
public interface H5IPageLoader {

    void onPageFinished(String url);

    void onReceivedError(MyWebView webView, int errorCode, String description, String failingUrl);
}
