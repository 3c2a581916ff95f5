/*
 * Fills weather-widget views with current conditions and a clock, styled with a font and color
 * chosen by the user and kept in default shared preferences. getWeather resolves a location id and
 * asks YahooClient asynchronously. Its listener stores the result through setWeather, then
 * updateWeatherWidget pushes it into each bound widget's view. The clock and weather paths both
 * find child views by theme layout names and skip any that a theme layout lacks. The fields temp,
 * tempUnit, location, weatherDes and code carry the last result from fetching to drawing, so a
 * fresh instance draws placeholders until a fetch completes. Views are read and written through
 * the shared KiteWidgetManager for every id of KiteWeatherWidgetProvider.
 */
package com.home.kite.launcher.widgets.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.kite.launcher.GetThemeResourses;
import com.home.kite.launcher.R;
import com.home.kite.launcher.widget.KiteWidgetManager;

import java.util.Calendar;

public class KiteWeather {

	Context context;
	Typeface typeface; 
	int textColor;
	
	/**
	 * Default temperature unit when none is saved under TEMP_UNIT; it is passed to YahooClient and
	 * matched against unit_values in settings.
	 */
	public static final String TEMP_DEFAULT_UNIT = "f";
	
	public static final int TempSize = 30;
	public static final String Date_Format = "EEE, dd MMM, yy";
	/**
	 * 12-hour clock fields: at 14:05 the time reads "02:05" and the unit format gives " PM", whose
	 * leading space separates it from the time.
	 */
	public static final String Time_Format = "hh:mm";
	public static final String Time_Unit_Format = " aa";
	public static final int DetailSize = 10;
	/**
	 * Preference keys; unit, color and font are written by WeatherSettingsActivity and read here
	 * when an instance is built or a fetch starts.
	 */
	public static String TEMP_UNIT = "MyWeather_temp_unit";
	public static String TEMP_TEXT_COLOR = "MyWeather_textColor";
	public static String TEMP_TEXT_FONT = "MyWeather_textFont";
	public static String TEMP_CITY = "MyWeather_cityName";
	public static String TEMP_COUNTRY = "MyWeather_country";
	public static String TEMP_WOEID = "MyWeather_woeid";	
	
	
	/**
	 * Last known conditions; the single-space defaults keep the views blank until setWeather runs,
	 * and code -1 selects the error icon.
	 */
	String temp = " ";
	String tempUnit = " ";
	String location = " ";
	String weatherDes = " ";
	int code = -1;
	
	
	
	String TAG = "KiteWeather";

	private SharedPreferences prefs;

	KiteWidgetManager megaWidgetManager;


	ComponentName thisWidget;

	/**
	 * Font and color are read once here, so settings changed later apply only to instances built
	 * afterwards. A saved font index of 0 means the theme's widget_font; index n uses
	 * font_files[n-1], so index 2 loads the second file. A saved color overrides the theme's
	 * widget_text_color.
	 */
	public KiteWeather(Context context){

		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		int fontSelected = prefs.getInt(TEMP_TEXT_FONT, 0);
		String[] fontfiles = context.getResources().getStringArray(R.array.font_files);
		
		if(fontSelected!=0)
			typeface  = Typeface.createFromAsset(context.getAssets(), fontfiles[fontSelected-1]);
		else 
			typeface = GetThemeResourses.getTypeface("widget_font",context);
        
        
		int color = GetThemeResourses.getResourseColor(context, "widget_text_color");
		textColor = prefs.getInt(TEMP_TEXT_COLOR, color);
		
	 
		megaWidgetManager = KiteWidgetManager.getInstance();
		
		thisWidget = new ComponentName(context,
				KiteWeatherWidgetProvider.class);

	

	}

