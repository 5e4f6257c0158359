/*
 * Sets up app-wide state when the process starts. It creates a Handler on the main looper, so any
 * thread can post UI work, and initialises the shared SP preferences store.
 */
package net.melvelin.baselibrary;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import net.melvelin.baselibrary.utils.SP;

/**
 * 基础 Application：初始化 SP，提供主线程 Handler
 */
public class BaseApplication extends Application {

	private static Handler uiThreadHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		uiThreadHandler = new Handler(Looper.getMainLooper());
		SP.init(this);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Handler getUIThreadHandler() {
		return uiThreadHandler;
	}
}
