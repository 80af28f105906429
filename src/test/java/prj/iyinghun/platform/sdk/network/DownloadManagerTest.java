/*
 * Runs DownloadManager against a MockWebServer and records every message it sends to a main-thread
 * handler. A message with what 1000 reports progress; the other codes end a download. last() first
 * writes four bytes to the target file, so each of its downloads is a resumed one.
 */
package prj.iyinghun.platform.sdk.network;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prj.iyinghun.platform.sdk.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Progress prints as "1000 obj arg1/arg2", for example "1000 100 8/8"; other messages
            // print as what, plus obj when there is one.
            messages.add(msg.what + (msg.what == 1000 ? " " + msg.obj + " " + msg.arg1 + "/" + msg.arg2 : msg.obj == null ? "" : " " + msg.obj));
        }
    };
    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.apk");

    @After
    public void tearDown() throws Exception {
        DownloadManager.cancelDownload();
        server.shutdown();
    }

    private String last(MockResponse response) throws Exception {
        Files.write(file.toPath(), "abcd".getBytes(StandardCharsets.UTF_8));
        server.enqueue(response);
        DownloadManager.download(server.url("/game.apk").toString(), handler, file.getPath());
        // Waits for a final, non-progress message. The list must be empty or cleared first, or an
        // old end message would end the wait at once.
        TestSupport.waitFor(() -> !messages.isEmpty() && !messages.get(messages.size() - 1).startsWith("1000"));
        return messages.get(messages.size() - 1);
    }

    @Test
    public void resumesFromTheFileLength() throws Exception {
        assertEquals("1001", last(new MockResponse().setResponseCode(206).setBody("efgh")));
        // The range starts at the existing file length of 4 bytes, and the 206 body is appended
        // after those bytes.
        assertEquals("bytes=4-", server.takeRequest().getHeader("Range"));
        assertEquals("abcdefgh", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("1000 100 8/8", messages.get(messages.size() - 2));
    }

    @Test
    public void otherStatusesEndInTheirMessages() throws Exception {
        assertEquals("1003 文件下载异常, 请重新下载", last(new MockResponse().setBody("whole")));
        messages.clear();
        // A 416 counts as already complete: code 1001 comes after a single progress message.
        assertEquals("1001", last(new MockResponse().setResponseCode(416)));
        assertEquals("1000 100 100/0", messages.get(0));
        messages.clear();
        assertEquals("1002 Forbidden", last(new MockResponse().setResponseCode(403)));
    }

    @Test
    public void cancelStopsTheMessages() throws Exception {
        // The 500 ms header delay keeps the answer from arriving before cancelDownload runs. The
        // 1.5 s wait then leaves time for any message the download would still have caused.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("efgh").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        DownloadManager.download(server.url("/game.apk").toString(), handler, file.getPath());
        DownloadManager.cancelDownload();
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("[]", messages.toString());
    }
}
