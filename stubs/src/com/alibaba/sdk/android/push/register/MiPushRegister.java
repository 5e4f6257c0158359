// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.register.MiPushRegister):
// the Xiaomi vendor push channel, which can't be had here, so registering does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
