/*
 * Null-safe emptiness checks: null and zero-length strings both count as empty.
 */
package net.melvelin.baselibrary.utils;

/**
 * 字符串判断
 */
public class C {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
