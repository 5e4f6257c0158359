/*
 * Static logging helpers that forward to android.util.Log only while isDebug is true. One-argument
 * overloads log under the shared TAG, and two-argument overloads log under the caller's tag.
 */
package net.melvelin.baselibrary.utils;

import android.util.Log;

import com.orhanobut.logger.Logger;

import net.melvelin.baselibrary.Env;

public class L {

    private static String TAG = "----log>>";
    /**
     * Read once from Env.Debug when the class loads; because it is public and not final, assigning
     * it later turns every method here on or off at runtime.
     */
    public static boolean isDebug = Env.Debug;

    public static void d(String strInfo) {
        if (isDebug)
            Log.d(TAG, strInfo);
    }

    public static void i(String strInfo) {
        if (isDebug)
            Log.i(TAG, strInfo);
    }

    public static void v(String strInfo) {
        if (isDebug)
            Log.v(TAG, strInfo);
    }

    public static void w(String strInfo) {
        if (isDebug)
            Log.w(TAG, strInfo);
    }

    public static void e(String strInfo) {
        if (isDebug)
            Log.e(TAG, strInfo);
    }

    /**
     * Logs the string unchanged at info level, so no JSON formatting is applied.
     */
    public static void json(String strInfo) {
        if (isDebug)
            Log.i(TAG, strInfo);
    }

    /**
     * Unlike the others, this goes through the Logger library, so TAG is not used.
     */
    public static void xml(String strInfo) {
        if (isDebug)
            Logger.xml(strInfo);
    }

    /**
     * The TAG parameter shadows the class field, so the caller's tag replaces the shared one.
     */
    public static void e(String TAG, String strInfo) {
        if (isDebug)
            Log.e(TAG, strInfo);
    }

    public static void w(String TAG, String strInfo) {
        if (isDebug)
            Log.w(TAG, strInfo);
    }

    public static void d(String TAG, String strInfo) {
        if (isDebug)
            Log.d(TAG, strInfo);
    }

    public static void i(String TAG, String strInfo) {
        if (isDebug)
            Log.i(TAG, strInfo);
    }

    public static void v(String TAG, String strInfo) {
        if (isDebug)
            Log.v(TAG, strInfo);
    }

}
