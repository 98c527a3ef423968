/*
 * Checks place and article screens end to end; each test starts from launch with fresh singletons
 * and picks New York first. assertShown retries settle until a text appears, and tap waits for a
 * text and then taps it. touch sends a real down and up pair so that list and link touch handling
 * runs. action clicks a place action and reads the intent it started from Robolectric's
 * started-activity queue. Device state such as phone type, network and the intents that resolve is
 * set through shadows before the taps that read it.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.zagat.activites.GalleryZActivity;
import com.google.android.zagat.fragments.ArticleFragment;
import com.google.android.zagat.fragments.ImageFragment;
import com.google.android.zagat.fragments.InAppWebFragment;
import com.google.android.zagat.fragments.ListDetailFragment;
import com.google.android.zagat.fragments.PlaceFragment;
import com.google.android.zagat.fragments.PlaceHoursFragment;
import com.google.android.zagat.fragments.ZagatFragment;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.widgets.ZagatURLImageView;
import com.lorretor.android.concurrent.WorkQueue;
import com.google.zagat.R;

/** Place details and article / video pages, run from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp") // tall enough to show the whole page at once
public class DetailJobsTest {

	/**
	 * Robolectric's application for the running test, used for system services and the
	 * started-activity queue.
	 */
	Application application = RuntimeEnvironment.getApplication();

	/** Each test starts as a new app process would: without the in-memory city stores and item cache. */
	@Before
	public void newProcess() throws Exception {
		// Runs before each test, so data cached by one test cannot answer another test's lookups.
		AppDriver.newProcess();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so a finger can find the link
	public void articleShowsItsPageOpensBodyLinksInAppAndARelatedVideoCuesInThePlayer() throws Exception {
		// Robolectric's native bitmap decoding can abort the JVM when it first runs on a worker
		// thread, so here the image queue gets no threads and the images stay unloaded.
		Field queue = WorkQueue.class.getDeclaredField("wq");
		queue.setAccessible(true);
		// Swapped in before launch, so every image request made from the first screen on goes to
		// this queue.
		queue.set(null, new WorkQueue(0));
		AppDriver app = new AppDriver();
		app.launch();
		tap(app, "New York");
		tap(app, "A Night Out on the Lower East Side");
		// content returns the fragment in R.id.ContentView, so this checks which screen the tap
		// brought up.
		assertEquals(ArticleFragment.class, content(app).getClass());
		assertShown(app, "By Sam Ortiz", "FEBRUARY 18, 2014", "Places Mentioned", "Bowery Lantern", "You Might Also Like");
		assertTrue(app.current().findViewById(R.id.article_img).isShown());

		TextView body = (TextView) app.current().findViewById(R.id.article_details);
		assertEquals("Begin at a candlelit bar on the Bowery and end at the deli counter.", body.getText().toString());
		// a finger on the link's words, where the text's layout places them
		Layout layout = body.getLayout();
		// Offset of the link's first character within the body text.
		int link = body.getText().toString().indexOf("deli counter");
		int line = layout.getLineForOffset(link);
		int x = 0;
		// Steps x right one pixel at a time; it stops at the first pixel whose nearest offset lies
		// past that character, which puts the finger inside the link's text.
		while (layout.getOffsetForHorizontal(line, x) <= link)
			x++;
		// Layout coordinates are relative to the text, so the view's total left and top padding is
		// added; y is the middle of the link's line.
		touch(body, body.getTotalPaddingLeft() + x, body.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
		assertEquals(InAppWebFragment.class, content(app).getClass());
		WebView web = AppDriver.find(content(app).getView(), WebView.class);
		// The link opens inside the app's web fragment, which loads the link's target.
		assertEquals("http://www.example.com/places/5002", shadowOf(web).getLastLoadedUrl());
		// the page asks to confirm and the user backs out of the dialog: the page gets its answer
		JsResult answer = new JsResult(null);
		shadowOf(web).getWebChromeClient().onJsConfirm(web, web.getUrl(), "Leave?", answer);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// A short settle lets the dialog's cancel handling run on the main looper before the flag
		// is read.
		AppDriver.settle(100);
		assertTrue(shadowOf(answer).wasCancelled());

		back(app);
		View recommend = app.current().findViewById(R.id.article_recommend);
		// The touch goes through the recommend list's own handling, on the row that holds this
		// title.
		touch(recommend, AppDriver.find(recommend, "Hand-Pulled Noodles"));
		assertEquals(ArticleFragment.class, content(app).getClass());
		// The text starting with a play sign marks the related item as a video.
		assertShown(app, "Hand-Pulled Noodles", "\u25B6  vidNoodle01");
		// For this video article the header image is not shown.
		assertTrue(!app.current().findViewById(R.id.article_img).isShown());
	}

	@Test
	public void placeFromAListShowsItsDetailsAndEachActionStartsWhatTheCodeSays() throws Exception {
		// The GSM phone type and a registered call handler let the place screen offer its call
		// action.
		canCall(TelephonyManager.PHONE_TYPE_GSM);
		AppDriver app = new AppDriver();
		app.launch();
		tap(app, "New York");
		tap(app, "Date Night in Manhattan");
		// a list with a body: the article page, with the list itself as its one list
		assertEquals(ArticleFragment.class, content(app).getClass());
		assertShown(app, "List");
		assertTrue(((TextView) app.current().findViewById(R.id.article_details)).getText().toString().endsWith("Each stop is a short cab ride from the next."));
		// Tapped inside the article's list section, because the same title also shows as the
		// page's heading.
		tapIn(app, R.id.article_lists, "Date Night in Manhattan");
		assertEquals(ListDetailFragment.class, content(app).getClass());
		tap(app, "Hudson Table");
		assertEquals(PlaceFragment.class, content(app).getClass());
		assertShown(app, "Hudson Table", "American, Seafood | Tribeca", "27", "Food", "$85", "Romantic, Outdoor Seating",
				"Review - Seasonal seafood in a calm, candlelit room.", "61 Hudson St, New York, NY 10013", "View Menu", "Website",
				"Appears In", "Date Night in Manhattan", "You Might Also Like", "More Photos");
		// The static map image's URL carries the place's coordinates.
		assertTrue(((ZagatURLImageView) app.current().findViewById(R.id.mapView)).getURL().contains("staticmap?center=40.7195,-74.0089"));

		// action takes the next started intent, so each action must start exactly one activity, or
		// it reads a stale or null intent.
		assertEquals("tel:212-555-0103", action(app, PlaceFragment.CALL_ACTION, Intent.ACTION_DIAL).getDataString());
		assertEquals("http://reservations.example.com/single.aspx?rid=5003&ref=5678",
				action(app, PlaceFragment.RESERVE_ACTION, Intent.ACTION_VIEW).getDataString());
		// Once some app handles the deep-link form, the reserve action sends that instead of the
		// web link.
		AppDriver.handles(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.opentable.deeplink://opentable.com/restaurant/profile?rid=5003&refId=5678")));
		assertEquals("vnd.opentable.deeplink://opentable.com/restaurant/profile?rid=5003&refId=5678",
				action(app, PlaceFragment.RESERVE_ACTION, Intent.ACTION_VIEW).getDataString());
		// a reservation link without a query part opens as it is
		Field place = PlaceFragment.class.getDeclaredField("mPlace"), link = PlaceObject.class.getDeclaredField("open_table");
		place.setAccessible(true);
		link.setAccessible(true);
		link.set(place.get(content(app)), "http://reservations.example.com/hudson-table");
		assertEquals("http://reservations.example.com/hudson-table", action(app, PlaceFragment.RESERVE_ACTION, Intent.ACTION_VIEW).getDataString());
		Intent calendar = action(app, PlaceFragment.ADD_TO_CALENDAR_ACTION, Intent.ACTION_EDIT);
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals("Hudson Table", calendar.getStringExtra("title"));
		// The directions query joins the name and the address and URL-encodes them.
		assertEquals("geo:0,0?q=Hudson+Table+61+Hudson+St%2C+New+York%2C+NY+10013",
				action(app, PlaceFragment.DIRECTIONS_ACTION, Intent.ACTION_VIEW).getDataString());
		assertEquals("http://www.example.com/menus/5003", action(app, PlaceFragment.VIEW_MENU_ACTION, Intent.ACTION_VIEW).getDataString());
		assertEquals("http://www.example.com/places/5003", action(app, PlaceFragment.WEBSITE_ACTION, Intent.ACTION_VIEW).getDataString());

		// The hours screen replaces the content fragment inside the same activity, so settling is
		// enough to show it.
		app.current().findViewById(PlaceFragment.HOURS_ACTION).performClick();
		AppDriver.settle();
		assertEquals(PlaceHoursFragment.class, content(app).getClass());
		assertShown(app, "Today", "Sunday", "Saturday");
		back(app);

		View recommend = app.current().findViewById(R.id.place_recommend);
		touch(recommend, AppDriver.find(recommend, "Spring Openings Downtown"));
		assertEquals(ArticleFragment.class, content(app).getClass());
		assertShown(app, "Spring Openings Downtown");
		back(app);

		tap(app, "More Photos");
		assertEquals(GalleryZActivity.class, app.current().getClass());
		assertEquals(ImageFragment.class, content(app).getClass());
		assertEquals(2, AppDriver.find(content(app).getView(), ViewPager.class).getAdapter().getCount());
	}

	@Test
	public void placeWithoutPhoneWebsiteOrHoursAndTheHarmlessMistakes() {
		AppDriver app = new AppDriver();
		app.launch();
		tap(app, "New York");
		tap(app, "A Night Out on the Lower East Side");

		// The active network is kept here so it can be put back after the offline step.
		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// offline: no request; the page shows what the article's cell knew, without the related items
		tap(app, "Bowery Lantern");
		assertShown(app, "Bowery Lantern", "Cocktail Bar | Lower East Side", "Website");
		assertTrue(!app.current().findViewById(R.id.place_recommend).isShown());
		back(app);
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// With no phone type the call action is left out, even though a call handler is still
		// registered.
		canCall(TelephonyManager.PHONE_TYPE_NONE);
		tap(app, "Orchard Street Deli");
		assertShown(app, "Orchard Street Deli", "Website", "You Might Also Like");
		assertNull(app.current().findViewById(PlaceFragment.CALL_ACTION));
		back(app);

		canCall(TelephonyManager.PHONE_TYPE_GSM);
		tap(app, "Essex Street Cellar");
		assertShown(app, "Essex Street Cellar", "Add to Calendar", "88 Essex St, New York, NY 10002", "You Might Also Like");
		// This place has none of these details, so each action's view is missing from the tree
		// entirely, not just hidden.
		for (int absent : new int[] { PlaceFragment.CALL_ACTION, PlaceFragment.RESERVE_ACTION, PlaceFragment.HOURS_ACTION,
				PlaceFragment.VIEW_MENU_ACTION, PlaceFragment.WEBSITE_ACTION })
			assertNull(app.current().findViewById(absent));
		// no gallery: the header photo, enlarged
		tap(app, "Enlarge Photo");
		assertEquals(GalleryZActivity.class, app.current().getClass());
		assertEquals(1, AppDriver.find(content(app).getView(), ViewPager.class).getAdapter().getCount());
	}

	@Test
	public void anArticleLeftBeforeItsDetailsFailOrItsSearchOpensGoesBackCleanly() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		tap(app, "New York");
		// The latch holds the first details request on the HTTP client's worker thread until the
		// test has left the page.
		final CountDownLatch left = new CountDownLatch(1);
		AppDriver.client().addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				// Only the first matching request waits and is redirected; once the count is zero,
				// later loads of the same article pass through unchanged.
				if (request.getRequestLine().getUri().contains("/article/202?") && left.getCount() > 0) {
					try {
						left.await();
					} catch (InterruptedException e) {
					}
					((RequestWrapper) request).setURI(URI.create("/article/0")); // the server refuses it
				}
			}
		});
		tap(app, "A Night Out on the Lower East Side");
		back(app);
		left.countDown(); // the details fail once the page is gone
		AppDriver.settle();

		// The second visit loads normally, because the interceptor no longer acts once the latch
		// is open.
		tap(app, "A Night Out on the Lower East Side");
		assertShown(app, "Places Mentioned");
		Field search = ZagatFragment.class.getDeclaredField("mSearchViewItem");
		search.setAccessible(true);
		((MenuItem) search.get(content(app))).expandActionView(); // search opens, and the page is left before its keyboard shows
		back(app);
		// Back from the article, with search still open, returns to the screen that lists it.
		assertShown(app, "A Night Out on the Lower East Side");
	}

	Fragment content(AppDriver app) {
		// The fragment in the content container, or null if there is none.
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.ContentView);
	}

	/** Waits up to 10 s for each text to show, as replies may take a while. */
	void assertShown(AppDriver app, String... texts) {
		for (String text : texts) {
			// Up to ten settles of about a second each: roughly 10 s of real time and 50 s of
			// looper time for each text before the assertion fails.
			for (int i = 0; i < 10 && AppDriver.find(app.current().getWindow().getDecorView(), text) == null; i++)
				AppDriver.settle();
			assertNotNull(text, AppDriver.find(app.current().getWindow().getDecorView(), text));
		}
	}

	/** Taps the view with that text once it shows. */
	void tap(AppDriver app, String text) {
		assertShown(app, text);
		app.tap(text);
	}

	/** Taps the view with that text inside the view with the given id. */
	void tapIn(AppDriver app, int containerId, String text) {
		View view = AppDriver.find(app.current().findViewById(containerId), text);
		// Climbs to the first clickable ancestor; unlike AppDriver.tap, this never turns a row tap
		// into an item click.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		app.follow();
	}

	/** Taps the place page's action with that view id and returns the intent it started. */
	Intent action(AppDriver app, int id, String expectedAction) {
		app.current().findViewById(id).performClick();
		// Read without follow, so the intent is returned here rather than started, even if it
		// targets the app itself.
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(expectedAction, started.getAction());
		return started;
	}

	void back(AppDriver app) {
		app.current().onBackPressed();
		// Settles rather than follows, so any intent started while going back stays in the queue.
		AppDriver.settle();
	}

	/** A finger down and up on the item's middle, through the list's own touch handling. */
	void touch(View list, View item) {
		// Climbs from the matched text to the list's direct child, whose bounds are given in the
		// list's coordinates.
		while (item.getParent() != list)
			item = (View) item.getParent();
		touch(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
	}

	void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events share the down time, and the up comes 50 ms later, soon enough to count as a
		// tap rather than a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.settle();
	}

	/** Sets the device's phone type and gives it an app that places calls. */
	void canCall(int phoneType) {
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(phoneType);
		// Registers a handler for ACTION_CALL on a tel: URI, so the package manager reports that
		// calls can be placed.
		AppDriver.handles(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5551231234")));
	}


}
