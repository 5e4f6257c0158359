/*
 * Application object that starts the app's services and holds session state shared across screens.
 * onCreate sets the static instance, restores the saved user, and then starts messaging, sound,
 * push, notification channels and analytics in that order. The signed-in user lives in a static
 * field mirrored to storage. The current chain, manager, location and dialog builder live on the
 * instance. logout undoes the session on the UI thread and returns to the login screen.
 */
package net.melvelin.zkb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.tendcloud.tenddata.TCAgent;

import net.melvelin.baselibrary.BaseApplication;
import net.melvelin.baselibrary.Env;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.SP;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.UserManagerBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.SoundUitl;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.auth.LoginFragment;
import net.melvelin.zkb.component.AMapBean;
import net.melvelin.zkb.component.dialog.CustomDialog;
import net.melvelin.zkb.component.nim.NimManage;
import net.melvelin.zkb.utils.AMapLocationUtils;
import net.melvelin.zkb.utils.StorageUtil;

public class NaApplication extends BaseApplication {
    /**
     * Set at the start of onCreate; it is null before the application has been created.
     */
    private static NaApplication appInstance;
    public static synchronized NaApplication getAppInstance() {
        return NaApplication.appInstance;
    }

    /**
     * Shared activity stack; logout relies on it to close the screens left behind the login page.
     */
    private static NaActivityManager activityManager = new NaActivityManager();
    private static UserBean user = null;

    private CustomDialog.Builder mCustomDialogBuilder = null;
    private UserChainBean CurrentUserChain = null;
    private UserManagerBean CurrentUserManager = null;
    private AMapBean CurrentLocation = null;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so getAppInstance already returns this object while the
        // base class and the later setup steps run.
        appInstance = this;
        super.onCreate();
        Env.initEnv();
        // Restores the user saved by setUser, so a signed-in session survives a restart;
        // getCurrentUser stays null if nothing was saved.
        initUser();

        NimManage.init();
        SoundUitl.init(this);

        initAliPush();
        createNotificationChannel("dispatch", "系统通知", NotificationManager.IMPORTANCE_HIGH);
        createNotificationChannel("download", "下载通知", NotificationManager.IMPORTANCE_LOW);

        TCAgent.LOG_ON = true;
        TCAgent.init(getApplicationContext());
        TCAgent.setReportUncaughtExceptions(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex on the base context before onCreate runs any code that needs classes
        // from the secondary dex files.
        MultiDex.install(base);
    }

    public static NaActivityManager getActivityManager() {
        return activityManager;
    }

    public CustomDialog.Builder getmCustomDialogBuilder() {
        return mCustomDialogBuilder;
    }

    public void setmCustomDialogBuilder(CustomDialog.Builder mCustomDialogBuilder) {
        this.mCustomDialogBuilder = mCustomDialogBuilder;
    }

    public UserChainBean getCurrentUserChain() {
        return CurrentUserChain;
    }

    public void setCurrentUserChain(UserChainBean currentUserChain) {
        CurrentUserChain = currentUserChain;
    }

    public UserManagerBean getCurrentUserManager() {
        return CurrentUserManager;
    }

    public void setCurrentUserManager(UserManagerBean currentUserManager) {
        CurrentUserManager = currentUserManager;
    }

    public AMapBean getCurrentLocation() {
        return CurrentLocation;
    }

    public void setCurrentLocation(AMapBean currentLocation) {
        CurrentLocation = currentLocation;
    }

    /**
     * Asynchronous: the location is set only once the callback fires, and whatever model arrives
     * is stored without a null check.
     */
    public void initLocation(){
        AMapLocationUtils.locate(getApplicationContext(), new ModelCallback<AMapBean>() {
            @Override
            public void call(AMapBean model, String msg, String code) {
                setCurrentLocation(model);
            }
        });
    }

    /**
     * Initialises the push SDK, registers the Huawei and Xiaomi channels, and then registers cloud
     * push. Only a successful registration saves the device id under KEY_PUSH_DEVICE_ID; a failure
     * is just logged.
     */
    private void initAliPush() {
        PushServiceFactory.init(getApplicationContext());
        HuaWeiRegister.register(getApplicationContext());
        MiPushRegister.register(getApplicationContext(), "XIAOMI_APP_ID", "XIAOMI_APP_KEY");
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                L.i("NaApplication>>initAlipush>>阿里云推送注册成功");
                StorageUtil.setString(getApplicationContext(), "KEY_PUSH_DEVICE_ID", pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                L.i("NaApplication>>initAlipush>>阿里云推送注册失败" + errorCode + ":  " + errorMessage);
            }
        });
    }
    /**
     * Does nothing below Android 8.0, where channels do not exist. Low-importance channels, such
     * as the download one, are made silent and have vibration turned off; every channel shows a
     * badge.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            if (NotificationManager.IMPORTANCE_LOW == importance){
                channel.setSound(null,null);
                channel.enableVibration(false);
                channel.enableLights(true);
            }
            channel.setShowBadge(true);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    private void initUser() {
        setUser((UserBean) SP.getSerializableObject("SPkeys_user"));
    }

    public static UserBean getCurrentUser() {
        return user;
    }

    /**
     * Persists only non-null users. Passing null clears the in-memory value but leaves the stored
     * copy, so logout removes the key itself.
     */
    public static void setUser(UserBean user) {
        NaApplication.user = user;
        if (NaApplication.user != null) {
            SP.putSerializableObject("SPkeys_user", user);
        }
    }

    public static void logout() {
        // Posted to the UI thread so logout can be called from any thread, since it starts an
        // activity and changes shared state.
        getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                NimManage.logOut();
                MainBusiActivity.Jump(getAppInstance(), LoginFragment.class, "登录", null, false);
                SP.remove("SPkeys_user");
                Env.initEnv();
                setUser(null);
                NaApplication.getAppInstance().setCurrentUserChain(null);
                NaApplication.getAppInstance().setCurrentUserManager(null);

                // Runs last: after 400 ms it finishes every tracked activity except the newest
                // one.
                getActivityManager().clearBackgroundActivity();
            }
        });
    }
}
