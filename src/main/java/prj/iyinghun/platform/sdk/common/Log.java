package prj.iyinghun.platform.sdk.common;

/**
 * The SDK's log, under one tag. Debug lines are written only while debug is on (YH_Common.init).
 */
public final class Log {

	private static final String TAG = "YH_SDK";
	private static boolean debug = false;

	public static void setDebug(boolean enable) {
		debug = enable;
	}

	public static void d(String msg) {
		if (debug) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
