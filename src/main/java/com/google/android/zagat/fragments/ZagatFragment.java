/*
 * Provides a base fragment for the app's screens that shares their action-bar setup, the
 * collapsible search box with its suggestions, the overflow menu and the reaction to city changes.
 * onCreateOptionsMenu builds the search view once and wires this fragment in as its listener.
 * Typing or focusing asks SearchRequest for suggestions, and the reply comes back through done()
 * to displaySuggestions. An empty box shows recent searches from SearchCache instead. Picking a
 * row in OnSearchClicked either runs performSearch, which reuses or creates the "SearchFragment"
 * entry, or opens a detail fragment. mShowActions and mHandler tie the expand and collapse
 * callbacks to the delayed keyboard and action-bar runnables, and onResume/onPause must pair the
 * city broadcast receiver registration.
 */
package com.google.android.zagat.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.SearchAdapter;
import com.google.android.zagat.analytics.ZagatAnalytics;
import com.google.android.zagat.caches.SearchCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.SearchResultObject;
import com.google.android.zagat.request.SearchRequest;
import com.google.android.zagat.request.ZagatResponse;
import com.google.android.zagat.utils.ColorUtils;
import com.google.android.zagat.utils.ActionBarActions;
import com.google.android.zagat.views.ZagatSearchView;
import com.google.zagat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses override cityChanged() and read shouldShowActions(); the search view is built lazily
 * and kept across menu rebuilds until onDestroy clears it.
 */
