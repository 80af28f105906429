/*
 * Stores small integer settings per app ID in a JSON file on external storage and reads them back.
 * The file holds one JSON object whose keys are app IDs from ChannelManager and whose values are
 * inner JSON objects kept as strings. getPeriodValue and savePeriodTime both go through
 * readPeriodTimeFile, and the save path reads, merges one key and rewrites the whole file. Every
 * failure is logged and swallowed, so callers only ever see a default value or a skipped write.
 */
package prj.iyinghun.platform.sdk.data;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class PeriodTimeStore {

	// Instance
	private static final PeriodTimeStore instance = new PeriodTimeStore();
	public static PeriodTimeStore getInstance() {return instance;}

	/**
	 * Feeds Cryptography.md5 to form the file name, so the name on disk stays the same for a given
	 * key string.
	 */
	private static String periodTimeKey = "periodTime";

	/**
	 * Returns "0" when the file is missing or unreadable, the app ID is absent, or the stored
	 * inner string is not valid JSON. If the app ID is present but the key is not, optString
	 * returns "" rather than "0".
	 */
	public String getPeriodValue(String key) {
		String value = "0";
		String appid = ChannelManager.getInstance().getAppID();

		try {
			JSONObject json = readPeriodTimeFile();
			if (json != null && json.has(appid)) {
				String appid_value = json.optString(appid, "");

				JSONObject json_key = new JSONObject(appid_value);
				value = json_key.optString(key);

				Log.d("[SD Card] : SD Card Data , periodTime : " + value);
				return value;
			}
		} catch (Exception e) { e.printStackTrace(); }
		Log.d("[SD Card] : SD Card periodTime , AppID Does Not Exist");
		return value;
	}

	/**
	 * Joins the lines without line breaks before parsing, which is harmless for JSON. Returns null
	 * for a missing file or invalid content.
	 */
	public static JSONObject readPeriodTimeFile() {
		JSONObject data = null;
		try {
			Log.d("[SD Card] : start Get periodTime Data");
			File file = null;
			String name = Cryptography.md5(periodTimeKey);
			StringBuilder sb = new StringBuilder();
			String path = Environment.getExternalStorageDirectory() + "/samplevendor/data";
			file = new File(path + "/" + name);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			Log.d("[SD Card] : get periodTime Data Success");
			data = new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : get SD Card : periodTime File Fail , Data Exception");
		}
		return data;
	}

	/**
	 * Example: with app ID 100, savePeriodTime("k", 30) leaves {"100":"{\"k\":30}"} in the file,
	 * and getPeriodValue("k") then returns "30". Writes only when external storage reports
	 * MEDIA_MOUNTED.
	 */
	public void savePeriodTime(String key, int value) {
		try {
			Log.d("[SD Card] : start Sava periodTime Data");
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				JSONObject json = readPeriodTimeFile();
				// A missing or corrupt file starts a fresh object, so any entries for other app
				// IDs in unreadable content are lost on the next write.
				if (json == null) json = new JSONObject();

				JSONObject json_value = new JSONObject();
				if (json.has(ChannelManager.getInstance().getAppID())) {
					json_value = new JSONObject(json.optString(ChannelManager.getInstance().getAppID()));
				}
				json_value.put(key, value);
				json.put(ChannelManager.getInstance().getAppID(), json_value.toString());

				File file = null;
				FileWriter writer = null;
				String name = Cryptography.md5(periodTimeKey);
				String path = Environment.getExternalStorageDirectory() + "/samplevendor/data";
				file = new File(path);
				if (!file.exists()) file.mkdirs();
				// FileWriter truncates the file, so the whole merged object must be written every
				// time.
				writer = new FileWriter(file + "/" + name);
				writer.flush();
				writer.write(json.toString());
				writer.close();
				Log.d("[SD Card] : periodTime Data Sava SD Card Success");
			} else {
				Log.d("[SD Card] : No Permission Read SD Card , periodTime Sava Data Fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : Sava SD Card Fail , periodTime Data Exception");
		}
	}
}
