/*
 * Main screen with a side drawer that holds a menu fragment next to a content area, and it
 * switches content screens while watching for the user entering a different city. Both
 * onLocationChanged and a delayed task posted in onResume call checkForCityChange. That method
 * records the detected city id in default preferences and passes it to changeCityNotification.
 * changeCityNotification stays silent the first time ever, persisting that in the "Meta_Data"
 * preferences, and also while a manual selection is flagged. goToFragment clears the back stack
 * and cached objects before loading a new content fragment, then closes the drawer. The drawer
 * toggle built in onCreate is later used by onPostCreate, onConfigurationChanged,
 * onOptionsItemSelected and the drawer helpers.
 */
package com.google.android.zagat.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorretor.android.util.ClassUtil;
import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.content.CategoriesProvider;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.fragments.BrowsePlacesFragment;
import com.google.android.zagat.fragments.CategoryListFragment;
import com.google.android.zagat.fragments.MenuFragment;
import com.google.android.zagat.fragments.ZagatFragment;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.ZagatFilterObject;
import com.google.android.zagat.utils.AppVersionCheck;
import com.google.android.zagat.utils.GoogleLocationCheck;
import com.google.android.zagat.views.ZagatNotificationBar;
import com.google.zagat.R;
import com.zenvono.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;

public class MainZActivity extends ZagatActivity {
    private DrawerLayout mDrawerLayout;
    private SherlockActionBarDrawerToggle mDrawerToggle;
    /**
     * Filter state shared with the fragments through getFilters; goToFragment clears its vertical
     * each time a new screen loads.
     */
    private ZagatFilterObject mFilterObj = new ZagatFilterObject();
    /**
     * Decides whether a home press goes to the drawer toggle; kept in step with the toggle by
     * setDrawerIndicatorEnabled.
     */
    private boolean mDrawerActive = true;

    private boolean mFirstCitySelection = true; // true until the first location based city change has been seen;
    // that first change is only recorded, no notification is shown
    private boolean mManualCitySelection = false; // set when the user picked the city manually; suppresses the city change notification

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored in private "Meta_Data" preferences so the first-selection state survives
        // restarts; the default of true applies when nothing has been saved yet.
        SharedPreferences meta = getSharedPreferences("Meta_Data",Context.MODE_PRIVATE);
        mFirstCitySelection = meta.getBoolean("mFirstCitySelection", true);

        // Taken from the activity's shared object map, defaulting to false when no entry exists.
        mManualCitySelection = getObjectMapModule().removeBoolean("mManualCitySelection", false);

        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One-time block: the flag is written true straight away so later creations skip the
        // version check and orientation event, and SplashZActivity sets it back to false on first
        // launch.
        if (mprefs.getBoolean("CheckVersion", false) == false) {
            AppVersionCheck appVersion = new AppVersionCheck(this);
            appVersion.CheckVersion();

            mprefs.edit().putBoolean("CheckVersion", true).commit();

            /* Track Orientation after install / download */
            Configuration config = getResources().getConfiguration();
            int orientationInt = config.orientation;
            String orientation;

            // Every other value, including undefined, is reported as "Landscape".
            if (orientationInt == Configuration.ORIENTATION_PORTRAIT){
                orientation = "Portrait";
            } else {
                orientation = "Landscape";
            }

            ZagatAnalytics.sendEvent("Global", "Launch screen orientation", orientation, null);
        }

        //used to initialize category cache 
        CategoriesProvider.getSharedProvider();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Layouts without drawer_layout get no toggle and no drawer listener.
        if (mDrawerLayout != null){
            mDrawerToggle = new SherlockActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer_light, R.string.drawer_open, R.string.drawer_close){
                // Latch so one drag gesture refreshes the menu once: STATE_DRAGGING refreshes and
                // clears it, STATE_SETTLING sets it again for the next gesture.
                boolean mRefreshNeeded = true;

                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                    //
                    // Refresh the menu once when the user starts dragging
                    // the drawer, and re-arm the refresh when it settles.
                    //

                    if (newState == DrawerLayout.STATE_DRAGGING && mRefreshNeeded){
                        mRefreshNeeded = false;
                        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentByTag("MenuFrag");
                        if(frag != null){
                            frag.refreshMenu();
                        }

                    } else if (newState == DrawerLayout.STATE_SETTLING){
                        mRefreshNeeded = true;
                    }
                }

