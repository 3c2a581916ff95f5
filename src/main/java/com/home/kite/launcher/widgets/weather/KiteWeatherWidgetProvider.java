/*
 * Connects the weather widget to the launcher's widget lifecycle. Binding a widget builds a
 * KiteWeather to fill and register its view. It then schedules two repeating alarms: one starts
 * KiteWeatherService about hourly and one starts KiteClockService every minute. The two
 * PendingIntents live in static fields shared across provider instances, so each is created once
 * per process and reused both for scheduling and, after the last widget goes away, for cancelling
 * in onDeleted.
 */
package com.home.kite.launcher.widgets.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.home.kite.launcher.widget.KiteWidgetManager;
import com.home.kite.launcher.widget.KiteWidgetProvider;

import java.util.Calendar;

public class KiteWeatherWidgetProvider extends KiteWidgetProvider{

	 private static final int pendingRequestCode = 1003;
	 private static PendingIntent weatherService = null;
	 private static PendingIntent clockService = null;
	 /**
	  * One minute in milliseconds, used as both the weather alarm's start delay and the clock
	  * alarm's period.
	  */
	 long minute = 60000;


		@Override
		public void onBind(Context context, KiteWidgetManager appManager,
				int appWidgetId) {
			super.onBind(context, appManager, appWidgetId);
			
			KiteWeather myWeather = new KiteWeather(context);
			myWeather.bindWidget(appWidgetId);
			sendUpdateIntent(context);
			
		}
		
		  /**
		   * Both PendingIntents share request code 1003 yet stay distinct because their intents
		   * name different services. RTC alarms do not wake a sleeping device, and scheduling the
		   * same PendingIntent again replaces its earlier alarm rather than adding a second one.
		   */
		  public void sendUpdateIntent(Context context){
		        
			  
		        AlarmManager m = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		        Calendar c = Calendar.getInstance();
		        long firstTime = c.getTimeInMillis();
		        firstTime +=minute;

		        Intent weatherIntent = new Intent(context, KiteWeatherService.class);
		        
		        Log.d("MyClockWidgetProvider"," firstTime: "+firstTime);
		        
		        // FLAG_CANCEL_CURRENT matters only on first creation; later binds in the same
		        // process reuse the cached PendingIntent.
		        if(weatherService==null)
		        	weatherService = PendingIntent.getService( context, pendingRequestCode, weatherIntent, PendingIntent.FLAG_CANCEL_CURRENT );
		        m.setInexactRepeating(AlarmManager.RTC, firstTime, AlarmManager.INTERVAL_HOUR, weatherService);
		        
		        Intent intent = new android.content.Intent(context,KiteClockService.class);
		        
		        if(clockService==null)  
		        	clockService = PendingIntent.getService( context, pendingRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT );
		        
		        m.setInexactRepeating(AlarmManager.RTC, minute, minute, clockService);
		        

		    }
	 
		 /**
		  * Once the last weather widget is removed, cancels both alarms and stops both services so
		  * nothing refreshes a removed widget.
		  */
		 @Override
		public void onDeleted(Context context, int[] appWidgetIds) {
			 
			super.onDeleted(context, appWidgetIds);
			
			Log.d("MyClockWidgetProvider",
					"onDeleted");
			// Nothing is cancelled or stopped while any widget of this provider is still
			// registered.
			if (KiteWidgetManager.getInstance().getAppWidgetIds(new ComponentName(context, KiteWeatherWidgetProvider.class)).length > 0)
				return;
			AlarmManager m = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		    m.cancel(weatherService);
		 
			Intent weatherIntent = new Intent(context, KiteWeatherService.class);
			context.stopService(weatherIntent);
			
			Log.d("MyClockWidgetProvider",
					"onDeleted");
			 m.cancel(clockService);
			 Intent clockIntent = new Intent(context, KiteClockService.class);
			 context.stopService(clockIntent);

		}
	 
	
}
