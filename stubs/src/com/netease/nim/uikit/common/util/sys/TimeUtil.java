// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.common.util.sys.TimeUtil): formats a
// number of seconds as MM:SS, e.g. 75 as "01:15".
package com.netease.nim.uikit.common.util.sys;

import java.util.Locale;

public class TimeUtil {

    public static String getTimeAsMMSS(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
