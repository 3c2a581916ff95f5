/*
 * Holds three request builders: getWeather, getCityList and getPlace. Each creates an anonymous
 * Request that supplies the URL, a parse step and a typed callback. Request.doInBackground fetches
 * the body through RequestToServer, so the server property can redirect it, then builds a
 * JSONObject and calls parse on a pool thread. onPostExecute passes the result to answer on the
 * main thread. Every request runs on THREAD_POOL_EXECUTOR, so several can be in flight at once and
 * their answers may arrive in any order.
 */
package com.home.kite.launcher.widgets.weather;

import android.content.Context;
import android.os.AsyncTask;

import com.home.kite.launcher.themes.RequestToServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the weather and place services. Each call fetches off the main thread and answers its
 * listener on the main thread, with null when the request or the parsing fails.
 */
public class YahooClient {

	public static final String WEATHER_URL = "http://weather.yahooapis.com/weather";
	public static final String PLACES_URL = "http://where.yahooapis.com/places";
	public static final String PLACE_URL = "http://where.yahooapis.com/place";

	public interface WeatherClientListener {
		public void onWeatherResponse(Weather weather);
	}

	public interface CityClientListener {
		public void onCityListResponse(List<Weather.Location> cities);
	}

	public interface PlaceClientListener {
		public void onPlaceResponse(Weather.Location place);
	}

	/** unit is "c" or "f". */
	public static void getWeather(String woeid, String unit, Context context,
			final WeatherClientListener listener) {
		// Only woeid is URL-encoded; unit is appended exactly as passed. Example: woeid "123" and
		// unit "c" give "?w=123&u=c". encode needs a non-null woeid, which is why
		// WeatherMainActivity calls this only after its null check.
		new Request(context, WEATHER_URL + "?w=" + encode(woeid) + "&u=" + unit) {
			@Override
			Object parse(JSONObject json) throws JSONException {
				Weather weather = new Weather();
				// getJSONObject, getString and getInt throw JSONException on a missing key or an
				// unusable type, and doInBackground turns that into a null answer.
				weather.location = parsePlace(json.getJSONObject("location"));
				weather.units.temperature = json.getJSONObject("units").getString("temperature");
				JSONObject condition = json.getJSONObject("condition");
				weather.condition.temp = condition.getInt("temp");
				weather.condition.description = condition.getString("text");
				weather.condition.code = condition.getInt("code");
				return weather;
			}

			@Override
			void answer(Object result) {
				listener.onWeatherResponse((Weather) result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Places whose name matches, at most Config.MAX_CITY_RESULT of them. */
	public static void getCityList(String name, Context context, final CityClientListener listener) {
		// The count parameter only asks the service for at most MAX_CITY_RESULT places. The parsed
		// list is not trimmed here.
		new Request(context, PLACES_URL + "?q=" + encode(name) + "&count=" + Config.MAX_CITY_RESULT) {
			@Override
			Object parse(JSONObject json) throws JSONException {
				JSONArray places = json.getJSONArray("places");
				List<Weather.Location> cities = new ArrayList<Weather.Location>();
				// An empty places array gives an empty list, while a missing places key gives
				// null. The city screen shows these two cases differently.
				for (int i = 0; i < places.length(); i++)
					cities.add(parsePlace(places.getJSONObject(i)));
				return cities;
			}

			// The cast is unchecked because Request carries results as Object. parse above only
			// ever returns a List<Weather.Location>, and null passes through the cast.
			@SuppressWarnings("unchecked")
			@Override
			void answer(Object result) {
				listener.onCityListResponse((List<Weather.Location>) result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The place nearest the given coordinates. */
	public static void getPlace(double lat, double lon, Context context,
			final PlaceClientListener listener) {
		// Coordinates are appended using Double's string form. Example: lat 51.5 and lon -0.12
		// give "?lat=51.5&lon=-0.12".
		new Request(context, PLACE_URL + "?lat=" + lat + "&lon=" + lon) {
			@Override
			Object parse(JSONObject json) throws JSONException {
				return parsePlace(json);
			}

			@Override
			void answer(Object result) {
				listener.onPlaceResponse((Weather.Location) result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * All three fields are required; if any one is missing, the whole parse fails.
	 */
	static Weather.Location parsePlace(JSONObject json) throws JSONException {
		Weather.Location place = new Weather.Location();
		place.woeid = json.getString("woeid");
		place.name = json.getString("name");
		place.country = json.getString("country");
		return place;
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this exception is not thrown.
			throw new RuntimeException(e);
		}
	}

	/** GETs url in the background, parses the JSON body there and answers on the main thread. */
	abstract static class Request extends AsyncTask<Void, Void, Object> {
		Context context;
		String url;

		Request(Context context, String url) {
			this.context = context;
			this.url = url;
		}

		abstract Object parse(JSONObject json) throws JSONException;

		abstract void answer(Object result);

		@Override
		protected Object doInBackground(Void... params) {
			// Runs on the pool thread, so the request's blocking waits happen off the main thread.
			String body = RequestToServer.requestServer(context, url);
			if (body == null)
				return null;
			try {
				// Parsing also runs here, so even a long city list is fully built before the
				// main-thread callback.
				return parse(new JSONObject(body));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after doInBackground finishes. If the task was cancelled,
			// onCancelled runs instead and the listener is never called.
			answer(result);
		}
	}
}
