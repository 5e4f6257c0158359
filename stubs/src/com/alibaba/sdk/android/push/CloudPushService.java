// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.CloudPushService). The push
// server can't be reached from here: registering makes a device id in memory and reports success;
// no push ever arrives, so there are no push notifications to clear.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {

    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void clearNotifications() {
    }
}
