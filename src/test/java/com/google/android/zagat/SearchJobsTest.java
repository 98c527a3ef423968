/*
 * End-to-end Robolectric tests of search: suggestions while typing, recent searches, the four-tab
 * results screen with its counts and paging, offline handling and the results map. Most tests
 * start from home(), which launches the app in New York with a location fix. They open the action
 * bar's search field through openSearch() and run queries with search(). Drop-down rows are read
 * from the latest ListPopupWindow. Result pages are found among the SearchFragment's child
 * fragments by their "Type" argument.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.caches.SearchCache;
import com.google.android.zagat.fragments.BrowsePlacesFragment;
import com.google.android.zagat.fragments.CategoryListFragment;
import com.google.android.zagat.fragments.PlaceFragment;
import com.google.android.zagat.fragments.SearchFragment;
import com.google.android.zagat.views.ZagatSearchView;
import com.google.zagat.R;

/**
 * Search suggestions and recent searches, results in four tabs, the map of
 * results. A 360 dp wide screen, so the search item shows in the action bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchJobsTest {

	/** Each test starts as a new app process would: without the in-memory singletons. */
	@Before
	@After
	public void newProcess() throws Exception {
		// Runs both before and after each test, so singletons such as the search cache start empty
		// every time.
		AppDriver.newProcess();
	}

	@Test
	public void suggestionsShowTermsItemsAndSpellingAnEmptyFieldShowsRecentSearches() {
		AppDriver app = home();
		AutoCompleteTextView field = openSearch(app);
		assertTrue(field.hasFocus());

		field.setText("piz");
		AppDriver.settle();
		// "piz" brings a search term and a matching list. "pizzz" still offers the term "pizza"
		// but no item.
		assertEquals(Arrays.asList("pizza", "Pizza Across the Country"), rows());
		field.setText("pizzz");
		AppDriver.settle();
		assertEquals(Arrays.asList("pizza"), rows());

		tapRow("pizza");
		assertEquals("pizza", ((SearchFragment) content(app)).getQuery());
		field = field(app);
		field.requestFocus();
		// An empty field shows the recent searches, here the one search just run.
		field.setText("");
		AppDriver.settle();
		assertEquals(Arrays.asList("pizza"), rows());
		field.setText("carm");
		AppDriver.settle();
		tapRow("Carmine Slice House");
		AppDriver.settle();
		assertEquals(PlaceFragment.class, content(app).getClass());
		assertNotNull(AppDriver.find(app.current().getWindow().getDecorView(), "Carmine Slice House"));
	}

	@Test
	public void searchShowsFourTabsWithCountsSelectsTheFirstNonEmptyAndPagesFurther() {
		AppDriver app = home();
		search(openSearch(app), "pizza");
		SearchFragment results = (SearchFragment) content(app);
		// Counts are in tab order: lists, stories, videos, places. The lists tab is the first with
		// results, so the pager shows page 0.
		assertEquals(Arrays.asList("(1)", "(0)", "(0)", "(1)"), counts(app));
		assertEquals(0, pager(app).getCurrentItem());
		assertNotNull(AppDriver.find(page(results, "list"), "Pizza Across the Country"));
		assertNotNull(AppDriver.find(page(results, "article"), "No results found."));
		assertEquals("pizza", SearchCache.getSharedInstance().getSearches().get(0).getTitle());

		app.tap("Places");
		assertNotNull(AppDriver.find(page(results, "place"), "Carmine Slice House"));

		// a new search from the results screen; the Places page is there already and pages on
		search(field(app), "new york");
		// The longer settle lets the places of the second search arrive.
		AppDriver.settle(2000);
		int found = results.getPlaceCount();
		assertTrue(found > 10);
		assertEquals(Arrays.asList("(0)", "(0)", "(0)", "(" + found + ")"), counts(app));
		// Only places found anything, so the pager moves to page 3.
		assertEquals(3, pager(app).getCurrentItem());
		ListView places = (ListView) page(results, "place").findViewById(R.id.listView);
		// Footer rows are subtracted so only loaded places are compared with the count the
		// fragment reports.
		assertEquals(found, places.getAdapter().getCount() - places.getFooterViewsCount());
		assertEquals("new york", SearchCache.getSharedInstance().getSearches().get(0).getTitle());
	}

	@Test
	public void withoutALocationFixResultsPageOnToTheLastPartialPage() throws Exception {
		JSONObject data = HomeJobsTest.data();
		JSONArray items = data.getJSONArray("items");
		// Copies item 0 24 times with ids 9001 to 9024; with the original this makes 25 places
		// named Carmine.
		for (int i = 1; i < 25; i++) // 25 places named Carmine
			items.put(new JSONObject(items.getJSONObject(0).toString()).put("id", "" + (9000 + i)));
		HomeJobsTest.serve(data);
		// No location fix is simulated and no Maps package installed here, unlike home().
		AppDriver app = new AppDriver();
		app.launch();
		app.tap("New York");
		AppDriver.settle(2000);
		search(openSearch(app), "carmine");
		ListView places = (ListView) page((SearchFragment) content(app), "place").findViewById(R.id.listView);
		// Scrolling to the last row loads the remaining results until all 25 are shown.
		places.setSelection(places.getCount() - 1);
		app.follow();
		assertEquals(25, places.getAdapter().getCount() - places.getFooterViewsCount());
	}

	@Test
	public void anEmptyQueryDoesNothingAndOfflineOffersTheNetworkSettings() {
		AppDriver app = home();
		AutoCompleteTextView field = openSearch(app);
		search(field, "");
		// An empty query leaves the home category list in place.
		assertEquals(CategoryListFragment.class, content(app).getClass());

		ConnectivityManager connectivity = (ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		search(field, "pizza");
		assertEquals(SearchFragment.class, content(app).getClass());
		assertNotNull(AppDriver.find(app.current().getWindow().getDecorView(), app.current().getString(R.string.offline_go_to_settings)));
		// The offline notification's button starts the Wi-Fi settings screen.
		app.current().findViewById(R.id.notification_check).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void viewMapOnThePlacesTabOpensThePlacesMapLimitedToTheQuery() {
		AppDriver app = home();
		search(openSearch(app), "pizza");
		app.tap("Places");
		app.tap("View Map");
		AppDriver.settle(2000);
		assertEquals(BrowsePlacesFragment.class, fragment(app, "SearchPlacesFragment").getClass());
		// The map of results keeps the query in the activity's filters, so only places that match
		// pizza are shown.
		assertEquals("pizza", ((MainZActivity) app.current()).getFilters().getQuery());
		ListView places = (ListView) app.current().findViewById(R.id.listView);
		assertEquals(1, places.getAdapter().getCount() - places.getFooterViewsCount());
		assertNotNull(AppDriver.find(places, "Carmine Slice House"));
	}

	/** The New York home feed, with the device in New York and the Google Maps app installed. */
	static AppDriver home() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.73);
		fix.setLongitude(-74.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppDriver app = new AppDriver();
		app.launch();
		app.tap("New York");
		// the feed's pages rebuild the action bar when they arrive, so they are waited for
		ListView feed = (ListView) app.current().findViewById(R.id.listView);
		// Settles up to 10 times until the feed holds at least one row beyond its footers, then
		// waits 2 seconds more.
		for (int i = 0; i < 10 && feed.getAdapter().getCount() <= feed.getFooterViewsCount(); i++)
			AppDriver.settle();
		AppDriver.settle(2000);
		return app;
	}

	/** Taps the search item (996) in the action bar; gives the expanded search field. */
	static AutoCompleteTextView openSearch(AppDriver app) {
		app.current().findViewById(996).performClick();
		AppDriver.settle();
		return field(app);
	}

	static AutoCompleteTextView field(AppDriver app) {
		// 996 is the view id of the search item; the assertion fails early if it is not a
		// ZagatSearchView.
		View view = app.current().findViewById(996);
		assertTrue(view instanceof ZagatSearchView);
		return ((ZagatSearchView) view).getTypefacedTextView();
	}

	/** Types the query and presses the keyboard's search key. */
	static void search(AutoCompleteTextView field, String query) {
		field.setText(query);
		// Sends the keyboard's search action directly, as pressing the key would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.settle();
	}

	/** The texts of the drop-down rows under the search field. */
	static List<String> rows() {
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		assertTrue(popup.isShowing());
		List<String> texts = new ArrayList<String>();
		// Reads only the drop-down's child views, so rows that are not laid out are not counted.
		for (int i = 0; i < popup.getListView().getChildCount(); i++)
			texts.add(((TextView) popup.getListView().getChildAt(i)).getText().toString());
		return texts;
	}

	static void tapRow(String text) {
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		View row = AppDriver.find(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppDriver.settle();
	}

	static Fragment content(AppDriver app) {
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.ContentView);
	}

	static Fragment fragment(AppDriver app, String tag) {
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	static ViewPager pager(AppDriver app) {
		return (ViewPager) app.current().findViewById(R.id.search_pager);
	}

	static List<String> counts(AppDriver app) {
		List<String> counts = new ArrayList<String>();
		for (int id : new int[] { R.id.search_header_list_count, R.id.search_header_stories_count,
				R.id.search_header_videos_count, R.id.search_header_places_count })
			counts.add(((TextView) app.current().findViewById(id)).getText().toString());
		return counts;
	}

	/** The view of the results page of one type. */
	static View page(SearchFragment results, String type) {
		// Pages not yet created or without a view are skipped; null is returned when no page of
		// that type has a view.
		for (Fragment page : results.getChildFragmentManager().getFragments())
			if (page != null && page.getView() != null && type.equals(page.getArguments().getString("Type")))
				return page.getView();
		return null;
	}
}
