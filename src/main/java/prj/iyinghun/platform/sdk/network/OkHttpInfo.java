package prj.iyinghun.platform.sdk.network;

import java.util.HashMap;

/**
 * Per-request options for OkHttpClientInstance: extra headers, read timeout in seconds, resends.
 */
public class OkHttpInfo {

    private HashMap<String, Object> headerData = null;
    private long time = 10;
    private int retryNum = 2;

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public long getTime() {
        return time;
    }

    public int getRetryNum() {
        return retryNum;
    }
}
