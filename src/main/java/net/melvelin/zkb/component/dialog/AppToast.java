/*
 * Shows messages through one shared static Toast. The Toast is created on first use and reused
 * after that, so a new message replaces the text of the existing toast instead of stacking new
 * ones. Static fields hold the last message and the show times.
 */
package net.melvelin.zkb.component.dialog;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast 提示组件
 */
public class AppToast {

    protected static Toast TOAST_VIEW = null; //定义Toast的对象

    /**
     * 累加时间
     */
    private static long TIME_ONE = 0;

    /**
     * 累加时间
     */
    private static long TIME_TWO = 0;

    /**
     * 上一次提示信息
     */
    private static String OLD_MESSAGE = null;

    /**
     * 显示一个普通信息的提示，并且时间为短
     * @param activity
     * @param Message
     */
    public static void showError(Activity activity, String Message) {
        show(activity, Message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示信息
     * @param activity
     * @param Message
     * @param time
     */
    public static void show(Activity activity, String Message, int time) {
        if (TOAST_VIEW == null) {
            // The toast is built from the application context, so the shared static field never
            // holds on to the activity.
            TOAST_VIEW = Toast.makeText(activity.getApplicationContext(), Message, time);
            TOAST_VIEW.show();
            TIME_ONE = System.currentTimeMillis();
        } else {
            TIME_TWO = System.currentTimeMillis();
            if (Message.equals(OLD_MESSAGE)) {
                if (TIME_TWO - TIME_ONE > 0) {
                    TOAST_VIEW.show();
                }
            } else {
                // A different message reuses the same Toast with new text and becomes the message
                // that later calls compare against.
                TOAST_VIEW.setText(Message);
                TOAST_VIEW.show();
                OLD_MESSAGE = Message;
            }
        }
    }

}
