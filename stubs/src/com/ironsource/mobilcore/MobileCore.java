// Stand-in for an ad service (ironSource MobileCore): no ad is ever served, so no interstitial shows.
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_START
	}

	private MobileCore() {
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	/** Nothing is shown, so the callback (callers pass null) is never called. */
	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, Object callback) {
	}

	public static void refreshOffers() {
	}
}
