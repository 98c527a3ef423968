/*
 * Runs a search screen. A query can come from the fragment arguments, the keyboard action key, a
 * suggestion row, a view with id 996, performSearch or a city change. Each goes through newSearch,
 * which clears the results cache, sends a NEW_SEARCH broadcast and asks SearchRequest for lists,
 * articles, places and videos, adding the user's position when one is known. The reply reaches
 * done, which passes it to displaySearch to parse each type into SearchResultsCache, update the
 * four tab counts and choose a ViewPager page. Typing requests suggestions or shows recent
 * searches, and a tapped result either starts a new search or opens a detail fragment. The
 * instance is retained, so the counts, the current search and the pager adapter outlive its views,
 * and onCreateView must run before any search because the search methods write to the tab views it
 * looks up.
 */
package com.google.android.zagat.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.SearchPagerAdapter;
import com.google.android.zagat.analytics.TimeEvent;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.SearchCache;
import com.google.android.zagat.caches.SearchResultsCache;
import com.google.android.zagat.model.SearchResultObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.request.SearchRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.utils.ZagatListParser;
import com.google.android.zagat.utils.ZagatNetworkUtils;
import com.google.android.zagat.views.ZagatNotificationBar;
import com.google.zagat.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Listens to its own search field, tab headers and pager. Each listener method is registered on
 * those views here or by the superclass.
 */
