/*
 * Static drawing helpers. createIconBitmap renders any Drawable into a new square ARGB_8888 bitmap
 * whose side is the app_icon_size dimension.
 */
package com.home.kite.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.home.kite.launcher.R;

public final class Utilities {

	private Utilities() {
	}

	/**
	 * Draws the drawable into a square bitmap of app_icon_size, scaled to fit with its aspect
	 * ratio kept and centred.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		int size = (int) context.getResources().getDimension(R.dimen.app_icon_size);
		int width = size;
		int height = size;
		int sourceWidth = icon.getIntrinsicWidth();
		int sourceHeight = icon.getIntrinsicHeight();
		// Drawables with no intrinsic size (zero or negative) fill the whole square. Example: size
		// 48 with a 100 by 50 drawable gives ratio 2 and height 24, so it is drawn from (0, 12) to
		// (48, 36).
		if (sourceWidth > 0 && sourceHeight > 0) {
			float ratio = (float) sourceWidth / sourceHeight;
			if (sourceWidth > sourceHeight) {
				height = (int) (width / ratio);
			} else if (sourceHeight > sourceWidth) {
				width = (int) (height * ratio);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int left = (size - width) / 2;
		int top = (size - height) / 2;
		// The drawable's own bounds are saved here and restored after drawing, so the caller gets
		// it back with the bounds it had.
		Rect oldBounds = new Rect(icon.getBounds());
		icon.setBounds(left, top, left + width, top + height);
		icon.draw(canvas);
		icon.setBounds(oldBounds);
		canvas.setBitmap(null);
		return bitmap;
	}
}
