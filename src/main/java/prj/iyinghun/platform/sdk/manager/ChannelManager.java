/*
 * Holds process-wide SDK state in one singleton: the Activity and DeviceInfo set by init, plus
 * game and channel settings written through setters. Most getters pass the stored Activity on to
 * SdkInfo, ApkInfo or DeviceInfo. init must therefore run first, or the device getters dereference
 * a null deviceInfo. Channel and SDK config strings are fetched lazily and cached. The boolean
 * feature flags are parsed from the SDK config on every call.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

/**
 * The static Activity field is kept for the life of the process, which is the case the
 * StaticFieldLeak lint check reports.
 */
@SuppressLint("StaticFieldLeak")
public class ChannelManager {

	private static final String MY_SDK_VERSION = "2.1.7";

	private static final ChannelManager instance = new ChannelManager();

	/**
	 * Set only by the first init call, so later calls with a different Activity keep the first
	 * one.
	 */
	private static Activity context;
	private static DeviceInfo deviceInfo;

	private String platform;
	private String gameVersion;
	private String orientation;
	private boolean isBuyActivity = false;
	private String h5GameUrl;
	private String gameSpiritUrl;
	private String toBnAppKey;
	private boolean isSwChannel = false;
	private int isChecking = 0;
	private JSONArray replaceH5Url = null;
	private String config;
	private String sdkConfig;
	private JSONObject initData;
	private HashMap<String, Object> role_info;

	public static ChannelManager getInstance() {
		return instance;
	}

	/**
	 * Runs its body once, because context stays non-null after the first call. getADID is called
	 * here and its return value is discarded.
	 */
	public void init(Activity activity) {
		if (context == null) {
			Log.i("DEMO SDK INIT");
			Log.i("DEMO SDK Version: " + MY_SDK_VERSION);
			context = activity;
			deviceInfo = DeviceInfo.getInstance(context);
			deviceInfo.getADID();
		} else {
			Log.d("ChannelManager init 不重复初始化");
		}
	}

	public String getGameID() {
		return SdkInfo.getInstance().getGameID(context);
	}

	/**
	 * When the switch-channel flag is set, the configured channel ID is ignored and "2" is
	 * returned.
	 */
	public String getChannelID() {
		if (isSwChannel) {
			Log.i("SwitchChannel , ChannelID : " + 2);
			return "2";
		} else {
			return SdkInfo.getInstance().getChannelId(context);
		}
	}

	public String getPaySign() {
		return SdkInfo.getInstance().getPaySign(context);
	}

	public String getAppID() {
		return SdkInfo.getInstance().getAppID(context);
	}

	public String getBnAppKey() {
		return SdkInfo.getInstance().getBnAppKey(context);
	}

	public String getBnAppID() {
		return SdkInfo.getInstance().getBnAppID(context);
	}

	public String getJHChannel() {
		return SdkInfo.getInstance().getJHChannel(context);
	}

	public String getDeviceId() {
		return deviceInfo.getDeviceUUID();
	}

	public String getADID() {return deviceInfo.getAD_ID();}

	public String getAndroidID() {return deviceInfo.getAndroidID();}

	public String getIMEI() {return deviceInfo.getIMEI();}

	public String getApkPackageName() {
		return ApkInfo.getApkPackageName(context);
	}

	public String getApkVersion() {
		return ApkInfo.getApkVersion(context);
	}

	public int getApkVersionCode() {
		return ApkInfo.getVersionCode(context);
	}

	public String getDeviceName() {
		return deviceInfo.getDeviceName();
	}

	public String getLocalIpAddress() {
		return deviceInfo.getLocalIpAddress();
	}

	public String getMACAddress() {
		return deviceInfo.getMACAddress();
	}

	public String getAndroidVersion() {
		return AndroidOSInfo.getAndroidVersion();
	}

	public String getAndroidSDKLevel() {
		// Concatenating with "" turns the int API level into its decimal string.
		return "" + AndroidOSInfo.getAndroidSDKInt();
	}

	/**
	 * Static and takes its own Context, so it does not depend on init having run.
	 */
	public static boolean isDebugEnble(Context context) {
		return SdkInfo.isDebugEnable(context);
	}