public class SearchFragment extends ZagatFragment implements TextView.OnEditorActionListener, View.OnClickListener,
        TextWatcher, View.OnFocusChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Four tab headers, looked up again on every onCreateView. onClick and onPageSelected compare
     * against these exact instances.
     */
    private RelativeLayout mListBtn, mStoriesBtn, mVideosBtn, mPlacesBtn;
    /**
     * Result totals per type from the last parsed response. Only mPlaceCnt has an explicit
     * initializer, but int fields default to 0, so all four start at 0 and the headers show "(0)"
     * until a response arrives.
     */
    private int mListCnt, mStoriesCnt, mVideoCnt, mPlaceCnt = 0;
    /**
     * Created once and reused on every view recreation, because the instance is retained.
     */
    private SearchPagerAdapter mSearchAdapter;
    private ViewPager mPager;
    /**
     * The search being shown. Its title is reused by retry, city change, tab analytics, getQuery
     * and the search field text on resume.
     */
    private SearchResultObject mCurrentSearch;
    /**
     * Set only when a suggestion row starts a search. done reports its elapsed time once and then
     * clears it.
     */
    private TimeEvent mSearchTiming;

    /**
     * Set true once any response has been displayed.
     */
    boolean mSearchPerformed = false;

    /**
     * Starts true, so isSearching reports true until the first reply or an offline attempt sets it
     * false.
     */
    boolean mSearching = true;

    /**
     * doOnce limits the menu-time expansion to one per view. ignoreFirst makes showKeyboard skip
     * exactly one call after that expansion.
     */
    boolean doOnce = true, ignoreFirst = false;

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps every field across configuration changes; only the views
        // are rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Runs once per fragment instance, not per view, so results cached for this instance
        // survive view recreation.
        SearchResultsCache.getSharedInstance().clearObjects();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset for each new view so onCreateOptionsMenu expands the search item again and the
        // following showKeyboard call is skipped again.
        doOnce = true;
        ignoreFirst = false;

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_list, null);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.search_selector)
                .getLayoutParams();
        // Layout params are in pixels, so this adds 12 raw pixels to the selector height whatever
        // the screen density.
        params.height += 12;
        view.findViewById(R.id.search_selector).setLayoutParams(params);

        mListBtn = (RelativeLayout) view.findViewById(R.id.search_list);
        mListBtn.setOnClickListener(this);
        // The counts survive in the retained instance, so a rebuilt view shows the last totals
        // rather than resetting to zero.
        if (mListCnt > -1) {
            ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_count)).setText("("
                    + mListCnt + ")");
        }
        mStoriesBtn = (RelativeLayout) view.findViewById(R.id.search_stories);
        mStoriesBtn.setOnClickListener(this);
        if (mStoriesCnt > -1) {
            ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_count))
                    .setText("(" + mStoriesCnt + ")");
        }
        mVideosBtn = (RelativeLayout) view.findViewById(R.id.search_videos);
        mVideosBtn.setOnClickListener(this);
        if (mVideoCnt > -1) {
            ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_count))
                    .setText("(" + mVideoCnt + ")");
        }
        mPlacesBtn = (RelativeLayout) view.findViewById(R.id.search_places);
        mPlacesBtn.setOnClickListener(this);
        if (mPlaceCnt > -1) {
            ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_count))
                    .setText("(" + mPlaceCnt + ")");
        }

        // Only devices whose smallest width is exactly 320dp get the smaller 9dip tab titles; any
        // other width keeps the layout size.
        if (DeviceInfo.getSmallestWidthDP(getActivity()) == 320) {
            ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_title)).setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP, 9);
            ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_title))
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_title))
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_title))
                    .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        }

        mPager = (ViewPager) view.findViewById(R.id.search_pager);
        mPager.setOnPageChangeListener(this);

        // Child fragment manager ties the pages to this fragment. Reusing the adapter keeps its
        // pages after recreation.
        if (mSearchAdapter == null) {
            mSearchAdapter = new SearchPagerAdapter(getChildFragmentManager());
        }
        mPager.setAdapter(mSearchAdapter);

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSearchViewItem != null) {
            mSearchViewItem.expandActionView();
        }

        String query = null;
        // getArguments() must be non-null here. The "Query" key is removed after use, so a view
        // rebuilt for the retained instance does not run the same search again.
        if (getArguments().containsKey("Query")) {
            query = getArguments().getString("Query");
            mCurrentSearch = new SearchResultObject("string", query);
            SearchCache.getSharedInstance().addSearch(mCurrentSearch);
            getArguments().remove("Query");
            newSearch(query);
        }

        if (mSearchView != null) {
            // With a query the field shows it without focus, so no keyboard opens over the
            // results. Without one, the field takes focus so the user can type.
            if (StringUtils.stringNotNullOrEmpty(query)) {
                mSearchViewItem.expandActionView();
                mSearchView.setText(query);
                mSearchView.clearFocus();
            } else {
                mSearchViewItem.expandActionView();
                mSearchView.requestFocus();
            }
        }
    }

    public void actionBarForFragment() {
        
        super.actionBarForFragment();
        
        // Assumes the host activity is a ZagatActivity; any other host fails the cast.
        ActionBar sab = ((ZagatActivity) getActivity()).getSupportActionBar();

        sab.setDisplayShowCustomEnabled(true);
        sab.setDisplayHomeAsUpEnabled(true);
        sab.setIcon(R.drawable.icon_state);
        setDrawerIndicatorEnabled(false);

        ((ZagatActivity) getActivity()).getTitleView().setTitle(getString(R.string.search));
    }

    /**
     * The row's tag carries its SearchResultObject. Rows with no tag are ignored.
     */
    protected void OnSearchClicked(AdapterView<?> parent, View view, int position, long id) {

        SearchResultObject originalObj = (SearchResultObject) view.getTag();

        if (originalObj != null) {

            ZagatFragment frag = null;
            String title = null;
            // A "string" row is a search term, either a recent search or a search-all suggestion,
            // and it restarts the search rather than opening a detail screen.
            if (originalObj.getType().equalsIgnoreCase("string")) {

                SearchResultObject search;

                if (originalObj.getTitle().startsWith(getString(R.string.search_all))) {

                    // Strips the search-all prefix, a space and the opening quote, then drops the
                    // final character. For example, if that resource text is 10 characters long,
                    // the title is that text plus ` "pizza"` (18 characters), cutLength is 12, and
                    // substring(12, 17) gives pizza. The title must end with one character to
                    // discard.
                    int cutLength = (getString(R.string.search_all) + " \"").length();

                    String searchTxt = originalObj.getTitle();
                    searchTxt = searchTxt.substring(cutLength, searchTxt.length() - 1);
                    search = new SearchResultObject("string", searchTxt);
                } else {
                    search = originalObj;
                }

                ZagatAnalytics.sendEvent("Search Results", "Suggestion Used", search.getTitle(),
                        null);
                SearchCache.getSharedInstance().addSearch(search);
                mCurrentSearch = search;
                mSearchView.setText(search.getTitle());
                // Timing starts here, so only searches started from a suggestion are timed by
                // done.
                mSearchTiming = new TimeEvent(Calendar.getInstance().getTimeInMillis());
                newSearch(search.getTitle());
            } else {

                // The id must parse as a long, or Long.parseLong throws NumberFormatException
                // before any fragment opens.
                ZagatAnalytics.sendEvent("Search Results", "Item Viewed", originalObj.getType()
                        + ":" + originalObj.getTitle(), Long.parseLong(originalObj.getId()));
                
                if (originalObj.getType().equalsIgnoreCase("article")
                        || originalObj.getType().equalsIgnoreCase("video")) {
                    frag = new ArticleFragment();
                    title = "ArticleFragment";
                } else if (originalObj.getType().equalsIgnoreCase("place")) {
                    title = "PlaceFragment";
                    frag = new PlaceFragment();
                } else if (originalObj.getType().equalsIgnoreCase("list")) {
                    // A list that has a body opens as an article; otherwise it opens the list
                    // detail screen.
                    if (originalObj.hasBody()) {
                        frag = new ArticleFragment();
                        title = "ArticleFragment";
                    } else {
                        frag = new ListDetailFragment();
                        title = "ListArticleFragment";
                    }
                }
            }

            // Collapses for every tapped row. For a "string" row frag stays null, so only the
            // collapse and the new search happen.
            if (mSearchViewItem != null) {
                mSearchViewItem.collapseActionView();
            }

            if (frag != null) {

                getZagatActivity().closeKeyboards();
                Bundle bndl = new Bundle();
                // The detail fragment gets the row's id and type. The title string is used as the
                // fragment tag on the back stack.
                bndl.putString("ID", originalObj.getId());
                bndl.putString("Type", originalObj.getType());
                frag.setArguments(bndl);

                ((MainZActivity) getActivity()).getActivityModule().replaceFragment(frag, true,
                        R.id.ContentView, title);
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    /**
     * Every change asks for suggestions. Clearing the field switches to the recent list instead of
     * sending an empty query.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String query = s.toString();
        if (query.length() > 0) {
            SearchRequest.getSuggestions(query, this);
        } else {
            showRecent();
        }
    }

    public void afterTextChanged(Editable s) {
        return;
    }

    public void onFocusChange(View v, boolean hasFocus) {

        // Regaining focus refreshes suggestions or recents for the current text, the same way
        // typing does.
        if (hasFocus) {

            String query = ((TextView) v).getText().toString();
            if (query.length() > 0) {
                SearchRequest.getSuggestions(query, this);
            } else {
                showRecent();
            }
        } else if (mSearchPerformed) {
        }
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Accepts IME actions, which arrive with a null event, or the key-down of a hardware key.
        // This way one key press does not search twice on down and up.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {

            String query = v.getText().toString();
            if (StringUtils.stringNotNullOrEmpty(query)) {

                SearchResultObject search = new SearchResultObject("string", query);
                SearchCache.getSharedInstance().addSearch(search);
                mCurrentSearch = search;
                newSearch(query);
            }
        }
        // Always reports the action as handled, including for empty text, which starts no search.
        return true;
    }

    @Override
    public void done(final SearchRequest.SearchType type, ZagatResponse response, Throwable t, final String error) {

        // The superclass sees every reply first. Only SEARCH replies are handled below, and other
        // types fall through unchanged.
        super.done(type, response, t, error);

        if (response != null) {
            if (type == SearchRequest.SearchType.SEARCH) {
                mSearching = false;
                displaySearch(response);
            }
        } else {
            // Error
            if (type == SearchRequest.SearchType.SEARCH) {
                mSearching = false;
                // A failed search offers a retry with the current search's title, or a dismissal;
                // both choices are logged.
                getZagatActivity().showNotification(getString(R.string.load_again),
                        new ZagatNotificationBar.OnClickListener() {
                            public void onClick(ZagatNotificationBar bar, int id) {
                                if (id == R.id.notification_check) {
                                    ZagatAnalytics.sendEvent("Search", "Redo popup viewed",
                                            "Redo clicked", null);
                                    newSearch(mCurrentSearch.getTitle());
                                } else {
                                    ZagatAnalytics.sendEvent("Search", "Redo popup viewed",
                                            "Dismissed", null);
                                }
                            }
                        }, R.drawable.ic_cancel, R.drawable.ic_refresh);
            }
        }

        // Sent for success and failure alike, then cleared, so each timed request reports at most
        // once.
        if (type == SearchRequest.SearchType.SEARCH && mSearchTiming != null) {
            ZagatAnalytics.sendTiming("Search", mSearchTiming.getTimeElapsed(),
                    "Search requested", "Search results fully loaded and displayed");
            mSearchTiming = null;
        }
    }

    protected void newSearch(String query) {
        LatLng usersLatLng = null;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the window's currently focused view for the token, so some view in the window must
        // hold focus when a search starts.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(),
                0);

        if (mSearchView != null) {
            mSearchView.clearFocus();
        }

        if (ZagatNetworkUtils.haveNetworkConnection()) {

            // Marks a request in flight and zeroes the visible counts until displaySearch writes
            // the new totals.
            mSearching = true;
            ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_count)).setText("("
                    + 0 + ")");
            ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_count))
                    .setText("(" + 0 + ")");
            ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_count))
                    .setText("(" + 0 + ")");
            ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_count))
                    .setText("(" + 0 + ")");

            // Both the in-memory results and the stored results cache are emptied before the
            // request, so no page shows results from the previous query.
            SearchResultsCache.getSharedInstance().clearObjects();
            SearchResultsCache.deleteSearchResultsCache();

            // Make the request
            String type = "list|article|place|video";
            // Location is optional. Without one, the request is sent with a null position.
            Location usersLocation = ((ZagatActivity) getActivity()).getLocation();
            if (usersLocation != null) {
                usersLatLng = new LatLng(usersLocation.getLatitude(), usersLocation.getLongitude());
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.google.android.zagat.NEW_SEARCH");
            broadcastIntent.putExtra("doClear", true);
            // doClear tells receivers that a new search has begun.
            getZagatActivity().sendBroadcast(broadcastIntent);

            // Requests page 1 of all four content types, joined with '|' in a single type string.
            SearchRequest.getSearch(query, type, 1, usersLatLng, this);
        } else {

            // Offline: nothing is requested. The keyboard closes, receivers get doStop, and a
            // notification offers the Wi-Fi settings screen.
            mSearching = false;
            getZagatActivity().closeKeyboards();


            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.google.android.zagat.NEW_SEARCH");
            broadcastIntent.putExtra("doStop", true);
            getZagatActivity().sendBroadcast(broadcastIntent);

            ZagatAnalytics.sendEvent("Errors", "No internet connection", null, null);

            getZagatActivity().showNotification(this.getString(R.string.offline_go_to_settings),
                    new ZagatNotificationBar.OnClickListener() {
                        public void onClick(ZagatNotificationBar bar, int id) {
                            if (id == R.id.notification_check) {
                                ZagatAnalytics.sendEvent("Search", "Offline popup viewed",
                                        "Wifi Settings", null);
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            } else {
                                ZagatAnalytics.sendEvent("Search", "Offline popup viewed",
                                        "Dismissed", null);
                            }
                        }
                    });
        }
    }

    /**
     * Header taps map to pages in the order the pager shows them. A view with id 996 runs a search
     * with the field text, in the same way as the editor action.
     */
    public void onClick(View v) {

        // Tab index order 0 lists, 1 stories, 2 videos, 3 places must match the page order of
        // SearchPagerAdapter. The tab events carry the current search's title, or none before a
        // search.
        String title = mCurrentSearch != null ? mCurrentSearch.getTitle() : null;
        if (v == mListBtn) {
            ZagatAnalytics.sendEvent("Search Results", "List Tab", title, null);
            mPager.setCurrentItem(0);

        } else if (v == mStoriesBtn) {
            ZagatAnalytics
                    .sendEvent("Search Results", "Stories Tab", title, null);
            mPager.setCurrentItem(1);

        } else if (v == mVideosBtn) {
            ZagatAnalytics.sendEvent("Search Results", "Video Tab", title, null);
            mPager.setCurrentItem(2);

        } else if (v == mPlacesBtn) {
            ZagatAnalytics
                    .sendEvent("Search Results", "Places Tab", title, null);
            mPager.setCurrentItem(3);

        } else if (v.getId() == 996) {

            String query = mSearchView.getText();
            // Empty or null text starts no search.
            if (StringUtils.stringNotNullOrEmpty(query)) {

                SearchResultObject search = new SearchResultObject("string", query);
                SearchCache.getSharedInstance().addSearch(search);
                mCurrentSearch = search;
                newSearch(mSearchView.getText());
            }
        }
    }

    /**
     * Builds a 31dip-high row header with the given text. Horizontal padding is twice the vertical
     * padding: with 4 scaled to 8 pixels, the padding is 16, 8, 16, 8.
     */
    protected View getTitleView(String title) {

        // Scales 4 by the screen density; the result is used as whole pixels.
        int pad = DeviceInfo.convertToDensity(4, getActivity());
        AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DeviceInfo.dip(31, getActivity()));

        TypefacedTextView titleView = new TypefacedTextView(getActivity());
        // Fixed id 801 lets callers find this header view by id.
        titleView.setId(801);
        titleView.setLayoutParams(absParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(pad * 2, pad, pad * 2, pad);
        titleView.setTextColor(getResources().getColor(R.color.title_grey));
        titleView.setBackgroundResource(R.color.dark_grey_bg);
        titleView.setText(title);

        return titleView;
    }

    /**
     * The parser fills untyped Object arrays, so the casts below need the raw and unchecked
     * warnings suppressed.
     */
    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    protected void displaySearch(ZagatResponse response) {

        // Parses the same JSON once per type. Each container gets the item list in slot 0 and the
        // total in slot 1, and slot 1 must hold an Integer or the unboxing cast fails.
        mSearchPerformed = true;

        JSONObject data = response.getDataAsObject();
        ZagatListParser parser = new ZagatListParser();
        Object[] listContainer = new Object[2];

        parser.parseListResponse(data, "list", null, listContainer);
        ArrayList<TaggableObject> listRay = (ArrayList) listContainer[0];

        mListCnt = (Integer) listContainer[1];
        // Each type is stored in the shared cache under its type key: "list", "article", "place"
        // or "video".
        SearchResultsCache.getSharedInstance().addObject("list", listRay);

        Object[] articleContainer = new Object[2];
        parser.parseListResponse(data, "article", null, articleContainer);
        ArrayList<TaggableObject> articleRay = (ArrayList) articleContainer[0];

        mStoriesCnt = (Integer) articleContainer[1];
        SearchResultsCache.getSharedInstance().addObject("article", articleRay);

        Object[] placeContainer = new Object[2];
        parser.parseListResponse(data, "place", null, placeContainer);
        ArrayList<TaggableObject> placeRay = (ArrayList) placeContainer[0];

        mPlaceCnt = (Integer) placeContainer[1];
        SearchResultsCache.getSharedInstance().addObject("place", placeRay);

        Object[] videoContainer = new Object[2];
        parser.parseListResponse(data, "video", null, videoContainer);
        ArrayList<TaggableObject> videoRay = (ArrayList) videoContainer[0];

        mVideoCnt = (Integer) videoContainer[1];
        SearchResultsCache.getSharedInstance().addObject("video", videoRay);

        Bundle extras = new Bundle();
        // The doSearch flag is broadcast only after all four types are stored in the cache.
        extras.putBoolean("doSearch", true);

        ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_count)).setText("("
                + mListCnt + ")");
        ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_count))
                .setText("(" + mStoriesCnt + ")");
        ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_count)).setText("("
                + mPlaceCnt + ")");
        ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_count)).setText("("
                + mVideoCnt + ")");

        // Try to make sure it isn't null or finishing
        if (getActivity() != null && !getZagatActivity().isFinishing()) {

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.google.android.zagat.NEW_SEARCH");
            broadcastIntent.putExtras(extras);
            getActivity().sendBroadcast(broadcastIntent);

            // Opens the first tab with results, in the order lists, stories, videos, places, and
            // falls back to lists. For example, counts 0, 3, 5, 0 select page 1, stories.
            if (mListCnt > 0) {
                mPager.setCurrentItem(0);
            }else if(mStoriesCnt > 0){
                mPager.setCurrentItem(1);
            }
            else if(mVideoCnt > 0){
                mPager.setCurrentItem(2);
            }
            else if(mPlaceCnt > 0){
                mPager.setCurrentItem(3);
            }else {
                mPager.setCurrentItem(0);
            }
        }
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets all four headers to their normal icon and detail colour, then highlights only the tab
     * whose adapter page type matches. An unknown type leaves every header normal.
     */
    public void onPageSelected(int position) {

        ((ImageView) mListBtn.findViewById(R.id.search_header_list_img))
                .setImageResource(R.drawable.ic_tab_lists_state);
        ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_title)).setTextColor(getResources()
                .getColor(R.color.detail_text));
        ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_count)).setTextColor(getResources()
                .getColor(R.color.detail_text));

        ((ImageView) mStoriesBtn.findViewById(R.id.search_header_stories_img))
                .setImageResource(R.drawable.ic_tab_stories_state);
        ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_title))
                .setTextColor(getResources().getColor(R.color.detail_text));
        ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_count))
                .setTextColor(getResources().getColor(R.color.detail_text));

        ((ImageView) mVideosBtn.findViewById(R.id.search_header_videos_img))
                .setImageResource(R.drawable.ic_tab_videos_state);
        ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_title))
                .setTextColor(getResources().getColor(R.color.detail_text));
        ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_count))
                .setTextColor(getResources().getColor(R.color.detail_text));

        ((ImageView) mPlacesBtn.findViewById(R.id.search_header_places_img))
                .setImageResource(R.drawable.ic_tab_places_state);
        ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_title))
                .setTextColor(getResources().getColor(R.color.detail_text));
        ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_count)).setTextColor(getResources()
                .getColor(R.color.detail_text));

        // Highlighting follows the adapter's type for the page, not the raw position, so it stays
        // correct even if the pages are reordered.
        String pageType = mSearchAdapter.getPageType(position);

        if (pageType.equalsIgnoreCase("list")) {
            ((ImageView) mListBtn.findViewById(R.id.search_header_list_img))
                    .setImageResource(R.drawable.ic_tab_lists_press);
            ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_title)).setTextColor(getResources()
                    .getColor(R.color.zagatRedLight));
            ((TypefacedTextView) mListBtn.findViewById(R.id.search_header_list_count))
                    .setTextColor(getResources().getColor(R.color.zagatRedLight));
        } else if (pageType.equalsIgnoreCase("article")) {
            ((ImageView) mStoriesBtn.findViewById(R.id.search_header_stories_img))
                    .setImageResource(R.drawable.ic_tab_stories_press);
            ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_title))
                    .setTextColor(getResources().getColor(R.color.zagatRedLight));
            ((TypefacedTextView) mStoriesBtn.findViewById(R.id.search_header_stories_count))
                    .setTextColor(getResources().getColor(R.color.zagatRedLight));
        } else if (pageType.equalsIgnoreCase("video")) {
            ((ImageView) mVideosBtn.findViewById(R.id.search_header_videos_img))
                    .setImageResource(R.drawable.ic_tab_videos_press);
            ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_title))
                    .setTextColor(getResources().getColor(R.color.zagatRedLight));
            ((TypefacedTextView) mVideosBtn.findViewById(R.id.search_header_videos_count))
                    .setTextColor(getResources().getColor(R.color.zagatRedLight));
        } else if (pageType.equalsIgnoreCase("place")) {
            ((ImageView) mPlacesBtn.findViewById(R.id.search_header_places_img))
                    .setImageResource(R.drawable.ic_tab_places_press);
            ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_title))
                    .setTextColor(getResources().getColor(R.color.zagatRedLight));
            ((TypefacedTextView) mPlacesBtn.findViewById(R.id.search_header_places_count))
                    .setTextColor(getResources().getColor(R.color.zagatRedLight));
        }
    }

    @Override
    protected void cityChanged() {

        // Repeats the current search for the new city, when a search was made before.
        if (mCurrentSearch != null) {
            newSearch(mCurrentSearch.getTitle());
        }
    }

    @Override
    public void performSearch(String query) {

        // Records the query in recent searches and as the current search before running it, the
        // same way the editor action does.
        SearchResultObject search = new SearchResultObject("string", query);
        SearchCache.getSharedInstance().addSearch(search);
        mCurrentSearch = search;
        newSearch(query);
    }

    /**
     * Safe to call before the menu exists; it does nothing then.
     */
    public void collapseSearch() {

        if (mSearchViewItem != null) {
            mSearchViewItem.collapseActionView();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The superclass sets mSearchViewItem while building the menu. The first build for a view
        // restores the current title, expands the item, and sets ignoreFirst so the next
        // showKeyboard call is skipped.
        if (mSearchViewItem != null && doOnce) {
            doOnce = false;
            ignoreFirst = true;

            if (mCurrentSearch != null) {
                mSearchView.getTypefacedTextView().setText(mCurrentSearch.getTitle());
            }
            mSearchViewItem.expandActionView();
        }
    }

    public void onResume() {

        super.onResume();

        // Puts the current search's title back into the field, which may have been reset while the
        // fragment was paused.
        if (mSearchViewItem != null && mCurrentSearch != null) {
            mSearchView.getTypefacedTextView().setText(mCurrentSearch.getTitle());
        }
    }

    public void showKeyboard() {

        // Skips one call right after the menu expansion. Every later call focuses the field and
        // forces the soft keyboard open.
        if (ignoreFirst) {
            ignoreFirst = false;
        } else {

            if (!mShowActions) {
                mShowActions = false;
                getActivity().supportInvalidateOptionsMenu();
            }

            mSearchView.getTypefacedTextView().requestFocus();

            InputMethodManager im = (InputMethodManager) getZagatActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(mSearchView.getTypefacedTextView(), InputMethodManager.SHOW_FORCED);

        }
    }

    /**
     * Returns null until a search has been made.
     */
    public String getQuery() {

        String query = null;
        if (mCurrentSearch != null) {
            query = mCurrentSearch.getTitle();
        }
        return query;
    }

    /**
     * The count getters return the totals from the last parsed response, or 0 before one.
     */
    public int getListCount() {
        return mListCnt;
    }

    public int getArticleCount() {
        return mStoriesCnt;
    }

    public int getVideoCount() {
        return mVideoCnt;
    }

    public int getPlaceCount() {
        return mPlaceCnt;
    }

    /**
     * True from construction or the start of a network request until done receives a search reply;
     * false after an offline attempt.
     */
    public boolean isSearching() {
        return mSearching;
    }
}
