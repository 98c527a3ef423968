package com.google.android.zagat.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorretor.android.util.NetworkUtils;
import com.google.android.zagat.app.ZagatApplication;

/**
 * The Class ZagatNetworkUtils.
 */
public class ZagatNetworkUtils extends NetworkUtils {
	
	/**
	 * Checks for a network connection, recording in the preferences when none is found.
	 *
	 * @return true, if successful
	 */
	public static boolean haveNetworkConnection() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ZagatApplication.context);
		boolean checkNetwork = prefs.getBoolean("NetworkCheck", false);
		boolean hasNetwork = NetworkUtils.haveNetworkConnection(ZagatApplication.context);
		// "NetworkCheck" is written only the first time no connection is found. Nothing here sets
		// it back to false.
		if (!hasNetwork && !checkNetwork) {
			// commit() writes to storage synchronously before returning.
			prefs.edit().putBoolean("NetworkCheck", true).commit();
		}
		return hasNetwork;
	}
	
	public static void reset() {
	}
}
