/*
 * Plain data holder filled by YahooClient. All three parts are created up front, so the parser can
 * set the units and condition fields directly, while location is replaced by a freshly parsed
 * Location.
 */
package com.home.kite.launcher.widgets.weather;

/**
 * The current weather of one place, as YahooClient reads it from the weather service.
 */
public class Weather {

	public Location location = new Location();
	public Units units = new Units();
	public Condition condition = new Condition();

	/** A place: its WOEID, name and country. The city search answers with these too. */
	public static class Location {
		public String woeid;
		public String name;
		public String country;
	}

	public static class Units {
		/** "C" or "F". */
		public String temperature;
	}

	public static class Condition {
		/**
		 * Whole degrees, in the unit named by units.temperature.
		 */
		public int temp;
		public String description;
		/** 0 to 47; selects the weather_<code> drawable. */
		public int code;
	}
}
