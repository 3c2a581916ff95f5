/*
 * Sets up process-wide state when the application process starts. It records once whether the
 * device's screen layout is large or bigger, then creates the icon and theme caches before any
 * activity runs.
 */
package com.home.kite.launcher;

import android.app.Application;
import android.content.res.Configuration;

import com.home.kite.launcher.themes.ThemeCache;

public class LauncherApplication extends Application {

	private static final String SHARED_PREFERENCES_KEY = "com.home.kite.launcher.prefs";
	private static boolean sIsScreenLarge;

	@Override
	public void onCreate() {
		super.onCreate();
		int size = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// LARGE and XLARGE both count as large, because the masked size values rise with screen
		// size.
		sIsScreenLarge = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		IconCache.createInstance(this);
		ThemeCache.createInstance(this);
	}

	/** Name of the launcher's own preferences file. */
	public static String getSharedPreferencesKey() {
		return SHARED_PREFERENCES_KEY;
	}

	public static boolean isScreenLarge() {
		return sIsScreenLarge;
	}
}
