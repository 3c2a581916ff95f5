/*
 * Each start of this service builds a KiteThemeWidget and asks it to update every widget of
 * KiteThemeWidgetProvider. onBind returns null, so the service runs only when started.
 */
package com.home.kite.launcher.widget.theme;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm KiteThemeWidgetProvider sets: each start rebuilds the views of every bound
 * theme widget. Nothing binds to it.
 */
public class KiteThemeWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KiteThemeWidget themeWidget = new KiteThemeWidget(this);
		themeWidget.UpdateCustomWidget(new ComponentName(this, KiteThemeWidgetProvider.class));
		// Returns the default start result from Service. Nothing in this class stops the service
		// after the update.
		return super.onStartCommand(intent, flags, startId);
	}
}
