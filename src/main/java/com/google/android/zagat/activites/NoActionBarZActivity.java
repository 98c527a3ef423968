/*
 * Activity with its drawer locked shut. It runs the same one-time version check, orientation event
 * and location services check as MainZActivity, gated by the same preference flags. It also sends
 * the same in-locale analytics event on every resume. SplashZActivity opens it with the cities
 * fragment when no current city is set, and it does no city-change detection.
 */
package com.google.android.zagat.activites;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;

import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.utils.AppVersionCheck;
import com.google.android.zagat.utils.GoogleLocationCheck;
import com.google.zagat.R;

import java.util.ArrayList;

public class NoActionBarZActivity extends ZagatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Shares the "CheckVersion" flag with MainZActivity, so whichever activity is created
        // first after the flag is reset does the check.
        if (mprefs.getBoolean("CheckVersion", false) == false) {
            AppVersionCheck appVersion = new AppVersionCheck(this);
            appVersion.CheckVersion();

            mprefs.edit().putBoolean("CheckVersion", true).commit();

            /* Track Orientation after install / download */
            Configuration config = getResources().getConfiguration();
            int orientationInt = config.orientation;
            String orientation;

            if (orientationInt == Configuration.ORIENTATION_PORTRAIT){
                orientation = "Portrait";
            } else {
                orientation = "Landscape";
            }

            ZagatAnalytics.sendEvent("Global", "Launch screen orientation", orientation, null);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ((DrawerLayout)findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (mprefs.getBoolean("CheckGoogleLocations", false) == false) {
            GoogleLocationCheck.checkLocationServices(this);

            mprefs.edit().putBoolean("CheckGoogleLocations", true).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // "Unknown" without a location, "Yes" if any city's bounds contain it, otherwise "No".
        Location userLoc = getLocation();
        if(userLoc != null){
            ArrayList<CityObject> cities = CitiesProvider.getSharedProvider().getCities();
            boolean inCity = false;
            for(CityObject city : cities){
                if(city.inCityBounds(userLoc)){
                    inCity = true;
                    break;
                }
            }
            if(inCity){
                ZagatAnalytics.sendEvent("Launch-Resume","In Zagat locale - Yes",null,null);
            } else {
                ZagatAnalytics.sendEvent("Launch-Resume","In Zagat locale - No",null,null);
            }
        } else {
            ZagatAnalytics.sendEvent("Launch-Resume","In Zagat locale - Unknown",null,null);
        }
    }
}
