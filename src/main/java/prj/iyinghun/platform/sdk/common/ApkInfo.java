/*
 * Reports this app's package name and, through PackageManager, its version name and version code.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ApkInfo {

	public static String getApkPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getApkVersion(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * A failed lookup of the app's own package is rethrown unchecked rather than returning a null
	 * PackageInfo to the getters.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
