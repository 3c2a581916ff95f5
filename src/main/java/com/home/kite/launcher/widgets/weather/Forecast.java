/*
 * Plain mutable holder for one day's forecast values, with no behavior.
 */
package com.home.kite.launcher.widgets.weather;

public class Forecast {

	public String day;
	public String date;
	public int code;
	public int tempMax;
	public int tempMin;
	public String description;
}
