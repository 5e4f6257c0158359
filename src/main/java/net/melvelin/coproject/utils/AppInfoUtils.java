/*
 * Reads this package's integer versionCode and returns 0 if the package lookup throws.
 */
package net.melvelin.coproject.utils;

import android.content.Context;

/**
 * 应用信息
 */
public class AppInfoUtils {

	public static int getApkVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
