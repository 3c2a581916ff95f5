/*
 * Holds one installed theme: its package name, its label and its icon.
 */
package com.home.kite.launcher.themes;

import android.graphics.drawable.Drawable;

/**
 * One installed theme shown on the "Mine" tab: its package, label and icon.
 */
public class MineCategoryDetails {
	String packageName, name;
	Drawable icon;

	public MineCategoryDetails(String packageName, String name, Drawable icon) {
		this.packageName = packageName;
		this.name = name;
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public Drawable getIcon() {
		return icon;
	}
}
