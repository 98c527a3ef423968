/*
 * Asks a server for the latest app version and compares its version_code with the installed
 * versionCode. The work runs on the activity's handler. When the server's code is higher, it shows
 * either a dismissable or a required update dialog and logs analytics for the prompt and the
 * user's choice. The positive button in both dialogs calls updateApp, which uses the app_url saved
 * from the reply, or else the package's market URL. Declining a required update finishes the
 * activity.
 */
package com.google.android.zagat.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.request.AppVersionRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.zagat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AppVersionCheck.
 */
public class AppVersionCheck implements AppVersionRequest.AppVersionRequestCallback {
	
	/** The m activity. */
	ZagatActivity mActivity;
	
	/** The m update uri. */
	private String mUpdateUri;
	
	/**
	 * Instantiates a new app version check.
	 * 
	 * @param activity the activity
	 */
	public AppVersionCheck(ZagatActivity activity) {
		// The activity supplies the handler, the dialog module, package info, string resources,
		// and finish().
		mActivity = activity;
	}
	
	/**
	 * Check version.
	 */
	public void CheckVersion() {
		// The reply arrives later through done().
		AppVersionRequest.getAppVersion(this);
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.zagat.request.AppVersionRequest.AppVersionRequestCallback#done(com.google.android.zagat.request.ZagatResponse, java.lang.Throwable, java.lang.String)
	 */
	@Override
	public void done(final ZagatResponse response, Throwable t, String error) {
		// A null response produces no prompt and no error handling; t and error are not used.
		if (response != null) {
			// Posting moves the JSON handling and dialog display onto the handler's thread.
			mActivity.getActivityModule().getHandler().post(new Runnable() {
				@Override
				public void run() {				
					try {
						// A missing key or a non-object "android" entry throws JSONException,
						// which is swallowed, so no prompt is shown. Nor is one for a reply
						// without a "data" object, such as an error reply.
						if (response.getDataAsObject() == null)
							return;
						JSONObject androidObj = response.getDataAsObject().getJSONObject("android");

					    int newVersionCode = androidObj.getInt("version_code");	    
					    String newVersion = androidObj.getString("version");
					    
					    // app_url is optional; when it is absent, mUpdateUri keeps its earlier
					    // value, null on first use, and updateApp falls back to the market link.
					    if (androidObj.has("app_url")) {
					    	mUpdateUri = androidObj.getString("app_url");
					    }
					    
						PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
						int currentVersion = pInfo.versionCode;
						
						// Example: installed 41 and server 42 prompt; 42 and 42 do not, and
						// message and update_required are then never read.
						if (newVersionCode > currentVersion)
						{
						    // A missing message or update_required throws here, before the
						    // analytics event, so nothing is logged or shown.
						    String msg = androidObj.getString("message");
						    boolean required = androidObj.getBoolean("update_required");
						    
						    // The label joins the installed version code with the server's version
						    // name, such as "41:2.3".
						    ZagatAnalytics.sendEvent("Launch-Resume", "Upgrade notification", currentVersion + ":" + newVersion, null);
						    
						    if (required) {
						    	forceUpdate(pInfo.versionName, msg, newVersion);
						    } else {
						    	updateAvailable(pInfo.versionName, msg, newVersion);
						    }
						}
					} catch (JSONException e) {
						
					} catch (PackageManager.NameNotFoundException e) {
						
					}
				}
			});
		}
	}
	
	/**
	 * Notify the user of an update being available.
	 */
	private void updateAvailable(final String currentVersion, final String msg, final String newVersion) {
		String title = String.format(mActivity.getString(R.string.update_available, newVersion));
		String pos = mActivity.getString(R.string.update_pos);
		String neg = mActivity.getString(R.string.dismiss);
		mActivity.getDialogModule().makeQuestion(msg, title, pos, neg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ZagatAnalytics.sendEvent("Launch-Resume", "Upgrade notification - Visit store", currentVersion + ":" + newVersion, null);
					updateApp();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					ZagatAnalytics.sendEvent("Launch-Resume", "Upgrade notification - Dismiss", currentVersion + ":" + newVersion, null);
				}
			}
		});
	}
	
	/**
	 * Force the user to update.
	 */
	private void forceUpdate(final String currentVersion, String msg, final String newVersion) {
		String title = String.format(mActivity.getString(R.string.update_required, newVersion));
		String pos = mActivity.getString(R.string.update_pos);
		String neg = mActivity.getString(R.string.update_required_neg);
		mActivity.getDialogModule().makeQuestion(msg, title, pos, neg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ZagatAnalytics.sendEvent("Launch-Resume", "Upgrade notification - Visit store", currentVersion + ":" + newVersion, null);
					updateApp();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					ZagatAnalytics.sendEvent("Launch-Resume", "Upgrade notification - Dismiss", currentVersion + ":" + newVersion, null);
					// Declining a required update closes the activity, so the user cannot carry on
					// without going to the store.
					mActivity.finish();
				}
			}
		});
	}

	/**
	 * Update the app.
	 */
	protected void updateApp() {
		String appPackage = mActivity.getApplicationContext().getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (StringUtils.stringNotNullOrEmpty(mUpdateUri)) {
			intent.setData(Uri.parse(mUpdateUri));
		} else {
			intent.setData(Uri.parse("market://details?id=" + appPackage));
		}
		mActivity.startActivity(intent);
	}
}
