/*
 * Subclass of the widget receiver for the launcher's own widget. On bind it builds the widget view
 * and schedules a repeating alarm that starts CustomWidgetService. On delete it cancels that alarm
 * and stops the service, once no widget of this provider remains. The PendingIntent is kept in a
 * static field so that cancel receives the same intent the alarm was set with.
 */
package com.home.kite.launcher.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.home.kite.launcher.Log;

public class CustomWidgetProvider extends KiteWidgetProvider {
	private static final int pendingRequestCode = 1001;
	/**
	 * Period of the repeating alarm in milliseconds, 10 seconds; the same value is used as the
	 * first trigger time.
	 */
	long interval = 10000;

	private static PendingIntent service = null;

	@Override
	public void onBind(Context context, KiteWidgetManager appWidgetManager,
			int appWidgetId) {
		CustomWidget customWidget = new CustomWidget(context);
		
		customWidget.bindWidget(appWidgetId, appWidgetManager);
		
		sendUpdateIntent(context);
	}
	
	public void sendUpdateIntent(Context context) {
		AlarmManager m = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, CustomWidgetService.class);
		if (service == null) {
			service = PendingIntent.getService(context, pendingRequestCode, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// RTC counts wall-clock time since the epoch, so a trigger time of 10,000 ms lies in the
		// past and the first alarm fires right away. Setting it again with the same PendingIntent
		// on each bind replaces the earlier alarm.
		m.setInexactRepeating(AlarmManager.RTC, interval, interval,
				service);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.d("MyClockWidgetProvider", "onDeleted");
		// Widgets still placed keep the alarm and the service.
		if (KiteWidgetManager.getInstance().getAppWidgetIds(new ComponentName(context, CustomWidgetProvider.class)).length > 0)
			return;
		// deleteKiteWidget removes the id from the map before broadcasting, so the check above
		// does not count the widget being deleted. Reaching here means the last one is gone.
		AlarmManager m = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		m.cancel(service);
		Intent i = new Intent(context, CustomWidgetService.class);
		context.stopService(i);
	}

}
