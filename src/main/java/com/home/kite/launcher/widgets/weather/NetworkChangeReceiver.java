/*
 * Handles every broadcast except boot completion. Once NetworkUtils reports any connection, it
 * notifies the single static listener, if one is set, and starts a new weather fetch through a
 * fresh KiteWeather.
 */
package com.home.kite.launcher.widgets.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        int status = NetworkUtils.getConnectivityStatusString(context);

        Log.d("NetworkChangeReceiver",
				"NetworkChangeReceiver status: "+status);
        if(!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
        	
            
            if (status != NetworkUtils.TYPE_NOT_CONNECTED){
            	
            	if(networkChangeListner!=null)
            		networkChangeListner.onNetworkEnabled();
            	
            	KiteWeather myWeather = new KiteWeather(context);
    			myWeather.getWeather();
            }
        }
    }
    
    /**
     * Single shared slot: setting a listener replaces the previous one, and null clears it.
     */
    public static NetworkChangeListner networkChangeListner;

	public static void setNetworkChangeListner(NetworkChangeListner networkChangeListner) {
		
		NetworkChangeReceiver.networkChangeListner = networkChangeListner;
	}
}
