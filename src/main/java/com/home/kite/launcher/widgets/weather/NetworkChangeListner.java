/*
 * Callback that NetworkChangeReceiver invokes when it sees a connected network.
 */
package com.home.kite.launcher.widgets.weather;

public interface NetworkChangeListner {

	 public void onNetworkEnabled();
}
