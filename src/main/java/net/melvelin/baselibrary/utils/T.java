/*
 * Shows toasts on the activity returned by ActivityManager.getInstance().getCurrent(), keeping one
 * static Toast. Each call cancels the previous toast and creates a new one, so a new message
 * replaces the old one instead of queuing. s and l pick the short or long duration and log
 * exceptions instead of throwing.
 */
package net.melvelin.baselibrary.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class T {

    private static final int RESET = 1;

    /**
     * hold on the ref of system toast to avoid continuous showing
     */
    private static Toast sToast;

    private T() {
        /**
         * cannot be instantiated
         **/
        throw new UnsupportedOperationException("u can't fuck me...");
    }


    public static void s(String text) {
        try {
            show(text, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    public static void l(String text) {
        try {
            show(text, Toast.LENGTH_LONG);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }


    private static void show(String text, int duration) {
        Activity activity = ActivityManager.getInstance().getCurrent();
        // With no current activity the message is dropped and only an error is logged.
        if (activity == null) {
            L.e("show toast error ：no activity found!!");
            L.e("show toast error ：no activity found!!");
            L.e("show toast error ：no activity found!!");
            return;

        }
        ensureToast(activity);
        sToast.setText(text);
        sToast.setDuration(duration);
        sToast.show();
    }

    @SuppressLint("ShowToast")
    private static void ensureToast(Context context) {
        if (sToast != null) {
            sToast.cancel();
        }
        // The placeholder text and duration are overwritten by show before display.
        sToast = Toast.makeText(context, " ", Toast.LENGTH_SHORT);
    }


}
