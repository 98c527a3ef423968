package com.google.android.zagat.utils;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.location.GoogleLocationHelper;
import com.google.zagat.R;

/**
 * The Class GoogleLocationCheck.
 */
public class GoogleLocationCheck {
	
	/**
	 * Prompts the user when location use for Google services is turned off.
	 * 
	 * @param activity the activity
	 */
	public static void checkLocationServices(final ZagatActivity activity) {
		// Prompts only when the check is enforceable and the location-for-services setting reads
		// 0. Any other value shows nothing.
		if (GoogleLocationHelper.isEnforceable(activity) 
				&& GoogleLocationHelper.getUseLocationForServices(activity) == 0) {
			promptActivation(activity);
		}
	}
	
	/**
	 * Prompt to enable "My Location".
	 *
	 * @param activity the activity
	 */
	private static void promptActivation(final ZagatActivity activity) {
		String title = activity.getString(R.string.app_name);
		String msg = activity.getString(R.string.location_services_disabled);
		String pos = activity.getString(android.R.string.yes);
		String neg = activity.getString(R.string.dismiss);
		activity.getDialogModule().makeQuestion(msg, title, pos, neg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Only the positive button acts, opening the Google apps location
							// settings screen. Dismiss just closes the dialog.
							Intent intent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
			                activity.startActivity(intent);
						}
					}
		});
	}
}
