/*
 * Each start of this service builds a KiteWeather for this context and calls updateTimeWidget.
 * onBind returns null, so the service runs only when started.
 */
package com.home.kite.launcher.widgets.weather;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started every minute by the alarm KiteWeatherWidgetProvider sets: redraws the clock fields of
 * every weather widget. Nothing binds to it.
 */
public class KiteClockService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KiteWeather myWeather = new KiteWeather(this);
		myWeather.updateTimeWidget();
		// Returns the default start result from Service. Nothing here stops the service between
		// the minutely starts.
		return super.onStartCommand(intent, flags, startId);
	}
}
