/*
 * Launch screen that routes the user onward and then closes itself. Before the base onCreate it
 * turns off the location check and purges the shared cache. On first launch it logs an event and
 * resets the one-time check flags that the next activities read. Each resume posts
 * splashCountdown, which opens MainZActivity or NoActionBarZActivity depending on whether a
 * current city exists. onPause removes any pending post.
 */
package com.google.android.zagat.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.lorretor.android.util.ClassUtil;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.content.CategoriesProvider;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.fragments.CategoryListFragment;
import com.google.android.zagat.fragments.CitiesFragment;
import com.google.android.zagat.fragments.MenuFragment;
import com.google.zagat.R;

public class SplashZActivity extends ZagatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dont check for location on splash
        CHECK_LOCATION = false;

        // purge the cache
        ZagatCache.getInstance().purge();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Colors the drawer background only when the layout has a drawer_layout view.
        if(findViewById(R.id.drawer_layout) != null){
            findViewById(R.id.drawer_layout).setBackgroundResource(R.drawable.zagatRedLightColor);
        }

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get SharedPreferences object
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Check if App Start First Time
        if (!prefs.getBoolean("Already_Launched", false)) {
            ZagatAnalytics.sendEvent("Launch-Resume","First launch",null,null);

            // Resetting these flags to false makes the next activity run its one-time version and
            // location services checks.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("Already_Launched", true);
            editor.putBoolean("CheckVersion", false);
            editor.putBoolean("CheckGoogleLocations", false);
            editor.putBoolean("NetworkCheck", false);
            editor.commit();
        }

        goHome();

    }

    protected boolean getLocation = false;
    /**
     * With a current city it opens MainZActivity with a category list, a menu fragment and
     * ShowActionBar true; otherwise it opens NoActionBarZActivity with the cities fragment. It
     * then finishes, so back does not return to the splash.
     */
    Runnable splashCountdown = new Runnable() {
        @Override
        public void run() {
            Intent i;

            if (CitiesProvider.getSharedProvider().getCurrentCity() != null) {
                // Both results are discarded; the calls only obtain the shared providers.
                CategoriesProvider.getSharedProvider();
                CitiesProvider.getSharedProvider();
                i = new Intent(SplashZActivity.this, MainZActivity.class);

                Bundle fargs = new Bundle();
                fargs.putBoolean("ShowActionBar", true);

                i.putExtra("fragment_load", ClassUtil.getPackageClassName(CategoryListFragment.class));
                i.putExtra("fragment_extras", fargs);
                i.putExtra("menu_fragment_load", ClassUtil.getPackageClassName(MenuFragment.class));

            } else {
                i = new Intent(SplashZActivity.this, NoActionBarZActivity.class);
                i.putExtra("fragment_load",ClassUtil.getPackageClassName(CitiesFragment.class));
            }
            startActivity(i);
            finish();


        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a pending launch so it cannot fire after the activity has left the foreground;
        // the next onResume posts it again.
        getActivityModule().getHandler().removeCallbacks(splashCountdown);
    }

    protected void goHome() {
        // A delay of 0 still runs the launch on a later handler pass, after onResume has returned.
        getActivityModule().getHandler().postDelayed(splashCountdown, 0);
    }


}
