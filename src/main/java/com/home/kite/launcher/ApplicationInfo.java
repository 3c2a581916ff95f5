/*
 * Holds one entry of the drawer or the search list. The launcher-activity constructor builds an
 * explicit ACTION_MAIN/CATEGORY_LAUNCHER intent aimed at the resolved component and records
 * whether the owning package carries FLAG_SYSTEM. getIcon then looks the icon up in the shared
 * IconCache by that intent. Entries made by the other two constructors have no intent, so getIcon
 * returns null for them.
 */
package com.home.kite.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

/**
 * A launchable app in the drawer and the search list. The no-argument form is a blank cell and
 * the String form a section head; both have no intent.
 */
public class ApplicationInfo {
	public String title;
	public Intent intent;
	public ComponentName componentName;
	/** Not 0 when the user hid the app. */
	public int isHidden;
	public boolean isSystemApp;

	public ApplicationInfo() {
	}

	public ApplicationInfo(String title) {
		this.title = title;
	}

	/** The app of a launcher activity found with ACTION_MAIN / CATEGORY_LAUNCHER. */
	public ApplicationInfo(PackageManager pm, ResolveInfo info) {
		componentName = new ComponentName(info.activityInfo.applicationInfo.packageName,
				info.activityInfo.name);
		title = info.loadLabel(pm).toString();
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(componentName);
		// NEW_TASK with RESET_TASK_IF_NEEDED brings an app's existing task to the front in its
		// root state, as a launch from the home screen does.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The drawer reads this to decide whether to show the uninstall badge and whether to act
		// on an uninstall tap.
		isSystemApp = (info.activityInfo.applicationInfo.flags
				& android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/** The icon from the IconCache, on the theme's icon base when showBase; null without a cache. */
	public Bitmap getIcon(boolean showBase) {
		// Blank cells and section heads fail the intent test first, so they never reach the cache.
		if (intent == null || !IconCache.instanceNotNull()) {
			return null;
		}
		return IconCache.getInstance().getIcon(intent, showBase);
	}
}
