/*
 * Downloads one file at a time into a local path, resuming from the bytes already on disk, and
 * reports progress, completion and failure as Messages to a caller-supplied Handler. All state is
 * static, so each download call first cancels the running request and replaces the handler, target
 * path and offset. The request asks for bytes from the current file length onward, and each
 * progress figure adds that offset back, so percentages cover the whole file and not only the
 * remaining part.
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import prj.iyinghun.platform.sdk.common.Log;

public final class DownloadManager {

    /**
     * These are the Message.what codes sent to the handler: progress carries the percent in obj,
     * bytes so far in arg1 and the total in arg2, while failure and error carry a text in obj.
     */
    private static int WHAT_PROGRESS = 1000;
    private static int WHAT_COMPLETE = 1001;
    private static int WHAT_FAILURE = 1002;
    private static int WHAT_ERROR = 1003;

    private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    private static RequestHandle requestHandle;
    private static String filePath;

    private static Handler handler;
    /**
     * Holds the length of the local file when the request started; it is added to the response's
     * byte counts to turn them into whole-file positions.
     */
    private static long rangeOffset;

    public static void download(String fileUrl, Handler buffHandler, String savePath) {
        // Cancelling first drops the previous handler, so an earlier caller gets no further
        // messages from the old request.
        cancelDownload();
        handler = buffHandler;
        filePath = savePath;
        //断开是续传
        FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(new File(filePath), true) {

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                Log.d("onPreProcessResponse");
                // Read once: this runs on the worker thread, and cancelDownload on the main thread clears it.
                Handler handler = DownloadManager.handler;
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) { // 416: 请求范围超出文件大小，视为已下载完成
                    if (handler != null) {
                        // This progress message carries 100 in both arg1 and obj rather than byte
                        // counts, and arg2 stays 0.
                        Message msg = new Message();
                        msg.what = WHAT_PROGRESS;
                        msg.arg1 = 100;
                        msg.obj = 100;
                        handler.sendMessage(msg);
                        msg = new Message();
                        msg.what = WHAT_COMPLETE;
                        handler.sendMessage(msg);
                    }

                    // cancelDownload also nulls the shared handler, so no later callback of this
                    // request sends a message.
                    cancelDownload();

                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = WHAT_FAILURE;
                        msg.obj = "Forbidden";
                        handler.sendMessage(msg);
                    }
                    cancelDownload();
                }
            }

            //处理下载失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Log.d("onFailure: " + throwable.toString());
                // Unlike onPreProcessResponse, this reads the static field directly, so it sends
                // nothing once cancelDownload has cleared it.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = WHAT_FAILURE;
                    msg.obj = throwable.toString();
                    handler.sendMessage(msg);
                }
            }

            // 处理下载成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Log.d("onSuccess");
                // The request always carries a Range header, so any other success code, such as
                // 200 from a server that ignores Range, is sent as WHAT_ERROR.
                if (statusCode == HttpStatus.SC_PARTIAL_CONTENT) {//处理完成状态
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = WHAT_COMPLETE;
                        handler.sendMessage(msg);
                    }

                } else {//处理异常情况
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = WHAT_ERROR;
                        msg.obj = "文件下载异常, 请重新下载";
                        handler.sendMessage(msg);
                    }
                }
            }


            // 处理下载进度
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Example: with 400000 bytes already on disk, 100000 written and a response total
                // of 500000, (500000 / 900000) * 100 = 55.5, which is truncated to 55; an unknown
                // total (0 or less) gives -1.
                double progress = (int) ((totalSize > 0) ? ((double) (bytesWritten + rangeOffset) / (double) (totalSize + rangeOffset)) * 100d : -1);
                Log.d("下载进度 : " + (bytesWritten + rangeOffset) / 1000 + " KB , " + (((bytesWritten + rangeOffset) / 1000) / 1000) + " M");
                Log.d("下载进度 : " + progress + "% , 总大小 : " + (totalSize + rangeOffset));
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = WHAT_PROGRESS;
                    msg.obj = (int) progress;
                    msg.arg1 = (int) (bytesWritten + rangeOffset);
                    msg.arg2 = (int) (totalSize + rangeOffset);
                    handler.sendMessage(msg);
                }
            }

        };

        File file = new File(filePath);
        rangeOffset = 0;
        // A missing file leaves the offset at 0, so the request asks for "bytes=0-"; an existing
        // file of 1024 bytes gives "bytes=1024-".
        if (file.exists()) {
            rangeOffset = file.length();
        }

        client.addHeader("Range", "bytes=" + rangeOffset + "-");
        // The handle is kept so that cancelDownload can interrupt this request.
        requestHandle = client.get(fileUrl, fileAsyncHttpResponseHandler);
    }

    private static void requestFromOffset(String fileUrl, AsyncHttpResponseHandler fileAsyncHttpResponseHandler) {
        File file = new File(filePath);
        rangeOffset = 0;
        if (file.exists()) {
            rangeOffset = file.length();
        }

        client.addHeader("Range", "bytes=" + rangeOffset + "-");
        requestHandle = client.get(fileUrl, fileAsyncHttpResponseHandler);
    }

    /**
     * Interrupts the running request if there is one and always clears the handler; with nothing
     * running, it only clears the handler.
     */
    public static void cancelDownload() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
            requestHandle = null;
        }

        if (handler != null) {
            handler = null;
        }
    }

}
