/*
 * Shows a one-column grid of cities for the user to pick from, with the city that contains the
 * current location moved to the top and drawn taller. The grid waits on two things: city data,
 * either already held by the provider at creation or fetched by refresh, and a location decision,
 * made when the location client connects or when a 5-second timer gives up waiting. setupUI builds
 * the grid only once the location flag is set and the view exists. The loader is hidden once the
 * request is done and the grid has children. Tapping a city stores it as the current city and
 * restarts the main activity on the category list.
 */
package com.google.android.zagat.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.ClassUtil;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.content.CategoriesProvider;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.content.ProviderUpdated;
import com.google.android.zagat.content.SurveyManager;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.views.CityView;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.ZagatNotificationBar;
import com.google.zagat.R;

import java.util.ArrayList;
import java.util.Collection;

public class CitiesFragment extends ZagatFragment implements View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks {
    
    GridLayout mGridLayout;
    /**
     * Working list of cities. launch reorders it, and onDestroyView sets it to null, which the
     * refresh callback checks for.
     */
    ArrayList<CityObject> mCities = new ArrayList<CityObject>();
    LoadView mLoader;
    
    /**
     * Set by the timer or by onConnected. Until then setupUI returns without doing anything.
     */
    private boolean mLocationFound = false;
    /**
     * True once city data is known, either held at start or after a refresh callback. The timer
     * and onConnected keep the loader up until it is.
     */
    private boolean mRequestDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from whatever the shared provider already holds. onViewCreated requests fresh
        // data only if this is empty.
        mCities.addAll((Collection<CityObject>) CitiesProvider.getSharedProvider().getCities().clone());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Registers for connect callbacks so onConnected can end the location wait early. setupUI
        // and onDestroyView unregister.
        if(getZagatActivity().getLocationClient() != null) {
            getZagatActivity().getLocationClient().registerConnectionCallbacks(this);
        }
        
        View view = inflater.inflate(R.layout.gridlayout, null);
        
        mLoader = (LoadView)view.findViewById(R.id.loadview);
        mLoader.setState(LoadView.LoadState.LOADING);
        
        mGridLayout = (GridLayout)view.findViewById(R.id.gridlayout);
        // With one column, setupCities places city i in row i, column 0.
        mGridLayout.setColumnCount(1);
        
        TextView welcome = (TextView)view.findViewById(R.id.city_welcome);
        TextView subText = (TextView)view.findViewById(R.id.city_subtext);
        
        // When a city is already chosen, the screen reads as a change-of-location prompt.
        // Otherwise it shows the welcome text and the subtext.
        if(CitiesProvider.getSharedProvider().getCurrentCity() != null) {
            int pad = DeviceInfo.dip(8, getActivity());
            welcome.setText(getString(R.string.change_location_select));
            welcome.setPadding(pad, pad, pad, pad);
        } else {
            welcome.setText(getString(R.string.change_location_welcome));
            subText.setVisibility(View.VISIBLE);
        }
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Gives the location client 5000 ms. If onConnected has not removed this timer by then,
        // the grid is laid out with whatever location is available.
        mHandler.postDelayed(locationTimer, 5000);
        
