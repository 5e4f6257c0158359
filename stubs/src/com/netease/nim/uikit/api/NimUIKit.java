// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.NimUIKit). The IM server and the
// UIKit's chat screens can't be had here: login accepts the account and reports success, the
// logged-in account is kept in memory, and opening a chat shows nothing.
package com.netease.nim.uikit.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {

    private static Context context;
    private static String account;
    private static SessionCustomization p2pCustomization;
    private static LocationProvider locationProvider;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    /** Reports on the main thread, after the call returns, as a network login would. */
    public static void login(final LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            account = loginInfo.getAccount();
            callback.onSuccess(loginInfo);
        });
    }

    public static void logout() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String newAccount) {
        account = newAccount;
    }

    public static void startP2PSession(Context context, String account) {
    }
}
