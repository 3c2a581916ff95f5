/*
 * Value holder filled once through the constructor. Getters expose the package name, the preview
 * URL and that image's size. id and name have no getters and can only be reached through the
 * package-private fields. The constructor takes height before width.
 */
package com.home.kite.launcher.themes;

/**
 * One theme offered by the theme server: its preview image URL (source) and that image's size.
 */
public class ThemeDetails {
	String id, name, packageName, source;
	int height, width;

	public ThemeDetails(String id, String name, String packageName, String source, int height, int width) {
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.source = source;
		this.height = height;
		this.width = width;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSource() {
		return source;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
