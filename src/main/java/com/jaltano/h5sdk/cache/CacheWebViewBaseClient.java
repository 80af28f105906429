/*
 * Serves WebView requests through a shared cache interceptor and, for URLs that match an entry of
 * a static intercept/replace table, swaps in a body fetched by a direct HTTP GET of the
 * replacement address. init must run before requests arrive, because it fills gameUrlArray; until
 * then no URL matches and only cache results are returned. Both shouldInterceptRequest overloads
 * take the cache result first, ask getImgUrl for a replacement, fetch it with sendGetRequest and
 * turn its headers into a map with getHeader. Page-finished and error events are passed to the
 * H5IPageLoader given to setPageLoader, and navigation is routed through the interceptor.
 */
package com.jaltano.h5sdk.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.jaltano.h5sdk.ui.BnVersionAdapter;
import com.jaltano.h5sdk.webview.MyWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class CacheWebViewBaseClient extends WebViewClient {

    /**
     * Must be set before the WebView starts loading, since onPageFinished and onReceivedError call
     * it directly.
     */
    private H5IPageLoader pageLoader;
    /**
     * Static table shared by every instance; each element is an object whose 'intercept' text is
     * searched for in a request URL and whose 'replace' value is the address fetched instead. Only
     * init assigns it.
     */
    public static JSONArray gameUrlArray;

    public CacheWebViewBaseClient(){
    }

    public static void init(){
        gameUrlArray = BnVersionAdapter.getInstance().getUrlArray();
        Log.d("H5Game replace_lp Start , gameUrlArray : "+gameUrlArray);

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        pageLoader.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // The cast means this client must be attached to MyWebView instances, otherwise a
        // ClassCastException is thrown.
        pageLoader.onReceivedError((MyWebView) webView,errorCode,description,failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling refuses the connection on any certificate error, so the resource with the bad
        // certificate is not loaded.
        sslErrorHandler.cancel();
    }

    public void setPageLoader(H5IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each navigation is loaded by the interceptor, and returning true stops the WebView from
        // loading it itself, so links stay in this WebView and pass through the cache.
        WebViewCacheInterceptorInst.getInstance().loadUrl(view, url);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This string-based overload is the one the WebView calls below API 21; the cache result
        // may be null, in which case a replacement builds a fresh response.
        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);

        String img_url = getImgUrl(url);
        if (!TextUtils.isEmpty(img_url)) {
            Log.d("[H5SDK] : intercept : " + url);
            Log.d("[H5SDK] : replace : " + img_url);
            try {
                HttpResponse httpResponse = sendGetRequest(img_url);
                // The header goes onto the fetched HTTP response, but only Content-Type is read
                // back, since this overload's response takes no header map.
                httpResponse.addHeader("Access-Control-Allow-Origin", "*");
                String mimeType = getHeader(httpResponse.getAllHeaders()).get("Content-Type");
                InputStream inputStream = httpResponse.getEntity().getContent();
                // When the cache supplied a response, its mime type, encoding and data are
                // overwritten in place so the replacement body wins.
                if (response != null) {
                    response.setMimeType(mimeType);
                    response.setEncoding("UTF-8");
                    response.setData(inputStream);
                } else {
                    response = new WebResourceResponse(mimeType,
                            "UTF-8", inputStream);
                }
            } catch (Exception e) {
                // If sendGetRequest returned null (non-200 status or failed request), the call on
                // it throws, is caught here, and the cache result is returned unchanged.
                e.printStackTrace();
            }
        }
        return response;
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // Request-based overload used from API 21 on; unlike the older one it can pass a status
        // code and headers to the WebView.
        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        String url = request.getUrl().toString();
        String img_url = getImgUrl(url);
        if (!TextUtils.isEmpty(img_url)) {
            Log.d("[H5SDK] : intercept : " + url);
            Log.d("[H5SDK] : replace : " + img_url);
            try {
                HttpResponse httpResponse = sendGetRequest(img_url);
                HashMap<String, String> headerMap = getHeader(httpResponse.getAllHeaders());
                // Putting the header in the map the WebView receives gives the replaced resource a
                // wildcard CORS header, so pages on other origins can read it.
                headerMap.put("Access-Control-Allow-Origin", "*");
                InputStream inputStream = httpResponse.getEntity().getContent();
                String mimeType = headerMap.get("Content-Type");
                if (response != null) {
                    response.setMimeType(mimeType);
                    response.setEncoding("UTF-8");
                    // Status is set to 200 because sendGetRequest hands on only 200 responses.
                    response.setStatusCodeAndReasonPhrase(200, "Success");
                    response.setResponseHeaders(headerMap);
                    response.setData(inputStream);
                } else {
                    response = new WebResourceResponse(mimeType,
                            "UTF-8", 200, "Success", headerMap, inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Scans the table in order and returns the 'replace' value of the first entry whose
     * 'intercept' text occurs anywhere in url, so an earlier, broader entry shadows later ones;
     * e.g. intercept 'bg.png' matches '/img/bg.png?v=2'. Returns an empty string when the table is
     * null or empty, nothing matches, or an exception is thrown.
     */
    private String getImgUrl(String url) {
        try {
            if(gameUrlArray != null && gameUrlArray.length() > 0){
                for(int i=0;i<gameUrlArray.length();i++){
                    JSONObject jsonObject = gameUrlArray.optJSONObject(i);
                    String interceptUrl = jsonObject.optString("intercept");
                    String replaceUrl = jsonObject.optString("replace");
                    if (url.contains(interceptUrl)) {
                        Log.d("H5game replace_lp Success , Url : "+url+"\nreplace : "+replaceUrl);
                        return replaceUrl;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads h5sdk/config/imgConfig.json from assets, takes its 'image' array and returns the 'img'
     * value of the first entry whose 'url' occurs in url; empty when the file is empty or
     * unreadable, url is empty, nothing matches or the JSON fails to parse.
     */
    private String getImgConfig(Context context, String url) {
        String json = null;
        if (!TextUtils.isEmpty((json = getJson(context, "h5sdk/config/imgConfig.json"))) && !TextUtils.isEmpty(url)) {
            try {
                JSONArray imgurlArray = null;
                JSONObject datasObject = new JSONObject(json);
                if (datasObject != null) {
                    imgurlArray = datasObject.optJSONArray("image");
                }
                if (imgurlArray != null && imgurlArray.length() > 0) {
                    for (int i = 0; i < imgurlArray.length(); i++) {
                        JSONObject jsonObject = imgurlArray.getJSONObject(i);
                        String img_url = jsonObject.optString("url");
                        // Removes every two-character backslash-slash sequence, e.g. 'a\/b'
                        // becomes 'ab', before the substring test.
                        img_url = img_url.replace("\\/", "");
                        if (url.contains(img_url)) {
                            return jsonObject.optString("img");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * get asserts path file content
     */
    private String getJson(Context context, String fileName) {
        // Lines are joined with no separator, so the result has no line breaks; on an IOException
        // the partial text is cleared and an empty string is returned.
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String next = "";
            while (null != (next = br.readLine())) {
                sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sb.delete(0, sb.length());
        }

        return sb.toString().trim();
    }

    /**
     * Builds a name-to-value map; when a header name repeats, the later value overwrites the
     * earlier one, and a null or empty array gives an empty map.
     */
    private HashMap<String, String> getHeader(Header[] headers) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (headers != null && headers.length > 0) {
            for (int i = 0; i < headers.length; i++) {
                map.put(headers[i].getName(), headers[i].getValue());
            }
        }

        return map;
    }

    /**
     * 这里是网络请求
     * @param url 这个是地址
     */
    public HttpResponse sendGetRequest(String url){
        HttpGet get = new HttpGet(url);

        // A new client per call; on a 200 it returns before shutdown, because the caller still has
        // to read the entity's content stream.
        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse hResponse = client.execute(get);
            if(hResponse!=null){
                if(hResponse.getStatusLine().getStatusCode()==200){
                    return hResponse;
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        client.getConnectionManager().shutdown();    // Only a 200 response is handed on
        return  null;
    }
}
