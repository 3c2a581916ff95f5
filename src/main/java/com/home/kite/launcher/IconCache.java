/*
 * Turns an activity intent into a launcher icon bitmap once and keeps it for the life of the
 * process. getIcon keys on the component (or the intent's URI when there is none), the base flag
 * and the theme package. A theme switch or a base toggle therefore makes new entries instead of
 * reusing old ones; entries are never removed. makeIcon resolves the activity's icon, falls back
 * to default_app_icon, and with the base on draws the icon at 70% size, centred on the base
 * drawable.
 */
package com.home.kite.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.home.kite.launcher.util.Utilities;

import java.util.HashMap;

/**
 * Activity icons as bitmaps of app_icon_size, kept per activity, theme and base choice. With the
 * base on, the icon is drawn shrunk onto the theme's "icon_base" drawable.
 */
public class IconCache {
	private static IconCache sInstance;
	private static final float ICON_ON_BASE_SCALE = 0.7f;

	private final Context mContext;
	private final PackageManager mPackageManager;
	private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	private IconCache(Context context) {
		// The application context is kept, so the static instance does not hold an Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPackageManager = mContext.getPackageManager();
	}

	/** Made once by LauncherApplication.onCreate. */
	public static IconCache createInstance(Context context) {
		sInstance = new IconCache(context);
		return sInstance;
	}

	public static boolean instanceNotNull() {
		return sInstance != null;
	}

	public static IconCache getInstance() {
		return sInstance;
	}

	/**
	 * synchronized so the check-then-put on the HashMap runs as one step, and two callers cannot
	 * both build the same icon.
	 */
	public synchronized Bitmap getIcon(Intent intent, boolean showBase) {
		ComponentName component = intent.getComponent();
		String theme = GetThemeResourses.getPackageName(mContext);
		String key = (component != null ? component.flattenToString() : intent.toUri(0))
				+ "|" + showBase + "|" + theme;
		Bitmap icon = mCache.get(key);
		if (icon == null) {
			icon = makeIcon(intent, showBase);
			mCache.put(key, icon);
		}
		return icon;
	}

	private Bitmap makeIcon(Intent intent, boolean showBase) {
		Drawable drawable = null;
		// resolveActivity returns null for an activity that is not installed, which leads to the
		// default icon.
		ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
		if (resolveInfo != null) {
			drawable = resolveInfo.loadIcon(mPackageManager);
		}
		if (drawable == null) {
			drawable = mContext.getResources().getDrawable(R.drawable.default_app_icon);
		}
		Bitmap icon = Utilities.createIconBitmap(drawable, mContext);
		if (!showBase) {
			return icon;
		}
		Resources res = GetThemeResourses.getResourses(mContext);
		int baseId = res.getIdentifier("icon_base", "drawable",
				GetThemeResourses.getPackageName(mContext));
		// A theme without icon_base uses this app's own base drawable.
		Drawable baseDrawable = baseId != 0 ? res.getDrawable(baseId)
				: mContext.getResources().getDrawable(R.drawable.icon_base);
		Bitmap result = Utilities.createIconBitmap(baseDrawable, mContext);
		Canvas canvas = new Canvas(result);
		int size = result.getWidth();
		// For example, a 96 px base gives a 67 px icon at an offset of 14 px on each side.
		int inner = (int) (size * ICON_ON_BASE_SCALE);
		int offset = (size - inner) / 2;
		// The shrunk icon is drawn onto the base bitmap, which is what gets cached; the icon
		// without a base is not kept.
		canvas.drawBitmap(Bitmap.createScaledBitmap(icon, inner, inner, true), offset, offset, null);
		canvas.setBitmap(null);
		return result;
	}

}
