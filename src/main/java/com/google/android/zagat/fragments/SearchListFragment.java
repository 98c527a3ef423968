/*
 * Shows one category of search results (list, article, place or video, chosen by the "Type"
 * argument) as a paged list. The first rows come from the shared SearchResultsCache entry for that
 * type, and further pages are fetched through SearchRequest as the user nears the bottom. The
 * query and expected total are read from the fragment tagged "SearchFragment". A receiver for
 * "com.google.android.zagat.NEW_SEARCH" broadcasts, registered only between onResume and onPause,
 * clears or restarts the list. loadMore sets mIsLoading and done clears it, while mCurrentPage,
 * mTotalResults and mLastPage decide when paging stops.
 */
package com.google.android.zagat.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.SearchListAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.SearchResultsCache;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.request.SearchRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.scroll.OnScrollListenerWrapper;
import com.google.android.zagat.utils.ZagatListParser;
import com.google.android.zagat.utils.ZagatNetworkUtils;
import com.google.android.zagat.views.LoadMoreView;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.ZagatNotificationBar;
import com.google.zagat.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchListFragment extends ZagatFragment implements SearchRequest.SearchRequestCallback,
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * True from the moment loadMore issues a request until done handles the reply; loadMore and
     * onScroll both return early while it is set.
     */
    private boolean mIsLoading = false;
    /**
     * Set once every expected row is present; onScroll then stops calling loadMore. Only resetList
     * clears it.
     */
    private boolean mLastPage = false;
    private LoadMoreView mFooter;
    private String mQuery;
    private String mCategory;
    /**
     * Expected result count for mType, taken from the SearchFragment's per-type count in
     * parseExtras; zero makes loadMore do nothing.
     */
    private int mTotalResults = 0;
    /**
     * Last page already loaded; loadMore asks for mCurrentPage + 1 and done increments it after
     * each successful reply.
     */
    private int mCurrentPage = 1;
    /**
     * Result category, also used as the key into SearchResultsCache.
     */
    private String mType;
    private RelativeLayout mBarWrapper;
    /**
     * Rows shown in the list; replaced wholesale by the cached list or the parser output, and null
     * when the cache has no entry for mType.
     */
    private ArrayList<TaggableObject> mData = new ArrayList<TaggableObject>();
    private LoadView mLoader;
    private SearchListAdapter mAdapter;
    private ListView mListView;
    private TypefacedTextView mViewMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCategory = getArguments().getString("category");
        View view = inflater.inflate(R.layout.search_results_list, null);

        // footer
        mFooter = new LoadMoreView(getActivity());
        // The footer starts hidden in its spinning state; loadMore makes it visible only while a
        // further page is being fetched.
        mFooter.setStatus(LoadMoreView.LOADING);
        mFooter.setVisibility(View.GONE);

        mLoader = (LoadView)view.findViewById(R.id.loadview);
        mLoader.setState(LoadView.LoadState.LOADING);
        // With no connection the full-screen loader is hidden at once, and loadMore handles the
        // offline case instead.
        if (!ZagatNetworkUtils.haveNetworkConnection(getActivity())) {
            mLoader.setState(LoadView.LoadState.HIDDEN);
        }

        mListView = (ListView)view.findViewById(R.id.listView);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(mFooter);
        mListView.addFooterView(frameLayout);
        mListView.setOnScrollListener(this);
        // ListView keeps a single scroll listener, so this wrapper, built around this fragment, is
        // the one in effect.
        mListView.setOnScrollListener(new OnScrollListenerWrapper(this));

        mListView.setDivider(null);
        // With clipping off and 10dp of top and bottom padding, the first and last rows sit inset
        // but rows still scroll through the padded area.
        mListView.setClipToPadding(false);
        final int padding = DeviceInfo.dip(10, getActivity());
        mListView.setPadding(0, padding, 0, padding);
        mListView.setDividerHeight(10);
        mListView.setHorizontalFadingEdgeEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(R.drawable.transparentdrawable);
        mListView.setOnItemClickListener(this);
        mAdapter = new SearchListAdapter();
        mListView.setAdapter(mAdapter);

        mViewMap = (TypefacedTextView)view.findViewById(R.id.search_view_map);
        mViewMap.setOnClickListener(this);

        // A 30dp spinner, centered with 8dp side margins inside its own RelativeLayout.
        int size = DeviceInfo.convertToDensity(30, getActivity());
        mBarWrapper = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(size, size);
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int pad = DeviceInfo.convertToDensity(8, getActivity());
        barParams.setMargins(pad, 0, pad, 0);
        ProgressBar bar = new ProgressBar(getActivity());
        mBarWrapper.addView(bar, barParams);
        
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so search broadcasts only arrive while this
        // fragment is resumed.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.zagat.NEW_SEARCH");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read the query, type and result count from the arguments
        Bundle extras = getArguments();
        if (extras != null) {
            // Fills mQuery, mType and mTotalResults before the cache lookup below, which needs
            // mType.
            parseExtras(extras);
        }

        // The cached list may be null when no results were stored for this type.
        mData = (ArrayList<TaggableObject>) SearchResultsCache.getSharedInstance().getObject(mType);

        // Check if data has been loaded
        if ((mData != null) && (mData.size() > 0)) {
            // If it was search data.. and we never rendered it before..page is -1
            if (mCurrentPage == -1) {
                mCurrentPage++;
            }

            mAdapter.setPOIs(mData);
            // update last page.
            if (mData.size() >= mTotalResults) {
                mLastPage = true;
                mFooter.setVisibility(View.GONE);
            }
            // Place results also show the map link, and the list's bottom margin is pulled 8
            // pixels down to sit against it.
            if (mType.equalsIgnoreCase("place")) {
                mViewMap.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
                p.bottomMargin = -8;
                mListView.setLayoutParams(p);

            }
            mIsLoading = false;
        } else {
            // Clear results
            mAdapter.setPOIs(mData);

            SearchFragment searchFragment = (SearchFragment)getActivity().getSupportFragmentManager().findFragmentByTag(
                "SearchFragment");
            // NO_RESULTS is shown only when the search fragment reports that it is not searching;
            // during a search the loader keeps its LOADING state.
            if (searchFragment != null) {
                if (!searchFragment.isSearching()) {
                    mLoader.setState(LoadView.LoadState.NO_RESULTS);
                }
            }
        }
        // Runs in both branches; loadMore's own guards make it a no-op when nothing is cached or
        // the query or total is missing.
        loadMore();
    }

    /**
     * The broadcast extras carry one of three flags, checked in the order doClear, doSearch,
     * doStop.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras.getBoolean("doClear")) {
                // Emptying the query and zeroing the total make the loadMore inside resetList
                // return early, so no request follows a clear.
                mQuery = null;
                mTotalResults = 0;
                getZagatActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        resetList();
                    }
                });

            } else if (extras.getBoolean("doSearch")) {
                // Picks up the new query and totals before resetList rebuilds the rows from the
                // cache.
                parseExtras(extras);
                getZagatActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        resetList();
                    }
                });
                if (mData == null || mData.size() == 0) {
                    // An empty or missing list shows NO_RESULTS instead of a spinner.
                    mLoader.setState(LoadView.LoadState.NO_RESULTS);
                }
            } else if (extras.getBoolean("doStop")) {
                // A stopped search leaves no spinner behind.
                mLoader.setState(LoadView.LoadState.HIDDEN);
            }
        }
    };

    /**
     * Only extends a list that already has rows: it does nothing while loading or when the type,
     * query, total or data is missing or empty.
     */
    public void loadMore() {

        if (mIsLoading) {
            return;
        }

        if (!StringUtils.stringNotNullOrEmpty(mType)) {
            return;
        }

        if (!StringUtils.stringNotNullOrEmpty(mQuery)) {
            return;
        }

        if (mTotalResults == 0) {
            return;
        }

        if (mData == null) {
            return;
        }

        if (mData.size() <= 0) {
            return;
        }

        if (ZagatNetworkUtils.haveNetworkConnection()) {
            // Set before the request goes out, so scroll callbacks arriving meanwhile do not start
            // another one.
            mIsLoading = true;
            // Check if data has been loaded
            if ((mData != null) && (mData.size() > 0)) {
                // Show footer
                mLoader.setState(LoadView.LoadState.HIDDEN);
                // With rows already shown, progress appears in the footer rather than the
                // full-screen loader.
                mFooter.setStatus(LoadMoreView.LOADING);
                mFooter.setVisibility(View.VISIBLE);
            } else {
                // Show loader
                mLoader.setState(LoadView.LoadState.LOADING);
                mFooter.setStatus(LoadMoreView.LOADING);
                mFooter.setVisibility(View.GONE);
            }
            // GPS location
            LatLng usersLatLng = null;
            Location usersLocation = ((ZagatActivity)getActivity()).getLocation();
            if (usersLocation != null) {
                // A null LatLng is passed when the activity has no location fix.
                usersLatLng = new LatLng(usersLocation.getLatitude(), usersLocation.getLongitude());
            }
            // Results are fetched relative to the activity's location fix when it has one.
            SearchRequest.getSearch(mQuery, mType, (mCurrentPage + 1), usersLatLng, this);
        } else {
            // Offline, the event is logged; with an empty list a notification is shown whose check
            // button opens the Wi-Fi settings screen.
            ZagatAnalytics.sendEvent("Errors", "No internet connection", null, null);
            if (mData.size() == 0) {
                getZagatActivity().showNotification(getString(R.string.offline_go_to_settings),
                    new ZagatNotificationBar.OnClickListener() {

                        @Override
                        public void onClick(ZagatNotificationBar zagatNotificationBar, int id) {
                            if (id == R.id.notification_check) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }
                    });
            } else {
                // Hide loader
                mLoader.setState(LoadView.LoadState.HIDDEN);
            }
            // Hide footer
            mFooter.setVisibility(View.GONE);
        }

    }

    /**
     * Without a SearchFragment the query becomes empty and the total zero, which stops loadMore.
     */
    protected void parseExtras(Bundle extras) {
        SearchFragment searchFragment = (SearchFragment)getActivity().getSupportFragmentManager().findFragmentByTag(
            "SearchFragment");
        if (searchFragment == null) {
            mQuery = "";
            mTotalResults = 0;
        } else {
            mQuery = searchFragment.getQuery();
            if (extras.containsKey("Type")) {
                // The key is tested on the bundle passed in, but the value is read from the
                // fragment's arguments, so a broadcast cannot change the type.
                mType = getArguments().getString("Type");
            }
            // The total is chosen by type, e.g. "place" takes getPlaceCount; an unrecognised type
            // leaves the previous total unchanged.
            if (StringUtils.stringNotNullOrEmpty(mType)) {
                if (mType.equalsIgnoreCase("list")) {
                    mTotalResults = searchFragment.getListCount();
                } else if (mType.equalsIgnoreCase("article")) {
                    mTotalResults = searchFragment.getArticleCount();
                } else if (mType.equalsIgnoreCase("place")) {
                    mTotalResults = searchFragment.getPlaceCount();
                } else if (mType.equalsIgnoreCase("video")) {
                    mTotalResults = searchFragment.getVideoCount();
                }
            }
        }
    }

    /**
     * Restarts the list for the current type from the cache and then tries to fetch the following
     * page.
     */
    public void resetList() {
        // Show loader
        if (mLoader != null) {
            mLoader.setState(LoadView.LoadState.LOADING);
        }
        // With no connection the loader is hidden rather than left spinning.
        if (!ZagatNetworkUtils.haveNetworkConnection(getActivity())) {
            mLoader.setState(LoadView.LoadState.HIDDEN);
        }
        mData = new ArrayList<TaggableObject>();
        // 0 marks a fresh search. With the first page already cached it becomes 1 below, so the
        // next loadMore requests page 2.
        mCurrentPage = 0;
        mLastPage = false;

        // Replaces the fresh empty list with the cached one, which may be null.
        mData = (ArrayList<TaggableObject>)SearchResultsCache.getSharedInstance().getObject(mType);

        if ((mData != null) && (mData.size() > 0)) {

            if (mCurrentPage == 0) {
                mCurrentPage++;
            }

            mAdapter.setPOIs(mData);
            // The footer spins until the check below hides it when every expected row is already
            // present.
            mFooter.setVisibility(View.VISIBLE);
            mFooter.setStatus(LoadMoreView.LOADING);

            if (mData.size() >= mTotalResults) {
                mLastPage = true;
                mFooter.setVisibility(View.GONE);
            }
            // Cleared here so the loadMore call below is not blocked by the flag.
            mIsLoading = false;
        } else {
            // Clear results
            mAdapter.setPOIs(mData);

            SearchFragment searchFragment = (SearchFragment)getActivity().getSupportFragmentManager().findFragmentByTag(
                "SearchFragment");
            if (searchFragment != null) {
                if (!searchFragment.isSearching()) {
                    mLoader.setState(LoadView.LoadState.NO_RESULTS);
                }
            }
        }

        loadMore();
    }

    /**
     * SearchRequest callback: a SEARCH reply is merged into mData, cached and shown, while a null
     * response switches to an error state.
     */
    @Override
    public void done(SearchRequest.SearchType type, ZagatResponse response, Throwable t, String details) {
        if (response != null) {
            if (type == SearchRequest.SearchType.SEARCH) {
                JSONObject data = response.getDataAsObject();

                ZagatListParser parser = new ZagatListParser();

                // The parser hands back two values through this array: slot 0 the merged list,
                // slot 1 an Integer total.
                Object[] listContainer = new Object[2];
                parser.parseListResponse(data, mType, mData, listContainer);

                mData = (ArrayList<TaggableObject>)listContainer[0];
                Integer total = (Integer)listContainer[1];
                // The cache keeps the full merged list, so resetList and onViewCreated can restore
                // every page loaded so far.
                SearchResultsCache.getSharedInstance().addObject(mType, mData);

                // Advanced before the UI work, because the page check in the runnable reads it.
                mCurrentPage++;

                // All view changes are posted through processOnForeground.
                processOnForeground(new Runnable() {

                    @Override
                    public void run() {
                        // Hide loader
                        if (mLoader != null) {
                            if (mData.size() > 0) {
                                mLoader.setState(LoadView.LoadState.HIDDEN);
                                if (mType.equalsIgnoreCase("place")) {
                                    mViewMap.setVisibility(View.VISIBLE);
                                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
                                    p.bottomMargin = -8;
                                    mListView.setLayoutParams(p);

                                }
                            } else {
                                mLoader.setState(LoadView.LoadState.NO_RESULTS);
                            }

                        }

                        mAdapter.setPOIs(mData);

                        // Two stop conditions follow; this one compares loaded rows, e.g. 20 rows
                        // against a total of 20.
                        if (mData.size() >= mTotalResults) {
                            mLastPage = true;
                            mFooter.setVisibility(View.GONE);
                        }
                        mFooter.setStatus(LoadMoreView.LOADING);

                        // Assumes ten results per page. For example, with 25 results and
                        // mCurrentPage 3, 3 * 10 = 30 >= 25, so no further page is requested.
                        if ((mCurrentPage * 10) >= mTotalResults) {
                            mLastPage = true;
                            mFooter.setVisibility(View.GONE);
                        }
                        mIsLoading = false;

                    }
                });

            }
        } else {

            if (mLoader != null) {
                // An empty list shows BAD_CONNECTION; otherwise the rows already loaded stay
                // visible and the loader is hidden.
                if (mData == null || mData.size() == 0) {
                    mLoader.setState(LoadView.LoadState.BAD_CONNECTION);
                } else {
                    mLoader.setState(LoadView.LoadState.HIDDEN);
                }
            }
            // Clearing the flag lets the next scroll retry the page.
            mIsLoading = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // No prefetch while a request is pending or after the last page.
        if (mIsLoading || mLastPage) {
            return;
        }

        // totalItemCount includes the footer row, so a list holding only the footer is skipped.
        if (totalItemCount > 1) {
            int lastSeen = firstVisibleItem + visibleItemCount;
            int remainingToSee = totalItemCount - lastSeen;
            int fetchMoreAt = 5;

            // For example, 22 items with first visible 14 and 5 visible gives lastSeen 19 and 3
            // remaining, under 5, so the next page is fetched.
            if (remainingToSee < fetchMoreAt) {
                loadMore();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getZagatActivity().closeKeyboards();
        // The tapped row's class decides which detail fragment opens and which "Type" it receives.
        TaggableObject tObj = (TaggableObject)mAdapter.getItem(position);
        if (tObj != null) {
            ZagatFragment frag = null;
            String title = null;
            String type = null;
            if (tObj instanceof ListObject) {
                ListObject listObj = (ListObject)tObj;
                // A list with a body opens as an article; otherwise it opens in the list detail
                // screen.
                if (listObj.hasBody()) {
                    frag = new ArticleFragment();
                    title = "ArticleFragment";

                } else {
                    frag = new ListDetailFragment();
                    title = "ListArticleFragment";
                }
                type = "list";
            } else if (tObj instanceof VideoArticleObject) {
                frag = new ArticleFragment();
                title = "ArticleFragment";
                type = "video";
            } else if (tObj instanceof ArticleObject) {
                frag = new ArticleFragment();
                title = "ArticleFragment";
                type = "article";
            } else if (tObj instanceof PlaceObject) {
                frag = new PlaceFragment();
                title = "PlaceFragment";
                type = "place";
            }

            // The label is "type:title"; Long.parseLong throws NumberFormatException if the id is
            // not numeric.
            ZagatAnalytics.sendEvent("Search Results", "Item Viewed", tObj.getType() + ":" + tObj.getTitle(),
                Long.parseLong(tObj.getId()));

            if (frag != null) {
                // The detail fragment receives the id under "ID" and the type under "Type".
                Bundle bndl = new Bundle();
                bndl.putString("ID", tObj.getId());
                if (type != null) {
                    bndl.putString("Type", type);
                }

                frag.setArguments(bndl);

                // Collapse search
                SearchFragment searchFrag = (SearchFragment)getZagatActivity().getSupportFragmentManager()
                    .findFragmentByTag("SearchFragment");
                // The search UI is collapsed before the content area is replaced.
                searchFrag.collapseSearch();

                ((MainZActivity)getActivity()).getActivityModule().replaceFragment(frag, true, R.id.ContentView, title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sending analytics event
        ZagatAnalytics.sendEvent("Search Results", "View Map & Filter Results", null, null);

        // Only the map link registers this listener, so every click here opens the place browser.
        getZagatActivity().closeKeyboards();
        BrowsePlacesFragment frag = new BrowsePlacesFragment();
        Bundle bndl = new Bundle();
        // The browser receives the current query and is told to show its search UI.
        bndl.putString("Query", mQuery);
        bndl.putBoolean("ShowSearch", true);
        frag.setArguments(bndl);

        // Collapse search
        SearchFragment searchFrag = (SearchFragment)getZagatActivity().getSupportFragmentManager().findFragmentByTag(
            "SearchFragment");
        searchFrag.collapseSearch();
        
        ((ZagatActivity)getActivity()).getActivityModule().replaceFragment(frag, true, R.id.ContentView,
            "SearchPlacesFragment");
    }

}
