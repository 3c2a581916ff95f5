package com.home.kite.launcher.widgets.weather;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Each start runs one weather fetch, and the result arrives asynchronously. Nothing binds to it,
 * so onBind returns null.
 */
public class KiteWeatherService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		KiteWeather myWeather = new KiteWeather(this);
		myWeather.getWeather();
		
		Log.d("MyClockWidgetProvider","ClockService: timeUpdate");
		// The fetch answers on its own thread, so the service is done once it has started it.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.d("MyClockWidgetProvider","ClockService: onDestroy");
		super.onDestroy();
	}

}
