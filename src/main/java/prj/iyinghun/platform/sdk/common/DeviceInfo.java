/*
 * Gathers device identifiers for the SDK from one lazily created singleton bound to the
 * application context. Most getters turn a null result or a caught failure into an empty string
 * instead of throwing. getDeviceUUID creates a random UUID on first use and stores it in
 * SharedPreferences, so later calls and later runs return the same value. The advertising id is
 * never fetched: getADID only logs and getAD_ID returns the fixed field.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device identifiers. Values the platform refuses to give are "".
 */
@SuppressLint({"StaticFieldLeak", "HardwareIds", "MissingPermission"})
public final class DeviceInfo {

	private static DeviceInfo instance;

	private final Context context;
	// Ad services are not part of this SDK, so no advertising id is offered and it stays "".
	private String adId = "";

	private DeviceInfo(Context context) {
		// Holding the application context instead of the caller's Activity keeps the static
		// instance from pinning an Activity.
		this.context = context.getApplicationContext();
	}

	// synchronized so concurrent first calls create only one instance; the first caller's context
	// is kept and later arguments are ignored.
	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public void getADID() {
		Log.d("Advertising ID : not offered");
	}

	public String getAD_ID() {
		return adId;
	}

	/**
	 * Made once and kept in SharedPreferences.
	 */
	public String getDeviceUUID() {
		SharedPreferences preferences = context.getSharedPreferences("yh_device", Context.MODE_PRIVATE);
		String uuid = preferences.getString("uuid", "");
		// An empty stored value counts as missing, so a new random UUID is generated and saved
		// under uuid.
		if (uuid.isEmpty()) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}

	public String getAndroidID() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}

	public String getIMEI() {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing phone-state permission or a null service throws, and the catch below turns
			// that into an empty string.
			String imei = telephony.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The first non-loopback IPv4 address, or "".
	 */
	public String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Interfaces and addresses are tried in enumeration order and IPv6 addresses
					// are skipped. With several networks up, the result is whichever IPv4 address
					// comes first.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getMACAddress() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			// No wlan0 interface, or one without a hardware address, gives an empty string.
			byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder text = new StringBuilder();
			for (byte b : mac) {
				// Upper-case hex pairs joined by colons, e.g. bytes 0x0a and 0x1b give 0A:1B.
				text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
			}
			return text.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
