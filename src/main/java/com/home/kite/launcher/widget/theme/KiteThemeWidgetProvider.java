/*
 * Widget provider for the theme widget. On bind it builds the widget's view and sets an inexact
 * repeating RTC alarm that starts KiteThemeWidgetService through a PendingIntent. On deletion, if
 * no theme widgets remain, it cancels that alarm and stops the service.
 */
package com.home.kite.launcher.widget.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.home.kite.launcher.Log;
import com.home.kite.launcher.widget.KiteWidgetManager;
import com.home.kite.launcher.widget.KiteWidgetProvider;

public class KiteThemeWidgetProvider extends KiteWidgetProvider {
	/**
	 * Static, so every provider instance schedules and cancels the same PendingIntent.
	 */
	private static PendingIntent service = null;
	private static final int pendingRequestCode = 1001;
	/**
	 * Ten seconds in milliseconds, used as both the trigger time and the repeat interval. An RTC
	 * trigger time of 10000 ms is long past, so the first alarm is due at once.
	 */
	long interval = 10 * 1000;
	
	@Override
	public void onBind(Context context, KiteWidgetManager appWidgetManager, int appWidgetId) {
		super.onBind(context, appWidgetManager, appWidgetId);
		KiteThemeWidget themeWidget = new KiteThemeWidget(context);
		themeWidget.bindWidget(appWidgetId);
		sendUpdateIntent(context);
	}
	
	public void sendUpdateIntent(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent serviceIntent = new Intent(context, KiteThemeWidgetService.class);
		// Created only once per process and reused by every later bind.
		if(service == null) {
			service = PendingIntent.getService(context, pendingRequestCode, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		alarmManager.setInexactRepeating(AlarmManager.RTC, interval, interval, service);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.d("MyClockWidgetProvider", "onDeleted");
		// Theme widgets still placed keep the alarm and the service.
		if (KiteWidgetManager.getInstance().getAppWidgetIds(new ComponentName(context, KiteThemeWidgetProvider.class)).length > 0)
			return;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(service);
		Intent serviceIntent = new Intent(context, KiteThemeWidgetService.class);
		context.stopService(serviceIntent);
	}
}
