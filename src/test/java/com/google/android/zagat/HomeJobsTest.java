/*
 * Drives the app end to end under Robolectric against a local API server. AppDriver launches
 * activities, taps by visible text and follows started activities. The static helpers here fake a
 * GPS fix, find the content fragment and its feed adapter, slide the drawer by drawing frames, and
 * restart the server on edited JSON. Tests share process-wide state: provider singletons,
 * preferences, image files on disk, the server's data and system properties. So each test begins
 * and ends with AppDriver.newProcess, and calls serve before any launch that should see changed
 * data. Most tests launch the picker, tap a city, then act on the home activity.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.NoActionBarZActivity;
import com.google.android.zagat.activites.ZagatActivity;
import com.google.android.zagat.adapters.POIAdapter;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.content.CategoriesProvider;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.fragments.BrowsePlacesFragment;
import com.google.android.zagat.fragments.CategoryListFragment;
import com.google.android.zagat.fragments.CitiesFragment;
import com.google.android.zagat.fragments.FavoritesFragment;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.lorretor.android.cache.DrawableCache;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.StringUtils;
import com.google.zagat.R;

import server.ApiServer;

/** Pick a city, the home feed, the drawer, the city-switch offer, the update and location prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Each pair is latitude then longitude, the order place reads them in. Tests compare the
	 * reported latitude within 1e-9.
	 */
	static final double[] SAN_FRANCISCO = { 37.77, -122.42 }, NEW_YORK = { 40.75, -73.99 };

	/** Each test starts as a new app process would: without the providers' in-memory singletons. */
	@Before
	@After
	public void newProcess() throws Exception {
		// Also runs after each test, and the first test calls it midway to check what outlives a
		// restart.
		AppDriver.newProcess();
	}

	@Test
	public void pickACityPutsTheUsersCityFirstAndTallerAndOpensItsHomeFeed() throws Exception {
		// The fix must exist before launch, because the picker reads it to order the tiles, as the
		// getLocation assertion below shows.
		place(SAN_FRANCISCO);
		AppDriver app = new AppDriver();
		ZagatActivity picker = (ZagatActivity) app.launch();
		assertEquals(SAN_FRANCISCO[0], picker.getLocation().getLatitude(), 1e-9);
		// The default server data has two cities, San Francisco and New York, and both end up as
		// tiles.
		assertEquals(2, CitiesProvider.getSharedProvider().getCities().size());
		GridLayout grid = (GridLayout) picker.findViewById(R.id.gridlayout);
		assertEquals("San Francisco", ((CityObject) grid.getChildAt(0).getTag()).getTitle());
		// The detected city's tile is 225 dip high and the others are 175. DeviceInfo.dip converts
		// both to pixels for the emulated density.
		assertEquals(DeviceInfo.dip(225, picker), grid.getChildAt(0).getLayoutParams().height);
		assertEquals(DeviceInfo.dip(175, picker), grid.getChildAt(1).getLayoutParams().height);

		MainZActivity home = (MainZActivity) app.tap("San Francisco");
		assertTrue(content(home) instanceof CategoryListFragment);
		assertEquals(3, CategoriesProvider.getSharedProvider().getListCategories().size()); // fetched with the cities, is_mobile only
		assertEquals("Where to Eat in the Mission", ((TaggableObject) feed(home).getItem(0)).getTitle());
		AlarmManager alarms = (AlarmManager) picker.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size()); // SF's one active survey

		TaggableObject first = (TaggableObject) feed(home).getItem(0);
		newProcess(); // the pick was stored: a new start opens the home feed; the feed's items stay cached
		// The stored pick is read back after the restart; "2" is San Francisco's id in the served
		// data.
		assertEquals("2", CitiesProvider.getSharedProvider().getCurrentCity().getId());
		assertEquals(first.getTitle(), ZagatCache.getInstance().getObject(first.getId(), first.getType()).getTitle());
		// With a stored city, launching skips the picker and opens MainZActivity directly.
		assertEquals(MainZActivity.class, app.launch().getClass());
	}

	@Test
	public void anEmptyCityListShowsTheLoadAgainBarWhoseRetryLoadsTheCities() throws Exception {
		// With an empty cities array the picker builds no tiles and shows the load-again bar.
		serve(data().put("cities", new JSONArray()));
		AppDriver app = new AppDriver();
		FragmentActivity picker = (FragmentActivity) app.launch();
		assertNotNull(AppDriver.find(picker.getWindow().getDecorView(), picker.getString(R.string.load_again)));
		assertEquals(0, ((GridLayout) picker.findViewById(R.id.gridlayout)).getChildCount());

		// Restores the default data before the retry, so the retried request gets both cities.
		serve(null);
		picker.findViewById(R.id.notification_check).performClick();
		// Lets the retried request finish before the grid and the bar are checked.
		app.follow();
		assertEquals(2, ((GridLayout) picker.findViewById(R.id.gridlayout)).getChildCount());
		assertNull(picker.findViewById(R.id.notification_check));
	}

	@Test
	public void leavingThePickerAtOnceCrashesNothingLater() throws Exception {
		serve(data().put("cities", new JSONArray()));
		AppDriver app = new AppDriver();
		// Only the launch intent is kept, so a second picker can be built from it and run through
		// its whole lifecycle at once.
		Intent picker = app.launch().getIntent();
		serve(null);
		// left before its cities came and before its location wait was over
		Robolectric.buildActivity(NoActionBarZActivity.class, picker).create().start().resume().pause().stop().destroy();
		// The late cities reply and five seconds of main-looper time then run against the
		// destroyed activity. The test passes if nothing throws.
		AppDriver.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void theFeedLoadsAVerticalPickedWhileItReloadsAndShowsAFailedReload() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("New York");
		shadowOf(home).clickMenuItem(995); // refresh, and while it loads Nightlife is picked
		IcsSpinner verticals = (IcsSpinner) home.getSupportActionBar().getCustomView();
		// The listener is called directly so that the pick lands while the refresh is still
		// loading. Position 2 is Nightlife, as the next test notes.
		verticals.getOnItemSelectedListener().onItemSelected(verticals, null, 2, 2);
		app.follow();
		// Four items means the Nightlife pick won over the refresh's unfiltered reply.
		assertEquals(4, feed(home).getCount());

		System.setProperty("api.key", "other"); // the server now refuses the app's requests
		serve(null);
		shadowOf(home).clickMenuItem(995);
		app.follow();
		// A refused request leaves the content's load view in BAD_CONNECTION rather than showing a
		// stale or empty list.
		assertEquals(LoadView.LoadState.BAD_CONNECTION, ((LoadView) content(home).getView().findViewById(R.id.loadview)).getState());
	}

	@Test
	public void theHomeFeedPagesFiltersByVerticalRefreshesAndOpensACard() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("New York");
		ListView list = (ListView) content(home).getView().findViewById(R.id.listView);
		// Selecting the last row is what makes the feed ask for its next page.
		list.setSelection(list.getCount() - 1); // scrolled to the end
		app.follow();
		assertEquals(11, feed(home).getCount()); // New York's 11: a page of 10, then the partial last page
		assertEquals("Rooftop Cocktails at Harbor Roof", ((TaggableObject) feed(home).getItem(10)).getTitle());

		JSONObject data = data(); // the server gets a newer story
		JSONArray items = data.getJSONArray("items");
		// Copies story 201 as 299 with a later publication date and a new title. The refreshed
		// feed is expected to put it first.
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("id").equals("201"))
				items.put(new JSONObject(items.getJSONObject(i).toString()).put("id", "299").put("title", "Just In").put("header", "Just In")
						.put("date_published", "2014-04-01 09:00:00"));
		// The server must restart on the edited data before the refresh asks for it.
		serve(data);
		shadowOf(home).clickMenuItem(995);
		app.follow();
		assertEquals("Just In", ((TaggableObject) feed(home).getItem(0)).getTitle());

		((IcsSpinner) home.getSupportActionBar().getCustomView()).setSelection(2); // Nightlife
		app.follow();
		// The same four Nightlife items as in the test above, now reached through the spinner's
		// own selection.
		assertEquals(4, feed(home).getCount());

		// Tapping a card by its title replaces the feed with the fragment tagged ArticleFragment.
		app.tap(((TaggableObject) feed(home).getItem(0)).getTitle());
		assertEquals("ArticleFragment", content(home).getTag());
	}

	@Test
	public void offlineTheHomeFeedShowsTheOfflineState() {
		AppDriver app = new AppDriver();
		app.launch();
		app.tap("New York");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity is cut after the city is stored. The next launch goes to the home feed and
		// finds no network.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MainZActivity home = (MainZActivity) app.launch();
		assertEquals(LoadView.LoadState.OFFLINE, ((LoadView) content(home).getView().findViewById(R.id.loadview)).getState());
		// The list starts empty on this launch; the earlier session's items are not shown.
		assertEquals(0, feed(home).getCount());
	}

	@Test
	public void eachDrawerRowOpensItsSection() {
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("New York");
		// drawer opens the drawer, taps the row, lets the slide finish and returns the new content
		// fragment.
		assertEquals("BrowseListsFragment", drawer(app, "Lists").getTag());
		ListView menu = (ListView) home.getSupportFragmentManager().findFragmentByTag("MenuFrag").getView().findViewById(R.id.listView);
		// After leaving Home, its row is back in the plain menu text colour.
		assertEquals(home.getResources().getColor(R.color.menu_text), ((TextView) menu.getChildAt(0)).getCurrentTextColor()); // Home, left
		assertEquals("BrowseVideosFragment", drawer(app, "Videos").getTag());
		assertEquals("BrowseArticlesFragment", drawer(app, "Stories").getTag());
		assertTrue(drawer(app, "Browse Places") instanceof BrowsePlacesFragment);
		assertTrue(drawer(app, "Favorites") instanceof FavoritesFragment);
		Fragment shown = drawer(app, "Home");
		assertTrue(shown instanceof CategoryListFragment);
		assertSame(shown, drawer(app, "Home")); // the current row only closes the drawer
		assertFalse(home.isDrawerOpen());

		// The change-city row is labelled with the current city's title. It opens the picker with
		// the change-location heading.
		drawer(app, "New York - Change City");
		FragmentActivity picker = (FragmentActivity) app.current();
		assertTrue(content(picker) instanceof CitiesFragment);
		assertNotNull(AppDriver.find(picker.getWindow().getDecorView(), picker.getString(R.string.change_location_select)));
		// A pick from this picker stores the new city and returns to that city's home feed.
		app.tap("San Francisco");
		assertEquals("San Francisco", CitiesProvider.getSharedProvider().getCurrentCity().getTitle());
		assertTrue(content((FragmentActivity) app.current()) instanceof CategoryListFragment);
	}

	@Test
	public void cityImagesBrokenHalfFetchedOrOutdatedOnDiskAreFetchedAgain() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a broken file decodes to nothing
		DrawableCache.destroyInstance(); // images in memory from earlier tests
		AppDriver app = new AppDriver();
		app.launch();
		AppDriver.settle();
		GridLayout grid = (GridLayout) app.current().findViewById(R.id.gridlayout);
		// a and b are the image views of the first two tiles. Their first decoded width is what
		// every later round must match.
		ZagatURLImageView a = AppDriver.find(grid.getChildAt(0), ZagatURLImageView.class), b = AppDriver.find(grid.getChildAt(1), ZagatURLImageView.class);
		int width = a.getDrawable().getIntrinsicWidth();
		// The disk cache names each file by a CRC64 of the URL. An unfinished download is named
		// from the URL plus "tmp".
		File aFile = new File(a.createFilePathFromCrc64(StringUtils.Crc64Long(a.getURL()), 128));
		File bFile = new File(b.createFilePathFromCrc64(StringUtils.Crc64Long(b.getURL()), 128));
		File bTemp = new File(b.createFilePathFromCrc64(StringUtils.Crc64Long(b.getURL() + "tmp"), 128));
		// a's cached file now holds bytes that cannot decode.
		Files.write(aFile.toPath(), "broken".getBytes());
		Files.move(bFile.toPath(), bTemp.toPath()); // a download cut short by the end of the process
		// The partial file gets a very old modification time.
		bTemp.setLastModified(1000);
		// Round one must recover the broken file and the half-fetched one. Round two must recover
		// b's complete copy that was left outdated at the end of round one.
		for (int round = 0; round < 2; round++) {
			// Dropping the memory cache makes each launch read the image files from disk.
			DrawableCache.destroyInstance();
			app.launch();
			// The longer settle leaves time for the images to be fetched again.
			AppDriver.settle(2000);
			grid = (GridLayout) app.current().findViewById(R.id.gridlayout);
			for (int i = 0; i < 2; i++)
				assertEquals(width, AppDriver.find(grid.getChildAt(i), ZagatURLImageView.class).getDrawable().getIntrinsicWidth());
			// A complete, valid image, stamped old so that the next round has to fetch it again.
			Files.copy(Paths.get("stubs/server/images/list.png"), bFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			bFile.setLastModified(1000); // older than the server's copy
		}
	}

	@Test
	public void theFirstCityDetectionIsOnlyRecordedALaterOneOffersTheSwitch() {
		// San Francisco is detected first, but New York is picked.
		place(SAN_FRANCISCO);
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("New York");
		// No switch offer is shown for the first detection; the only trace is the cleared
		// mFirstCitySelection flag.
		assertNull(home.findViewById(R.id.notification_check));
		assertFalse(home.getSharedPreferences("Meta_Data", 0).getBoolean("mFirstCitySelection", true));

		drawer(app, "New York - Change City");
		app.tap("San Francisco");
		// After switching to San Francisco the app is relaunched, and then a New York fix arrives
		// while home is shown.
		home = (MainZActivity) app.launch();
		place(NEW_YORK);
		app.follow();
		// The offer names the newly detected city through the switch_cities string.
		assertNotNull(AppDriver.find(home.getWindow().getDecorView(), home.getString(R.string.switch_cities, "New York")));
		assertEquals(NEW_YORK[0], home.getLocation().getLatitude(), 1e-9);

		home.findViewById(R.id.notification_check).performClick();
		app.follow();
		// Polls up to ten settles for the new feed instead of relying on one fixed wait.
		for (int wait = 0; wait < 10 && feed(home).getCount() == 0; wait++)
			AppDriver.settle(); // the new city's feed, however busy the machine
		assertEquals("New York", CitiesProvider.getSharedProvider().getCurrentCity().getTitle());
		// The first item of New York's feed shows the content switched, not just the stored city.
		assertEquals("Spring Openings Downtown", ((TaggableObject) feed(home).getItem(0)).getTitle());
	}

	@Test
	public void anOptionalUpdateIsOfferedOncePerInstall() {
		AppDriver app = new AppDriver();
		app.launch();
		// The default data offers version 1.1; the app reports itself as 1.0 in its feedback
		// email.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Version 1.1 is available", shadowOf(dialog).getTitle());
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // no location-services prompt here
		// Accepting starts the market listing for this app's own package.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());

		// A second launch on the same install adds no dialog, so the count stays at one.
		app.launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aVersionReplyWithoutDataShowsNoPrompt() throws Exception {
		JSONObject data = data();
		// Without app_versions the version check shows no dialog at all.
		data.remove("app_versions");
		serve(data);
		new AppDriver().launch();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void decliningARequiredUpdateFinishesTheActivity() throws Exception {
		JSONObject data = data();
		// Marking the android entry as required changes the title from "available" to "required"
		// and gives the negative button a different effect.
		data.getJSONObject("app_versions").getJSONObject("android").put("update_required", true);
		serve(data);
		AppDriver app = new AppDriver();
		NoActionBarZActivity picker = (NoActionBarZActivity) app.launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Version 1.1 is required", shadowOf(dialog).getTitle());
		// Declining a required update finishes the picker.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void locationServicesOffPromptsOnceToOpenTheirSettings() {
		// Registered as resolvable so that the prompt's positive button can start this settings
		// action.
		String settings = "com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS";
		AppDriver.handles(new Intent(settings));
		// Installs GoogleSettingsOff under the com.google.settings authority, so the app reads
		// location-for-services as off.
		Robolectric.setupContentProvider(GoogleSettingsOff.class, "com.google.settings");

		AppDriver app = new AppDriver();
		app.launch();
		AlertDialog prompt = null;
		// The prompt is picked out by its message, since the update offer is shown in the same
		// launch.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (RuntimeEnvironment.getApplication().getString(R.string.location_services_disabled).equals(shadowOf((AlertDialog) dialog).getMessage()))
				prompt = (AlertDialog) dialog;
		assertNotNull(prompt);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals(settings, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// A second launch must add no dialog: neither this prompt nor the update offer.
		int shown = ShadowDialog.getShownDialogs().size();
		app.launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** The device's Google settings with "use location for services" off. */
	public static class GoogleSettingsOff extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query returns the same single row with value "0", whatever the URI or selection.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
			cursor.addRow(new Object[] { "0" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Delivers a fix to the shadow LocationManager. latLng is {latitude, longitude}, and the fix
	 * is stamped with the current time.
	 */
	static void place(double[] latLng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latLng[0]);
		fix.setLongitude(latLng[1]);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation notifies registered listeners and also sets the last known location, so
		// the fix is seen whether it comes before or after launch.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/**
	 * Returns the fragment now in the ContentView container, or null if there is none.
	 */
	static Fragment content(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.ContentView);
	}

	/**
	 * The ListView wraps its adapter in a HeaderViewListAdapter because it has header or footer
	 * views. The POIAdapter inside holds the feed items.
	 */
	static POIAdapter feed(FragmentActivity activity) {
		ListView list = (ListView) content(activity).getView().findViewById(R.id.listView);
		return (POIAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Opens the drawer with the home button, taps a row and returns the content fragment then shown. */
	static Fragment drawer(AppDriver app, String row) {
		// The home button toggles the drawer.
		shadowOf(app.current()).clickMenuItem(android.R.id.home);
		// Runs frames so the drawer is fully open before the row is tapped. The second run lets
		// the drawer close and the new fragment settle.
		frames(app.current());
		app.tap(row);
		frames(app.current());
		return content((FragmentActivity) app.current());
	}

	/** Draws the screen for a second of frames, as the display would: the drawer slides by these. */
	static void frames(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// Draws into a bitmap the size of the decor view. Sixty 16 ms steps give about one second
		// of frames.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			screen.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	static JSONObject data() throws Exception {
		// Reads the default data file fresh on each call, so a test can edit the returned object
		// without affecting others.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
	}

	/** Restarts the API stand-in on the given data, or on its own data file for null. */
	static void serve(JSONObject data) throws Exception {
		// The server is stopped first because the same port is reused.
		ApiServer.stop();
		if (data == null) {
			// With null, api.data is cleared so the server serves its own data file again.
			System.clearProperty("api.data");
		} else {
			File file = File.createTempFile("data", ".json");
			// The temp file lasts until the JVM exits, so the server can keep reading it after
			// this method returns.
			file.deleteOnExit();
			Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
			System.setProperty("api.data", file.getPath());
		}
		ApiServer.start(AppDriver.API_PORT);
	}
}
