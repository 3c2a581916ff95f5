// Stand-in for an ad service (Google Mobile Ads): no ad is ever served. The size of an ad slot in dp.
package com.google.android.gms.ads;

/**
 * Unlike the real class, there is no getter or preset size such as BANNER.
 */
public final class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