public class ZagatFragment extends SherlockFragment implements
        View.OnTouchListener, TextView.OnEditorActionListener, TextWatcher,
        MenuItem.OnActionExpandListener, View.OnFocusChangeListener,
        SearchRequest.SearchRequestCallback, View.OnClickListener {
    /**
     * Built on first use by showRecent and reused after that; only its list is replaced each time.
     */
    private SearchAdapter mRecentAdapter;
    /**
     * Set only when onCreateOptionsMenu adds the search item, so it stays null while the drawer is
     * open or mShowOptions is false; later code checks for null or expects the item to exist.
     */
    protected MenuItem mSearchViewItem;
    protected ZagatSearchView mSearchView;
    /**
     * When false, onCreateOptionsMenu adds neither the search item nor the four overflow entries.
     */
    public boolean mShowOptions = true;
    /**
     * Cleared by showKeyboard while the search box is open and set again by the collapse runnable;
     * each change is followed by a menu invalidation so shouldShowActions() is read anew.
     */
    public boolean mShowActions = true;
    /**
     * Captured from the activity in onCreateView and passed back to clearTitle in onDestroyView.
     */
    protected String mTitle = "";
    /**
     * Bound to the looper of the thread that constructs the fragment; the keyboard and collapse
     * runnables and processOnForeground all post here.
     */
    public Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        // Resets the action bar before the view exists so a custom view or title left by the
        // previous screen is not shown over this one.
        actionBarForFragment();

        // Any failure, such as an activity of another type, leaves mTitle as the empty string.
        try {
            mTitle = getZagatActivity().getTitleString();
        } catch (Throwable t) {
        }

        // Debug builds show a randomly coloured placeholder view
        boolean debuggable = (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Outside debug builds no view is inflated and null is returned, so a subclass that wants
        // a layout must build its own view.
        if (debuggable)
        {
            view = inflater.inflate(R.layout.blank, null);
            view.setBackgroundColor(Color.argb(255, ColorUtils.randomRGB(),
                    ColorUtils.randomRGB(), ColorUtils.randomRGB()));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty click listener, clickable flag and onTouch returning true make the root view
        // swallow every tap, so touches never reach a fragment layered underneath.
        if (getView() != null) {
            getView().setClickable(true);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            getView().setOnTouchListener(this);
        }
        // currentCityID is saved in onPause; cityChanged() runs only when a saved ID exists and
        // differs, ignoring case, from the current city. On the first resume no ID is saved, so
        // nothing fires.
        CityObject city = CitiesProvider.getSharedProvider().getCurrentCity();
        if (city != null && StringUtils.stringNotNullOrEmpty(city.getId())) {
            if (StringUtils.stringNotNullOrEmpty(currentCityID)) {
                if (!currentCityID.equalsIgnoreCase(city.getId())) {
                    cityChanged();
                }
            }
        }

        // Registered here and unregistered in onPause, so broadcasts reach the fragment only while
        // it is resumed, and the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.zagat.CITY_CHANGED");
        getActivity().registerReceiver(cityChangeReceiver,
                intentFilter);
    }

    @Override
    public void onPause() {
        // Must undo the registration made in onResume; unregistering a receiver that is not
        // registered throws.
        getActivity().unregisterReceiver(cityChangeReceiver);

        // Remembering the city at pause lets onResume detect a change made while this fragment was
        // not listening for the broadcast.
        CityObject city = CitiesProvider.getSharedProvider().getCurrentCity();
        if (city != null && StringUtils.stringNotNullOrEmpty(city.getId())) {
            this.currentCityID = new String(city.getId());
        }

        // Leaving the screen collapses the search box, except on SearchFragment, which keeps it
        // open.
        if (mSearchViewItem != null) {
            if (!(this instanceof SearchFragment)) {
                mSearchViewItem.collapseActionView();
            }
        }
        super.onPause();
    }

    /**
     * Calls cityChanged() when the city broadcast arrives while the fragment is resumed; the
     * action check filters any other intent.
     */
    public BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.google.zagat.CITY_CHANGED")) {
                cityChanged();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view; see onResume.
        return true;
    }

    /**
     * Hides the custom view and title and sets standard navigation; it is also re-run on every
     * active fragment after the search box collapses. Any failure, such as a missing activity, is
     * ignored.
     */
    public void actionBarForFragment() {
        try {
            ActionBar sab = ((ZagatActivity) getActivity())
                    .getSupportActionBar();
            sab.setDisplayShowCustomEnabled(false);
            sab.setDisplayShowTitleEnabled(false);
            sab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        } catch (Throwable t) {
        }
    }

    /**
     * Posts to mHandler's looper, so the runnable runs after the current message and not
     * immediately.
     */
    public void processOnForeground(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Starts a new unpooled thread for each call; the runnable must hop back through
     * processOnForeground before touching views.
     */
    public void processOnBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    public ZagatActivity getZagatActivity() {
        return (ZagatActivity) getActivity();
    }

    /**
     * Empty hook that subclasses override to reload city-dependent content.
     */
    protected void cityChanged() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        // The search view is created once and reused when the menu is rebuilt; only the menu item
        // is added anew each time.
        if (!isDrawerOpen() && mShowOptions) {
            if (mSearchView == null) {
                mSearchView = new ZagatSearchView(getActivity());

                mSearchView.setOnEditorActionListener(this);
                mSearchView.setOnFocusChangeListener(this);
                mSearchView.addTextChangedListener(this);
                mSearchView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    android.view.View view, int position,
                                    long id) {
                                OnSearchClicked(parent, view, position, id);
                            }
                        });
                mSearchView.setOnClickListener(this);

                // A 12 dp margin on both sides; DeviceInfo.dip converts it to pixels for the
                // current density.
                int margin = DeviceInfo.dip(12, getActivity());

                // From API 14 the framework action bar lays out the view, so it needs framework
                // LayoutParams; older devices use the ActionBarSherlock class.
                if (Build.VERSION.SDK_INT >= 14) {
                    android.app.ActionBar.LayoutParams layoutParams = new android.app.ActionBar.LayoutParams(
                            android.app.ActionBar.LayoutParams.MATCH_PARENT,
                            android.app.ActionBar.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(margin, 0, margin, 0);
                    mSearchView.setLayoutParams(layoutParams);

                } else {
                    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(margin, 0, margin, 0);
                    mSearchView.setLayoutParams(layoutParams);
                }

            }

            // These item IDs (SEARCH, SETTINGS, LEGAL, FEEDBACK and HELP_ACTION) must match the cases in
            // onOptionsItemSelected. The order values 9 to 13 fix the menu order.
            mSearchViewItem = menu
                    .add(Menu.NONE, ActionBarActions.SEARCH_ACTION, 9,
                            getString(R.string.search))
                    .setOnActionExpandListener(this)
                    .setActionView(mSearchView)
                    .setIcon(R.drawable.ic_search_search)
                    .setShowAsActionFlags(
                            com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
                                    | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        // These four overflow entries are what onPrepareOptionsMenu subtracts when it counts the
        // remaining items.
        if (mShowOptions) {
            menu.add(Menu.NONE, ActionBarActions.SETTINGS_ACTION, 10, getString(R.string.settings)).setShowAsAction(
                    com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, ActionBarActions.LEGAL_ACTION, 11, getString(R.string.legal_and_privacy))
                    .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, ActionBarActions.FEEDBACK_ACTION, 12, getString(R.string.feedback)).setShowAsAction(
                    com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, ActionBarActions.HELP_ACTION, 13, getString(R.string.help)).setShowAsAction(
                    com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_NEVER);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){

        // Drops the search icon on narrow screens when other items compete for room; a density of
        // 2.0 and 720 px width gives 360 dp and keeps the icon.
        if(mSearchViewItem != null){
            int items = menu.size();
            // Removes the four overflow entries, leaving the search item and any items added by
            // subclasses; for example 7 items gives 3.
            items = items - 4;

            DisplayMetrics dm = new DisplayMetrics();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(dm);
            float density = dm.density;

            // Converts the pixel width to dp; 480 px at density 1.5 gives 320, which rounds to 320
            // and counts as narrow.
            float widthDp = display.getWidth() / density;
            int roundedWidthDp = (int) (widthDp + 0.5);
            // An icon of 0 clears the icon so the item can show as text or move to the overflow;
            // with 2 or fewer remaining items the icon is restored.
            if(roundedWidthDp < 360){
                if(items > 2){
                  mSearchViewItem.setIcon(0);
                }
                else{
                    mSearchViewItem.setIcon(R.drawable.ic_search_search);
                }
            }
            else{
                mSearchViewItem.setIcon(R.drawable.ic_search_search);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)   {
        // Each handled ID returns true to mark the selection consumed; any other ID goes to the
        // superclass.
        switch (item.getItemId()) {
            case ActionBarActions.SEARCH_ACTION:
                item.expandActionView();
                break;
            case ActionBarActions.LEGAL_ACTION:
                privacy();
                break;
            case ActionBarActions.SETTINGS_ACTION:
                settings();
                break;
            case ActionBarActions.FEEDBACK_ACTION:
                feedback();
                break;
            case ActionBarActions.HELP_ACTION:
                help();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Swaps in the legal screen through the activity module and adds it to the back stack, so Back
     * returns here.
     */
    public void privacy() {
        LegalFragment legalFragment = new LegalFragment();
        ((ZagatActivity) getActivity()).getActivityModule().replaceFragment(
                legalFragment, true, R.id.ContentView, "LegalFragment");
    }

    public void settings() {
        UserOptionsFragment userOptionsFragment = new UserOptionsFragment();
        ((ZagatActivity) getActivity()).getActivityModule().replaceFragment(
                userOptionsFragment, true, R.id.ContentView,
                "UserOptionsFragment");
    }


    /**
     * Opens the help address from resources in whatever app handles ACTION_VIEW; startActivity
     * throws if no app resolves it.
     */
    public void help() {
        Intent help = new Intent(Intent.ACTION_VIEW);
        help.setData(Uri.parse(getString(R.string.help_url)));
        startActivity(help);
    }

    /**
     * Prefers a bound service that answers the bug-report action; otherwise it falls back to a
     * plain-text mail chooser.
     */
    public void feedback() {
        boolean isIntentSafe = false;
        final Intent intent = new Intent("android.intent.action.BUG_REPORT");
        PackageManager packageManager = getActivity().getPackageManager();
        // queryIntentServices returns an empty list when nothing handles the action, so the size
        // check picks the branch.
        List<ResolveInfo> activities = packageManager.queryIntentServices(
                intent, 0);
        isIntentSafe = (activities.size() > 0);
        if (isIntentSafe) {
            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name,
                        IBinder service) {
                    // Sends one transaction carrying the screenshot bitmap, or an empty parcel
                    // when the capture failed; no reply parcel is requested.
                    try {
                        Parcel data = Parcel.obtain();
                        Bitmap b = getCurrentScreenshot();
                        if(b != null){
                            b.writeToParcel(data, 0);
                        }
                        service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
                    } catch (RemoteException e) {
                        e.getStackTrace();
                    }
                }
            };

            // BIND_AUTO_CREATE starts the service if needed; the screenshot is taken only once the
            // connection arrives.
            getZagatActivity().bindService(
                    intent,
                    conn,
                    Context.BIND_AUTO_CREATE);
        } else {
            try {
                PackageInfo pInfo = getActivity().getPackageManager()
                        .getPackageInfo(getActivity().getPackageName(), 0);
                Intent feedback = new Intent(Intent.ACTION_SEND);
                feedback.setType("text/plain");
                String[] emails = { "app-feedback@mail.example" };
                feedback.putExtra(Intent.EXTRA_EMAIL, emails);
                feedback.putExtra(Intent.EXTRA_SUBJECT,
                        "Zagat mobile app feedback");

                // Builds a body such as "Device: brand model release\nVersion: name" followed by a
                // prompt and blank lines for the user.
                String device = Build.BRAND + " " + Build.MODEL + " "
                        + Build.VERSION.RELEASE;
                String version = pInfo.versionName;

                String text = "Device: " + device + "\nVersion: " + version
                        + "\nYour comments and suggestions:\n\n\n";

                feedback.putExtra(Intent.EXTRA_TEXT, text);
                // Any failure, including a missing package or no app to send with, is ignored and
                // no chooser is shown.
                startActivity(Intent.createChooser(feedback, "Send with:"));
            } catch (Throwable t) {
            }
        }
    }
    /**
     * Reads the drawing cache of the window's root view; it returns null on an exception, and
     * getDrawingCache may also return null.
     */
    private Bitmap getCurrentScreenshot(){
        Bitmap bitmap = null;
        try {
            View currentView = getZagatActivity().getWindow().getDecorView();
            currentView = currentView.getRootView();
            // The cache must be enabled before getDrawingCache returns a bitmap; it is left
            // enabled afterwards.
            currentView.setDrawingCacheEnabled(true);
            bitmap = currentView.getDrawingCache();
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions pass a null event, while a hardware Enter sends both down and up; accepting
        // only ACTION_DOWN runs the search once per key press.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            String query = v.getText().toString();
            if (StringUtils.stringNotNullOrEmpty(query)) {
                performSearch(query);
            }
        }
        // Always returns true, so the default editor action, such as closing the keyboard, is
        // skipped.
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the box shows suggestions for the text already present, or the recent searches
        // when it is empty.
        if (hasFocus) {
            String query = ((TextView) v).getText().toString();

            if (query.length() > 0) {
                SearchRequest.getSuggestions(query, this);
            } else {
                showRecent();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Each keystroke sends a new suggestion request; replies arrive in done() and are shown only
     * if the box still has text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String query = s.toString();
        if (query.length() > 0) {
            SearchRequest.getSuggestions(query, this);
        } else {
            showRecent();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // The 150 ms delay lets the expand finish before focus and the keyboard are requested;
        // clearing the pending post first keeps only one in the queue.
        if (item == mSearchViewItem) {
            mHandler.removeCallbacks(showKeyboardRunnable);
            mHandler.postDelayed(showKeyboardRunnable, 150);
        }
        // Returning true lets the expand or collapse go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Waits 200 ms after a collapse before restoring the action bars and hiding the keyboard;
        // any earlier post is cancelled first.
        if (item == mSearchViewItem) {
            mHandler.removeCallbacks(actionBarForFragmentRunnable);
            mHandler.postDelayed(actionBarForFragmentRunnable, 200);
        }
        return true;
    }

    Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard();
        }
    };

    /**
     * Only the first call while the search box is open flips mShowActions and invalidates the
     * menu, so repeat calls skip the rebuild.
     */
    public void showKeyboard() {
        if (mShowActions) {
            mShowActions = false;
            try {
                getActivity().supportInvalidateOptionsMenu();
            } catch (NullPointerException e) {
            }
        }

        // Assumes mSearchView exists, which holds once onCreateOptionsMenu has built it;
        // SHOW_FORCED opens the keyboard even without a user tap.
        mSearchView.getTypefacedTextView().requestFocus();
        InputMethodManager im = (InputMethodManager) getZagatActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(mSearchView.getTypefacedTextView(),
                InputMethodManager.SHOW_FORCED);
    }

    Runnable actionBarForFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The delayed post can outlive the activity, so a null activity skips all work.
                if (getActivity() != null) {
                    ArrayList<Fragment> fragments = getZagatActivity()
                            .getActiveFragments();
                    // Every active fragment except MenuFragment is cast to ZagatFragment; any
                    // other type throws and the catch below ends the run silently.
                    for (Fragment frag : fragments) {
                        if (!(frag instanceof MenuFragment)) {
                            ((ZagatFragment) frag).actionBarForFragment();
                        }
                    }
                    // Restores mShowActions before the menu rebuild so shouldShowActions() reports
                    // true again.
                    mShowActions = true;
                    getActivity().supportInvalidateOptionsMenu();

                    InputMethodManager im = (InputMethodManager) getZagatActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromInputMethod(mSearchView
                            .getTypefacedTextView().getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            } catch (Throwable t) {
            }
        }
    };

    @Override
    public void done(SearchRequest.SearchType type, ZagatResponse response, Throwable t,
            String error) {
        // Error replies with a null response and any type other than SUGGESTION are ignored.
        if (response != null) {
            if (type == SearchRequest.SearchType.SUGGESTION) {
                displaySuggestions(response);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A null list from the cache leaves the current adapter untouched.
     */
    protected void showRecent() {
        ArrayList<SearchResultObject> array = SearchCache.getSharedInstance()
                .getSearches();
        if (array != null) {
            if (mRecentAdapter == null) {
                mRecentAdapter = new SearchAdapter();
            }
            mRecentAdapter.setList(array);
            mSearchView.setAutoCompleteAdapter(mRecentAdapter);
        }
    }

    protected void displaySuggestions(ZagatResponse response) {
        // Each of the three keys is read separately; a missing key prints the exception, leaves
        // its array null, and the parsers then return an empty list.
        JSONObject object = response.getDataAsObject();
        if (object != null) {
            JSONArray results = null;
            try {
                results = object.getJSONArray("results");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<SearchResultObject> suggestions = parseSuggestions(results);

            JSONArray autoCompRay = null;
            try {
                autoCompRay = object.getJSONArray("suggest_autocomplete");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<SearchResultObject> autoCompArray = parseStrings(autoCompRay);

            JSONArray spellingRay = null;
            try {
                spellingRay = object.getJSONArray("suggest_spelling");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<SearchResultObject> spellingArray = parseStrings(spellingRay);

            // Rows show autocomplete strings first, then full results, then spelling suggestions.
            ArrayList<SearchResultObject> suggestionsArray = new ArrayList<SearchResultObject>();
            suggestionsArray.addAll(autoCompArray);
            suggestionsArray.addAll(suggestions);
            suggestionsArray.addAll(spellingArray);

            SearchAdapter adapter = new SearchAdapter();
            adapter.setList(suggestionsArray);
            // Skips the update when the box was cleared before the reply came back, so a late
            // reply does not replace the recent-search list.
            if (mSearchView != null
                    && StringUtils.stringNotNullOrEmpty(mSearchView.getText())
                    && mSearchView.getText().length() > 0) {
                mSearchView.setAutoCompleteAdapter(adapter);
            }
        }
    }

    /**
     * Builds one list that starts with a "search all" row for the current text and is followed by
     * spelling, autocomplete and result rows, in that order.
     */
    protected MergeAdapter combineSuggestions(
            ArrayList<SearchResultObject> suggestions,
            ArrayList<SearchResultObject> autocomplete,
            ArrayList<SearchResultObject> spelling) {
        MergeAdapter adapter = new MergeAdapter();

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DeviceInfo.dip(45, getActivity()));
        TypefacedTextView cell = new TypefacedTextView(getActivity());
        cell.setLayoutParams(params);
        int pad = DeviceInfo.dip(8, getActivity());
        cell.setPadding(pad, pad, pad, pad);
        cell.setSingleLine();
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        cell.setBackgroundResource(R.color.light_grey_bg);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        cell.setTextColor(getActivity().getResources().getColor(
                R.color.title_grey));
        cell.setCompoundDrawablePadding(pad);

        // The row's tag holds a "string" object whose title is the search_all text plus the query
        // in quotes; OnSearchClicked strips that wrapper.
        SearchResultObject searchObj = new SearchResultObject("string",
                this.getResources().getString(R.string.search_all) + " \""
                        + mSearchView.getText() + "\"");
        cell.setText(searchObj.getTitle());
        cell.setTag(searchObj);
        cell.setCompoundDrawablesWithIntrinsicBounds(getActivity()
                .getResources().getDrawable(R.drawable.ic_search_search), null,
                null, null);

        // Passing true makes the header cell selectable, so tapping it reaches the item-click
        // listener.
        adapter.addView(cell, true);

        SearchAdapter spellingAdapter = new SearchAdapter();
        spellingAdapter.setList(spelling);
        adapter.addAdapter(spellingAdapter);

        SearchAdapter autocompleteAdapter = new SearchAdapter();
        autocompleteAdapter.setList(autocomplete);
        adapter.addAdapter(autocompleteAdapter);

        SearchAdapter suggestionAdapter = new SearchAdapter();
        suggestionAdapter.setList(suggestions);
        adapter.addAdapter(suggestionAdapter);

        return adapter;
    }

    protected ArrayList<SearchResultObject> parseSuggestions(JSONArray array) {
        ArrayList<SearchResultObject> results = new ArrayList<SearchResultObject>();
        // The field map from the first result is reused for every later one, so it is built only
        // once per array.
        HashMap<String, Field> fieldMap = null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    SearchResultObject result = new SearchResultObject();
                    if (fieldMap == null) {
                        fieldMap = result.getFieldsMap();
                    }
                    result.setFieldsMap(fieldMap);
                    result.processJson(obj, "");
                    // The shared map is detached after parsing so the stored result does not keep
                    // it.
                    result.setFieldsMap(null);
                    // contains() relies on SearchResultObject.equals; entries found equal are kept
                    // once, in first-seen order.
                    if (!results.contains(result)) {
                        results.add(result);
                    }
                } catch (JSONException e) {
                    // A non-object entry prints its exception and is skipped; the loop goes on
                    // with the next index.
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    protected ArrayList<SearchResultObject> parseStrings(JSONArray array) {
        ArrayList<SearchResultObject> results = new ArrayList<SearchResultObject>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    String title = array.getString(i);
                    // Wraps each plain string as a "string" result so OnSearchClicked treats it as
                    // a query and not as a detail item.
                    SearchResultObject result = new SearchResultObject("string",
                            title);
                    if (!results.contains(result)) {
                        results.add(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * Both drawer helpers cast to MainZActivity and throw if the host is any other activity.
     */
    public void setDrawerIndicatorEnabled(boolean enable){
        ((MainZActivity) getActivity()).setDrawerIndicatorEnabled(enable);
    }

    public boolean isDrawerOpen(){
        return ((MainZActivity) getActivity()).isDrawerOpen();
    }

    protected void OnSearchClicked(AdapterView<?> adapter, View view,
            int position, long id) {
        // Rows without a SearchResultObject tag are ignored.
        SearchResultObject originalObj = (SearchResultObject) view.getTag();
        if (originalObj != null) {
            String title = null;
            ZagatFragment frag = null;

            if (originalObj.getType().equalsIgnoreCase("string")) {
                SearchResultObject search = null;
                // For example a title of the search_all text + " \"pizza\"" has cutLength covering
                // the prefix, space and opening quote, and dropping the last character removes the
                // closing quote, leaving pizza.
                if (originalObj.getTitle().startsWith(
                        getString(R.string.search_all))) {
                    int cutLength = (getString(R.string.search_all) + " \"")
                            .length();
                    String searchTxt = originalObj.getTitle();
                    searchTxt = searchTxt.substring(cutLength,
                            searchTxt.length() - 1);
                    search = new SearchResultObject("string", searchTxt);
                } else {
                    search = originalObj;
                }
                String query = search.getTitle();
                performSearch(query);
            } else {
                // The id must parse as a long; a non-numeric id throws NumberFormatException
                // before any fragment opens.
                ZagatAnalytics.sendEvent("Search Results", "Item Viewed",
                        originalObj.getType() + ":" + originalObj.getTitle(),
                        Long.parseLong(originalObj.getId()));

                // A "list" with a body opens as an article, otherwise as a list detail; any type
                // other than article, video, place or list leaves frag null and only collapses the
                // search box.
                if (originalObj.getType().equalsIgnoreCase("article")
                        || originalObj.getType().equalsIgnoreCase("video")) {
                    frag = new ArticleFragment();
                    title = "ArticleFragment";
                } else if (originalObj.getType().equalsIgnoreCase("place")) {
                    title = "PlaceFragment";
                    frag = new PlaceFragment();
                } else if (originalObj.getType().equalsIgnoreCase("list")) {
                    if (originalObj.hasBody()) {
                        title = "ArticleFragment";
                        frag = new ArticleFragment();
                    } else {
                        title = "ListArticleFragment";
                        frag = new ListDetailFragment();
                    }
                }

                if (mSearchViewItem != null) {
                    mSearchViewItem.collapseActionView();
                }

                if (frag != null) {
                    // The detail fragment reads its item from the "ID" and "Type" arguments.
                    getZagatActivity().closeKeyboards();

                    Bundle bndl = new Bundle();
                    bndl.putString("ID", originalObj.getId());
                    bndl.putString("Type", originalObj.getType());
                    frag.setArguments(bndl);
                    ((MainZActivity) getActivity()).getActivityModule()
                            .replaceFragment(frag, true, R.id.ContentView,
                                    title);
                }
            }
        }
    }

    public void performSearch(String query) {
        // Expects mSearchViewItem to be set by onCreateOptionsMenu; SearchFragment keeps its box
        // open.
        if (!(this instanceof SearchFragment)) {
            mSearchViewItem.collapseActionView();
        }

        ZagatFragment frag = (ZagatFragment) getZagatActivity()
                .getSupportFragmentManager()
                .findFragmentByTag("SearchFragment");
        // An existing results screen runs the new query and then pops any entries above it; flag 0
        // keeps the named entry itself on the stack.
        if (frag != null) {
            if (StringUtils.stringNotNullOrEmpty(query)) {
                SearchFragment searchFragment = (SearchFragment) frag;
                searchFragment.performSearch(query);
                getFragmentManager().popBackStack("SearchFragment", 0);
            }
        } else {
            // Blank queries do nothing in either branch.
            if (StringUtils.stringNotNullOrEmpty(query)) {
                Bundle bndl = new Bundle();
                bndl.putString("Query", query);
                frag = new SearchFragment();
                frag.setArguments(bndl);
                replaceFragment(frag, true, R.id.ContentView, "SearchFragment");
            }
        }
    }

    /**
     * The back-stack entry is named after the tag, so performSearch can later pop back to
     * "SearchFragment" by name.
     */
    public void replaceFragment(Fragment frag, boolean backstack, int layout,
            String tag) {
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        // The animations apply only to the steps recorded after them, so they come first.
        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        transaction.replace(layout, frag, tag);
        // When backstack is false, Back will not return to the replaced fragment.
        if (backstack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public boolean shouldShowActions(){
        return mShowActions;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Hands back the title captured in onCreateView; any failure is ignored.
            getZagatActivity().clearTitle(mTitle);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard post from an expand must not run once the search view is dropped.
        mHandler.removeCallbacks(showKeyboardRunnable);
        // Dropping these references makes a later onCreateOptionsMenu or showRecent build fresh
        // objects.
        mSearchViewItem = null;
        mSearchView = null;
        mRecentAdapter = null;
    }

    /**
     * Saved in onPause and compared in onResume; null until the first pause with a known city.
     */
    protected String currentCityID;
}
