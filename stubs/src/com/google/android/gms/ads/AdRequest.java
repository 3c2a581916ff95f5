// Stand-in for an ad service (Google Mobile Ads): no ad is ever served. A request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	/** The answer every load gets: the service had no ad to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
