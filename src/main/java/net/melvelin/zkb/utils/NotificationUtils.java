/*
 * Posts, updates and cancels one system notification for each instance, reusing a single
 * Notification.Builder and a NotificationManager. The constructor picks a random notification ID
 * and, on Android O and later, a channel chosen by the download flag. Every notify method rewrites
 * the builder and reposts under that same ID, so later calls replace the earlier notification
 * instead of adding new ones, and cancelNotify removes it. Static helpers report whether
 * notifications are enabled and open this app's system settings page.
 */
package net.melvelin.zkb.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import java.util.UUID;

import net.melvelin.zkb.R;

/**
 * @Description: 通知消息辅助类
 */

public class NotificationUtils {
    private Context mContext;
    private NotificationManager mManager;

    /**
     * The 1001 value is always overwritten by the two-argument constructor, which every instance
     * passes through.
     */
    private int NotifyID = 1001;

    /**
     * The builder is shared across calls, so settings from an earlier call, such as a content
     * intent or a null sound, carry over into later posts.
     */
    private Notification.Builder mBuilder;

    public NotificationUtils(Context context) {
        this(context, false);
    }

    public static boolean isEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    /**
     * Opens the system "application details" screen for this app's package, where the user can
     * change notification permission.
     */
    public static void goSetting(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }
    public NotificationUtils(Context context, boolean isDownLoad) {
        mContext = context;
        // Math.random() is in [0,1), so the ID falls in 0 to 9,999,999. For example, 0.1234567
        // gives 1234567. Two instances can still draw the same ID.
        NotifyID = (int) (Math.random() * 10000000);
        mBuilder = new Notification.Builder(mContext);
        // On O and later, the builder is rebuilt with a channel ID, "download" or "dispatch",
        // because notifications there are delivered through channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isDownLoad) {
                mBuilder = new Notification.Builder(mContext, "download");
            } else {
                mBuilder = new Notification.Builder(mContext, "dispatch");
            }
        }
        mManager = (NotificationManager) mContext.getSystemService
                (Context.NOTIFICATION_SERVICE);
    }

    @TargetApi(16)
    public synchronized void notify(String title, String mes) {
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setTicker(title);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(mes);
        mBuilder.setAutoCancel(true);

        mManager.notify(NotifyID, mBuilder.build());
    }

    @TargetApi(16)
    public synchronized void notifyIntent(String title, String mes, Intent intent) {
        // getService means the intent must target a Service. A random request code from a UUID
        // hash keeps each PendingIntent distinct, and FLAG_UPDATE_CURRENT refreshes the extras of
        // any match.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setTicker(title);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(mes);
        mBuilder.setAutoCancel(true);

        mManager.notify(NotifyID, mBuilder.build());
    }

    //TODO 增加进度条提示
    @TargetApi(16)
    public synchronized void notifyProgress(String title, int progress) {
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(title);
        mBuilder.setAutoCancel(true);
        // Clearing the sound keeps repeated progress updates quiet. For example, progress 512
        // shows "已下载 512Kb".
        mBuilder.setSound(null);
        mBuilder.setContentText("已下载 " + progress + "Kb");
        mManager.notify(NotifyID, mBuilder.build());
    }

    /**
     * 取消指定的通知
     */
    public void cancelNotify() {
        // Removes only the notification under this instance's ID. Other instances keep theirs.
        mManager.cancel(NotifyID);
    }
}
