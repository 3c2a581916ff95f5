/*
 * Resolves drawables, ids, colours and fonts by name, first in the selected theme package and then
 * in this app. Each lookup reads the theme name from preferences again, so a theme switch takes
 * effect at the next call without any reset. An id from getIdentifier is only valid with the
 * Resources it came from, which is why getResourses(context, name) and getResourseId choose the
 * theme or the app by the same test.
 */
package com.home.kite.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.home.kite.launcher.themes.Constant;

/**
 * Looks up the chosen theme's resources. The theme is another installed package whose name is
 * stored under "PACKAGE" in the default preferences; a name it lacks, or a theme that is not
 * installed, falls back to this app's own resources.
 */
public class GetThemeResourses {

	public static String getPackageName(Context context) {
		// Constant.currentPackage is the default when no theme has been chosen.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("PACKAGE",
				Constant.currentPackage);
	}

	/** The theme package's resources, or this app's when the theme is not installed. */
	public static Resources getResourses(Context context) {
		String packageName = getPackageName(context);
		// When the stored theme is this app itself, its own Resources are used without a package
		// lookup.
		if (!packageName.equals(context.getPackageName())) {
			try {
				// Throws NameNotFoundException when the theme package is no longer installed.
				return context.getPackageManager().getResourcesForApplication(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				// Fall through to this app's resources.
			}
		}
		return context.getResources();
	}

	/** The resources that hold the named drawable, for its getResourseId: the theme's, else this app's. */
	public static Resources getResourses(Context context, String drawableName) {
		Resources res = getResourses(context);
		// The name is looked up in the theme package; for example, a theme without "icon_base"
		// yields this app's Resources.
		return res.getIdentifier(drawableName, "drawable", getPackageName(context)) != 0 ? res
				: context.getResources();
	}

	/** Id of a named resource of the given type in the theme, else in this app (0 if neither). */
	private static int getIdentifier(String name, String type, Context context) {
		String packageName = getPackageName(context);
		int id = 0;
		// When the theme is this app, the theme lookup is skipped so the same package is not
		// searched twice.
		if (!packageName.equals(context.getPackageName())) {
			id = getResourses(context).getIdentifier(name, type, packageName);
		}
		if (id == 0) {
			id = context.getResources().getIdentifier(name, type, context.getPackageName());
		}
		return id;
	}

	public static int getResourseId(String drawableName, Context context) {
		return getIdentifier(drawableName, "drawable", context);
	}

	public static int getLayoutResId(String viewIdName, Context context) {
		return getIdentifier(viewIdName, "id", context);
	}

	/** The theme's colour of that name, else this app's, else white. */
	public static int getResourseColor(Context context, String colorName) {
		String packageName = getPackageName(context);
		Resources res = getResourses(context);
		int id = res.getIdentifier(colorName, "color", packageName);
		if (id == 0) {
			res = context.getResources();
			id = res.getIdentifier(colorName, "color", context.getPackageName());
		}
		// res changes together with the id, so getColor is always asked of the Resources the id
		// came from.
		return id == 0 ? Color.WHITE : res.getColor(id);
	}

	/**
	 * The typeface whose asset path is the string resource of that name, taken from the theme's
	 * assets, else from this app's; Typeface.DEFAULT when neither has it.
	 */
	public static Typeface getTypeface(String fontName, Context context) {
		String packageName = getPackageName(context);
		Resources res = getResourses(context);
		int id = res.getIdentifier(fontName, "string", packageName);
		if (id == 0) {
			res = context.getResources();
			id = res.getIdentifier(fontName, "string", context.getPackageName());
		}
		if (id != 0) {
			try {
				// The string resource holds the asset path, and the assets come from the same
				// Resources that named it, so a theme's font is read from the theme's package.
				return Typeface.createFromAsset(res.getAssets(), res.getString(id));
			} catch (RuntimeException e) {
				// A missing font file leaves the default face.
			}
		}
		return Typeface.DEFAULT;
	}
}
