/*
 * Base broadcast receiver that turns the manager's widget actions into callbacks, much like the
 * platform's AppWidgetProvider. onReceive matches the action, reads and checks the extras, then
 * calls the hook. Every hook here is empty, so a subclass overrides only the events it handles. An
 * action that matches no branch is ignored.
 */
package com.home.kite.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class KiteWidgetProvider extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (KiteWidgetManager.ACTION_APPWIDGET_BIND.equals(action)) {		//Appwidget bind
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// getInt gives 0 when the key is missing. getUniqueId starts at 1, so 0 matches no
				// registered widget.
				int appWidgetId = extras.getInt(
						KiteWidgetManager.EXTRA_APPWIDGET_ID);
				//Notify via callback	
				onBind(context, KiteWidgetManager.getInstance(), appWidgetId);
			}
		}
		else if (KiteWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {	//Appwidget update
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int [] appWidgetIds = extras.getIntArray(
						KiteWidgetManager.EXTRA_APPWIDGET_IDS);
				// An update without a non-empty id array calls no hook.
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					//Notify via callback	
					onUpdate(context, KiteWidgetManager.getInstance(), appWidgetIds);
				}
			}
		} 
		else if (KiteWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {	//Appwidget delete
			
			Bundle extras = intent.getExtras();
			if(extras != null) {
				
				// The presence check keeps a missing id from being reported as the default 0.
				if(extras.containsKey(KiteWidgetManager.EXTRA_APPWIDGET_ID)) {
					int appWidgetId = extras.getInt(KiteWidgetManager.EXTRA_APPWIDGET_ID);
					//Notify via callback	
					onDeleted(context, new int[] {appWidgetId});
				}
			}
		}
		else if (KiteWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {	//Appwidget options changed
			Bundle extras = intent.getExtras();
			if(extras != null) {
				
				// Both the id and the options bundle must be present, or no hook is called.
				if(extras.containsKey(KiteWidgetManager.EXTRA_APPWIDGET_ID) 
						&& extras.containsKey(KiteWidgetManager.EXTRA_APPWIDGET_OPTIONS)) {
					int appWidgetId = extras.getInt(KiteWidgetManager.EXTRA_APPWIDGET_ID);
					Bundle widgetExtras = extras.getBundle(KiteWidgetManager.EXTRA_APPWIDGET_OPTIONS);
					//Notify via callback	
					onAppWidgetOptionsChanged(context, KiteWidgetManager.getInstance(), appWidgetId, widgetExtras);
				}
			}
		} else if (KiteWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			
			// Enabled and disabled carry no extras, so the hooks get only the context.
			onEnabled(context);
			
		} else if (KiteWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			
			onDisabled(context);
			
		} else if (KiteWidgetManager.ACTION_APPWIDGET_RESTORED.equals(action)) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				
				int[] oldWidgetIds = extras.getIntArray(KiteWidgetManager.EXTRA_APPWIDGET_OLD_IDS);
				int[] newWidgetIds = extras.getIntArray(KiteWidgetManager.EXTRA_APPWIDGET_IDS);
				// Only the old ids are checked. The new ids go to onRestored and onUpdate as they
				// are, so onUpdate can get null here, unlike in the UPDATE branch.
				if(oldWidgetIds != null && oldWidgetIds.length > 0) {
					//Notify via callback	
					onRestored(context, oldWidgetIds, newWidgetIds);
					
					//Update widget
					onUpdate(context, KiteWidgetManager.getInstance(), newWidgetIds);
				}
			}
		}
	}
	
	
	
	/**
	 * Called when a widget is to be bound; override to perform any operations
	 * for the widget being bound.
	 * 
	 * @param context context of the widget
	 * @param appWidgetManager widget manager holding the bound widgets
	 * @param appWidgetId id of the widget being bound
	 */
	public void onBind(Context context, KiteWidgetManager appWidgetManager,
			int appWidgetId) {
		
	}

	/**
	 * Called with a non-empty id array from an UPDATE broadcast, and after a restore.
	 */
	public void onUpdate(Context context, KiteWidgetManager kiteWidgetManager,
			int[] appWidgetIds) {
		
	}

	public void onAppWidgetOptionsChanged(Context context,
			KiteWidgetManager kiteWidgetManager, int megaWidgetId, Bundle widgetExtras) {
		
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		
	}
	
	public void onEnabled(Context context) {
		
	}
	
	public void onDisabled(Context context) {
		
	}
	
	public void onRestored(Context context, int[] appWidgetOldIds,int[] appWidgetNewIds) {
		
	}
}
