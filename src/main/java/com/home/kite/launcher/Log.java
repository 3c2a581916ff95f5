/*
 * Wraps two android.util.Log levels in the BuildConfig.DEBUG check, so release builds drop these
 * calls.
 */
package com.home.kite.launcher;

/**
 * Debug logging that only reaches android.util.Log in debug builds.
 */
public final class Log {

	/**
	 * Private because the class is only used through its static methods.
	 */
	private Log() {
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}
}
