/*
 * Keeps a per-package count of showing notifications in a static map shared by the listener and
 * any caller of getCount. Connect, post, removal and the list command each rebuild the whole map
 * from getActiveNotifications rather than adjusting it. After each rebuild the service sends
 * NL_UPDATE. getCount and the recount both lock the map, so a reader never sees it half rebuilt.
 */
package com.home.kite.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashMap;

/**
 * Notification listener: keeps how many notifications each package has showing, so app icons can
 * show the count. A broadcast of NL_ACTION with NL_COMMAND = NL_LIST makes it count again; after
 * every count it sends NL_UPDATE (to this package) so views showing counts refresh from
 * getCount.
 */
public class NLService extends NotificationListenerService {

	public static final String NL_ACTION = "com.home.kite.launcher.NOTIFICATION_LISTENER_SERVICE";
	public static final String NL_COMMAND = "command";
	public static final String NL_LIST = "list";
	public static final String NL_UPDATE = "com.home.kite.launcher.NOTIFICATION_COUNTS_CHANGED";

	/**
	 * Static so getCount works without a reference to the service. Maps a package name to its
	 * count.
	 */
	private static final HashMap<String, Integer> counts = new HashMap<String, Integer>();

	private BroadcastReceiver commandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (NL_LIST.equals(intent.getStringExtra(NL_COMMAND))) {
				countNotifications();
			}
		}
	};

	/**
	 * The number of notifications the package has showing; 0 when it has none or the listener has
	 * no access.
	 */
	public static int getCount(String packageName) {
		synchronized (counts) {
			Integer count = counts.get(packageName);
			return count == null ? 0 : count;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered for the service's whole life and unregistered in onDestroy.
		registerReceiver(commandReceiver, new IntentFilter(NL_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(commandReceiver);
		// Clearing and announcing on shutdown makes every icon read 0 once the listener goes away.
		synchronized (counts) {
			counts.clear();
		}
		sendBroadcast(new Intent(NL_UPDATE).setPackage(getPackageName()));
		super.onDestroy();
	}

	@Override
	public void onListenerConnected() {
		countNotifications();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		countNotifications();
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		countNotifications();
	}

	/**
	 * Recounts from the notifications showing now. Before the listener is bound the system
	 * returns null, and the counts stay as they were.
	 */
	void countNotifications() {
		StatusBarNotification[] active = getActiveNotifications();
		if (active == null)
			return;
		synchronized (counts) {
			// Rebuilt from scratch, so a package whose notifications were all removed drops out
			// and reads as 0. For example, two notifications from one package and one from another
			// give counts of 2 and 1.
			counts.clear();
			for (StatusBarNotification sbn : active) {
				Integer count = counts.get(sbn.getPackageName());
				counts.put(sbn.getPackageName(), count == null ? 1 : count + 1);
			}
		}
		// setPackage limits the update to this app's own receivers.
		sendBroadcast(new Intent(NL_UPDATE).setPackage(getPackageName()));
	}
}
