/*
 * Each start of this service builds a CustomWidget and asks it to update every widget of
 * CustomWidgetProvider through the KiteWidgetManager singleton. onBind returns null, so the
 * service can only be started, never bound.
 */
package com.home.kite.launcher.widget;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm CustomWidgetProvider sets: each start re-themes the views of every bound
 * CustomWidget. Nothing binds to it.
 */
public class CustomWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CustomWidget customWidget = new CustomWidget(this);
		customWidget.UpdateCustomWidget(new ComponentName(this, CustomWidgetProvider.class),
				KiteWidgetManager.getInstance());
		// Returns the default start result from Service. Nothing in this class stops the service
		// after the update.
		return super.onStartCommand(intent, flags, startId);
	}
}
