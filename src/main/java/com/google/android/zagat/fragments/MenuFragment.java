/*
 * Builds the navigation drawer as a dark list backed by a MenuAdapter, whose items are
 * string-resource ids that double as the switch keys for navigation. A tap on the entry already
 * selected only closes the drawer. Any other tap clears the search box and the host's filter
 * query, logs a "Drawer" analytics event and either hands a fragment class plus extras to the
 * hosting MainZActivity or opens the city picker in a separate activity. cityChanged and
 * refreshMenu rewrite the labels of fixed rows in place, and only when those rows are currently on
 * screen.
 */
package com.google.android.zagat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.ClassUtil;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.NoActionBarZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.MenuAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.ZagatFilterObject;
import com.google.android.zagat.utils.LocationUtils;
import com.google.zagat.R;

public class MenuFragment extends ZagatFragment implements AdapterView.OnItemClickListener {

    MenuAdapter mAdapter;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so it is not attached here and the fragment machinery adds
        // the returned view to the container itself.
        View view = inflater.inflate(R.layout.list, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setBackgroundResource(R.color.menu_dark_bg);
        listView.setDivider(getResources().getDrawable(R.drawable.menu_divider));
        listView.setDividerHeight(DeviceInfo.dip(1, getActivity()));
        // The adapter is kept in a field because onItemClick maps positions back to resource ids
        // through it; it stays null until this method has run.
        listView.setAdapter(mAdapter = new MenuAdapter());
        listView.setOnItemClickListener(this);
        return view;
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // Each adapter item is an Integer string-resource id, and that id selects the case below.
        int id = (Integer) mAdapter.getItem(position);
        // getCurrentSelection gives a position, so the clicked id is compared with the id at that
        // position; tapping the highlighted entry therefore changes nothing but the drawer.
        int current = (Integer) mAdapter.getItem(mAdapter.getCurrentSelection());
        if (current == id)
            ((MainZActivity) getZagatActivity()).closeDrawer();
        else {
            // Stays null, so the search, favorites, settings and places screens are opened without
            // extras.
            Bundle bndl = null;
        	// The search text and shared query are cleared before every switch below, including
        	// change location and ids that match no case.
        	if(mSearchView != null)
        		mSearchView.setText("");
        	((MainZActivity) getActivity()).getFilters().setQuery("");
            switch (id) {
            case R.string.search:

                ZagatAnalytics.sendEvent("Drawer", "Search",
                        null, null);
                goToFragment("SearchFragment", SearchFragment.class, bndl);
                mAdapter.setCurrentSelected(position);
                break;
            case R.string.favorites:

                ZagatAnalytics.sendEvent("Drawer",
                        "Favorites", null, null);
                goToFragment("FavoritesFragment", FavoritesFragment.class, bndl);
                mAdapter.setCurrentSelected(position);
                break;
            case R.string.home:

                ZagatAnalytics.sendEvent("Drawer", "Home",
                        null, null);
                // Home asks the target to show its action bar; note the tag differs from the class
                // name passed.
                Bundle bundle = new Bundle();
                bundle.putBoolean("ShowActionBar", true);
                goToFragment("BrowsePOIFragment", CategoryListFragment.class, bundle);
                mAdapter.setCurrentSelected(position);
                break;
            case R.string.change_location:

                ZagatAnalytics.sendEvent("Drawer",
                        "Change City", null, null);
                // No setCurrentSelected here, so the highlight stays on the previous entry while
                // the city picker runs in another activity.
                goToChangeCity();
                break;
            case R.string.stories:

                ZagatAnalytics.sendEvent("Drawer",
                        "Stories", null, null);
                bundle = new Bundle();
                // Each browse entry gets a fresh filter whose type ("article", "video" or "list")
                // tells the shared list fragment which content to show.
                ZagatFilterObject filters = new ZagatFilterObject();
                filters.setType("article");
                bundle.putSerializable("FilterObject", filters);
                goToFragment("BrowseArticlesFragment", BrowseListsFragment.class, bundle);
                mAdapter.setCurrentSelected(position);
                break;
            case R.string.videos:

                ZagatAnalytics.sendEvent("Drawer",
                        "Videos", null, null);
                bundle = new Bundle();
                filters = new ZagatFilterObject();
                filters.setType("video");
                bundle.putSerializable("FilterObject", filters);
                // Videos alone also pass the type as a plain "Type" string besides the filter.
                bundle.putString("Type", "video");
                goToFragment("BrowseVideosFragment", BrowseListsFragment.class, bundle);
                mAdapter.setCurrentSelected(position);
                break;
            case R.string.lists:

                ZagatAnalytics.sendEvent("Drawer", "Lists",
                        null, null);
                bundle = new Bundle();
                filters = new ZagatFilterObject();
                filters.setType("list");
                bundle.putSerializable("FilterObject", filters);
                goToFragment("BrowseListsFragment", BrowseListsFragment.class, bundle);
                mAdapter.setCurrentSelected(position);
                break;
            case R.string.settings:

                ZagatAnalytics.sendEvent("Drawer",
                        "Settings", null, null);
                goToFragment("SettingsFragment", SettingsFragment.class, bndl);
                mAdapter.setCurrentSelected(position);
                break;
            case R.string.nearby_places:

                ZagatAnalytics.sendEvent("Drawer",
                        "Places", null, null);
                goToFragment("BrowsePlacesFragment", BrowsePlacesFragment.class, bndl);
                mAdapter.setCurrentSelected(position);
                break;
            // Unlisted ids fall through with only the query cleared and no navigation or selection
            // change.
            default:
            }
        }

    }

