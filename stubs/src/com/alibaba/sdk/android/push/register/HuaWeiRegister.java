// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.register.HuaWeiRegister):
// the Huawei vendor push channel, which can't be had here, so registering does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
