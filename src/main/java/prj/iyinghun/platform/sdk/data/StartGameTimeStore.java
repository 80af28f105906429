/*
 * Keeps the first game start time per app ID in a JSON file on external storage and returns it on
 * later calls. getStartGameTime reads the file through readStartGameTimeFile. If no entry exists
 * for the current app ID, it writes the current time through saveStartGameTime. Unlike a per-key
 * merge, saving replaces the whole inner object for the app ID.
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
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class StartGameTimeStore {

	// Instance
	private static final StartGameTimeStore instance = new StartGameTimeStore();
	public static StartGameTimeStore getInstance() {return instance;}

	private static String startGameTimeKey = "startGameTime";

	/**
	 * Returns the stored time when the app ID has an entry. Otherwise it returns the current time
	 * and tries to persist it. If the entry lacks the key, optString yields "".
	 */
	public String getStartGameTime() {
		String start_time = TimeUtil.unixTimeString();
		try {
			JSONObject json = readStartGameTimeFile();
			if (json != null && json.has(ChannelManager.getInstance().getAppID())) {
				String appid_value = json.optString(ChannelManager.getInstance().getAppID(), "");

				JSONObject json_key = new JSONObject(appid_value);
				start_time = json_key.optString(startGameTimeKey);

				Log.d("[SD Card] : SD Card Data , startGameTime : " + start_time);

			} else {
				JSONObject json_value = new JSONObject();
				json_value.put(startGameTimeKey, start_time);

				// If storage is not mounted, the save is skipped, so each call returns a fresh
				// current time until a write succeeds.
				saveStartGameTime(json_value);

				Log.d("[SD Card] : startGameTime , Current Time : " + start_time);
			}
		} catch (Exception e) {e.printStackTrace();}
		return start_time;
	}

	/**
	 * Returns null when the file is missing or its joined content is not valid JSON.
	 */
	public static JSONObject readStartGameTimeFile() {
		JSONObject data = null;
		try {
			Log.d("[SD Card] : start Get startGameTime Data");
			File file = null;
			String name = Cryptography.md5(startGameTimeKey);
			StringBuilder sb = new StringBuilder();
			String path = Environment.getExternalStorageDirectory() + "/samplevendor/data";
			file = new File(path + "/" + name);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			Log.d("[SD Card] : get startGameTime Data Success");
			data = new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : get SD Card : startGameTime File Fail , Data Exception");
		}
		return data;
	}

	/**
	 * Example: for app ID 100 and time string T, the file becomes
	 * {"100":"{\"startGameTime\":\"T\"}"}, with the inner object stored as a string. An unreadable
	 * existing file is replaced by an object that holds only this app ID.
	 */
	public void saveStartGameTime(JSONObject value) {
		try {
			Log.d("[SD Card] : start Sava startGameTime Data");
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				JSONObject json = readStartGameTimeFile();
				if (json == null) json = new JSONObject();
				json.put(ChannelManager.getInstance().getAppID(), value.toString());

				File file = null;
				FileWriter writer = null;
				String name = Cryptography.md5(startGameTimeKey);
				String path = Environment.getExternalStorageDirectory() + "/samplevendor/data";
				file = new File(path);
				if (!file.exists()) file.mkdirs();
				// Opening the FileWriter truncates the file, so the full object is rewritten.
				writer = new FileWriter(file + "/" + name);
				writer.flush();
				writer.write(json.toString());
				writer.close();
				Log.d("[SD Card] : startGameTime Data Sava SD Card Success");
			} else {
				Log.d("[SD Card] : No Permission Read SD Card , startGameTime Sava Data Fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : Sava SD Card Fail , startGameTime Data Exception");
		}
	}
}