    /**
     * Closes the drawer first if it is open, then launches NoActionBarZActivity with
     * "fragment_load" naming CitiesFragment as the fragment to show.
     */
    public void goToChangeCity() {
        if (((MainZActivity) getZagatActivity()).isDrawerOpen())
            ((MainZActivity) getZagatActivity()).closeDrawer();
        Intent intent = new Intent(getActivity(), NoActionBarZActivity.class);
        intent.putExtra("fragment_load", ClassUtil.getPackageClassName(CitiesFragment.class));
        startActivity(intent);

    }

    /**
     * The cast requires the host to be a MainZActivity; any other host throws ClassCastException.
     */
    public void goToFragment(String fragmentName, Class fragmentClass, Bundle extras) {
        ((MainZActivity) getActivity()).goToFragment(fragmentName, fragmentClass, extras);
    }

    @Override
    public void actionBarForFragment() {
        // Shows the up affordance with the app icon and turns on the drawer indicator, so the
        // drawer toggle is shown for this menu.
        ActionBar sab = ((ZagatActivity) getActivity()).getSupportActionBar();
        sab.setDisplayHomeAsUpEnabled(true);
        sab.setIcon(R.drawable.icon_state);
        setDrawerIndicatorEnabled(true);

    }

    @Override
    protected void cityChanged() {
        // getView() is null before onCreateView or after the view is destroyed, so this must only
        // run while the view exists.
        ListView listView = (ListView) getView().findViewById(R.id.listView);
        // Row 4 holds the places entry, row 7 the change-location entry
        View v = listView.getChildAt(4 - listView.getFirstVisiblePosition());
        // getChildAt indexes visible children only, so the row position is shifted by the first
        // visible position; with rows 2 onward on screen, row 4 is child 2, and a row scrolled off
        // gives null and is skipped.
        if (v != null) {
            TextView textView = (TextView) v;

            // The places label depends on whether the activity's current location lies in the
            // selected city.
            if (!LocationUtils.userInCity(getZagatActivity().getLocation())) {
                textView.setText(R.string.browse_places);
            } else {
                textView.setText(R.string.nearby_places);
            }

        }
        v = listView.getChildAt(7 - listView.getFirstVisiblePosition());
        if (v != null) {

            TextView textView = (TextView) v;
            // The row reads "<city title> - <change_location text>", so a city titled "Austin"
            // yields "Austin - " followed by that string.
            String city = CitiesProvider.getSharedProvider().getCurrentCity().getTitle();
            String text = getZagatActivity().getString(R.string.change_location);
            textView.setText(city + " - " + text);
        }

    }

    /**
     * Same places-row update as the first half of cityChanged, without touching the
     * change-location row.
     */
    public void refreshMenu() {
    	
    		
    		ListView listView = (ListView) getView().findViewById(R.id.listView);
            View v = listView.getChildAt(4 - listView.getFirstVisiblePosition());
            if (v != null) {
                TextView textView = (TextView) v;

                if (!LocationUtils.userInCity(getZagatActivity().getLocation())) {
                    textView.setText(R.string.browse_places);
                } else {
                    textView.setText(R.string.nearby_places);
                }

            }
        
    }
}