                // Hands the action bar back to each content fragment, because onDrawerOpened
                // replaced it with the drawer title; MenuFragment is skipped and any exception,
                // including a failed cast, is swallowed.
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);

                    try{
                        ArrayList<Fragment> frags = getActiveFragments();
                        //cycle through fragments and execute their actionbar code
                        for(Fragment frag : frags){
                            if(frag instanceof MenuFragment){
                                //skip
                            } else {
                                ZagatFragment activeFrag = (ZagatFragment) frag;
                                activeFrag.actionBarForFragment();
                            }
                        }

                        // Rebuilds the options menu after the fragments have set up their action
                        // bars.
                        supportInvalidateOptionsMenu();
                    } catch(Throwable e){

                    }
                }

                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                    //
                    // hide the keyboard
                    //

                    MainZActivity.this.closeKeyboards();

                    // Rebuilds the action bar for the open drawer, with the app icon, the drawer
                    // indicator and a title such as the app name, " - ", then a current city title
                    // like "Boston".
                    ActionBar sab = getSupportActionBar();

                    if (sab != null){
                        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentByTag("MenuFrag");
                        if(frag != null){
                            frag.refreshMenu();
                        }

                        sab.setDisplayHomeAsUpEnabled(true);
                        // Also sets mDrawerActive, so a home press now toggles the drawer.
                        setDrawerIndicatorEnabled(true);

                        sab.setIcon(R.drawable.icon_state);
                        sab.setDisplayShowCustomEnabled(true);
                        sab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

                        CityObject currentCity = CitiesProvider.getSharedProvider().getCurrentCity();
                        String cityTitle = currentCity.getTitle();
                        String zagat = getResources().getString(R.string.app_name);

                        //setup custom action bar text
                        getTitleView().setTitle(zagat + " - " + cityTitle );


                        supportInvalidateOptionsMenu();
                    }
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's restored open or closed state once the layout
        // exists.
        mDrawerToggle.syncState();

        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Same one-time pattern as "CheckVersion": the location services check runs while the flag
        // is false, and SplashZActivity resets it on first launch.
        if (mprefs.getBoolean("CheckGoogleLocations", false) == false) {
            GoogleLocationCheck.checkLocationServices(this);

            mprefs.edit().putBoolean("CheckGoogleLocations", true).commit();
        }

    }


    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        // A home press goes to the toggle only while the drawer indicator is active; every other
        // item, and home when the indicator is off, goes to the base class.
        if(mDrawerActive && item.getItemId() == android.R.id.home){
            handled = true;
            mDrawerToggle.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Returns the same mutable instance every time, so callers change the activity's filters
     * directly.
     */
    public ZagatFilterObject getFilters(){
        return mFilterObj;
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Each location update runs city detection again against the inherited currentLocation.
        checkForCityChange();
    }

    /**
     * Walks a shallow clone of the city list and stops at the first city that contains the
     * location, is not the current city and differs from "LastKnownCityId". Example: current city
     * A, user inside B, nothing stored: B's id is saved and the notification is raised. A later
     * update still inside B matches the stored id and does nothing. Nothing happens at all when
     * getCities returns null.
     */
    public void checkForCityChange(){
        if (CitiesProvider.getSharedProvider().getCities() != null) {
            ArrayList<CityObject> copy = (ArrayList<CityObject>) CitiesProvider.getSharedProvider().getCities().clone();

            for (CityObject city : copy) {
                //if users location is in city bounds, change default city
                boolean inside = city.inCityBounds(currentLocation);
                // Ids are compared without regard to case, here and against the stored last-known
                // id.
                boolean currentCity = city.getId().equalsIgnoreCase(CitiesProvider.getSharedProvider().getCurrentCity().getId());
                
                if (inside && !currentCity) {
                    // save this as the last-known
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                    // An empty default means no city has been recorded yet.
                    final String previousKnown = prefs.getString("LastKnownCityId", "");

                    // dont do anything if the city has been shown before
                    if (StringUtils.stringNotNullOrEmpty(previousKnown)
                            && previousKnown.equalsIgnoreCase(city.getId())) {
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LastKnownCityId", city.getId());
                        editor.commit();

                        // launch a city notification
                        changeCityNotification(city);

                        // Stops after one notification, so each call raises at most one.
                        break;
                    }
                }
            }
        }
    }

    /**
     * The very first call only flips mFirstCitySelection to false and persists it, showing
     * nothing. Later calls show a bar unless mManualCitySelection is set. Confirming makes the
     * city current and broadcasts CITY_CHANGED; dismissing only logs an analytics event.
     */
    protected void changeCityNotification(CityObject city){
        if(mFirstCitySelection == false){
            if (mManualCitySelection == false) {
                final String cityTitle = city.getTitle();
                final String msg = String.format(getString(R.string.switch_cities, cityTitle));

                showNotification(msg, new ZagatNotificationBar.OnClickListener() {
                    @Override
                    public void onClick(ZagatNotificationBar ref, int id) {
                        if(id == R.id.notification_check){
                            ZagatAnalytics.sendEvent("Global", "Switch city popup viewed", "Switched city", null);
                            // The current city is set before the broadcast, so receivers that read
                            // the provider see the new city.
                            CitiesProvider.getSharedProvider().setCurrentCity(city);

                            Intent intent = new Intent();
                            intent.setAction("com.google.zagat.CITY_CHANGED");
                            sendBroadcast(intent);
                        } else {
                            ZagatAnalytics.sendEvent("Global", "Switch city popup viewed", "Dismissed", null);
                        }
                    }
                });
            }
        } else {
            mFirstCitySelection = false;
            SharedPreferences pref = getSharedPreferences("Meta_Data",Context.MODE_PRIVATE);
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean("mFirstCitySelection",mFirstCitySelection);
            e.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs city detection 2000 ms after each resume, on the activity module's handler.
        getActivityModule().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForCityChange();
            }
        }, 2000);

        //checks if user is in ZagatLocale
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void goToFragment(String tag, Class className, Bundle bundle){
        //a new fragment is going to be loaded clear the vertical tag for the filters;
        getFilters().setVertical(null);

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tag);

        // A BrowsePlacesFragment that was opened with a "Query" argument counts as absent, so a
        // fresh instance replaces it.
        if(currentFragment instanceof BrowsePlacesFragment && currentFragment.getArguments().containsKey("Query")){
            currentFragment = null;
        }

        // For "BrowsePOIFragment", an existing category list fragment stands in as the current
        // one.
        if((currentFragment == null) && tag.equals("BrowsePOIFragment")){
            currentFragment = getSupportFragmentManager().findFragmentByTag(ClassUtil.getPackageClassName(CategoryListFragment.class));
        }

        // Loads only when no matching fragment is visible, so choosing the screen already shown
        // does nothing. Otherwise it pops the whole back stack, clears cached objects and creates
        // the class through its no-argument constructor. It then swaps the content without adding
        // to the back stack and closes the drawer. A failure is printed and swallowed, leaving the
        // back stack already cleared.
        if(currentFragment == null || !currentFragment.isVisible()){
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            clearObjects();
            Fragment fragment;
            try{
                fragment = (Fragment) className.newInstance();
                if(bundle != null){
                    fragment.setArguments(bundle);
                }
                getActivityModule().replaceFragment(fragment, false, R.id.ContentView, tag);

                if(isDrawerOpen()){
                    closeDrawer();
                }
            } catch (Throwable e){
                e.printStackTrace();
            }
        }



    }

    /**
     * Drops the cached place list, the tab selections and the refine selections from the shared
     * object map, so the next screen starts without them.
     */
    public void clearObjects(){
        // base
        getObjectMapModule().removeObject("PLACES");
        getObjectMapModule().removeObject("PLACES_TAB_SELECTED");
        getObjectMapModule().removeObject("LIST_DETAIL_TAB_SELECTED");

        // refine list view
        getObjectMapModule().removeObject("RefineListSelectedCuisines");
        getObjectMapModule().removeObject("RefineListSelectedFeatures");
    }

    /**
     * set the drawer as the indicator for the activity
     *
     * @param enabled
     */
    public void setDrawerIndicatorEnabled(boolean enabled){
        mDrawerActive = enabled;
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * MenuView is the drawer child that the open, close and query helpers act on.
     */
    public boolean isDrawerOpen(){
        return mDrawerLayout.isDrawerOpen(findViewById(R.id.MenuView));
    }

    public void closeDrawer(){
        mDrawerLayout.closeDrawer(findViewById(R.id.MenuView));
    }

    public void openDrawer(){
        mDrawerLayout.openDrawer(findViewById(R.id.MenuView));
    }
}
