/*
 * Lets the user choose the weather place by name. The search button trims the typed text and asks
 * YahooClient for matching places, and the list shows each one as "name, country". A tap stores
 * the chosen place in the default shared preferences and closes the screen. The cities list and
 * the adapter rows are always rebuilt together in the same order, so a row position indexes
 * straight into cities. Answers arrive on the main thread, so both can be replaced there without
 * locking.
 */
package com.home.kite.launcher.widgets.weather;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.home.kite.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds places by name (at most Config.MAX_CITY_RESULT). Picking one saves it as the weather
 * location (TEMP_CITY, TEMP_COUNTRY, TEMP_WOEID) and closes the screen.
 */
public class CityFinderActivity extends Activity {

	EditText cityEdit;
	TextView statusView;
	ListView cityListView;
	ArrayAdapter<String> adapter;
	/**
	 * Starts empty to match the empty adapter. Each answer replaces the whole list.
	 */
	List<Weather.Location> cities = new ArrayList<Weather.Location>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_finder_layout);

		cityEdit = (EditText) findViewById(R.id.city_edit);
		statusView = (TextView) findViewById(R.id.city_status);
		cityListView = (ListView) findViewById(R.id.city_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		cityListView.setAdapter(adapter);

		findViewById(R.id.city_search_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means an empty or whitespace-only entry does nothing.
				searchCity(cityEdit.getText().toString().trim());
			}
		});

		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position matches cities because each answer clears the adapter and re-adds one
				// row per city in list order.
				Weather.Location city = cities.get(position);
				// commit writes synchronously before finish, so WeatherMainActivity's onResume
				// reads the new TEMP_WOEID when it returns.
				PreferenceManager.getDefaultSharedPreferences(CityFinderActivity.this).edit()
						.putString(KiteWeather.TEMP_CITY, city.name)
						.putString(KiteWeather.TEMP_COUNTRY, city.country)
						.putString(KiteWeather.TEMP_WOEID, city.woeid).commit();
				finish();
			}
		});
	}

	void searchCity(String name) {
		if (name.length() == 0)
			return;
		if (!KiteWeather.checkInternetConnection(this)) {
			statusView.setText("No internet");
			return;
		}
		statusView.setText("Searching...");
		// Overlapping searches are not cancelled, so whichever answer arrives last fills the list.
		YahooClient.getCityList(name, this, new YahooClient.CityClientListener() {

			@Override
			public void onCityListResponse(List<Weather.Location> result) {
				// A null result, meaning a failed request or failed parse, still clears the list.
				// It shows "Retry later", which keeps it distinct from an empty answer ("No place
				// found").
				cities = result != null ? result : new ArrayList<Weather.Location>();
				adapter.clear();
				for (Weather.Location city : cities)
					adapter.add(city.name + ", " + city.country);
				statusView.setText(result == null ? "Retry later" : cities.isEmpty() ? "No place found" : "");
			}
		});
	}
}
