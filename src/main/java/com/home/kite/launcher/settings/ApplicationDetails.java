/*
 * Holds one row of an installed-apps list, with the label, APK path, icon, install date, package
 * and size gathered elsewhere. Only checked changes after construction; it starts false. The three
 * static comparators let the list be sorted by size, name or install date.
 */
package com.home.kite.launcher.settings;

import android.graphics.drawable.Drawable;

import java.util.Comparator;
import java.util.Date;

/**
 * One user-installed app in the app manager list: its label, APK path, icon, install date,
 * package and code size, and whether its row is checked.
 */
public class ApplicationDetails {

	private String appName;
	private String apkFile;
	private Drawable appIcon;
	private Date date;
	private String packageName;
	/**
	 * Code size in bytes, a long so that large apps do not overflow.
	 */
	private long appSize;
	private boolean checked;

	public ApplicationDetails(String appName, String apkFile, Drawable appIcon, Date date,
			String packageName, long appSize) {
		this.appName = appName;
		this.apkFile = apkFile;
		this.appIcon = appIcon;
		this.date = date;
		this.packageName = packageName;
		this.appSize = appSize;
	}

	public String getAppName() {
		return appName;
	}

	public String getApkFile() {
		return apkFile;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public Date getDate() {
		return date;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getAppSize() {
		return appSize;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** Largest app first. */
	public static Comparator<ApplicationDetails> AppSizeDescendComparator = new Comparator<ApplicationDetails>() {
		@Override
		public int compare(ApplicationDetails app1, ApplicationDetails app2) {
			// The arguments are swapped to make the order descending, and Long.compare avoids the
			// overflow that subtracting longs could cause. Example: sizes 10 and 20 give
			// compare(10-app, 20-app) = 1, so the larger app comes first.
			return Long.compare(app2.getAppSize(), app1.getAppSize());
		}
	};

	/** By label, case ignored, like the list's first load. */
	public static Comparator<ApplicationDetails> AppNameAscendComparator = new Comparator<ApplicationDetails>() {
		@Override
		public int compare(ApplicationDetails app1, ApplicationDetails app2) {
			// The names must not be null, or compareToIgnoreCase throws.
			return app1.getAppName().compareToIgnoreCase(app2.getAppName());
		}
	};

	/** Oldest install first. */
	public static Comparator<ApplicationDetails> AppDateAscendComparator = new Comparator<ApplicationDetails>() {
		@Override
		public int compare(ApplicationDetails app1, ApplicationDetails app2) {
			// Both dates must be non-null; an earlier Date sorts first.
			return app1.getDate().compareTo(app2.getDate());
		}
	};
}
