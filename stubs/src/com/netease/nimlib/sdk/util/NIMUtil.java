// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.util.NIMUtil). This stand-in starts no
// IM service process of its own, so the app always runs in its main process.
package com.netease.nimlib.sdk.util;

import android.content.Context;

public class NIMUtil {

    public static boolean isMainProcess(Context context) {
        return true;
    }
}
