/*
 * Turns the device's last known position into a WOEID and caches the answer in the default shared
 * preferences under LAST_LAT, LAST_LON and LAST_WOEID. getWoeid takes the newest fix across the
 * enabled providers. If the fix's coordinates match the stored ones, it returns the stored WOEID;
 * otherwise it starts YahooClient.getPlace and returns null. When the lookup answers, the
 * coordinates and WOEID are saved together and KiteWeather.getWeather is called.
 */
package com.home.kite.launcher.widgets.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

/**
 * The WOEID of the place where the device last was. getWoeid runs on the main thread, so it only
 * reads the place stored for the last known position; a new position starts a lookup whose
 * answer is stored and then shown on the weather widgets.
 */
public class CurrentLocation {

	public static String LAST_LAT = "MyWeather_lastLat";
	public static String LAST_LON = "MyWeather_lastLon";
	public static String LAST_WOEID = "MyWeather_lastWoeid";

	Context context;
	SharedPreferences prefs;

	public CurrentLocation(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Null when no position is known, or while the place of a new position is still being looked
	 * up.
	 */
	public String getWoeid() {
		Location location = getLastKnownLocation();
		if (location == null)
			return null;

		final double lat = location.getLatitude();
		final double lon = location.getLongitude();
		// Coordinates are compared as String.valueOf text, the same form they are stored in. Any
		// change, even in the last digit, counts as a new position and starts a lookup.
		if (String.valueOf(lat).equals(prefs.getString(LAST_LAT, null))
				&& String.valueOf(lon).equals(prefs.getString(LAST_LON, null)))
			return prefs.getString(LAST_WOEID, null);

		YahooClient.getPlace(lat, lon, context, new YahooClient.PlaceClientListener() {

			@Override
			public void onPlaceResponse(Weather.Location place) {
				// A failed lookup stores nothing, so the next getWoeid call tries again.
				if (place != null) {
					prefs.edit().putString(LAST_LAT, String.valueOf(lat))
							.putString(LAST_LON, String.valueOf(lon))
							.putString(LAST_WOEID, place.woeid).commit();
					// This callback runs on the main thread after getWoeid has already returned
					// null. The new place therefore reaches the widgets through KiteWeather, not
					// through the return value.
					new KiteWeather(context).getWeather();
				}
			}
		});
		return null;
	}

	/** The newest last known position among the enabled providers. */
	Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// getProviders(true) lists only enabled providers. When there are none, or none holds a
		// fix, the result is null.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}
}
