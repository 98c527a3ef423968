/*
 * Shows one list's places as a scrollable list with a map, a collapsible description header, a
 * sort bar and a loader footer. onCreateView takes the list from the fragment arguments or the
 * cache, builds the views and wires the adapter. onViewCreated then either fetches missing details
 * through DetailRequest, whose done callback parses the reply off the main thread and caches it,
 * or calls setupUI at once. setupUI pushes places, location and description into the views and
 * loads map markers. The sort buttons route through onClick to the adapter's sorts, and the
 * options menu offers favorite and share actions for the same list.
 */
package com.google.android.zagat.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedButton;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.PlacesAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.request.DetailRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.android.zagat.utils.LocationUtils;
import com.google.android.zagat.utils.ZagatNetworkUtils;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.ScoresView;
import com.google.zagat.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the detail request callback, the click listener for all four sort buttons and the row
 * click listener. mList is the shared state most methods read, and done() may replace it after the
 * views exist.
 */
public class ListDetailFragment extends MapListFragment implements DetailRequest.DetailRequestCallback, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Null from onDestroyView until the next onCreateView.
     */
    View mCurrentSelectedButton;
    /**
     * Set in onCreateView from the arguments; replaced in done() when the list's type is "list".
     */
    ListObject mList;

    private FrameLayout mHeader;
    private TypefacedTextView mInfo;
    /**
     * Only overwritten when the activity has a location, so a missing fix keeps the previous
     * value; cleared in onDestroyView, so it is null on a freshly recreated view.
     */
    private LatLng mLastKnownLocation;
    /**
     * Created empty in onCreateView and filled by setupUI.
     */
    PlacesAdapter mAdapter;

    private FrameLayout mSortBtns;
    private ProgressBar mSearchProgressBar;

    /**
     * Kept across view recreation so onCreateView can reselect the last sort button.
     */
    private int mSelectedSortId = R.id.sort_score;

    /**
     * Description expand state for the click toggle set up in setupUI; not reset when setupUI runs
     * again.
     */
    boolean isExpanded = false;


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setHasOptionsMenu(true);
        // Sets the inherited drawer size to 48dp converted to pixels for this device.
        mDrawerSize = DeviceInfo.dip( 48, getActivity() );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The arguments must be set. A serialized "TaggableObject" wins; otherwise an "ID" plus
        // "Type" pair is looked up in ZagatCache, and only that path sets the action bar title
        // here. With neither, mList keeps whatever it held.
        if(this.getArguments().containsKey("TaggableObject")) {
            mList = (ListObject) this.getArguments().getSerializable("TaggableObject");
        } else if(this.getArguments().containsKey("ID") && this.getArguments().containsKey("Type")) {
            String id = this.getArguments().getString("ID");
            String type = this.getArguments().getString("Type");
            mList = (ListObject) ZagatCache.getInstance().getObject(id,type);
            ( (ZagatActivity) getActivity() ).getSupportActionBar().setTitle(mList.getTitle());
        }
        // super.onCreateView must run before the lines below, because they use mListView,
        // mDrawControl and mLoader right after it returns.
        mLayoutId = R.layout.mapliststicky;
        View v = super.onCreateView( inflater, container, savedInstanceState );

        mListView.setOnItemClickListener(this);
        ((StickyListHeadersListView) mListView).setDrawingListUnderStickyHeader(true);

        // The drawer control gets the list header layout, which holds the search progress bar and
        // the results count that setupUI fills.
        inflater.inflate( R.layout.listdetailistheader, mDrawControl, true );
        // Removes all row dividers so the places and the header rows sit flush.
        mListView.setHeaderDividersEnabled(false);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mSearchProgressBar = (ProgressBar) mDrawControl.findViewById(R.id.searchProgressBar);

        // The description block starts hidden; setupUI shows it only when the list has a non-empty
        // body.
        mHeader = new FrameLayout(getActivity());
        inflater.inflate( R.layout.list_descript, mHeader, true );
        mHeader.findViewById(R.id.list_descript_wrapper).setVisibility( View.GONE );

        // The sort bar starts hidden; setupUI shows it only when the list has places.
        mSortBtns = new FrameLayout(getActivity());
        inflater.inflate( R.layout.sort_btns, mSortBtns, true );
        mSortBtns.findViewById(R.id.sort_list_btns).setVisibility(View.GONE);

        // Move the loader into a list footer
        ((ViewGroup)mLoader.getParent()).removeView(mLoader);
        // A view can have only one parent, so the removal above must come before addView below.
        FrameLayout loaderFooter = new FrameLayout( getActivity() );
        // The loader's first child gets wrap-content height and the loader gets 30dp padding above
        // and below, so it fits as a list row instead of filling the screen.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLoader.getChildAt( 0 ).getLayoutParams();
        lp.height=FrameLayout.LayoutParams.WRAP_CONTENT;
        int loaderPadding = DeviceInfo.dip( 30, getActivity() );
        mLoader.setPadding( 0, loaderPadding, 0, loaderPadding );
        mLoader.getChildAt( 0 ).setLayoutParams( lp );
        loaderFooter.addView( mLoader, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) );
        // List footers need AbsListView.LayoutParams, not FrameLayout ones.
        loaderFooter.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
        mListView.addFooterView( loaderFooter );


        // The sort bar and the header are passed to the adapter instead of being added as list
        // header views; the location passed here may still be null.
        mListView.setAdapter( mAdapter = new PlacesAdapter( new ArrayList<CacheEntryObject>(), mLastKnownLocation, mSortBtns, mHeader) );

        //Close drawer initially
        closeDrawer();

        // All four sort buttons share this fragment's onClick.
        mSortBtns.findViewById(R.id.sort_score).setOnClickListener( this );
        mSortBtns.findViewById( R.id.sort_distance ).setOnClickListener(this);
        mSortBtns.findViewById( R.id.sort_name ).setOnClickListener(this);
        mSortBtns.findViewById( R.id.sort_cost ).setOnClickListener(this);


        // The distance sort is offered only when LocationUtils reports the user in a city; setupUI
        // repeats this check once the places arrive.
        if ( LocationUtils.userInCity( getZagatActivity().getLocation() ) ){
            showDistance( true );
        } else {
            showDistance( false );
        }

        mInfo = (TypefacedTextView) mHeader.findViewById(R.id.list_descript);

        // mSelectedSortId outlives the view while mCurrentSelectedButton is cleared in onDestroyView, so a
        // recreated view reselects the last sort button.
        mCurrentSelectedButton = mSortBtns.findViewById( mSelectedSortId );
        // Even if the stored id is the distance button and it is hidden, it is still marked
        // selected.
        mCurrentSelectedButton.setSelected( true );

        setupMovementArrow( v );
        // Only applies when the layout holds a movement arrow.
        if( v.findViewById( R.id.movement_arrow ) != null ) v.findViewById( R.id.movement_arrow ).setContentDescription( "Centered" );

        return v;
    }

    /**
     * Clearing these references makes setupUI and onClick return early for work that arrives after
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLastKnownLocation = null;
        mCurrentSelectedButton = null;
        mInfo = null;
        mHeader = null;
        mSortBtns = null;
    }



    /**
     * Needs a network request only when a list exists without details. Offline, it logs an
     * analytics error, closes the pane and shows the OFFLINE loader. In every other case setupUI
     * runs now, which returns at once if mList is null, while the loader is still hidden.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);

        if ( mList != null &&  !mList.hasDetails() ) {
            if (ZagatNetworkUtils.haveNetworkConnection()) {
                // Passes this fragment as the callback, so done() runs later with the reply.
                DetailRequest.getDetailsFor(mList.getType(), mList.getId() , this);
                mSearchProgressBar.setVisibility(View.VISIBLE);
            } else {
                ZagatAnalytics.sendEvent("Errors", "No internet connection", null, null );
                openPane( false );
                mLoader.setState(LoadView.LoadState.OFFLINE);
                mLoader.setVisibility(View.VISIBLE);
                mSearchProgressBar.setVisibility(View.GONE);
            }
        } else {
            setupUI();
            mLoader.setState(LoadView.LoadState.HIDDEN);
            mSearchProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A null response takes the error path whatever e holds. A valid one is parsed in the
     * background runnable, and only the UI work is handed to the foreground runnable.
     */
    @Override
    public void done( final ZagatResponse response, Throwable e, String tag ) {
        if ( response != null ) {
            processOnBackground(new Runnable() {
                public void run() {
                    JSONObject json = response.getDataAsObject();
                    // Only "list" (any case) builds a new ListObject and marks it detailed; any
                    // other type caches the current mList unchanged.
                    if (mList.getType().equalsIgnoreCase("list")) {
                        mList = new ListObject(json);
                        mList.setHasDetails(true);
                    }
                    // Caching before setupUI means a later open by ID and Type finds the detailed
                    // list.
                    ZagatCache.getInstance().addObject(mList);
                    processOnForeground(new Runnable() {
                        public void run() {
                            setupUI();
                            mSearchProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }else {
            // The error path shows NO_DATA and closes the pane, but only while the loader still
            // exists.
            processOnForeground( new Runnable(){
                @Override
                public void run() {
                    //Show no data view, unless the view is gone
                    if (mLoader == null) return;
                    openPane( false );
                    mLoader.setState(LoadView.LoadState.NO_DATA);
                    mSearchProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns early when detached, without a view or without a list. With no places it shows
     * NO_RESULTS, closes the pane and hides the sort bar.
     */
    protected void setupUI() {
        // mSortBtns is null only after onDestroyView, so this also guards against a background
        // reply arriving after the view was destroyed.
        if(getActivity()==null || mSortBtns == null || mList == null) return;
        // Runs first so the adapter receives the newest location at setCurrentLocation below.
        updateLocation();

        // A non-empty list hides the loader, shows the sort bar and rechecks whether distance
        // sorting applies.
        if( mList.getPlaces() != null && mList.getPlaces().size() > 0 ) {
            mLoader.setState(LoadView.LoadState.HIDDEN);
            mLoader.setVisibility(View.GONE);

            mSortBtns.findViewById(R.id.sort_list_btns).setVisibility(View.VISIBLE);

            if ( LocationUtils.userInCity( getZagatActivity().getLocation() ) ){
                showDistance( true );
            } else {
                showDistance( false );
            }
        } else {
            // No places, or a null place list, takes this branch.
            openPane( false );
            mLoader.setState(LoadView.LoadState.NO_RESULTS);
            mLoader.setVisibility(View.VISIBLE);
            mSortBtns.findViewById(R.id.sort_list_btns).setVisibility(View.GONE);
        }

        // The location is set before the places so the adapter already has it when the new places
        // arrive.
        mAdapter.setCurrentLocation( mLastKnownLocation );
        mAdapter.setPlaces(mList.getPlaces());
        ( (TypefacedTextView) mDrawControl.findViewById(R.id.results_count) ).setText(mList.getPlaces().size()+" "+getString(R.string.places_on_this_list));

        // The body is treated as HTML. Example: "<p>A</p>\n<p>B</p>" becomes
        // "A<br><br>\nB<br><br>" after the paragraph swap, then "A<br><br>B<br><br>" once the
        // newline is removed, then "A<br><br>B" after the 8-character trailing "<br><br>" is cut,
        // and only then is it parsed by Html.fromHtml.
        if(StringUtils.stringNotNullOrEmpty(mList.getBody())) {
            mInfo.setVisibility(View.VISIBLE);
            mHeader.findViewById( R.id.list_descript_wrapper ).setVisibility(View.VISIBLE);
            mHeader.findViewById(R.id.list_descript_divider).setVisibility(View.VISIBLE);
            String listInfo = "";
            listInfo += mList.getBody();

            listInfo = listInfo.replace("<p>","").replace("</p>","<br><br>" );
            listInfo = listInfo.trim();
            listInfo = listInfo.replace("\n","").replace("\r","").replace("\t","");
            // Drop the trailing line breaks left by the last paragraph
            if(listInfo.endsWith("<br><br>")) listInfo = listInfo.substring(0,listInfo.length()-8);
            Spanned s = Html.fromHtml( listInfo );
            mInfo.setText(s);

            // Only descriptions over four lines get the four-line clamp, the ellipsis, the down
            // arrow and the toggle listener; shorter ones show in full with no arrow.
            if(mInfo.getLineCount()>4) {
                mInfo.setMaxLines(4);
                mInfo.setEllipsize(TextUtils.TruncateAt.END);
                mInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_down_arrow), null);
                mInfo.setCompoundDrawablePadding( DeviceInfo.dip( 8, getActivity() ));
                // Toggle between the collapsed and the full description
                mInfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Collapsing restores the four-line limit and the down arrow; expanding
                        // lifts the limit with Integer.MAX_VALUE and shows the up arrow.
                        if (isExpanded == true) {
                            isExpanded = false;
                            mInfo.setMaxLines(4);
                            mInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_down_arrow), null);
                        } else {
                            isExpanded = true;
                            mInfo.setMaxLines(Integer.MAX_VALUE);
                            mInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_up_arrow), null);
                        }
                    }
                });
            }
        } else {
            // Without a body the description text, its wrapper and its divider are all hidden.
            mInfo.setVisibility(View.GONE);
            mHeader.findViewById( R.id.list_descript_wrapper ).setVisibility( View.GONE );
            mHeader.findViewById( R.id.list_descript_divider ).setVisibility(View.GONE);
        }

        // Runs last so the markers come from the places just given to the adapter.
        loadMarkers();
    }

    /**
     * Assumes the hosting activity is a ZagatActivity; a null location leaves mLastKnownLocation
     * unchanged.
     */
    protected void updateLocation() {
        Location loc = ( (ZagatActivity) getActivity() ).getLocation();
        if ( loc != null ) mLastKnownLocation = new LatLng( loc.getLatitude(), loc.getLongitude() );
    };

    /**
     * When the map is not ready yet this only calls setUpMapIfNeeded, so no markers are drawn by
     * this call.
     */
    @Override
    public void loadMarkers() {
        if ( mMap == null ) {
            // Try to obtain the map from the SupportMapFragment.
            setUpMapIfNeeded();
        } else {
            doLoadMarkers( mList.getPlaces(), false );
        }
    }


    /**
     * Reselecting the current button does nothing. Otherwise selection moves and its id is stored
     * in mSelectedSortId.
     */
    public void selectedTab( View newTab ){
        if( mCurrentSelectedButton != newTab ){
            mCurrentSelectedButton.setSelected( false );
            newTab.setSelected( true );

            mCurrentSelectedButton = newTab;
            // The stored id is what onCreateView uses to reselect this button after the view is
            // recreated.
            mSelectedSortId = mCurrentSelectedButton.getId();
        }
    }


    /**
     * pos counts header rows, so they are subtracted first. Example: with one header view, pos 3
     * maps to adapter item 2 and pos 0 is ignored. Any Throwable from the lookup or from opening
     * the place is dropped, so such a click does nothing.
     */
    @Override
    public void onItemClick( AdapterView<?> adapterView, View view, int pos, long id ) {
        //Subtract header count
        int position = pos - mListView.getHeaderViewsCount();
        if( position < 0 ) return; //Clicked on header
        try{
            CacheEntryObject place = (CacheEntryObject) mAdapter.getItem( position );
            openPlace( place );

        } catch( Throwable e ){

        }
    }

    /**
     * Wraps the entry as the "Place" argument of a new PlaceFragment, which replaces the
     * ContentView container under the tag "PlaceFragment".
     */
    public void openPlace(CacheEntryObject place) {
        PlaceFragment placeFrag = new PlaceFragment();
        Bundle args = new Bundle();
        args.putSerializable("Place", place);
        placeFrag.setArguments(args);
        ((ZagatActivity) getActivity()).getActivityModule().replaceFragment(placeFrag, true, R.id.ContentView, "PlaceFragment");
    }

    /**
     * Called when the google MapObject info window is clicked.
     */
    @Override
    public void onInfoWindowClick( Marker marker ) {
        // mMarkerMap links each map marker to the entry it was made from.
        CacheEntryObject place = mMarkerMap.get( marker );
        openPlace(place);
    }

    /**
     * Builds a custom popup for each marker: the entry's id is looked up in ZagatCache as a
     * "place" and cast to PlaceObject for its title, info line and scores.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.placemappopup, null);

        String id = mMarkerMap.get(marker).getId();
        PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(id, "place");
        TypefacedTextView placeName  = (TypefacedTextView) popupView.findViewById(R.id.placeName);
        placeName.setText(place.getTitle());
        TypefacedTextView placeInfo = (TypefacedTextView) popupView.findViewById(R.id.placeInfo);
        placeInfo.setText(place.getPlaceInfo());

        place.getScores();
        ScoresView placeScores =  (ScoresView) popupView.findViewById(R.id.placeScores);
        // Old scores are cleared before the three named scores and the cost score are added, in
        // that order.
        placeScores.removeScores();
        placeScores.addScore(place.getScoreName1(), place.getScore1(), false);
        placeScores.addScore(place.getScoreName2(), place.getScore2(), false);
        placeScores.addScore(place.getScoreName3(), place.getScore3(), false);
        placeScores.addScore(R.string.cost, place.getCostScore(), false);


        return popupView;
    }

    /**
     * Because getInfoWindow always returns a view, the Maps library uses that and does not call
     * this method for content.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * The favorite (FAVORITE_ACTION) and share (SHARE_ACTION) items are added only while the drawer is closed and
     * shouldShowActions allows it. The share text is the title, a newline and the URL, or empty
     * with no list.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        if ( !isDrawerOpen() ){
            if(shouldShowActions()) {

                // The star icon and title show whether the favorites cache already holds this
                // list.
                if (ZagatFavoritesCache.getSharedInstance().isFavorite(mList)) {
                    menu.add(Menu.NONE, ActionBarActions.FAVORITE_ACTION, Menu.NONE, getString(R.string.favorite_on)).setIcon(R.drawable.ic_star_selected)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    menu.add(Menu.NONE, ActionBarActions.FAVORITE_ACTION, Menu.NONE, getString(R.string.favorite_off)).setIcon(R.drawable.ic_star)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }

                // Example: title "Best Brunch" with a URL gives "Best Brunch", a newline and the
                // URL.
                String shareHTML = "";
                if (mList != null )
                    shareHTML = mList.getTitle() + "\n" + mList.getUrl();

                ShareActionProvider shareActionProvider =
                        new ShareActionProvider(getActivity());
                // A null history file name keeps the share provider from saving choice history.
                shareActionProvider.setShareHistoryFileName(null);

                ShareCompat.IntentBuilder share = ShareCompat.IntentBuilder.from( getActivity() );
                share.setChooserTitle("Share via...");
                share.setText( shareHTML );
                share.setType("text/plain");
                shareActionProvider.setShareIntent( share.getIntent() );

                menu.add( Menu.NONE, ActionBarActions.SHARE_ACTION, Menu.NONE, getString(R.string.share)).setActionProvider(shareActionProvider)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

        }
        // The superclass menu items are added after this fragment's own.
        super.onCreateOptionsMenu( menu,  inflater );
    }

    /**
     * Runs before each display of the menu, so the star reflects the current favorite state and
     * the share intent is rebuilt from the current mList, which done() may have replaced.
     */
    @Override
    public void onPrepareOptionsMenu( Menu menu ) {

        MenuItem favItem;
        if ( ( favItem = menu.findItem( ActionBarActions.FAVORITE_ACTION ) ) != null ) {
            if (ZagatFavoritesCache.getSharedInstance().isFavorite(mList)) {
                favItem.setTitle(getString(R.string.favorite_on)).setIcon(R.drawable.ic_star_selected);
            } else {
                favItem.setTitle(getString(R.string.favorite_off)).setIcon(R.drawable.ic_star);
            }
        }

        String shareHTML = "";
        if (mList != null )
            shareHTML = mList.getTitle() + "\n" + mList.getUrl();

        MenuItem shareItem;
        if ( ( shareItem = menu.findItem( ActionBarActions.SHARE_ACTION ) ) != null ) {
            ShareActionProvider shareActionProvider =
                    new ShareActionProvider(getActivity());
            shareActionProvider.setShareHistoryFileName(null);

            ShareCompat.IntentBuilder share = ShareCompat.IntentBuilder.from( getActivity() );
            share.setChooserTitle("Share via...");
            share.setText( shareHTML );
            share.setType("text/plain");
            shareActionProvider.setShareIntent( share.getIntent() );

            shareItem.setActionProvider( shareActionProvider );
        }


        super.onPrepareOptionsMenu( menu );
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        // Returning true for SHARE_ACTION marks it handled here; its action provider does the
        // sharing. FAVORITE_ACTION flips the list in the favorites cache and invalidates the menu
        // so the star is redrawn; any other item goes to the superclass.
        switch ( item.getItemId() ) {
            case ActionBarActions.SHARE_ACTION: {
                break;
            }
            case ActionBarActions.FAVORITE_ACTION: {
                if ( ZagatFavoritesCache.getSharedInstance().isFavorite( mList ) ) {
                    ZagatFavoritesCache.getSharedInstance().removeFavorite( mList );
                    getActivity().supportInvalidateOptionsMenu();
                } else {
                    ZagatFavoritesCache.getSharedInstance().addFavorite(mList);
                    getActivity().supportInvalidateOptionsMenu();
                }
                break;
            }
            default:
                return super.onOptionsItemSelected( item );
        }
        return true;
    }




    /**
     * Turns on up navigation and the custom title view and turns off the drawer indicator. mList
     * must be non-null here, and the title is set only when it is non-empty.
     */
    @Override
    public void actionBarForFragment() {
        super.actionBarForFragment();
        ActionBar sab = ( (ZagatActivity) getActivity() ).getSupportActionBar();
        sab.setDisplayHomeAsUpEnabled(true);
        sab.setDisplayShowCustomEnabled(true);
        sab.setIcon(R.drawable.icon_state);
        setDrawerIndicatorEnabled(false);

        if(StringUtils.stringNotNullOrEmpty(mList.getTitle())) {
            getZagatActivity().getTitleView().setTitle(mList.getTitle());
        }


    }

    @Override
    public synchronized void onClick( View v  ) {
        // Clicks that arrive after the view or the sort bar is gone are ignored.
        if(getView()==null || mSortBtns == null) return;
        switch ( v.getId() ){
            // Score, distance and name each clear the cost button's direction tag and plain label,
            // so the next cost click starts ascending again. Then they recolor and select the
            // button, refresh the location and sort.
            case R.id.sort_score: {
                //Reset Cost
                mSortBtns.findViewById( R.id.sort_cost ).setTag(null);
                ( (Button) mSortBtns.findViewById( R.id.sort_cost ) ).setText(R.string.cost);

                resetButtons( v.getId() );
                selectedTab(v);

                updateLocation();
                mAdapter.setCurrentLocation( mLastKnownLocation );
                mAdapter.sortList( PlacesAdapter.SortType.SCORE );

                break;
            }
            case R.id.sort_distance: {
                //Reset Cost
                mSortBtns.findViewById( R.id.sort_cost ).setTag(null);
                ( (Button) mSortBtns.findViewById( R.id.sort_cost ) ).setText(R.string.cost);

                resetButtons( v.getId() );
                selectedTab(v);

                updateLocation();
                mAdapter.setCurrentLocation( mLastKnownLocation );
                mAdapter.sortList( PlacesAdapter.SortType.DISTANCE );

                break;
            }
            case R.id.sort_name: {
                //Reset Cost
                mSortBtns.findViewById( R.id.sort_cost ).setTag(null);
                ( (Button) mSortBtns.findViewById( R.id.sort_cost ) ).setText(R.string.cost);

                resetButtons( v.getId() );
                selectedTab(v);

                updateLocation();
                mAdapter.setCurrentLocation( mLastKnownLocation );
                mAdapter.sortList( PlacesAdapter.SortType.NAME );

                break;
            }
            // The cost button's tag cycles null to "asc", "asc" to "desc" and "desc" back to
            // "asc". Example: the first click sorts ascending with an up caret, the second sorts
            // descending with a down caret, and the third sorts ascending again.
            case R.id.sort_cost: {

                resetButtons( v.getId() );
                selectedTab(v);


                updateLocation();
                mAdapter.setCurrentLocation( mLastKnownLocation );
                String caret = getString(R.string.cost);
                // The button's tag holds the current cost sort direction
                if(mSortBtns.findViewById(R.id.sort_cost).getTag()==null) {
                    //Default Asc
                    mAdapter.sortList(PlacesAdapter.SortType.COST_ASC);
                    mSortBtns.findViewById(R.id.sort_cost).setTag("asc");
                    caret += " <img src=\"caret_up\"";

                } else if(mSortBtns.findViewById(R.id.sort_cost).getTag().equals("asc")) {
                    mAdapter.sortList(PlacesAdapter.SortType.COST_DESC);
                    mSortBtns.findViewById(R.id.sort_cost).setTag("desc");
                    caret += " <img src=\"caret\"";
                } else if(mSortBtns.findViewById(R.id.sort_cost).getTag().equals("desc")) {
                    mAdapter.sortList(PlacesAdapter.SortType.COST_ASC);
                    mSortBtns.findViewById(R.id.sort_cost).setTag("asc");
                    caret += " <img src=\"caret_up\"";
                }

                // The ImageGetter maps "caret_up" to the up triangle and any other source to the
                // down triangle. Its bounds are 1.4 times the intrinsic height, floored, so a 20px
                // triangle gets a 28px box, with top gravity.
                Spanned s = Html.fromHtml( caret, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        BitmapDrawable bitmapDrawable;
                        if(source.equalsIgnoreCase("caret_up")) {
                            bitmapDrawable =(BitmapDrawable)getResources().getDrawable(R.drawable.burgundy_triangle_up);
                        } else {
                            bitmapDrawable =(BitmapDrawable)getResources().getDrawable(R.drawable.burgundy_triangle_down);
                        }
                        bitmapDrawable.setGravity(Gravity.TOP);
                        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), (int)Math.floor(bitmapDrawable.getIntrinsicHeight()*1.4));
                        return bitmapDrawable;
                    };}, null);

                ( (Button) mSortBtns.findViewById( R.id.sort_cost ) ).setText(s);

                break;
            }
            default: break;
        }
    }

    /**
     * Sets all four buttons to the default text color and then only the given button to the
     * highlight color; the id must be one of the four sort buttons.
     */
    protected void resetButtons( int buttonID ) {
        ( (TypefacedButton) mSortBtns.findViewById( R.id.sort_score ) ).setTextColor( getResources().getColor( R.color.detail_text ) );
        ( (TypefacedButton) mSortBtns.findViewById( R.id.sort_distance ) ).setTextColor( getResources().getColor( R.color.detail_text ) );
        ( (TypefacedButton) mSortBtns.findViewById( R.id.sort_name ) ).setTextColor( getResources().getColor( R.color.detail_text ) );
        ( (TypefacedButton) mSortBtns.findViewById( R.id.sort_cost ) ).setTextColor( getResources().getColor( R.color.detail_text ) );

        ((TypefacedButton) mSortBtns.findViewById(buttonID)).setTextColor(getResources().getColor(R.color.zagatRedLight));
    }

    /**
     * The distance button and its two dividers are always shown or hidden together, so the sort
     * bar keeps its spacing when distance is unavailable.
     */
    @Override
    protected void showDistance( boolean showdistance ) {
        if ( showdistance ) {
            mSortBtns.findViewById( R.id.sort_distance ).setVisibility( View.VISIBLE );
            mSortBtns.findViewById( R.id.sort_distance_div_bg ).setVisibility( View.VISIBLE );
            mSortBtns.findViewById( R.id.sort_distance_div_empty ).setVisibility( View.VISIBLE );
        } else {
            mSortBtns.findViewById( R.id.sort_distance ).setVisibility( View.GONE );
            mSortBtns.findViewById( R.id.sort_distance_div_bg ).setVisibility( View.GONE );
            mSortBtns.findViewById( R.id.sort_distance_div_empty ).setVisibility( View.GONE );
        }
    }


}
