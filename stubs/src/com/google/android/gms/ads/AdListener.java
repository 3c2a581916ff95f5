// Stand-in for an ad service (Google Mobile Ads): no ad is ever served. The events an ad can report.
package com.google.android.gms.ads;

/**
 * Unlike the real class, this one has no onAdClosed.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}
}
