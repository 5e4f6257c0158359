/*
 * Wraps the NetEase IM SDK for the app: it starts the SDK with push, notification and app-key
 * options, logs the app's current user in, and opens one-to-one chats. The login and chat entry
 * points first go through checkInit, so init runs on first use. Two static flags carry state
 * between calls: isInit guards a repeat startup, and isObserving keeps login from adding the
 * message observers more than once per SDK start. Incoming messages are turned into an app
 * broadcast so open screens can react.
 */
package net.melvelin.zkb.component.nim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.util.List;

import net.melvelin.baselibrary.utils.ActivityManager;
import net.melvelin.baselibrary.utils.C;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.ReceiverUtils;

public class NimManage {

    /**
     * Set only at the end of init; read by checkInit to skip a repeat startup.
     */
    static boolean isInit = false;

    // Whether login has registered the message observers since the SDK started.
    static boolean isObserving = false;

    /**
     * Runs init the first time an entry point needs the SDK; the returned value is true in every
     * case.
     */
    private static boolean checkInit() {
        if (!isInit) {//未初始化时先初始化SDK
            init();
        }
        return true;
    }

    public static void init() {
        MixPushConfig pushConfig = new MixPushConfig();
        pushConfig.xmAppId = "YOUR_XM_APP_ID";
        pushConfig.xmAppKey = "YOUR_XM_APP_KEY";
        pushConfig.xmCertificateName = "YOUR_XM_CERTIFICATE_NAME";
        pushConfig.hwCertificateName = "YOUR_HW_CERTIFICATE_NAME";

        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationSmallIconId = R.drawable.logo;
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;
        config.hideContent = true;
        config.notificationFolded = true;
        config.titleOnlyShowAppName = true;
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg";

        SDKOptions options = new SDKOptions();
        options.mixPushConfig = pushConfig;
        options.statusBarNotificationConfig = config;
        options.appKey = Constants.getNimAppkey();

        // sdk初始化（启动后台服务，若已经存在用户登录信息， SDK 将完成自动登录）
        NIMClient.init(NaApplication.getAppInstance(), null, options);
        // Reset after each SDK start so that the next login registers the message observers again
        // for this start.
        isObserving = false;

        // 以下逻辑只在主进程初始化时执行
        if (NIMUtil.isMainProcess(NaApplication.getAppInstance())) {
            // UIKit setup and the chat and location customizations run only in the app's main
            // process; in any other process only NIMClient.init runs.
            NIMClient.toggleRevokeMessageNotification(true);
            // 初始化UIKit模块
            NimUIKit.init(NaApplication.getAppInstance());
            // 设置单聊界面定制及地理位置提供者
            NimUIKit.setCommonP2PSessionCustomization(new NimP2PSessionCustomization());
            NimUIKit.setLocationProvider(new NimLocationProvider());
        }
        isInit = true;
    }

    /**
     * 在当前界面打开IM聊天界面
     */
    public static void startP2P(String imId) {
        // Opens the chat from the current activity; any exception from getting that activity or
        // opening the chat is caught and only printed.
        try {
            startP2P(ActivityManager.getInstance().getCurrent(), imId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开IM聊天界面
     */
    public static void startP2P(Context context, String imId) {
        checkInit();
        // When UIKit already holds an account, the chat opens at once. Otherwise the current user
        // is logged in first and the chat opens from the success callback, so a failed login or a
        // missing user opens nothing.
        if (isLogin()) {
            NimUIKit.startP2PSession(context, imId);
        } else {//否则先登录  再跳转
            NaApplication.getAppInstance();
            UserBean user = NaApplication.getCurrentUser();
            if (user == null) return;
            login(user, new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    L.i("NaApplication>>login nim onSuccess:" + GsonUtils.toJson(loginInfo));
                    NimUIKit.startP2PSession(context, imId);
                }

                @Override
                public void onFailed(int i) {
                    L.i("NaApplication>>login nim onFailed:code=" + i);
                }

                @Override
                public void onException(Throwable throwable) {
                    L.i("NaApplication>>login nim onException:throwable=" + throwable);
                }
            });
        }

    }

    /**
     * Login state comes from the account UIKit currently holds.
     */
    public static boolean isLogin() {
        return !C.isEmpty(NimUIKit.getAccount());
    }

    /**
     * Clearing the account after logout makes isLogin report false right away.
     */
    public static void logOut() {
        NimUIKit.logout();
        NimUIKit.setAccount(null);
    }

    /**
     * 登录 云信
     */
    public static void doLogin(Activity context, boolean delayLogin) {
        checkInit();
        // An existing session is ended first so that the login below replaces it with the current
        // user.
        if (isLogin()) {
            NimUIKit.logout();
        }
        NaApplication.getAppInstance();
        UserBean user = NaApplication.getCurrentUser();
        // With no current user, the method stops after T.s and nothing is logged in.
        if (user == null) {
            T.s("未知错误，请重新登录");
            return;
        }
        // These callbacks pass the outcome to L.i and start nothing else.
        login(user, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                L.i("NaApplication>>login nim onSuccess:" + GsonUtils.toJson(loginInfo));
            }

            @Override
            public void onFailed(int i) {
                L.i("NaApplication>>login nim onFailed:code=" + i);
            }

            @Override
            public void onException(Throwable throwable) {
                L.i("NaApplication>>login nim onException:throwable=" + throwable);
            }
        });
    }

    /**
     * Logs in with the user's IM id and token. Login is asynchronous, and the observers below are
     * registered without waiting for its result, by the first login after the SDK started only.
     */
    private static void login(UserBean user, RequestCallback<LoginInfo> callback) {
        // Credentials come from the user's stored NetEase IM id and token.
        LoginInfo info = new LoginInfo(user.getNeteaseImUserId(), user.getNeteaseImToken());
        L.i("NaApplication>>login nim ID=" + user.getNeteaseImUserId());
        NimUIKit.login(info, callback);
        // The login call above runs every time; only observer registration is skipped after the
        // first login of this SDK start.
        if (isObserving) return;
        isObserving = true;

        //监听消息
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> imMessageList) {
                // Each message in a batch sends its own broadcast, so a batch of three gives three
                // broadcasts unless no activity is open.
                for (IMMessage msg : imMessageList) {
                    L.i("网易云信，接收到个人消息" + msg.getFromAccount() + ":  " + msg.getContent());
                    NaApplication.getAppInstance();
                    // The broadcast is sent through the first activity in the app's activity list;
                    // with none open there is no screen to tell.
                    if (NaApplication.getActivityManager().getActivities().isEmpty()) continue;
                    Activity activity = NaApplication.getActivityManager().getActivities().get(0);
                    ReceiverUtils.sendBroadcast(activity, "RECEIVER_IM_MSG_RECEIVED", "onImMsgReceived", null);

                }
            }
        }, true);
        //监听自定义通知
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {
                // Custom notifications are only passed to L.i; nothing else acts on them.
                L.i("网易云信，接收到自定义通知 " + customNotification.getFromAccount() + ":  " + customNotification.getContent());
            }
        }, true);
    }
}
