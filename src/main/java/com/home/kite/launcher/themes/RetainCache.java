/*
 * Keeps one RetainCache for the whole process, created lazily under the class lock. Callers set
 * and read its public mRetainedCache field directly.
 */
package com.home.kite.launcher.themes;

/**
 * Holds the ThemeCache across activity restarts: one instance for the process.
 */
public class RetainCache {
	private static RetainCache sRetainCache;
	public ThemeCache mRetainedCache;

	public static synchronized RetainCache getOrCreateRetainableCache() {
		if (sRetainCache == null) {
			sRetainCache = new RetainCache();
		}
		return sRetainCache;
	}
}
