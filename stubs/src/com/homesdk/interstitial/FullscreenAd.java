// Stand-in for an ad service (homesdk fullscreen ads): no ad is ever served, so nothing is shown.
package com.homesdk.interstitial;

import android.content.Context;

public class FullscreenAd {

	public FullscreenAd(Context context, String publisherId, String adType) {
	}
}
