/*
 * Process-wide registry of in-launcher widgets. It hands out ids from a counter, keeps a
 * KiteWidgetInfo per id, and talks to providers through explicit broadcasts using the action and
 * extra constants below. A bind registers the info and sends BIND; the provider builds a view and
 * calls bindAppWidget, which stores it and asks the Launcher to show it. Updates send UPDATE, and
 * the provider stores the new view through updateAppWidget. setmLauncher must run before a widget
 * that is not preloaded is bound.
 */
package com.home.kite.launcher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.home.kite.launcher.KiteWidgetInfo;
import com.home.kite.launcher.Launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class KiteWidgetManager {

	private static KiteWidgetManager INSTANCE = new KiteWidgetManager();
	/**
	 * Ids start at 1 and are never reused. Because the counter lives in memory, a new process
	 * starts again from 1.
	 */
	private AtomicInteger seq = new AtomicInteger(0);
	/**
	 * Maps each appWidgetId to its widget info, view and click targets.
	 */
	private HashMap<Integer, KiteWidgetInfo> hashMap = new HashMap<Integer, KiteWidgetInfo>();
	
	private Launcher mLauncher;

	public static final String ACTION_APPWIDGET_UPDATE = "com.home.kite.launcher.ACTION_APPWIDGET_UPDATE";

	public static final String ACTION_APPWIDGET_OPTIONS_CHANGED  = "com.home.kite.launcher.ACTION_APPWIDGET_OPTIONS_CHANGED";
	
	public static final String ACTION_APPWIDGET_DELETED = "com.home.kite.launcher.ACTION_APPWIDGET_DELETED";
	
	public static final String ACTION_APPWIDGET_ENABLED = "com.home.kite.launcher.ACTION_APPWIDGET_ENABLED";
	
	public static final String ACTION_APPWIDGET_DISABLED = "com.home.kite.launcher.ACTION_APPWIDGET_DISABLED";

	public static final String ACTION_APPWIDGET_RESTORED = "com.home.kite.launcher.ACTION_APPWIDGET_RESTORED";
	
	/**
	 * Sent when widget is bound
	 */
	public static final String ACTION_APPWIDGET_BIND = "com.home.kite.launcher.ACTION_APPWIDGET_BIND";

	/** Extra holding the id of the widget a broadcast refers to. **/
	public static final String EXTRA_APPWIDGET_ID = "com.home.kite.launcher.EXTRA_APPWIDGET_ID";

	/**
	 * Extra holding a bundle with the widget's options.
	 */
	public static final String EXTRA_APPWIDGET_OPTIONS = "com.home.kite.launcher.EXTRA_APPWIDGET_OPTIONS";

	/** An int array of the ids that will be affected. */
	public static final String EXTRA_APPWIDGET_IDS = "com.home.kite.launcher.EXTRA_APPWIDGET_IDS";
	
	public static final String EXTRA_APPWIDGET_OLD_IDS = "com.home.kite.launcher.EXTRA_APPWIDGET_OLD_IDS";
	
	public static KiteWidgetManager getInstance() {
		return INSTANCE;
	}

	public void setmLauncher(Launcher mLauncher) {
		this.mLauncher = mLauncher;
	}
	
	/**
	 * Unique Id for a widget is required so as to distinct a widget from another when a new widget
	 * is being added to the screen
	 */
	public int getUniqueId() {		
		// The first call returns 1, then 2, and so on. The atomic increment keeps concurrent
		// callers from getting the same id.
		return seq.incrementAndGet();
	}
	
	public boolean bindKiteWidgetId(KiteWidgetInfo megaWidgetInfo, Context context) {
		
		int appWidgetId = getUniqueId();
		// The id is written into the info before it is stored and broadcast, so the provider's
		// callbacks can look it up.
		megaWidgetInfo.appWidgetId = appWidgetId;
		hashMap.put(appWidgetId, megaWidgetInfo);
		//Broadcast sent to the widget provider
		Intent intent = new Intent();
		// An explicit component sends the broadcast only to that widget's own provider.
		intent.setComponent(megaWidgetInfo.componentName);
		intent.setAction(ACTION_APPWIDGET_BIND);
		intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
		context.sendBroadcast(intent);
		
		return true;
	}
	
	public boolean updateMegaWidgetView(KiteWidgetInfo megaWidgetInfo, Context context) {
		
		//Broadcast sent to the widget provider
		Intent intent = new Intent();
		intent.setComponent(megaWidgetInfo.componentName);
		intent.setAction(ACTION_APPWIDGET_UPDATE);
		// Sent as a one-element array because the provider ignores UPDATE broadcasts without a
		// non-empty EXTRA_APPWIDGET_IDS.
		intent.putExtra(EXTRA_APPWIDGET_IDS, new int[] {megaWidgetInfo.appWidgetId});
		context.sendBroadcast(intent);
		
		return true;
	}
	
	public int[] getAppWidgetIds(ComponentName componentName) {
		
		ArrayList<Integer> widgetkeys = new ArrayList<Integer>();
		// Linear scan of every registered widget. equals is called on the argument, so
		// componentName must not be null, and ids come back in map order, not in id order.
		for (Map.Entry<Integer, KiteWidgetInfo> entry : hashMap.entrySet()) {
			if (componentName.equals(entry.getValue().componentName)) 
			{
				int key = entry.getKey();
				widgetkeys.add(key);
			}
		}
		
		return convertIntegers(widgetkeys);
	}
	
	/**
	 * Unboxes each element into a new array of the same length; an empty list gives an empty
	 * array.
	 */
	public int[] convertIntegers(ArrayList<Integer> integers) {
	    int[] ret = new int[integers.size()];
	    for (int i=0; i < ret.length; i++) {
	        ret[i] = integers.get(i).intValue();
	    }
	    return ret;
	}
	
	public void updateAppWidget(int widgetId,View view) {
		// An id not in the map is ignored.
		if(hashMap.get(widgetId)!=null)
			hashMap.get(widgetId).megaWidgetView = view;
	}
	
	public void bindAppWidget(int appWidgetId,View view) {
		KiteWidgetInfo kiteWidget = hashMap.get(appWidgetId);
		if(kiteWidget!=null)
			kiteWidget.megaWidgetView = view;
		// For a preloaded widget only the view is stored; any other widget is handed to the
		// Launcher, so mLauncher must be set by then.
		if(kiteWidget!=null && !kiteWidget.isPreloaded()) {
			mLauncher.bindMegaWidget(kiteWidget);
		}
	}
	
	/**
	 * Method to get the View linked to that particular widget Id
	 * @param appWidgetId
	 * @return
	 */
	public View getAppWidgetViews(int appWidgetId) {
		// Throws NullPointerException for an id not in the map, and returns null for an id whose
		// view is not bound yet.
		return hashMap.get(appWidgetId).megaWidgetView;
	}

	public void deleteKiteWidget(KiteWidgetInfo megaWidgetInfo, Context context) {
		
		// Deleting an unknown or already deleted widget does nothing and sends no broadcast.
		if (hashMap.containsKey(megaWidgetInfo.appWidgetId)) {
			// Removal comes before the broadcast, so the provider's getAppWidgetIds no longer sees
			// this id.
			hashMap.remove(megaWidgetInfo.appWidgetId);
			//Broadcast sent to the widget provider
			Intent intent = new Intent();
			intent.setComponent(megaWidgetInfo.componentName);
			intent.setAction(ACTION_APPWIDGET_DELETED);
			intent.putExtra(EXTRA_APPWIDGET_ID, megaWidgetInfo.appWidgetId);
			context.sendBroadcast(intent);
		}
	}
	
	public void setPendingComponentNameInfo(int appWidgetId,ComponentName pendingCompName) {
		// These setters require a registered id; an unknown one throws NullPointerException.
		hashMap.get(appWidgetId).onClickCompName = pendingCompName;
	}
	
	public void setPendingIntentInfo(int appWidgetId,Intent intent) {
		hashMap.get(appWidgetId).intent = intent;
	}
	
	public void setPendingPackageName(int appWidgetId,String pkgName) {
		hashMap.get(appWidgetId).packageName = pkgName;
	}
}
