/*
 * Dispatches a type string to the matching store. Only "startGameTime" is handled: any other type
 * reads null and saves nothing.
 */
package prj.iyinghun.platform.sdk.data;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;

public final class SdCardDataRouter {

	// Instance
	private static final SdCardDataRouter instance = new SdCardDataRouter();
	private static SdCardDataRouter getInstance() {return instance;}

	private static JSONObject readData(String type) {
		JSONObject data = null;
		Log.d("[SD Card] : getSdCardData Type : " + type);
		// A null type makes the string switch throw NullPointerException, because Java calls
		// hashCode on the switch value.
		switch (type) {
			case "startGameTime":
				data = StartGameTimeStore.getInstance().readStartGameTimeFile();
				break;
		}
		return data;
	}

	private static void saveData(String type, JSONObject value) {
		Log.d("[SD Card] : savaSdCardData Type : " + type);
		switch (type) {
			case "startGameTime":
				StartGameTimeStore.getInstance().saveStartGameTime(value);
				break;
		}
	}
}
