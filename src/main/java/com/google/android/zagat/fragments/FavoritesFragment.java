/*
 * Hosts the favorites tabs in the base class's view pager, with pages supplied by FavoritesAdapter
 * through the child fragment manager. It logs an analytics event each time a tab is selected. The
 * action bar shows the drawer indicator and a title built from the current city.
 */
package com.google.android.zagat.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.FavoritesAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.content.CitiesProvider;
import com.google.zagat.R;

public class FavoritesFragment extends PagerFragment implements ViewPager.OnPageChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both flags are turned on before the options menu is requested.
        mShowActions = true;
        mShowOptions = true;
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        mPager.setAdapter(new FavoritesAdapter(getChildFragmentManager()));
        mPager.setOnPageChangeListener(this);
        
        return view;
    }
    
    @Override
    public void actionBarForFragment() {
        super.actionBarForFragment();
        ActionBar sab = ((ZagatActivity)getActivity()).getSupportActionBar();
        sab.setDisplayHomeAsUpEnabled(true);
        sab.setIcon(R.drawable.icon_state);
        setDrawerIndicatorEnabled(true);
        sab.setDisplayShowCustomEnabled(true);
        // Requires a current city to be set. The title reads as the city title, a dash, then the
        // favorites label.
        getZagatActivity().getTitleView().setTitle(CitiesProvider.getSharedProvider().getCurrentCity().getTitle() + " - " + getString(R.string.favorites));
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Only the fact of a tab change is logged, not which tab.
        ZagatAnalytics.sendEvent("Favorites", "Changes tab", null, null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
}
