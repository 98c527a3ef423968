/*
 * End-to-end Robolectric tests of the place screens: the nearby and browse map-and-list screens,
 * the filter screen and a list's detail screen. Each test calls start() to place the device,
 * launch the app through AppDriver and pick San Francisco. It then drives views with clicks,
 * touches and drawn frames, and checks both the screen and the place searches the app sent.
 * start() installs an HTTP interceptor that records every /filter/place request into sent.
 * lastRequest() takes the newest of these and empties the list, so each check sees only what the
 * previous step caused.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.caches.ZagatFilterCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.fragments.BrowsePlacesFragment;
import com.google.android.zagat.fragments.ListDetailFragment;
import com.google.android.zagat.fragments.MapListFragment;
import com.google.android.zagat.fragments.PlaceFragment;
import com.google.android.zagat.fragments.ZagatFilterFragment;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.views.ZagatLocationPicker;
import com.google.android.zagat.views.ZagatLocationPicker.LocationMode;
import com.google.android.zagat.views.ZagatMapView;
import com.google.zagat.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

/** Places on the map and list, filters, list detail. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

	/**
	 * The city's search box in the order assertBox compares: north latitude 37.8324, east
	 * longitude -122.357, south latitude 37.7081, west longitude -122.515.
	 */
	static final double[] SAN_FRANCISCO = { 37.8324, -122.357, 37.7081, -122.515 };

	/**
	 * Set by start(); every helper that reads the current screen needs start() to have run first.
	 */
	AppDriver app;
	/** The filter/place requests the app sent, as query parameters. */
	final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Each test starts as a new app process would: without the in-memory stores. */
	@Before
	@After
	public void newProcess() throws Exception {
		// Runs both before and after each test, so state left in memory by one test never reaches
		// the next.
		AppDriver.newProcess();
	}

	@Test
	public void nearbyPlacesCentreOnTheUserSortRecentreAndOpenAPlace() {
		// -122.42 lies between the city's west edge (-122.515) and east edge (-122.357), so the
		// user is inside the city and the screen searches near them.
		start(37.77, -122.42);
		BrowsePlacesFragment places = (BrowsePlacesFragment) drawer("Nearby Places");
		Map<String, String> request = lastRequest();
		assertEquals("37.77,-122.42", request.get("location_near"));
		assertNull(request.get("location_box"));
		// The city parameter holds the value for San Francisco as the app sends it; the browse
		// test later expects a different one after switching to New York.
		assertEquals("2|95995", request.get("city"));
		assertEquals(7, rows().size());
		assertEquals(7, pins(places));
		assertEquals("7 results", text(R.id.results_count));
		assertEquals("All results", text(R.id.results_filter_description));

		// each sort asks the server again, and the rows come in its order
		int[] buttons = { R.id.sort_distance, R.id.sort_name, R.id.sort_cost, R.id.sort_cost, R.id.sort_score };
		// R.id.sort_cost appears twice: the first click asks for "cost asc" and the second
		// reverses it to "cost desc".
		String[] orders = { "distance asc", "title asc", "cost asc", "cost desc", "score_primary desc" };
		String[] firsts = { "Hayes Valley Makers", "Embarcadero Oyster Co.", "Golden Gate Viewpoint Park", "Embarcadero Oyster Co.", "Golden Gate Viewpoint Park" };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			request = lastRequest();
			// orderby and sort are joined so one string per step checks both parameters.
			assertEquals(orders[i], request.get("orderby") + " " + request.get("sort"));
			assertEquals("37.77,-122.42", request.get("location_near"));
			assertEquals(firsts[i], rows().get(0));
		}

		// the location picker toggles between the city's box and the user
		ZagatLocationPicker picker = (ZagatLocationPicker) app.current().findViewById(R.id.local_picker);
		click(R.id.local_picker);
		// The first click switches to the city's box and drops location_near; the second switches
		// back to the user.
		assertBox(SAN_FRANCISCO, lastRequest());
		assertEquals(LocationMode.CITY_CENTERED, picker.getMode());
		click(R.id.local_picker);
		assertEquals("37.77,-122.42", lastRequest().get("location_near"));
		assertEquals(LocationMode.USER_CENTERED, picker.getMode());

		// a row opens its place, and so does a pin's info window
		ListView list = (ListView) app.current().findViewById(R.id.listView);
		int row = rows().indexOf("Nob Hill Grand");
		// The row index comes from rows(), which skips non-place rows, so it matches a list
		// position only while the list has no header rows before the places.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		app.follow();
		assertEquals("Nob Hill Grand", shownPlace());
		back();
		ZagatMapView map = map();
		Point pin = map.getMap().getProjection().toScreenLocation(new LatLng(37.803, -122.466));
		int pinHeight = app.current().getResources().getDrawable(R.drawable.ic_map_pin).getIntrinsicHeight();
		// Taps half a pin height above the pin's map point, inside a pin drawn upward from that
		// point. frames() then lets the map place the info window. The second tap lands 10 px
		// above the pin's top, on that window.
		touch(map, pin.x, pin.y - pinHeight / 2, pin.x, pin.y - pinHeight / 2);
		frames();
		touch(map, pin.x, pin.y - pinHeight - 10, pin.x, pin.y - pinHeight - 10);
		app.follow();
		assertEquals("Golden Gate Viewpoint Park", shownPlace());
		back();

		// offline: the offline state
		shadowOf((ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.sort_name);
		assertEquals("You are offline.", text(R.id.loadview_txt));
	}

	@Test
	public void nearbyPlacesPageOnToTheLastPartialPage() throws Exception {
		JSONObject data = HomeJobsTest.data();
		JSONArray items = data.getJSONArray("items");
		// Copies item 14 48 times with ids 9000 to 9047, so no copy shares an id with another
		// place; with the places already there this makes 52 nearby.
		for (int i = 0; i < 48; i++) // copies of a Mission place: 52 places nearby
			items.put(new JSONObject(items.getJSONObject(14).toString()).put("id", "" + (9000 + i)));
		HomeJobsTest.serve(data);
		start(37.77, -122.42);
		drawer("Nearby Places");
		// Only 50 of 52 load at first; scrolling to the last row loads the remaining 2, a page
		// shorter than the first.
		assertEquals("50 of 52 results", text(R.id.results_count));
		ListView list = (ListView) app.current().findViewById(R.id.listView);
		list.setSelection(list.getCount() - 1);
		app.follow();
		assertEquals("52 of 52 results", text(R.id.results_count));
	}

	@Test
	public void browsingFromOutsideTheCitySearchesItsBoxThenTheVisibleBoxAndOffersTheCityPannedTo() {
		// -122.27 is east of the city's east edge (-122.357), so the user is outside San Francisco
		// and Browse Places searches the city's box instead of near the user.
		start(37.80, -122.27);
		BrowsePlacesFragment places = (BrowsePlacesFragment) drawer("Browse Places");
		Map<String, String> request = lastRequest();
		assertBox(SAN_FRANCISCO, request);
		assertNull(request.get("location_near"));
		List<PlaceObject> cityPlaces = places();
		assertEquals(7, cityPlaces.size());
		// Sorting by distance is hidden when the search is not centred on the user.
		assertEquals(View.GONE, app.current().findViewById(R.id.sort_distance).getVisibility());

		// a pan searches the visible region above the drawer, and only its places come back, in order
		ZagatMapView map = map();
		panTo(map, 37.78, -122.42);
		request = lastRequest();
		LatLngBounds visible = map.getMap().getProjection().getVisibleRegion().latLngBounds;
		int drawerTop = (int) app.current().findViewById(R.id.drawer).getY();
		LatLng drawerEdge = map.getMap().getProjection().fromScreenLocation(new Point(0, drawerTop));
		// The south edge is the latitude under the drawer's top edge, not the map's own bottom,
		// because the drawer covers the lower part of the map.
		double[] box = { visible.northeast.latitude, visible.northeast.longitude, drawerEdge.latitude, visible.southwest.longitude };
		assertBox(box, request);
		assertEquals("score_primary", request.get("orderby"));
		List<String> inBox = new ArrayList<String>();
		for (PlaceObject place : cityPlaces)
			if (place.getLatitude() <= box[0] && place.getLatitude() >= box[2] && place.getLongitude() <= box[1] && place.getLongitude() >= box[3])
				inBox.add(place.getTitle());
		// Checks that the pan really narrowed the results: at least one city place falls inside
		// the box, and not all of them.
		assertTrue(inBox.size() > 0 && inBox.size() < cityPlaces.size());
		assertEquals(inBox, rows());
		assertEquals(inBox.size(), pins(places));

		// a box with no places: the no-results state
		panTo(map, 37.825, -122.45);
		assertEquals(0, rows().size());
		assertEquals("No results found.", text(R.id.loadview_txt));

		// leaving the city offers the city under the map
		panTo(map, 40.75, -73.98);
		assertEquals("Left San Francisco. Switch to New York?", text(R.id.notification_message));
		click(R.id.notification_check);
		assertEquals("New York", CitiesProvider.getSharedProvider().getCurrentCity().getTitle());
		assertEquals("1|95995", lastRequest().get("city"));
	}

	@Test
	public void aFilterAcceptedReloadsThePlacesWithItAndClearingAsksFirst() {
		start(37.77, -122.42);
		drawer("Nearby Places");
		click(R.id.filterButton);
		assertTrue(content() instanceof ZagatFilterFragment);
		app.tap("Restaurants");
		app.tap("More filters");
		// One press of the food counter's plus button takes it to 20.
		app.current().findViewById(R.id.rest_filt_food).findViewById(R.id.filter_counter_right_btn).performClick();
		assertEquals("20", text(R.id.filter_counter_count));
		View slider = app.current().findViewById(R.id.cstsld_seekBar);
		assertEquals("<$60", text(R.id.slider_count)); // the highest cost of the last response
		// Touches three quarters of the way along the cost slider; the label after its "<$" prefix
		// is kept to compare with the request's cost parameter.
		touch(slider, slider.getWidth() * 3 / 4, slider.getHeight() / 2, slider.getWidth() * 3 / 4, slider.getHeight() / 2);
		String cost = text(R.id.slider_count).substring(2);
		app.tap("Cuisines");
		dialogTap("Pizza");
		dialogTap("OK");
		// The filters are sent only after menu item 997 is clicked and the screen follows; the
		// checks below read that reload.
		shadowOf(app.current()).clickMenuItem(997);
		app.follow();
		AppDriver.settle();

		Map<String, String> request = lastRequest();
		assertEquals("1", request.get("vertical"));
		assertEquals("20", request.get("score_food"));
		assertEquals(cost, request.get("cost"));
		assertEquals("Pizza", request.get("types"));
		assertEquals(Arrays.asList("Fillmore Trattoria"), rows());
		assertTrue(text(R.id.results_filter_description).startsWith("Restaurants, Pizza, Food 20+"));
		// The accepted filter also stays in the shared filter cache under "Restaurants".
		assertEquals(20, ZagatFilterCache.getSharedInstance().getOptions().get("Restaurants").getFood());

		click(R.id.filterButton);
		app.tap("Clear Filters");
		// Tapping Clear Filters alone changes nothing; the options clear only once the dialog's
		// Clear is tapped.
		assertFalse(ZagatFilterCache.getSharedInstance().getOptions().isEmpty());
		dialogTap("Clear");
		assertTrue(ZagatFilterCache.getSharedInstance().getOptions().isEmpty());
		shadowOf(app.current()).clickMenuItem(997);
		app.follow();
		AppDriver.settle();
		request = lastRequest();
		assertNull(request.get("vertical"));
		assertNull(request.get("score_food"));
		assertNull(request.get("types"));
		assertEquals(7, rows().size());
		assertEquals("All results", text(R.id.results_filter_description));
	}

	@Test
	public void aHeldCounterStopsWhenItsPressIsCancelledAndAPickerOpenAtARotationClosesQuietly() {
		start(37.77, -122.42);
		drawer("Nearby Places");
		click(R.id.filterButton);
		app.tap("Restaurants");
		app.tap("More filters");
		View plus = app.current().findViewById(R.id.rest_filt_food).findViewById(R.id.filter_counter_right_btn);
		// A long click starts the counter stepping on the main looper; idling runs the first step
		// before the cancel arrives.
		plus.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		AppDriver.settle();
		// Still 20, one step, so the cancelled press stopped the repeating increments.
		assertEquals("20", text(R.id.filter_counter_count));

		app.tap("Cuisines");
		// Recreating the activity while the cuisine picker is open must not bring the picker back.
		app.mController.recreate();
		AppDriver.settle();
		assertNull(((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("RefinementPickerDialog"));
	}

	@Test
	public void aListShowsItsPlacesOnTheMapAndInALocallySortedList() {
		start(37.77, -122.42);
		ListView feed = AppDriver.find(content().getView(), ListView.class);
		// The list's row in the feed is bound only once the feed is scrolled near its end.
		feed.setSelection(feed.getCount() - 1); // the list is near the feed's end
		app.follow();
		app.tap("Pizza Across the Country");
		ListDetailFragment list = (ListDetailFragment) content();
		assertEquals("2 places on this list", text(R.id.results_count));
		assertEquals("Slices from both coasts.", text(R.id.list_descript));
		assertEquals(2, pins(list));
		assertEquals(Arrays.asList("Carmine Slice House", "Fillmore Trattoria"), rows());
		click(R.id.sort_distance);
		assertEquals(Arrays.asList("Fillmore Trattoria", "Carmine Slice House"), rows());
		click(R.id.sort_cost);
		assertEquals(Arrays.asList("Carmine Slice House", "Fillmore Trattoria"), rows());
		click(R.id.sort_cost);
		assertEquals(Arrays.asList("Fillmore Trattoria", "Carmine Slice House"), rows());
		click(R.id.sort_name);
		assertEquals(Arrays.asList("Carmine Slice House", "Fillmore Trattoria"), rows());
		// sent is never cleared in this test, so this shows that no place search went out at all;
		// sorting a list's places happens on the device.
		assertTrue(sent.isEmpty());

		app.tap("Carmine Slice House");
		assertEquals("Carmine Slice House", shownPlace());
	}

	@Test
	public void aListLeftWhileItLoadsShowsItsPlacesOnReturn() throws Exception {
		start(37.77, -122.42);
		final CountDownLatch left = new CountDownLatch(1);
		// Holds any request for list 105 on the HTTP thread until the latch opens. The test thread
		// keeps going meanwhile, so the list is still loading when settings opens over it.
		AppDriver.client().addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				if (request.getRequestLine().getUri().contains("/list/105?"))
					try {
						left.await();
					} catch (InterruptedException e) {
					}
			}
		});
		ListView feed = AppDriver.find(content().getView(), ListView.class);
		feed.setSelection(feed.getCount() - 1);
		app.follow();
		app.tap("Pizza Across the Country");
		shadowOf(app.current()).clickMenuItem(993); // settings, over the list still loading
		app.follow();
		// Releases the list request only after the list screen has been left; on back the list
		// must still show what arrived.
		left.countDown();
		AppDriver.settle();
		back();
		assertEquals("2 places on this list", text(R.id.results_count));
	}

	/** Puts the device in a place (the Maps app installed), starts the app, picks San Francisco and records what the app asks for. */
	void start(double latitude, double longitude) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(context.getPackageManager()).installPackage(maps);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		app = new AppDriver();
		app.launch();
		app.tap("San Francisco");
		// The recording interceptor is added after the city is picked, so requests made during
		// launch and city choice are not in sent.
		try {
			AppDriver.client().addRequestInterceptor(new HttpRequestInterceptor() {
				public void process(HttpRequest request, HttpContext context) {
					String uri = request.getRequestLine().getUri();
					if (uri.contains("/filter/place?")) {
						Map<String, String> params = new HashMap<String, String>();
						// Splits the query after the first '?' into name=value pairs and decodes
						// each value, so a box arrives as "37.8324,-122.357,...".
						for (String pair : uri.substring(uri.indexOf('?') + 1).split("&"))
							params.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1]));
						sent.add(params);
					}
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the drawer with the home button, taps a row, lets the drawer close and the screen load. */
	Fragment drawer(String row) {
		shadowOf(app.current()).clickMenuItem(android.R.id.home);
		// Lets the drawer open before the row is tapped, then lets it close before the new screen
		// is read.
		frames();
		app.tap(row);
		frames();
		AppDriver.settle();
		return content();
	}

	/** Draws the screen for a second of frames, as the display would: the drawer slides and the map places its info window. */
	void frames() {
		View screen = app.current().getWindow().getDecorView();
		// Needs the decor view laid out: a zero width or height makes Bitmap.createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms each come to 960 ms, about a second.
		for (int i = 0; i < 60; i++) {
			screen.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	void click(int id) {
		app.current().findViewById(id).performClick();
		app.follow();
	}

	void back() {
		app.current().onBackPressed();
		app.follow();
	}

	Fragment content() {
		// The fragment in the main content container, which each drawer row or tap replaces.
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.ContentView);
	}

	String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	String shownPlace() {
		// Fails the test unless a place screen is showing, so the title read is a place's.
		assertTrue(content() instanceof PlaceFragment);
		return text(R.id.placeName);
	}

	Map<String, String> lastRequest() {
		// Fails if nothing was sent since the last call, so a step that should search but did not
		// is caught.
		assertFalse(sent.isEmpty());
		Map<String, String> last = sent.get(sent.size() - 1);
		// Clearing means each call sees only requests sent after the previous call.
		sent.clear();
		return last;
	}

	/**
	 * Parses location_box as four comma-separated numbers and compares each within 1e-5 degrees,
	 * in the order north, east, south, west.
	 */
	static void assertBox(double[] expected, Map<String, String> request) {
		String[] box = request.get("location_box").split(",");
		for (int i = 0; i < 4; i++)
			assertEquals(expected[i], Double.parseDouble(box[i]), 1e-5);
	}

	/** The titles of the places the list shows, in its order. */
	List<String> rows() {
		List<String> titles = new ArrayList<String>();
		for (PlaceObject place : places())
			titles.add(place.getTitle());
		return titles;
	}

	/**
	 * Keeps only positions holding a CacheEntryObject and resolves each through ZagatCache.
	 * Headers and footers are skipped, and so are the first two positions of a
	 * StickyListHeadersListView.
	 */
	List<PlaceObject> places() {
		AdapterView<?> list = (AdapterView<?>) app.current().findViewById(R.id.listView);
		List<PlaceObject> places = new ArrayList<PlaceObject>();
		for (int i = list instanceof StickyListHeadersListView ? 2 : 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof CacheEntryObject)
				places.add((PlaceObject) ZagatCache.getInstance().getObject((CacheEntryObject) list.getItemAtPosition(i)));
		return places;
	}

	/** The pins the screen put on its map for its places. */
	static int pins(MapListFragment fragment) {
		try {
			Field field = MapListFragment.class.getDeclaredField("mMarkerMap");
			field.setAccessible(true);
			return ((Map<?, ?>) field.get(fragment)).size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	ZagatMapView map() {
		// The map view is the first child of the mapView container.
		return (ZagatMapView) ((ViewGroup) app.current().findViewById(R.id.mapView)).getChildAt(0);
	}

	/** Drags the map so that the given point comes to its centre, then waits for the search it starts. */
	void panTo(ZagatMapView map, double latitude, double longitude) {
		// Drags from the point's screen position to the map's centre, so that point ends up
		// centred.
		Point from = map.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
		touch(map, from.x, from.y, map.getWidth() / 2, map.getHeight() / 2);
		AppDriver.settle();
	}

	/** A finger put down at from, moved to to and lifted there (a tap when both are the same). */
	static void touch(View view, int fromX, int fromY, int toX, int toY) {
		// All events share one down time. Moves at +50 ms and +100 ms and the up at +150 ms, e.g.
		// from (100,200) to (300,400) passes (200,300) and then (300,400).
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		if (fromX != toX || fromY != toY) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Taps the row or button with that text in the dialog on top. */
	void dialogTap(String text) {
		// Uses the dialog shown last, so the tap goes to the one on top.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = AppDriver.find(dialog.getWindow().getDecorView(), text);
		// A text found directly inside a list row is chosen as an item click at its position,
		// which is what list dialogs respond to; other views get a plain click.
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		AppDriver.settle();
	}
}
