// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.common.util.AppInfoUtil):
// the app's version name from the package manager.
package com.alibaba.sdk.android.push.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
