// Stand-in for an ad service (Google Mobile Ads, DoubleClick): no ad is ever served. A request carries nothing.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	PublisherAdRequest() {
	}

	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
