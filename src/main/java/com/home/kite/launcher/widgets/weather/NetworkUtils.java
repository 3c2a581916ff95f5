/*
 * Maps the currently active network to one of four int constants. The Context is used only to
 * reach ConnectivityManager, and no state is kept.
 */
package com.home.kite.launcher.widgets.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;
	public static final int TYPE_OTHER = 3;

	/**
	 * TYPE_NOT_CONNECTED (0) when there is no connected network, else the kind of the active one.
	 */
	public static int getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as TYPE_NOT_CONNECTED.
		if (activeNetwork == null || !activeNetwork.isConnected())
			return TYPE_NOT_CONNECTED;
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			return TYPE_WIFI;
		if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
			return TYPE_MOBILE;
		// Every network type other than Wi-Fi and mobile, such as Ethernet or VPN, falls into
		// TYPE_OTHER.
		return TYPE_OTHER;
	}
}
