/*
 * Shows the weather for one place. loadWeather picks the place and asks YahooClient for its
 * weather in the saved unit, and showWeather fills the four views from the answer. A place stored
 * by CityFinderActivity under TEMP_WOEID takes priority. Without one, CurrentLocation supplies the
 * WOEID of the last position, which is null while a new position is still being looked up. The
 * activity is registered as NetworkChangeReceiver's listener only between onResume and onPause.
 */
package com.home.kite.launcher.widgets.weather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.kite.launcher.R;

/**
 * Opened by a tap on the weather widget: shows the weather of the saved place (else of the
 * current location) and opens WeatherSettingsActivity. Fetches again on every resume, so a place
 * or unit picked in the settings shows on return, and when the network comes back while shown.
 */
public class WeatherMainActivity extends Activity implements NetworkChangeListner {

	TextView locationView;
	TextView tempView;
	TextView descriptionView;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_main_layout);

		locationView = (TextView) findViewById(R.id.weather_main_location);
		tempView = (TextView) findViewById(R.id.weather_main_temp);
		descriptionView = (TextView) findViewById(R.id.weather_main_description);
		imageView = (ImageView) findViewById(R.id.weather_main_image);

		findViewById(R.id.weather_main_settings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WeatherMainActivity.this, WeatherSettingsActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered before loading, so a network change during the fetch also
		// triggers a reload.
		NetworkChangeReceiver.setNetworkChangeListner(this);
		loadWeather();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener means a paused screen is not reloaded on network changes.
		NetworkChangeReceiver.setNetworkChangeListner(null);
	}

	/** The network is back: the weather is fetched and shown again. */
	@Override
	public void onNetworkEnabled() {
		loadWeather();
	}

	void loadWeather() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String woeid = prefs.getString(KiteWeather.TEMP_WOEID, null);
		if (woeid == null)
			woeid = new CurrentLocation(this).getWoeid();

		if (woeid == null) {
			// With no WOEID, the message distinguishes a missing place from a missing network.
			descriptionView.setText(KiteWeather.checkInternetConnection(this) ? "Set location" : "No internet");
			return;
		}

		descriptionView.setText("Loading...");
		// The unit saved by the settings screen, or TEMP_DEFAULT_UNIT when none has been saved.
		String unit = prefs.getString(KiteWeather.TEMP_UNIT, KiteWeather.TEMP_DEFAULT_UNIT);
		// Each call starts a new request, and answers are not matched to their requests. If two
		// requests overlap, the one that answers last is shown.
		YahooClient.getWeather(woeid, unit, this, new YahooClient.WeatherClientListener() {

			@Override
			public void onWeatherResponse(Weather weather) {
				showWeather(weather);
			}
		});
	}

	void showWeather(Weather weather) {
		// null covers network failures, non-2xx answers and JSON that lacks an expected field.
		if (weather == null) {
			descriptionView.setText("Data not found");
			imageView.setImageResource(R.drawable.weather_error);
			return;
		}
		locationView.setText(weather.location.name + ", " + weather.location.country);
		// Example: temp 21 with unit "C" shows as 21°C.
		tempView.setText(weather.condition.temp + "\u00b0" + weather.units.temperature);
		descriptionView.setText(weather.condition.description);
		int resId = R.drawable.weather_error;
		// Codes 0 to 47 are looked up by name as weather_<code> drawables, and any other code
		// keeps weather_error. getIdentifier returns 0 when no drawable has that name, and
		// setImageResource(0) clears the image.
		if (weather.condition.code >= 0 && weather.condition.code <= 47)
			resId = getResources().getIdentifier("weather_" + weather.condition.code, "drawable", getPackageName());
		imageView.setImageResource(resId);
	}
}
