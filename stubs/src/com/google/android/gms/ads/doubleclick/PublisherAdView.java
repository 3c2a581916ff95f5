// Stand-in for an ad service (Google Mobile Ads, DoubleClick): no ad is ever served. An empty banner
// slot; a load fills nothing and it has no listener to tell.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private AdSize[] adSizes;

	public PublisherAdView(Context context) {
		super(context);
	}

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	/**
	 * The real view throws without sizes or a unit id; this one never checks.
	 */
	public void loadAd(PublisherAdRequest request) {
	}
}
