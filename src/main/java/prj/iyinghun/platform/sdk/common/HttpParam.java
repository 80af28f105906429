package prj.iyinghun.platform.sdk.common;

import java.util.Map;

import org.json.JSONObject;

public final class HttpParam {

	/**
	 * The map as JSON object text.
	 */
	public static String map2JsonString(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
