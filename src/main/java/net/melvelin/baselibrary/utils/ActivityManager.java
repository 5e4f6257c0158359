/*
 * Process-wide singleton holding the Activity passed most recently to setCurrent. It is null
 * before any call or after null is set.
 */
package net.melvelin.baselibrary.utils;

import android.app.Activity;

/**
 * 记录当前显示的 Activity
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();

	private Activity current;

	public static ActivityManager getInstance() {
		return instance;
	}

	public Activity getCurrent() {
		return current;
	}

	public void setCurrent(Activity current) {
		this.current = current;
	}
}