        // An empty list means there is nothing to show, so fetch. Otherwise the data counts as
        // ready, and the grid is built now if the location flag is already set.
        if(mCities.size() == 0) {
            refresh();
        } else {
            mRequestDone = true;
            setupUI();
            // setupUI may have returned early and added nothing, in which case the loader stays
            // visible.
            if(mGridLayout.getChildCount() > 0) {
                mLoader.setState(LoadView.LoadState.HIDDEN);
            }
        }
    }
    
    /**
     * Fallback for when the location client does not connect within the delay. It marks location
     * as decided so setupUI can proceed.
     */
    private Runnable locationTimer = new Runnable() {
        public void run() {       
            mLocationFound = true;
            setupUI();
            if(mRequestDone && mGridLayout.getChildCount() > 0) {
                mLoader.setState(LoadView.LoadState.HIDDEN);
            }
        }
    };
    
    /**
     * Called from the timer, onConnected, onViewCreated and the refresh callback. The guard makes
     * the call that comes after both data and location are ready the one that builds the grid.
     */
    public void setupUI() {
        if(!mLocationFound || mCities == null || getView() == null) {
            return;
        }
        // With one column, city i ends up in row i (see setupCities), so n rows hold n cities.
        mGridLayout.setRowCount(mCities.size());
        
        // Unregistering from the location client, when there is one, stops later connection
        // callbacks from reaching this fragment. The cities are laid out either way.
        if(getZagatActivity() != null && getZagatActivity().getLocationClient() != null) {
            getZagatActivity().getLocationClient().unregisterConnectionCallbacks(this);
        }
        launch();
    }
    
    public void refresh() {
        mLoader.setState(LoadView.LoadState.LOADING);
        // Category data is refreshed at the same time, with no listener.
        CategoriesProvider.getSharedProvider().requestUpdate(null);
        CitiesProvider.getSharedProvider().requestUpdate(new ProviderUpdated() {
            @Override
            public void providerUpdate(Object provider) {
                // Marked done even when the update brings no cities, so the retry branch below
                // still runs.
                mRequestDone = true;
                // The view may be gone by now (onDestroyView sets mCities to null).
                if (mCities == null) {
                    return;
                }
                mCities.clear();
                mCities.addAll((Collection<CityObject>) CitiesProvider.getSharedProvider().getCities().clone());
                setupUI();
                if (mCities != null && mCities.size() > 0 && mGridLayout.getChildCount() > 0) {
                    mLoader.setState(LoadView.LoadState.HIDDEN);
                } else if (mCities == null || mCities.size() == 0) {
                    getZagatActivity().showNotification(getString(R.string.load_again),
                        new ZagatNotificationBar.OnClickListener() {
                            @Override
                            public void onClick(ZagatNotificationBar notification, int resId) {
                                if (resId == R.id.notification_check) {
                                    refresh();
                                }
                            }
                        }, R.drawable.ic_cancel, R.drawable.ic_refresh);
                    mLoader.setState(LoadView.LoadState.HIDDEN);
                }
            }
        });
    }
    
    /**
     * Moves the first city whose bounds contain the current location to index 0. For example, [A,
     * B, C] with the user inside C becomes [C, A, B].
     */
    protected void launch() {
        Location crntLocation = getZagatActivity().getLocation();
        for (CityObject city : mCities) {
            if (city.inCityBounds(crntLocation)) {
                mCities.remove(city);
                mCities.add(0, city);
                // Leaving the loop right after changing the list keeps the for-each iterator from
                // being used on a modified list.
                break;
            }
        }
        setupCities();
    }
    
    public void setupCities() {
        boolean doneOnce = false;
        // Each entry gets its own CityView tagged with a clone, and onClick reads that clone back
        // as the chosen city.
        for(int i = 0; i < mCities.size(); i++) {
            CityObject city = mCities.get(i).clone();
            CityView cityView = new CityView(getActivity());
            boolean currentCity = city.inCityBounds(getZagatActivity().getLocation());
            cityView.setCity(city, currentCity);
            
            // The city that contains the current location is 225 dp tall; the others are 175 dp.
            int height = currentCity ? DeviceInfo.dip(225, getActivity()) : DeviceInfo.dip(175, getActivity());
            
            GridLayout.Spec rowSpec = null;
            GridLayout.Spec columnSpec = null;
            // The first city goes at row 0, column 0, and later ones fill rows from row 1 on. With
            // one column, i = 3 gives row (2 / 1) + 1 = 3 and column 2 % 1 = 0.
            if(!doneOnce) {
                doneOnce = true;
                rowSpec = GridLayout.spec(0, 1);
                columnSpec = GridLayout.spec(0, 1);
            } else {
                int row = ((i - 1) / mGridLayout.getColumnCount()) + 1;
                int column = ((i - 1) % mGridLayout.getColumnCount());
                rowSpec = GridLayout.spec(row, 1);
                columnSpec = GridLayout.spec(column, 1);
            }
            
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.height = height;
            
            mGridLayout.addView(cityView, params);
            cityView.setTag(city);
            cityView.setOnClickListener(this);
        }
    }
    
    /**
     * Unregisters and removes the location timer before dropping references so neither reaches
     * this fragment. A null mCities makes later setupUI calls return early.
     */
    @Override
    public void onDestroyView() {
        if(getZagatActivity().getLocationClient() != null) {
            getZagatActivity().getLocationClient().unregisterConnectionCallbacks(this);
        }
        mHandler.removeCallbacks(locationTimer);
        mGridLayout.removeAllViews();
        mGridLayout = null;
        mCities = null;
        super.onDestroyView();
    }
    
    /**
     * Acts only while the activity is not finishing, so a tap made after finish() has begun is
     * ignored.
     */
    @Override
    public synchronized void onClick(View view) {
        if(!getActivity().isFinishing()) {
            CityObject city = (CityObject)view.getTag();
            // Flags the city as chosen by hand in the activity's object map.
            getZagatActivity().getObjectMapModule().putBoolean("mManualCitySelection", true);
            CitiesProvider.getSharedProvider().setCurrentCity(city);
            trackLocaleSelect(city);
            
            Intent intent = new Intent(getActivity(), MainZActivity.class);
            // CLEAR_TOP, together with the fragment names in the extras, brings up the main
            // activity with the category list and the menu for the new city.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            Bundle bundle = new Bundle();
            bundle.putBoolean("ShowActionBar", true);
            
            intent.putExtra("fragment_load", ClassUtil.getPackageClassName(CategoryListFragment.class));
            intent.putExtra("fragment_extras", bundle);
            intent.putExtra("menu_fragment_load", ClassUtil.getPackageClassName(MenuFragment.class));
            startActivity(intent);
            getActivity().finish();
            
            SurveyManager.getSharedInstance().scheduleSurveyForCity(city);
        }
    }
    
    /**
     * Always logs the selected locale, then one of three outcomes: Yes when the location lies
     * inside the city, No when it lies outside, and Unknown when there is no location.
     */
    private void trackLocaleSelect(CityObject city) {
        ZagatAnalytics.sendEvent("City Select", "Selected Locale", city.getTitle(), null);
        Location crntLocation = getZagatActivity().getLocation();
        if (crntLocation != null && city.inCityBounds(crntLocation)) {
            ZagatAnalytics.sendEvent("City Select", "In Zagat locale - Yes", city.getTitle(), null);
        } else if (crntLocation != null) {
            ZagatAnalytics.sendEvent("City Select", "In Zagat locale - No", city.getTitle(), null);
        } else {
            ZagatAnalytics.sendEvent("City Select", "In Zagat locale - Unknown", city.getTitle(), null);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Cancels the fallback timer. The flag check keeps the grid from being built a second time
        // if the timer has already fired.
        mHandler.removeCallbacks(locationTimer);
        if(!mLocationFound) {
            mLocationFound = true;
            setupUI();
            if(mRequestDone && mGridLayout.getChildCount() > 0) {
                mLoader.setState(LoadView.LoadState.HIDDEN);
            }
        }
    }

    @Override
    public void onDisconnected() { }
    
    /**
     * Reports the application's launch time each time this fragment gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        if(hasFocus) {
            ((ZagatApplication)ZagatApplication.getApplication()).sendLaunchTime();
        }
    }
    
}
