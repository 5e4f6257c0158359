// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.NimUIKit). The IM server is
// StubImServer: login checks the account's token there and reports on the main thread, as a network
// login would; the logged-in account is kept in memory. A one-to-one chat opens P2PSessionActivity,
// the UIKit's chat screen in its plainest form, with the app's P2P customization and location provider.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StubImServer;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {

    private static Context context;
    private static String account;
    static SessionCustomization p2pCustomization;
    static LocationProvider locationProvider;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static void login(final LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = StubImServer.login(loginInfo.getAccount(), loginInfo.getToken());
            if (code == 200) {
                account = loginInfo.getAccount();
                callback.onSuccess(loginInfo);
            } else {
                callback.onFailed(code);
            }
        });
    }

    public static void logout() {
        StubImServer.logout();
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String newAccount) {
        account = newAccount;
    }

    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, P2PSessionActivity.class).putExtra(P2PSessionActivity.EXTRA_ACCOUNT, account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
