/*
 * Static helpers: hide the soft keyboard for a view's window, read the package version name, and
 * tell whether installing unknown apps is disallowed.
 */
package net.melvelin.baselibrary.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 应用相关工具
 */
public class AppUtil {

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure in the package lookup yields the empty string instead of an exception.
			return "";
		}
	}

	/**
	 * 8.0 起未允许“安装未知应用”时为 true
	 */
	public static boolean isUnknowSourceClose(Context context) {
		// Below API 26 there is no per-app install permission, so the check short-circuits to
		// false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls();
	}
}
