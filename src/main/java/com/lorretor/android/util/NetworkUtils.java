/*
 * Answers whether the device currently has a connected default network.
 */
package com.lorretor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	/**
	 * True when the active network (Wi-Fi or mobile) is connected.
	 */
	public static boolean haveNetworkConnection(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, which gives false. The
		// call needs the ACCESS_NETWORK_STATE permission.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