	// 游戏平台
	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String in) {
		platform = in;
	}

	// 游戏版本
	public void setGameVersion(String in) {
		gameVersion = in;
	}
	public String getGameVersion() {
		return gameVersion;
	}

	// 游戏启动方向
	public String getOrientation() {return orientation;}
	/**
	 * "0" requests sensor portrait and "1" requests sensor landscape. Any other value, including
	 * null or empty, is stored without changing the screen.
	 */
	public void setOrientation(String in) {
		orientation = in;
		if (!TextUtils.isEmpty(in) && in.equals("0")) {
			YH_Common.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (!TextUtils.isEmpty(in) && in.equals("1")) {
			YH_Common.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	// 游戏 H5 接口 地址
	public String getH5GameUrl() {
		return h5GameUrl;
	}
	public void setH5GameUrl(String in) {
		h5GameUrl = in;
	}

	// 灵珠 接口 地址
	public String getGameSpiritUrl() {
		return gameSpiritUrl;
	}
	public void setGameSpiritUrl(String in) {
		gameSpiritUrl = in;
	}

	// 游戏H5中转  Key
	public String getToBnAppKey() {
		return toBnAppKey;
	}
	public void setToBnAppKey(String in) {
		toBnAppKey = in;
	}

	// 换量渠道
	public boolean getSwitchChannel() {
		return isSwChannel;
	}
	public void setSwitchChannel(boolean change) {
		isSwChannel = change;
	}

	public int getIsChecking() {
		return isChecking;
	}
	public void setIsChecking(int change) {
		isChecking = change;
	}

	public JSONArray getReplaceH5Url() {return replaceH5Url;}
	public void setReplaceH5Url(JSONArray urls) {replaceH5Url = urls;}

	public JSONObject getInitData() {
		return initData;
	}
	public void setInitData(JSONObject json) {
		initData = json;
	}

	// 角色信息上报
	public void setRole_info(HashMap<String, Object> info) {role_info = info;}
	public HashMap<String, Object> getRole_info() {return role_info;}
	// 是否是购买专区
	public boolean isBuyActivity() {return isBuyActivity;}
	public void setBuyActivity(boolean b) {isBuyActivity = b;}

	// 获取渠道参数
	public String getChannelConfig(Context context, String key) {
		if (TextUtils.isEmpty(config)) {
			config = SdkInfo.getInstance().getConfig(context);
		}
		String result = MyCommon.getJsonDataValue(config, key);
		Log.i("Get Channel Config Info : " + key + " ===> " + result);
		return result;
	}

	// 获取SDK参数
	public String getSDKConfig(Context context, String key) {
		if (TextUtils.isEmpty(sdkConfig)) {
			sdkConfig = SdkInfo.getInstance().getSDKConfig(context);
		}
		return MyCommon.getJsonDataValue(sdkConfig, key);
	}
	public String getChannelXml(Context context, String key) {
		String result = SdkInfo.getInstance().getChannelXml(context, key);
		Log.i("Get Channel XML , Config Info : " + key + " ===> " + result);
		return result;
	}

	/**
	 * Reads IS_PURE_BN through the static context, so it needs init first. Boolean.valueOf is true
	 * only for "true", ignoring case, so values such as "1" give false.
	 */
	public boolean isPurePlatform() {
		// 是否直接走聚合
		boolean isPureBN = false;
		try {
			String value = getInstance().getSDKConfig(context, "IS_PURE_BN");
			if (!TextUtils.isEmpty(value)) {
				isPureBN = Boolean.valueOf(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPureBN;
	}

	/**
	 * Defaults to true only when IS_FX_GAME is empty. A non-empty value such as "1" parses to
	 * false.
	 */
	public boolean isFxGame() {
		// 是否分享App
		boolean isFxGame = true;
		try {
			String value = getInstance().getSDKConfig(context, "IS_FX_GAME");
			if (!TextUtils.isEmpty(value)) {
				isFxGame = Boolean.valueOf(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFxGame;
	}

	/**
	 * Reads IS_CHANNEL_B and defaults to false when the value is empty.
	 */
	public boolean isChannelB() {
		boolean isChannelB = false;
		try {
			String value = getInstance().getSDKConfig(context, "IS_CHANNEL_B");
			if (!TextUtils.isEmpty(value)) {
				isChannelB = Boolean.valueOf(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isChannelB;
	}

	/**
	 * && binds tighter than ||, so this is isFxGame or (not pure and not switched). Example: fx
	 * false, pure false, switched true gives false.
	 */
	public boolean isRequestYh() {
		// 是否请求平台接口
		return isFxGame() || !isPurePlatform() && !getSwitchChannel();
	}

	public String getMySDKVersion() {
		return MY_SDK_VERSION;
	}

}
