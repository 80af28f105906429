/*
 * Robolectric tests for the H5 side of the SDK: the game-spirit dialog opened through YH_Platform,
 * and CacheWebViewBaseClient's request interception, which swaps configured URLs, serves
 * script-like files from a cache and lets other requests through. A MockWebServer answers the
 * queued responses. Each test gets a fresh activity from TestSupport so the SDK's static state
 * does not leak between tests, and init passes the JSON config that decides the spirit URL and the
 * replacement rules.
 */
package com.jaltano.h5sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jaltano.h5sdk.webview.MyWebView;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.TestSupport;
import prj.iyinghun.platform.sdk.YH_Platform;

@RunWith(RobolectricTestRunner.class)
public class H5Test {

    /**
     * The server starts on its first url() call and answers enqueued responses in order, one per
     * request.
     */
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.newActivity();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void init(String config) {
        YH_Platform.getInstance().init(activity, YH_Platform.PORTRAIT, true, config, (status, result) -> { });
    }

    /**
     * Renders a response as its MIME type, a space and its UTF-8 body, so one assertEquals checks
     * both, for example "image/png new image".
     */
    private static String body(WebResourceResponse response) throws Exception {
        return response.getMimeType() + " " + new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void gameSpiritOpensItsPageAndClosesOnError() {
        init("{\"game_spirit_url\":\"https://h5.example/spirit.html\"}");
        YH_Platform.getInstance().showGameSpirit(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        MyWebView webView = (MyWebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://h5.example/spirit.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        // Error code -2 with a host-resolution message simulates a failed page load; the client is
        // expected to show the description as a toast and dismiss the dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://h5.example/spirit.html");
        // The toast and the dismissal are posted to the main looper, so it is run before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAUrlThereIsOnlyAToast() {
        // An empty config carries no game_spirit_url, so no dialog is created and only a toast
        // appears.
        init("");
        YH_Platform.getInstance().showGameSpirit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("暂无灵珠地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchingUrlsAreReplacedOthersGoToTheInterceptor() throws Exception {
        // Two image responses are queued because the replaced URL is fetched twice, once through
        // the string overload and once through the WebResourceRequest overload; the third answers
        // app.js.
        server.enqueue(new MockResponse().setBody("new image").setHeader("Content-Type", "image/png"));
        server.enqueue(new MockResponse().setBody("new image").setHeader("Content-Type", "image/png"));
        server.enqueue(new MockResponse().setBody("var a;"));
        init("{\"replace_h5_url\":[{\"intercept\":\"img/logo.png\",\"replace\":\"" + server.url("/new.png") + "\"}]}");
        CacheWebViewBaseClient client = new CacheWebViewBaseClient();
        WebView webView = new WebView(activity);
        // The logo URL contains the intercept pattern, so its body is fetched from the replace URL
        // on the mock server.
        assertEquals("image/png new image", body(client.shouldInterceptRequest(webView, "https://h5.example/img/logo.png")));
        WebResourceResponse response = client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://h5.example/img/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
        // The request overload is also expected to answer with status 200 and a wildcard
        // Access-Control-Allow-Origin header.
        assertEquals("200 *", response.getStatusCode() + " " + response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("image/png new image", body(response));
        // No Content-Type was queued for app.js, yet text/javascript is expected, so the type has
        // to come from the .js extension.
        assertEquals("text/javascript var a;", body(client.shouldInterceptRequest(webView, server.url("/app.js").toString())));
        // A path with no cacheable extension returns null, which leaves the WebView to load it
        // itself.
        assertNull(client.shouldInterceptRequest(webView, server.url("/api/list").toString()));
    }

    @Test
    public void cacheableFilesAreServedFromTheCacheButHtmlIsNot() throws Exception {
        server.enqueue(new MockResponse().setBody("var b;"));
        init("");
        CacheWebViewBaseClient client = new CacheWebViewBaseClient();
        String url = server.url("/lib.js").toString();
        assertEquals("text/javascript var b;", body(client.shouldInterceptRequest(null, url)));
        // After shutdown the server cannot answer, so the second result has to come from the
        // client's cache; a request count of one confirms there was only a single fetch.
        server.shutdown();
        assertEquals("text/javascript var b;", body(client.shouldInterceptRequest(null, url)));
        assertEquals(1, server.getRequestCount());
        // HTML is expected not to be intercepted, so index.html returns null.
        assertNull(client.shouldInterceptRequest(null, server.url("/index.html").toString()));
    }

    @Test
    public void mainActivityLoadsItsPortal() {
        // MainActivity is expected to put a WebView as the first child of its content view and
        // load the portal address during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.sample-portal.example", shadowOf(webView).getLastLoadedUrl());
    }
}
