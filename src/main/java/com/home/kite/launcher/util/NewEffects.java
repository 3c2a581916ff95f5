/*
 * Blurs a bitmap. It copies the pixels into an int array row by row, runs them through
 * GaussianFilter with the given radius, and builds a new ARGB_8888 bitmap of the same size. A null
 * input returns null.
 */
package com.home.kite.launcher.util;

import android.graphics.Bitmap;

public class NewEffects {

	public static Bitmap applyGaussianBlur(Bitmap photo, float radius) {
		if (photo == null) {
			return null;
		}
		int[] pixels = new int[photo.getWidth() * photo.getHeight()];
		photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(),
				photo.getHeight());
		GaussianFilter filter = new GaussianFilter();
		filter.setRadius(radius);
		pixels = filter.filter(pixels, photo.getWidth(), photo.getHeight());
		return Bitmap
				.createBitmap(pixels, photo.getWidth(), photo.getHeight(),
						Bitmap.Config.ARGB_8888);
	}
}
