/*
 * Replacement for the cachewebviewlib library, which no registry serves: the members this SDK calls.
 * A GET for a URL whose extension is cacheable is fetched through OkHttp with an okhttp3.Cache at the
 * cache path and size, served from that cache when it holds the URL, and handed to the WebView; any
 * other URL gives null, so the WebView loads it itself.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    private final OkHttpClient client;
    private final CacheExtensionConfig extensionConfig;

    WebViewCacheInterceptor(Builder builder) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
        extensionConfig = builder.extensionConfig;
    }

    WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    WebResourceResponse interceptRequest(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        List<String> segments = httpUrl.pathSegments();
        String name = segments.get(segments.size() - 1);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if (name.indexOf('.') < 0 || !extensionConfig.canCache(extension)) {
            return null;
        }
        try {
            Response response = client.newCall(new Request.Builder().url(httpUrl).cacheControl(CacheControl.FORCE_CACHE).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                response = client.newCall(new Request.Builder().url(httpUrl).build()).execute();
            }
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            return new WebResourceResponse(mimeType, "UTF-8", response.body().byteStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {

        private File cachePath;
        /**
         * Unless the setters are called, the cache size and both timeouts stay 0 in this stub,
         * whereas the library's builder defaults to 100 MB and 20 seconds; OkHttp takes a timeout
         * of 0 as no timeout.
         */
        private long cacheSize;
        private long connectTimeoutSecond;
        private long readTimeoutSecond;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "cache_webview");
        }

        public Builder setCachePath(File path) {
            cachePath = path;
            return this;
        }

        public Builder setCacheSize(long size) {
            cacheSize = size;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            readTimeoutSecond = seconds;
            return this;
        }

        /** FORCE, the only type, is how this interceptor always works. */
        public Builder setCacheType(CacheType type) {
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            extensionConfig = config;
            return this;
        }
    }
}
