/*
 * Reads SDK settings from yh_sdk.xml, an XML Properties file in the app's assets, through one
 * shared instance. getChannelXml loads the file on first use and caches it. Each named getter is a
 * lookup of one key through getChannelXml, and isDebugEnable reads the debug key as a boolean.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings: assets/yh_sdk.xml in java.util.Properties XML form, loaded once.
 */
public final class SdkInfo {

	private static final String SETTINGS_FILE = "yh_sdk.xml";
	private static final SdkInfo instance = new SdkInfo();

	private Properties settings;

	public static SdkInfo getInstance() {
		return instance;
	}

	public static boolean isDebugEnable(Context context) {
		// Boolean.parseBoolean accepts only "true" in any case, so a missing or other value means
		// false.
		return Boolean.parseBoolean(instance.getChannelXml(context, "debug"));
	}

	/**
	 * Any key of the settings file; "" when it is absent or the file can't be read.
	 */
	public synchronized String getChannelXml(Context context, String key) {
		// settings is assigned only after loadFromXML succeeds, so a failed load leaves it null
		// and the next call tries the file again.
		if (settings == null) {
			Properties loaded = new Properties();
			try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
				loaded.loadFromXML(in);
				settings = loaded;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Read " + SETTINGS_FILE + " Fail");
				return "";
			}
		}
		// Missing keys give an empty string rather than null, so callers can test with isEmpty.
		return settings.getProperty(key, "");
	}

	public String getAppID(Context context) {
		return getChannelXml(context, "app_id");
	}

	public String getGameID(Context context) {
		return getChannelXml(context, "game_id");
	}

	public String getChannelId(Context context) {
		return getChannelXml(context, "channel_id");
	}

	public String getPaySign(Context context) {
		return getChannelXml(context, "pay_sign");
	}

	public String getBnAppKey(Context context) {
		return getChannelXml(context, "bn_app_key");
	}

	public String getBnAppID(Context context) {
		return getChannelXml(context, "bn_app_id");
	}

	public String getJHChannel(Context context) {
		return getChannelXml(context, "jh_channel");
	}

	public String getConfig(Context context) {
		return getChannelXml(context, "config");
	}

	public String getSDKConfig(Context context) {
		return getChannelXml(context, "sdk_config");
	}
}
