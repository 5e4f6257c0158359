/*
 * Wraps Android's Log and tags every message with the simple class name given to getLogger; info
 * logs at info level and each error overload logs at error level, with or without a Throwable.
 */
package net.melvelin.zkb.log;

import android.util.Log;

public class Logger {

    private static boolean INFO = true;

    private static boolean DEBUG = false;

    private String LOG_TAG;

    public static Logger getLogger(final Class<?> clazz) {
        Logger logger = new Logger();
        logger.LOG_TAG = clazz.getSimpleName();
        return logger;
    }

    public boolean isInfo() {
        return INFO;
    }

    public void info(String msg) {
        Log.i(LOG_TAG, msg);
    }

    public void error(String msg, Throwable t) {
        Log.e(LOG_TAG, msg, t);
    }

    public void error(String msg) {
        Log.e(LOG_TAG, msg);
    }

    public void error(Throwable t) {
        Log.e(LOG_TAG, t.toString(), t);
    }
}
