/*
 * Looks up one settings row through the content resolver and reduces the outcome to a number,
 * falling back to 2. It also checks separately whether any activity answers the Google apps
 * location settings action.
 */
package com.google.android.zagat.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads Google's "use location for Google services" setting from the Google settings provider.
 */
public class GoogleLocationHelper {

	/**
	 * The value returned when the setting has no row or cannot be read.
	 */
	private static final int USE_LOCATION_FOR_SERVICES_NOT_SET = 2;

	private static final Uri GOOGLE_SETTINGS_CONTENT_URI = Uri.parse("content://com.google.settings/partner");

	/**
	 * True when the device has Google's location settings screen, so the setting can be changed.
	 */
	public static boolean isEnforceable(Context context) {
		Intent intent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
		// resolveActivity returns null when no installed activity handles the action, which is the
		// false case.
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}

	/**
	 * 0 when the setting is off, 1 when on, 2 when not set.
	 */
	public static int getUseLocationForServices(Context context) {
		int value = USE_LOCATION_FOR_SERVICES_NOT_SET;
		Cursor c = null;
		try {
			// Asks for the value column of the row named use_location_for_services. A missing
			// provider gives a null cursor or an exception, and both end in the default.
			c = context.getContentResolver().query(GOOGLE_SETTINGS_CONTENT_URI, new String[] { "value" },
					"name=?", new String[] { "use_location_for_services" }, null);
			if (c != null && c.moveToNext()) {
				// Only the first row counts. A null or non-numeric value makes parseInt throw
				// NumberFormatException, which is caught below, so the result stays 2.
				value = Integer.parseInt(c.getString(0));
			}
		} catch (RuntimeException e) {
			// No provider on this device, or a value that is not a number: not set.
		} finally {
			if (c != null) {
				// Closed in finally, so the cursor is released on every path, including the caught
				// exception.
				c.close();
			}
		}
		return value;
	}
}
