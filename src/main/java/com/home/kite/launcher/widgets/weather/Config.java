/*
 * Holds one shared setting: a mutable static cap of 10 city results.
 */
package com.home.kite.launcher.widgets.weather;

public class Config {

	public static int MAX_CITY_RESULT = 10;
}
