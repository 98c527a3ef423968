package com.google.android.zagat.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.POIAdapter;
import com.google.android.zagat.adapters.VerticalsAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VerticalObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.model.ZagatFilterObject;
import com.google.android.zagat.request.CollectionsRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.scroll.OnScrollListenerWrapper;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.android.zagat.utils.ZagatListParser;
import com.google.android.zagat.utils.ZagatNetworkUtils;
import com.google.android.zagat.views.LoadMoreView;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.POIView;
import com.google.zagat.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * List Fragment to display a list of content in Zagat. Implements
 * OnScrollListener to derive when the user is near the bottom of the list, and should retrieve
 * the next page of content via loadMore(). Also implements
 * CollectionRequestCallback to retrieve and parse each response
 * from the CollectionsRequest, as well as OnItemClickListener to handle user clicks on the
 * list items.
 * <p/>
 * The actual data is generic and stored in an ArrayList<TaggableObject>. The response data is parsed
 * using the ZagatListParser class.
 * <p/>
 * This list fragment handles setting up a cache of data and scroll position for persisting data
 * when navigating around the application (during onPause()) and a vertical navigation picker
 * for filtering by a given vertical.
 *
 * @see com.google.android.zagat.request.CollectionsRequest
 * @see com.google.android.zagat.request.CollectionsRequest.CollectionRequestCallback
 * @see com.google.android.zagat.adapters.POIAdapter
 * @see com.google.android.zagat.views.POIView
 * @see android.widget.AdapterView.OnItemClickListener
 */
