/*
 * A plain record that KiteWidgetManager and Launcher share for one launcher widget. It is filled
 * in when the widget is bound, then read by Launcher.bindMegaWidget to place megaWidgetView and to
 * choose what a tap starts.
 */
package com.home.kite.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

/**
 * One of the launcher's own widgets, as KiteWidgetManager keeps it. componentName is the provider
 * the broadcasts go to; megaWidgetView is the view the provider bound; a tap starts
 * onClickCompName, else intent, else the store page of packageName when one is set.
 */
public class KiteWidgetInfo {

	public int appWidgetId;
	public ComponentName componentName;
	/**
	 * Launcher.bindMegaWidget adds this view and sets its click listener directly, so it must be
	 * set before that call.
	 */
	public View megaWidgetView;
	public ComponentName onClickCompName;
	public Intent intent;
	public String packageName;
	/**
	 * True for a widget whose view the launcher places itself, so binding only stores the view
	 * and does not hand it to Launcher.bindMegaWidget.
	 */
	public boolean preloaded;

	public KiteWidgetInfo() {
	}

	public boolean isPreloaded() {
		return preloaded;
	}
}