	/**
	 * Refreshes only the weather fields of views the manager already holds, skipping ids with no
	 * view; the clock fields keep their text.
	 */
	public void updateWeatherWidget(){

		// Get all ids
	
		int[] allWidgetIds = megaWidgetManager.getAppWidgetIds(thisWidget);
		Log.d(TAG, "update Weather Widgets "+allWidgetIds.length);
		
		// An empty id list means no weather widget is bound, and the loop does nothing.
		for (int widgetId : allWidgetIds) {

			
			View remoteViews = megaWidgetManager.getAppWidgetViews(widgetId);

			if(remoteViews != null){
			
				remoteViews = updateWeatherView(remoteViews);

				megaWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
	}

	/**
	 * Unlike updateWeatherWidget, this inflates a fresh view per id through ViewProvider and fills
	 * both clock and weather before handing it to the manager, replacing whatever view that id
	 * had.
	 */
	public void updateViews(){

		// Get all ids
	
		int[] allWidgetIds = megaWidgetManager.getAppWidgetIds(thisWidget);
		Log.d(TAG, "update Weather Widgets "+allWidgetIds.length);
		
		for (int widgetId : allWidgetIds) {

			
			View remoteViews = new ViewProvider(context).getWeatherView(context);
			Log.d(TAG, "bindWidget id: "+widgetId+" view: "+remoteViews);
		
			updateClockView(remoteViews);
			updateWeatherView(remoteViews);

			megaWidgetManager.updateAppWidget(widgetId, remoteViews);
	
		}
	}
	
	/**
	 * The view is bound first because getWeather and updateTimeWidget then read views back from
	 * the manager by id; the pending component ties WeatherMainActivity to this widget id.
	 */
	public void bindWidget(int appWidgetId){
		
		View remoteViews = new ViewProvider(context).getWeatherView(context);
		Log.d(TAG, "bindWidget id: "+appWidgetId+" view: "+remoteViews);
		megaWidgetManager.bindAppWidget(appWidgetId, remoteViews);
		
		
		ComponentName pendingCompName =  new ComponentName(context,WeatherMainActivity.class);
		megaWidgetManager.setPendingComponentNameInfo(appWidgetId, pendingCompName);
		getWeather();
		updateTimeWidget();
		
	}
	
	/**
	 * Uses the saved WOEID and falls back to CurrentLocation only when none is saved. The fetch is
	 * asynchronous, so this returns before the listener stores the result and redraws.
	 */
	public void getWeather(){

		String woeid = prefs.getString(TEMP_WOEID, null);
		Log.d(TAG, "getWeather WOEID ["+woeid+"]"); 

		if(woeid==null){
			CurrentLocation currentLocation = new CurrentLocation(context);
			woeid = currentLocation.getWoeid();
		}
		
		if(woeid!=null){
			// The unit is read at fetch time, so a unit changed in settings applies to the next
			// fetch even in an older instance.
			String unit = prefs.getString(TEMP_UNIT, TEMP_DEFAULT_UNIT);
			YahooClient.WeatherClientListener weatherlistener = new YahooClient.WeatherClientListener() {

				@Override
				public void onWeatherResponse(Weather weather) {
					setWeather(weather);
					// Runs when YahooClient answers, after setWeather has stored the new values.
					updateWeatherWidget();

				}
			};

			YahooClient.getWeather(woeid, unit, context, weatherlistener);
		}
		else{
			
			// No location id was found, so only the description changes, to a message based on
			// current connectivity; the other fields keep their previous values.
			if(checkInternetConnection(context))
				weatherDes = "Set location";
			else 
				weatherDes = "No internet";
			
			updateWeatherWidget();
		}

	}

	/**
	 * A null result replaces only the description; temperature, unit, location and icon code keep
	 * their previous values.
	 */
	public void setWeather(Weather weather){


		if(weather!=null){

			temp = String.valueOf(weather.condition.temp);

			tempUnit = weather.units.temperature;
			weatherDes = weather.condition.description;
			location = weather.location.name;
			code = weather.condition.code;

		}
		else
			weatherDes = "Data not found";

	}
	
	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; a missing service or any other exception gives false.
	 */
	public static boolean checkInternetConnection(Context ctx) {
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if((connectivityManager.getActiveNetworkInfo() != null)
					&& connectivityManager.getActiveNetworkInfo().isAvailable()
					&& connectivityManager.getActiveNetworkInfo().isConnected()) {

				return true;
			} else {
				return  false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Each field is looked up by theme layout name, so a theme may omit any of them; setText and
	 * setDrawableBitmap ignore null views.
	 */
	private View updateWeatherView(View remoteViews){

		TextView wetherDesView =  (TextView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("descrWeatherWidget",context));
		   TextView tempView =  (TextView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("tempWidget",context));
	     TextView locationView =  (TextView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("locationWidget",context));
	     TextView tempUnitView =  (TextView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("tempUnitWidget",context));
	     ImageView imgWeatherView =  (ImageView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("imgWeatherWidget",context));

		setText(weatherDes, wetherDesView);
		setText(temp, tempView);
		setText(location, locationView);
		setText(tempUnit, tempUnitView);
		setDrawableBitmap(code, imgWeatherView);

		return remoteViews;

	}

	/**
	 * Formats the current time into each clock field with the patterns above; setClockText skips
	 * views the layout lacks.
	 */
	public View updateClockView(View remoteViews){


		TextView timeView =  (TextView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("time_View",context));
		TextView timeUnitView =  (TextView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("time_unit_View",context));
    	TextView dateView =  (TextView) remoteViews.findViewById(GetThemeResourses.getLayoutResId("date_View",context));

		setClockText(Time_Format, timeView);
		setClockText(Time_Unit_Format, timeUnitView);
    	setClockText(Date_Format, dateView);

		return remoteViews;

	}

	public void setClockText(String clockFormat,TextView textView){

		if(textView!=null){
			// A new Calendar on each call makes the text show the moment of the refresh.
			Calendar mCalendar = Calendar.getInstance();
			String text = (String) DateFormat.format(clockFormat, mCalendar);	
			textView.setTypeface(typeface);
			textView.setTextColor(textColor);
			textView.setText(text);
		}
	}


	/**
	 * Scales dip by display density and truncates, so 10 dp at density 1.5 gives 15 px.
	 */
	public static int convertDiptoPix(Context context, float dip){

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Zero-pads to two digits: 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0"+String.valueOf(c);
	}

	/**
	 * Converts 24-hour to 12-hour text by subtracting 12 above noon: 13 gives "01", 12 stays "12",
	 * and 0 gives "00".
	 */
	public String convertToNormal(int hour){

		return pad(hour > 12 ? hour-12 : hour);

	}


	private void setDrawableBitmap(int code,ImageView imageView) {

		if(imageView !=null){

			// Codes 0 to 47 pick the drawable weather_<code>, so 32 loads weather_32; any other
			// code, including the default -1, keeps weather_error.
			int wether_resId = R.drawable.weather_error;
			
			if(code >=0 && code <=47)
				wether_resId = context.getResources().getIdentifier("weather_"+code, "drawable",context.getPackageName());
	
			Paint mPaint = new Paint();		
			// Multiplies each color channel by textColor so the icon is tinted to match the text.
			ColorFilter filter = new LightingColorFilter(textColor, 1);
			mPaint.setColorFilter(filter);
	
			Bitmap bmpOriginal = BitmapFactory.decodeResource(context.getResources(), wether_resId);
			Bitmap bitmap = Bitmap.createBitmap(bmpOriginal);
			// A Canvas needs a mutable bitmap, so the decoded image is copied as mutable ARGB_8888
			// before drawing.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
	
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
	
			imageView.setImageBitmap(bitmap);
		}

	}

	public void setText(String text,TextView textView){
		
		if(textView != null){
			textView.setTypeface(typeface);
			textView.setTextColor(textColor);
			textView.setText(text);
		}
		
	}
	
	/**
	 * Same walk as updateWeatherWidget, but it refreshes only the clock fields of views the
	 * manager already holds.
	 */
	public void updateTimeWidget(){

		// Get all ids
	
		int[] allWidgetIds = megaWidgetManager.getAppWidgetIds(thisWidget);
		Log.d(TAG, "update Weather Widgets "+allWidgetIds.length);
		
		for (int widgetId : allWidgetIds) {

			
			View remoteViews = megaWidgetManager.getAppWidgetViews(widgetId);

			if(remoteViews != null){
			
				remoteViews = updateClockView(remoteViews);

				megaWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
	}

}
