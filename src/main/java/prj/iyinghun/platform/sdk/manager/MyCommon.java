/*
 * Provides stateless static helpers. They post toasts to the main thread, build small JSON
 * messages, sign and encode request parameters, read an asset config, run foreground and
 * installed-package checks, look up JSON fields, and compare dotted versions. getSign is the only
 * helper that depends on ChannelManager.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;

public class MyCommon {

	/**
	 * Posting to the main Looper lets callers use this from any thread. A null context or empty
	 * text is only logged, and this happens when the posted task runs.
	 */
	public static void showText(final Context context, final String text) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				if (context == null || TextUtils.isEmpty(text)) {
					Log.e("Toast Error");
				} else {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static JSONObject jsonMsg(String msg) {
		JSONObject data = new JSONObject();
		try {
			data.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static JSONObject jsonData(String msg, String yh_order_id, int code, String class_name) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("msg", msg);
			obj.put("yh_order_id", yh_order_id);
			obj.put("code", code);
			obj.put("class", class_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Keys are sorted ascending and joined as key=value with no separator, then the pay sign is
	 * appended before hashing. Example: {b=2, a=1} hashes "a=1b=2" followed by the sign. A null
	 * value appears as "null".
	 */
	public static String getSign(Map<String,Object> params) {
		String result = "";
		TreeSet<String> keys = new TreeSet<String>(params.keySet());
		for (String key : keys) {
			result += key + "=" + params.get(key);
		}
		result += ChannelManager.getInstance().getPaySign();
		return Cryptography.md5(result);
	}

	/**
	 * URLEncoder produces form encoding, and the replacements convert it to percent-encoding.
	 * Example: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~". Null or empty input returns "".
	 */
	public static String percentEncode(String source) {
		if (TextUtils.isEmpty(source)) return "";
		try {
			String encoded = URLEncoder.encode(source, "UTF-8");
			return encoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sorting the keys has no lasting effect because the result is a HashMap. Null values become
	 * the string "null".
	 */
	public static Map<String, String> getMapString(Map<String, Object> params) {
		Map<String, String> finalParams = new HashMap<>();
		TreeSet<String> treeSet = new TreeSet<>(params.keySet());
		for (String key : treeSet) {
			finalParams.put(key, String.valueOf(params.get(key)));
		}
		return finalParams;
	}

	/**
	 * Returns 2 when the asset is missing, and otherwise unless the chosen line contains "test",
	 * which gives 1.
	 */
	public static int getYsdkSandBox(Activity context){
		int level = 2;
		String str = "";
		try (InputStream open = context.getAssets().open("ysdkconf.ini");
			 BufferedReader reader = new BufferedReader(new InputStreamReader(open, "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines starting with ";" are treated as ini comments. The last remaining YSDK_URL
				// line wins, and leading spaces are not stripped before the ";" check.
				if (line.contains("YSDK_URL")) {
					if (!line.startsWith(";")) {
						str = line;
					}
				}
			}

			if (str.contains("test")) {
				level = 1;
			} else {
				level = 2;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	/**
	 * 判断应用是否在前台运行
	 */
	public static boolean isAppOnForeground(Activity context) {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager mActivityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();

		// getRunningAppProcesses may return null, which is treated as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager != null ? mActivityManager
				.getRunningAppProcesses() : null;

		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 检测微信是否可用
	 *
	 * @return true 可用, false不可用
	 */
	public static boolean isWeixinAvilible(Context context) {

		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		// Matches the exact package name and returns on the first hit.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null or invalid JSON is swallowed, and a missing name yields "".
	 */
	public static String getJsonDataValue(String json, String name) {
		String value = "";
		try {
			JSONObject j = new JSONObject(json);
			if (j.has(name)) {
				value = j.optString(name, "");
			}
		} catch (Exception e) {}
		return value;
	}

	/**
	 * @return 比较版本
	 * 相同返回 0
	 * 大于 ver2 返回 1
	 * 小于 ver2 返回 -1
	 */
	public static int compareVersion(String ver1, String ver2) {
		// Equal strings return early. Otherwise segments are compared as integers, so "1.10"
		// against "1.9" gives 1. A non-numeric segment throws NumberFormatException.
		if (ver1.equals(ver2)) {
			return 0;
		}
		String[] v1 = ver1.split("\\.");
		String[] v2 = ver2.split("\\.");
		int i = 0, diff = 0;
		while (i < Math.min(v1.length, v2.length)) {
			diff = Integer.parseInt(v1[i]) - Integer.parseInt(v2[i]);
			if (diff == 0)
				i++;
			else
				break;
		}
		if (diff == 0) {
			for (int j = i; j < v1.length; j++) {
				if (Integer.parseInt(v1[j]) > 0) {
					return 1;
				}
			}
			for (int k = i; k < v2.length; k++) {
				if (Integer.parseInt(v2[k]) > 0) {
					return -1;
				}
			}
			return 0;
		} else {
			if (diff > 0) {
				return 1;
			}
			return -1;
		}
	}

}
