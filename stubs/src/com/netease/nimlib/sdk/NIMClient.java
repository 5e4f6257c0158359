// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.NIMClient). The IM server can't be
// reached from here: StubImServer stands in for it in memory. The unread count is the logged-in
// account's; messages the server delivers reach the registered observers. No custom notification
// ever arrives.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {

    private static SDKOptions options;
    private static boolean revokeMessageNotification;
    private static final Map<UserInfoFieldEnum, Object> userInfo = new EnumMap<>(UserInfoFieldEnum.class);
    private static final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
    private static final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(MsgService.class, (MsgService) StubImServer::totalUnread);
        services.put(UserService.class, (UserService) userInfo::putAll);
        services.put(MsgServiceObserve.class, new MsgServiceObserve() {
            @Override
            public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
                messageObservers.remove(observer);
                if (register) {
                    messageObservers.add(observer);
                }
            }

            @Override
            public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
                notificationObservers.remove(observer);
                if (register) {
                    notificationObservers.add(observer);
                }
            }
        });
    }

    /** Starts a fresh client, as a new app process does: no observers and no account logged in. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions sdkOptions) {
        options = sdkOptions;
        messageObservers.clear();
        notificationObservers.clear();
        StubImServer.logout();
    }

    static void onMessages(List<IMMessage> messages) {
        for (Observer<List<IMMessage>> observer : new ArrayList<>(messageObservers)) {
            observer.onEvent(messages);
        }
    }

    public static void toggleRevokeMessageNotification(boolean on) {
        revokeMessageNotification = on;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) services.get(serviceClass);
    }
}
