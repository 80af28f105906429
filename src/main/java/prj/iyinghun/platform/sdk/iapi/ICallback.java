package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * The SDK's answer to a game's call: a status code and its data.
 */
public interface ICallback {
	void onFinished(int status, JSONObject result);
}