public class CategoryListFragment extends ZagatFragment implements CollectionsRequest.CollectionRequestCallback,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Scroll listener wrapper handed to the list view and the adapter.
     */
    private OnScrollListenerWrapper mListener;
    /**
     * The list view displaying the POIs.
     */
    private ListView mListView;
    /**
     * Used here to show when more results are loading as well as manage the status of
     * the upcoming load.
     */
    private LoadMoreView mFooter;
    /**
     * The center loading/error view in the view of this fragment.
     */
    LoadView mLoader;
    /**
     * Used in the ActionBar to display the current Vertical option as well as
     * controlling all selections.  VerticalAdapter plugs into the list here.
     * <p/>
     * As location/city is selected, the verticals for that city are populated into the
     * list adapter and selected by the user to filter API results.
     */
    IcsSpinner mNavigationModeList;
    /**
     * Adapter to display the verticals for the selected city.
     */
    private VerticalsAdapter mVerticalAdapter;
    /**
     * Wrapper holding a centered progress bar.
     */
    private RelativeLayout mBarWrapper;
    /**
     * Adapter is the POIAdapter giving the list a data source and displaying POIViews.
     */
    private POIAdapter mAdapter;
    /**
     * Whether a page request is currently in progress.
     */
    private boolean mIsLoading = false;
    /**
     * Raised by every reset, so the response to a request sent before it is dropped.
     */
    private int mResets = 0;
    /**
     * When we have reach the bottom of the list for the given API filter, this variable
     * is set to indicate that we should no longer continue loading more data.
     */
    private boolean mLastPage = false;
    /**
     * Set when the vertical spinner is created, so the first selection it fires on
     * its own is ignored.
     */
    private boolean mFirstVerticalLoad = true;
    /**
     * Position of the currently selected vertical.
     */
    private int mCurrentVerticalPosition = -1;
    /**
     * The current scroll for the user.  This allows a cache to be
     * set up so users can navigate back and forth to the same view.
     */
    private int mScroll = -1;
    /**
     * The current scroll top padding of view for the user.
     */
    private int mScrollPad = 0;
    /**
     * The current page 0 indexed.   This allows a cache to be
     * set up so users can navigate back and forth to the same view.
     * <p/>
     * Incremented every time a page is finished loading up. Resets every time the list is reset.
     */
    private int mCurrentPage = 0;
    /**
     * Payload from the Collections API including the total number of items.
     */
    private int mTotalCount = -1;
    /**
     * Indicates whether or not this fragment sets up the ActionBar and sends home analytics.
     */
    boolean mShowActionBar = false;
    /**
     * The model data used in the adapter loaded from the API via
     * the #parseListResponse request.
     */
    private ArrayList<TaggableObject> mData = new ArrayList<TaggableObject>();
    /**
     * The filter used to both save the state of this filter for the given fragment
     * as well as by the events in the fragment to query the server.
     */
    private ZagatFilterObject mFilterObj;

    public CategoryListFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean child = false;
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            child = getArguments().getBoolean("isChild", false);
            if (getArguments().containsKey("ShowActionBar")) {
                mShowActionBar = getArguments().getBoolean("ShowActionBar");
            }
        }
        // Only a top-level fragment keeps its instance across configuration changes, because
        // Android refuses to retain a fragment nested in another one. "isChild" must therefore be
        // true whenever this fragment is hosted as a child.
        setRetainInstance(!child);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each time the view is created, the argument filter replaces whatever filter this
        // retained instance held.
        if (getArguments() != null && getArguments().containsKey("FilterObject")) {
            mFilterObj = (ZagatFilterObject) getArguments().getSerializable("FilterObject");
        }
        if (mFilterObj == null) {
            /*
             * Create a blank filter to be filled in and passed into the request
             */
            mFilterObj = new ZagatFilterObject();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.list, null);
        mFooter = new LoadMoreView(getActivity());
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap acts only while the footer status is NOCONNECTION. Setting LOADING before loading
                // makes repeated taps do nothing until the status changes again.
                if (mFooter.getStatus() == LoadMoreView.NOCONNECTION) {
                    mFooter.setStatus(LoadMoreView.LOADING);
                    loadMore();
                }
            }
        });
        mLoader = (LoadView) v.findViewById(R.id.loadview);
        mListView = (ListView) v.findViewById(R.id.listView);
        // The footer is wrapped so that mFooter itself can be set to GONE while the list keeps the
        // same footer view attached.
        FrameLayout foot = new FrameLayout(getActivity());
        foot.addView(mFooter);
        mListView.addFooterView(foot);
        // getType() must not be null here, or in setupActionBar(), saveData() and getData(). An
        // empty type is allowed and marks the home list below.
        if (!mFilterObj.getType().equalsIgnoreCase("list|video|article")) {
            mListView.setOnScrollListener(mListener = new OnScrollListenerWrapper(this));
        } else {
            mListView.setOnScrollListener(mListener = new OnScrollListenerWrapper(this));
        }
        mListView.setDivider(null);
        // With clipping off, rows scroll through the top and bottom padding instead of being cut
        // off at it.
        mListView.setClipToPadding(false);
        // The padding is converted from 10 dp, but the divider height below is a raw 10 pixels.
        int ten = DeviceInfo.dip(10, getActivity());
        mListView.setPadding(0, ten, 0, ten);
        mListView.setDividerHeight(10);
        mListView.setHorizontalFadingEdgeEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        // A zero cache color hint keeps the list background transparent while scrolling.
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(getActivity().getResources().getDrawable(R.drawable.transparentdrawable));
        mListView.setOnItemClickListener(this);

        /*
         * A filter without a type stands for the home list.
         */
        POIView.POILocation loc = null;
        if (StringUtils.stringNullOrEmpty(mFilterObj.getType())) {
            loc = POIView.POILocation.HOME;
        }
        mAdapter = new POIAdapter(loc);
        mAdapter.setOnScrollListener(mListener, mListView);
        mListView.setAdapter(mAdapter);

        int size = DeviceInfo.convertToDensity(30, getActivity());
        mBarWrapper = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        int pad = DeviceInfo.convertToDensity(8, getActivity());
        params.setMargins(pad, 0, pad, 0);
        ProgressBar bar = new ProgressBar(getActivity());
        mBarWrapper.addView(bar, params);

        return v;
    }

    /**
     * Called once the view has been created.  Overriden here
     * to pull data from the fragments cache, pull data from a previous fragment or initiate an
     * API query for new results using the current filters.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A retained instance still holds its data after a configuration change. The browse cache
        // is consulted only when mData is empty.
        if (mData == null || mData.size() == 0) {
            getData();
        }
        if (mData != null && mData.size() > 0) {
            mAdapter.setPOIs(mData);

            mFooter.setStatus(LoadMoreView.LOADING);
            mFooter.setVisibility(View.VISIBLE);

            // The list is treated as complete once it holds at least mTotalCount items, and the
            // footer stays hidden. A total of -1 (a new instance restoring the cache) is not known
            // yet, so more pages may still load.
            if (mTotalCount > -1 && mData.size() >= mTotalCount) {
                mLastPage = true;
                mFooter.setVisibility(View.GONE);
            }
            mIsLoading = false;
        } else {
            loadMore();
        }
        // The restored position is applied once and then cleared, so later view creations keep the
        // list at the top unless getData() sets it again.
        if (mScroll > -1 && mListView != null) {
            mListView.setSelectionFromTop(mScroll, mScrollPad);
            mScroll = -1;
        }
    }

    /**
     * Clears the current list data, resets the current mCurrentPage and reloads the first page with
     * the current filters applied to the CollectionRequest API call.
     */
    public void resetList() {
        mData = new ArrayList<TaggableObject>();
        mCurrentPage = 0;
        // This overwrites the cached entry with an empty list and page 0, so a later getData()
        // cannot bring back the items being discarded.
        saveData();
        mLastPage = false;
        if (mFooter != null) {
            /*
             * The footer may have been hidden when the last page was reached.
             */
            mFooter.setVisibility(View.VISIBLE);
        }
        mAdapter.setPOIs(mData);
        // A request still in flight was for the old list: its response is dropped and the first
        // page is asked for at once.
        mResets++;
        mIsLoading = false;
        loadMore();
    }

    /**
     * Fires off an API request for the page after the current one,
     * keeping the callback reference to this for state changes.
     */
    public void loadMore() {
        /*
         * We are already loading more so don't attempt again.
         */
        if (mIsLoading) {
            return;
        }
        if (ZagatNetworkUtils.haveNetworkConnection()) {
            // The flag is set before the request goes out, so scroll events and footer taps
            // arriving meanwhile return early.
            mIsLoading = true;
            ((ZagatActivity) getActivity()).invalidateOptionsMenu();
            // With items already shown, progress is indicated by the footer. On an empty list, the
            // center loader shows instead.
            if (mData.size() > 0) {
                mFooter.setStatus(LoadMoreView.LOADING);
                mFooter.setVisibility(View.VISIBLE);
                mLoader.setState(LoadView.LoadState.HIDDEN);
            } else {
                mFooter.setVisibility(View.GONE);
                mLoader.setState(LoadView.LoadState.LOADING);
            }
            // mCurrentPage counts the pages already loaded, so the request asks for the next page:
            // page 1 on an empty list. Its response is dropped if the list was reset meanwhile.
            final int resets = mResets;
            CollectionsRequest.getCollection(null, mCurrentPage + 1, mFilterObj, new CollectionsRequest.CollectionRequestCallback() {
                @Override
                public void done(ZagatResponse response, Throwable e, String errorMessage) {
                    if (resets == mResets) {
                        CategoryListFragment.this.done(response, e, errorMessage);
                    }
                }
            });
        } else {
            ZagatAnalytics.sendEvent("Errors", "No internet connection", null,
                    null);
            // Offline with no items shows the offline state. With items, they stay visible and the
            // footer is hidden.
            if (mData.size() == 0) {
                mLoader.setState(LoadView.LoadState.OFFLINE);
                mFooter.setVisibility(View.GONE);
            } else {
                mLoader.setState(LoadView.LoadState.HIDDEN);
                mFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Remove an object from the list adapter.
     * Provided for wrapper fragments to access both the collection adapter and the list objects.
     */
    public void remove(TaggableObject inObject) {
        mAdapter.remove(inObject);
    }

    /**
     * Implemented method from the CollectionRequestCallback to handle responses from the request.
     * This method parses the JSON API response using the ZagatListParser and displays error or loading
     * footers on errors and no additional results.
     */
    @Override
    public void done(ZagatResponse response, Throwable e, String errorMessage) {
        if (response != null && response.getData() != null) {
            // Parsing runs off the main thread. mData, mTotalCount and mCurrentPage are written
            // there, and views are touched only in the foreground runnable.
            processOnBackground(new Runnable() {
                @Override
                public void run() {
                    JSONArray data = response.getDataAsArray();
                    mTotalCount = response.getCount();
                    ZagatListParser parser = new ZagatListParser();
                    mData = parser.parseListResponse(data, mData);
                    // The page count is raised before saveData(), so the cache records how many
                    // pages mData already holds.
                    mCurrentPage++;
                    saveData();
                    processOnForeground(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been destroyed while parsing ran. In that case no
                            // views are updated and the method returns early.
                            if (getActivity() == null || getView() == null) {
                                return;
                            }
                            if (mAdapter != null) {
                                if (mData != null) {
                                    mAdapter.setPOIs(mData);
                                }
                            }

                            // An empty parsed result shows the no-results state in place of the
                            // list.
                            if (mData != null && mData.size() > 0) {
                                if (mLoader != null) {
                                    mLoader.setState(LoadView.LoadState.HIDDEN);
                                }
                            } else {
                                if (mLoader != null) {
                                    mLoader.setState(LoadView.LoadState.NO_RESULTS);
                                }
                            }
                            if (mFooter != null) {
                                mFooter.setStatus(LoadMoreView.LOADING);
                            }
                            // This check treats a page as ten items. For example, with
                            // mCurrentPage at 3 and mTotalCount at 25, 3 * 10 = 30 >= 25, so
                            // mLastPage is set, the footer hides and onScroll() asks for no more
                            // pages.
                            if (mCurrentPage * 10 >= mTotalCount) {
                                mLastPage = true;
                                if (mFooter != null) {
                                    mFooter.setVisibility(View.GONE);
                                }
                            }
                            mIsLoading = false;
                            if (getActivity() != null) {
                                getZagatActivity().supportInvalidateOptionsMenu();
                            }
                        }
                    });
                }
            });
        } else {
            // The view may be gone. The bad-connection state is shown only when there is nothing
            // to display; loaded rows stay visible.
            if (mLoader != null) {
                if (mData.size() == 0) {
                    mLoader.setState(LoadView.LoadState.BAD_CONNECTION);
                } else {
                    mLoader.setState(LoadView.LoadState.HIDDEN);
                }
            }
            // Clearing the flag lets the next scroll or footer tap retry the request.
            mIsLoading = false;
            if (getActivity() != null) {
                ((ZagatActivity) getActivity()).invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void actionBarForFragment() {
        if (mShowActionBar) {
            setupActionBar();
        }
    }

    /**
     * Removes the custom ActionBar view and releases the view references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mShowActionBar) {
            try {
                ((ZagatActivity) getActivity()).getSupportActionBar().setCustomView(null);
            } catch (Throwable e) {
            }
        }
        // The instance can outlive its views, so these references are dropped here. Background
        // callbacks and later calls must null-check them, as done() does.
        mAdapter = null;
        mListView = null;
        mBarWrapper = null;
        mLoader = null;
        mFooter = null;
    }

    /**
     * Releases the ActionBar spinner and its adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The spinner and its adapter belong to the instance, not the view, so they are released
        // only here.
        mNavigationModeList = null;
        mVerticalAdapter = null;
    }

    public void setupActionBar() {
        if (mFilterObj.getType().equalsIgnoreCase("list|video|article")) {
            ActionBar supportActionBar = ((ZagatActivity) getActivity()).getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setIcon(R.drawable.icon_state);
            setDrawerIndicatorEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            // The spinner is built only once per instance and survives onDestroyView(). A new
            // spinner starts with mFirstVerticalLoad set again, so its automatic first selection
            // is skipped.
            if (mNavigationModeList == null) {
                mFirstVerticalLoad = true;
                mNavigationModeList = new IcsSpinner(getActivity(), null);
                mNavigationModeList.setBackgroundResource(R.drawable.spinner_background_ab_ztheme);
                // An existing vertical adapter is reused, so the current selection and city are
                // kept.
                mNavigationModeList.setAdapter(mVerticalAdapter == null ? mVerticalAdapter = new VerticalsAdapter(
                        CitiesProvider.getSharedProvider().getCurrentCity()) : mVerticalAdapter);
                mNavigationModeList.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(IcsAdapterView<?> parent, View view, int itemPosition, long itemId) {
                        mVerticalAdapter.setCurrentSelected(itemPosition);
                        mVerticalAdapter.notifyDataSetChanged();
                        mCurrentVerticalPosition = itemPosition;
                        /*
                         * The spinner fires a selection on its own when it is first set up,
                         * so "mFirstVerticalLoad" skips that pass and only later
                         * selections by the user change the filter.
                         */
                        if (!mFirstVerticalLoad) {
                            VerticalObject vertical = null;
                            if (mVerticalAdapter.getItem(itemPosition) != null) {
                                vertical = (VerticalObject) mVerticalAdapter.getItem(itemPosition);
                                mFilterObj.setVertical(vertical);
                            } else {
                                mFilterObj.setVertical(null);
                            }
                            // The event label is "All" when no vertical is selected or its title
                            // is empty.
                            ZagatAnalytics.sendEvent("Home",
                                    "Vertical Changed",
                                    vertical != null && StringUtils.stringNotNullOrEmpty(vertical.getTitle()) ? vertical
                                            .getTitle() : "All", null);
                            resetList();
                        } else {
                            mFirstVerticalLoad = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(IcsAdapterView<?> parent) {
                    }
                });
            }

            // This marks the vertical stored in the activity's filters in the adapter. An index of
            // -1 means the vertical is not in the current city's list, and then nothing changes.
            supportActionBar.setCustomView(mNavigationModeList);
            // Select the vertical stored in the activity's filters
            if (((MainZActivity) getActivity()).getFilters() != null
                    && ((MainZActivity) getActivity()).getFilters().getVertical() != null) {
                VerticalObject vertical = ((MainZActivity) getActivity()).getFilters().getVertical();
                int indexOf = mVerticalAdapter.getIndexOf(vertical);
                if (indexOf > -1) {
                    mVerticalAdapter.setCurrentSelected(indexOf);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the next page once fewer than five items remain below the visible ones.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer row, so requiring more than one item keeps a list
        // that holds only the footer from triggering loads.
        if (!mIsLoading && !mLastPage && totalItemCount > 1) {
            int last = firstVisibleItem + visibleItemCount;
            // This loads once fewer than five rows remain past the visible ones. For example,
            // firstVisibleItem 20 and visibleItemCount 6 give last = 26, and with totalItemCount
            // 30 the gap is 4 < 5, so loadMore() runs.
            if (totalItemCount - last < 5) {
                loadMore();
            }
        }
    }

    /**
     * Implemented method from the OnItemClickListener to read the object from a generic POIView
     * and open the matching detail fragment for it.
     *
     * @see ZagatFragment
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footer taps come from the footer wrapper, not a POIView, so they are ignored here.
        if (view instanceof POIView) {
            TaggableObject tObj = ((POIView) view).getPOI();
            ZagatFragment frag = null;
            String frgName = null;
            String type = null;
            if (tObj instanceof ListObject) {
                // Simplest logic. If we have a body display the list differently
                if (((ListObject) tObj).hasBody()) {
                    frag = new ArticleFragment();
                    frgName = "ArticleFragment";
                } else {
                    frag = new ListDetailFragment();
                    frgName = "ListArticleFragment";
                }
                type = "list";
            } else if (tObj instanceof VideoArticleObject) {
                frag = new ArticleFragment();
                frgName = "ArticleFragment";
                type = "video";
            } else if (tObj instanceof ArticleObject) {
                frag = new ArticleFragment();
                frgName = "ArticleFragment";
                type = "article";
            } else if (tObj instanceof PlaceObject) {
                type = "place";
                frgName = "PlaceFragment";
                frag = new PlaceFragment();
            }
            if (mShowActionBar) {
                // Long.parseLong throws NumberFormatException if the id is not a decimal number,
                // and this happens before any fragment is opened.
                ZagatAnalytics.sendEvent("Home", "Item Tapped",
                        tObj.getType() + ":" + tObj.getTitle(), Long.parseLong(tObj.getId()));
            }
            if (mFilterObj.getCategory() != null
                    && StringUtils.stringNotNullOrEmpty(mFilterObj.getCategory().getName())) {
                // These type comparisons are case-sensitive, unlike the lookups in saveData() and
                // getData().
                if (mFilterObj.getType().equals("list")) {
                    ZagatAnalytics.sendEvent("Browse Lists",
                            "Views item", mFilterObj.getCategory().getName(),
                            Long.valueOf(tObj.getId()));
                } else if (mFilterObj.getType().equals("article")) {
                    ZagatAnalytics.sendEvent("Browse Stories",
                            "Views item", mFilterObj.getCategory().getName(),
                            Long.valueOf(tObj.getId()));
                } else if (mFilterObj.getType().equals("video")) {
                    ZagatAnalytics.sendEvent("Browse Videos",
                            "Views item", mFilterObj.getCategory().getName(),
                            Long.valueOf(tObj.getId()));
                }
            }

            // An item of any other type opens nothing, though the analytics events above are still
            // sent.
            if (frag != null) {
                Bundle bndl = new Bundle();
                bndl.putString("ID", tObj.getId());
                if (type != null) {
                    bndl.putString("Type", type);
                }
                frag.setArguments(bndl);
                ((MainZActivity) getActivity()).getActivityModule().replaceFragment(frag, true, R.id.ContentView,
                        frgName);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isDrawerOpen()) {
            if (shouldShowActions()) {
                // Order 3 places refresh among the other menu items. It appears only while the
                // drawer is closed.
                menu.add(Menu.NONE, ActionBarActions.REFRESH_ACTION, 3, getString(R.string.refresh))
                        .setIcon(R.drawable.ic_refresh)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // REFRESH_ACTION is the id given to the refresh item in onCreateOptionsMenu().
        if (item.getItemId() == ActionBarActions.REFRESH_ACTION) {
            if (mShowActionBar) {
                ZagatAnalytics.sendEvent("Home", "Refresh", null, null);
            }
            resetList();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void cityChanged() {
        // The list is reloaded at once. The vertical spinner is rebuilt only if the action bar was
        // set up before; the list then starts on "All", the row the rebuilt spinner selects.
        if (mVerticalAdapter != null) {
            mFilterObj.setVertical(null);
        }
        resetList();
        if (mVerticalAdapter != null) {
            mVerticalAdapter = new VerticalsAdapter(CitiesProvider.getSharedProvider().getCurrentCity());
            // The new adapter makes the spinner select its first row on its own; that pass is
            // skipped, as for a new spinner.
            mFirstVerticalLoad = true;
            mNavigationModeList.setAdapter(mVerticalAdapter);
            mNavigationModeList.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(IcsAdapterView<?> parent, View view, int itemPosition, long itemId) {
                    mVerticalAdapter.setCurrentSelected(itemPosition);
                    mVerticalAdapter.notifyDataSetChanged();
                    mCurrentVerticalPosition = itemPosition;
                    /*
                     * The spinner fires a selection on its own when it is first set up,
                     * so "mFirstVerticalLoad" skips that pass and only later
                     * selections by the user change the filter.
                     */
                    if (!mFirstVerticalLoad) {
                        if (mVerticalAdapter.getItem(itemPosition) != null) {
                            VerticalObject vertical = (VerticalObject) mVerticalAdapter.getItem(itemPosition);
                            mFilterObj.setVertical(vertical);
                        } else {
                            mFilterObj.setVertical(null);
                        }
                        resetList();
                    } else {
                        mFirstVerticalLoad = false;
                    }
                }

                @Override
                public void onNothingSelected(IcsAdapterView<?> parent) {
                }
            });
            // Default to the first vertical of the new city
            ((MainZActivity) getActivity()).getFilters().setVertical(
                    CitiesProvider.getSharedProvider().getCurrentCity().getVerticals().get(0));
            if (((MainZActivity) getActivity()).getFilters() != null
                    && ((MainZActivity) getActivity()).getFilters().getVertical() != null) {
                VerticalObject vertical = ((MainZActivity) getActivity()).getFilters().getVertical();
                int indexOf = mVerticalAdapter.getIndexOf(vertical);
                if (indexOf > -1) {
                    mVerticalAdapter.setCurrentSelected(indexOf);
                }
            }
        }
    }

    /**
     * This caches the current items, page and scroll position in the matching browse fragment,
     * keyed by category name. Nothing is stored without that fragment or without a named category.
     */
    protected void saveData() {
        if (getZagatActivity() != null) {

            ArrayList<CacheEntryObject> cacheList = new ArrayList<CacheEntryObject>();

            for (TaggableObject tObj : mData) {
                CacheEntryObject cacheObj = new CacheEntryObject(tObj);

                cacheList.add(cacheObj);
            }

            String type = mFilterObj.getType();
            BrowseListsFragment frag = null;

            if (type.equalsIgnoreCase("list")) {
                frag = (BrowseListsFragment) getZagatActivity().getSupportFragmentManager().findFragmentByTag(
                        "BrowseListsFragment");
            } else if (type.equalsIgnoreCase("article")) {
                frag = (BrowseListsFragment) getZagatActivity().getSupportFragmentManager().findFragmentByTag(
                        "BrowseArticlesFragment");
            } else if (type.equalsIgnoreCase("video")) {
                frag = (BrowseListsFragment) getZagatActivity().getSupportFragmentManager().findFragmentByTag(
                        "BrowseVideosFragment");
            }

            if (frag != null && mFilterObj != null && mFilterObj.getCategory() != null
                     && StringUtils.stringNotNullOrEmpty(mFilterObj.getCategory().getName())) {

                int scroll = -1;
                int scrollPad = 0;
                // When the list view is gone, the scroll stays -1, and getData() then restores no
                // position.
                if (mListView != null) {
                    scroll = mListView.getFirstVisiblePosition();
                    View firstVisibleView = mListView.getChildAt(0);
                    if (firstVisibleView == null) {
                        scrollPad = 0;
                    } else {
                        // The first child's top offset can be negative when it is partly scrolled
                        // off. It is passed back to setSelectionFromTop() as is.
                        scrollPad = firstVisibleView.getTop();
                    }
                }

                DataHolder holder = new DataHolder(mCurrentPage, scroll, scrollPad, cacheList);
                frag.setCacheData(mFilterObj.getCategory().getName(), holder);
            }
        }
    }

    /**
     * Grab the data from the cache after parsing the objects.
     */
    protected void getData() {
        DataHolder holder = null;

        String type = mFilterObj.getType();
        BrowseListsFragment frag = null;

        if (type.equalsIgnoreCase("list")) {
            frag = (BrowseListsFragment) getZagatActivity().getSupportFragmentManager().findFragmentByTag(
                    "BrowseListsFragment");
        } else if (type.equalsIgnoreCase("article")) {
            frag = (BrowseListsFragment) getZagatActivity().getSupportFragmentManager().findFragmentByTag(
                    "BrowseArticlesFragment");
        } else if (type.equalsIgnoreCase("video")) {
            frag = (BrowseListsFragment) getZagatActivity().getSupportFragmentManager().findFragmentByTag(
                    "BrowseVideosFragment");
        }

        if (frag != null && mFilterObj != null && mFilterObj.getCategory() != null
                 && StringUtils.stringNotNullOrEmpty(mFilterObj.getCategory().getName())) {
            // Entries are looked up by category name alone, within the fragment chosen by type.
            holder = (DataHolder) frag.getCacheData(mFilterObj.getCategory().getName());
        }
        if (holder != null) {
            ArrayList<CacheEntryObject> cacheList = holder.getData();
            mCurrentPage = holder.getPage();
            mScroll = holder.getScroll();
            mScrollPad = holder.getScrollPad();
            mData = new ArrayList<TaggableObject>();
            for (CacheEntryObject cacheObj : cacheList) {
                // Entries that ZagatCache can no longer resolve are dropped. The restored list can
                // then be shorter than the saved one, while mCurrentPage keeps the saved page
                // count.
                TaggableObject tObj = ZagatCache.getInstance().getObject(cacheObj);

                if (tObj != null) {
                    mData.add(tObj);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The cache is written on every pause, so returning to this category restores items and
        // scroll position.
        saveData();
        super.onPause();
    }

    /**
     * Inner class to hold a copy of the pages shown and scrolling data for a given list query.
     *
     * @see #onPause()
     * @see #getData()
     * @see #saveData()
     */
    private class DataHolder {
        ArrayList<CacheEntryObject> mData;
        private int mPage;
        private int mScroll;
        private int mScrollPad;

        DataHolder(int page, int scroll, int scrollPad, ArrayList<CacheEntryObject> data) {
            mPage = page;
            mScroll = scroll;
            mScrollPad = scrollPad;
            mData = data;
        }

        private ArrayList<CacheEntryObject> getData() {
            return mData;
        }

        private int getPage() {
            return mPage;
        }

        private int getScroll() {
            return mScroll;
        }

        private int getScrollPad() {
            return mScrollPad;
        }
    }
}
