/*
 * Covers favourites across the app: starring from cards and from article, list and place screens,
 * the favourites screen's tabs, favourites kept over a restart, a favourites file that cannot be
 * read, and sharing. Each test begins after newProcess with New York picked. The static helpers
 * drawer, page, rows and titles are also used by the other job tests to open drawer rows and read
 * pager lists. A restart clears the singletons and launches again, so the app's files carry state
 * from one phase to the next while memory does not.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.fragments.FavoritesFragment;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.views.POIView;
import com.google.zagat.R;

/** Star / unstar, favourites tabs, share. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {

	/**
	 * Driver for the running test, created again in start so that each test follows its own
	 * activities.
	 */
	AppDriver app;

	/** Each test starts the app as a new process would, picks New York and has the user's touch on the screen. */
	@Before
	public void start() throws Exception {
		newProcess();
		new Instrumentation().setInTouchMode(true); // as after the user's first touch: lists keep no selection that scrolls them
		app = new AppDriver();
		app.launch();
		// Every test therefore begins on the New York home screen.
		app.tap("New York");
	}

	/** Drops the in-memory singletons, as ending the app's process does (its files stay). */
	static void newProcess() throws Exception {
		AppDriver.newProcess();
	}

	@Test
	public void starsOnCardsAndScreensSaveAndRemoveFavouritesThatSurviveARestart() throws Exception {
		View card = card("Spring Openings Downtown");
		// The card's star saves the favourite at once, and its selected state mirrors it.
		card.findViewById(R.id.poiStarButton).performClick();
		assertTrue(card.findViewById(R.id.poiStarButton).isSelected());

		app.tap("Spring Openings Downtown");
		// Menu item 999 is the star, and its content description tells whether the item is
		// currently starred.
		assertEquals(string(R.string.favorite_on), menuItem(999).getContentDescription());
		shadowOf(app.current()).clickMenuItem(999); // un-star on the article screen: the icon flips
		app.follow();
		assertEquals(string(R.string.favorite_off), menuItem(999).getContentDescription());
		back();

		// Starring a list, and then a place opened from that list, adds two favourites in that
		// order.
		app.tap("Best Slices Downtown");
		shadowOf(app.current()).clickMenuItem(999);
		app.follow();
		assertEquals(string(R.string.favorite_on), menuItem(999).getContentDescription());
		app.tap("Carmine Slice House");
		shadowOf(app.current()).clickMenuItem(999);
		app.follow();
		assertEquals(string(R.string.favorite_on), menuItem(999).getContentDescription());

		newProcess(); // restart
		app.launch();
		// Favourites read back newest first: the place starred last comes before the list.
		assertEquals(Arrays.asList("Carmine Slice House", "Best Slices Downtown"), titles(ZagatFavoritesCache.getSharedInstance().getFavorites()));
		assertTrue(card("Best Slices Downtown").findViewById(R.id.poiStarButton).isSelected());
		// The article un-starred earlier is still off after the restart.
		assertFalse(card("Spring Openings Downtown").findViewById(R.id.poiStarButton).isSelected());
	}

	@Test
	public void aFavouritesFileThatCantBeReadIsKeptAndReadAgainAtTheNextStar() throws Exception {
		card("Best Slices Downtown").findViewById(R.id.poiStarButton).performClick();
		// The favourites file in the app's files directory; its bytes are kept so they can be
		// restored below.
		Path file = RuntimeEnvironment.getApplication().getFileStreamPath("FavoritesArrayList").toPath();
		byte[] saved = Files.readAllBytes(file);
		Files.write(file, "unreadable".getBytes()); // the read fails at the next start
		newProcess();
		app.launch();
		card("Spring Openings Downtown").findViewById(R.id.poiStarButton).performClick();
		// Starring after a failed read leaves the unreadable file as it was, rather than writing a
		// one-item list over it.
		assertEquals("unreadable", new String(Files.readAllBytes(file)));

		Files.write(file, saved); // the file reads again
		// Now that the file reads, this star merges with what is stored, so both favourites show,
		// newest first.
		card("Spring Openings Downtown").findViewById(R.id.poiStarButton).performClick();
		assertEquals(Arrays.asList("Spring Openings Downtown", "Best Slices Downtown"), titles(ZagatFavoritesCache.getSharedInstance().getFavorites()));
	}

	@Test
	public void favouritesShowFiveTabsNewestFirstAndUnstarringEmptiesATab() {
		card("Spring Openings Downtown").findViewById(R.id.poiStarButton).performClick();
		card("Best Slices Downtown").findViewById(R.id.poiStarButton).performClick();
		FavoritesFragment favourites = (FavoritesFragment) drawer(app, "Favorites");
		ViewPager pager = (ViewPager) favourites.getView().findViewById(R.id.viewPager);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			tabs.add(pager.getAdapter().getPageTitle(i).toString());
		assertEquals(Arrays.asList("All", "Lists", "Stories", "Videos", "Places"), tabs);
		// Newest first: Best Slices was starred after Spring Openings, so it comes first.
		assertEquals(Arrays.asList("Best Slices Downtown", "Spring Openings Downtown"), rows(page(favourites, 0)));

		pager.setCurrentItem(3); // Videos: none starred
		app.follow();
		assertTrue(rows(page(favourites, 3)).isEmpty());
		// An empty tab shows the list's empty view with the no-favourites text.
		assertNotNull(AppDriver.find(page(favourites, 3).getEmptyView(), string(R.string.no_favorites)));

		ListView stories = page(favourites, 2); // its one row un-starred there
		assertEquals(Arrays.asList("Spring Openings Downtown"), rows(stories));
		// The star on the tab's only row removes that favourite: the tab empties and the saved
		// list loses it.
		stories.getChildAt(0).findViewById(R.id.poiStarButton).performClick();
		app.follow();
		assertTrue(rows(stories).isEmpty());
		assertNotNull(AppDriver.find(stories.getEmptyView(), string(R.string.no_favorites)));
		assertEquals(Arrays.asList("Best Slices Downtown"), titles(ZagatFavoritesCache.getSharedInstance().getFavorites()));
	}

	@Test
	public void shareOnListPlaceAndArticleScreensOffersTheSystemShareWithTheirText() throws Exception {
		// One activity registered with an ACTION_SEND text/plain filter gives the share list
		// exactly one target.
		ComponentName target = new ComponentName("com.example.messages", "com.example.messages.Compose");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, send);

		app.tap("Best Slices Downtown");
		// A list shares its title and link; the place below adds its address and phone, and the
		// article its byline.
		assertEquals("Best Slices Downtown\nhttp://www.example.com/list/101", share());
		app.tap("Carmine Slice House");
		assertEquals("Carmine Slice House\n7 Carmine St, New York, NY 10014\n212-555-0101\n\nhttp://www.example.com/places/5001\n\n"
				+ "http://www.example.com/places/5001", share());
		// Two backs: from the place to the list, then from the list to home.
		back();
		back();
		app.tap("Spring Openings Downtown");
		assertEquals("Spring Openings Downtown\nBy Dana Reyes\nhttp://www.example.com/article/201\n\n", share());
	}

	/** Shares through item 998's share list in the action bar (the target used before is offered as one tap) and returns the text sent. */
	String share() {
		View lastTarget = app.current().findViewById(R.id.abs__default_activity_button);
		if (lastTarget.isShown()) {
			lastTarget.performClick();
		} else {
			// The first share goes through the expand button, whose popup lists the one registered
			// target at row 0.
			app.current().findViewById(R.id.abs__expand_activities_button).performClick();
			AppDriver.settle();
			ListView targets = AppDriver.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
			targets.performItemClick(targets.getChildAt(0), 0, 0);
		}
		AppDriver.settle();
		// The share intent targets another package, so follow never starts it, and it is still in
		// the queue for this read.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.messages", sent.getComponent().getPackageName());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Opens the drawer with the home button, letting its slide run (Robolectric draws no frames), taps a row and returns the content then shown. */
	static Fragment drawer(AppDriver app, String row) {
		// Clicking home opens the drawer through the activity's own menu handling.
		shadowOf(app.current()).clickMenuItem(android.R.id.home);
		DrawerLayout layout = (DrawerLayout) app.current().findViewById(R.id.drawer_layout);
		// computeScroll advances the drawer's slide by hand: up to 50 rounds of 20 ms, about a
		// second of real time, before the row is tapped.
		for (int i = 0; i < 50 && !layout.isDrawerOpen(Gravity.LEFT); i++) {
			layout.computeScroll();
			AppDriver.settle(20);
		}
		app.tap(row);
		// Waits the same way for the drawer to close, so the content read afterwards is the new
		// one.
		for (int i = 0; i < 50 && layout.isDrawerOpen(Gravity.LEFT); i++) {
			layout.computeScroll();
			AppDriver.settle(20);
		}
		app.follow();
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.ContentView);
	}

	void back() {
		app.current().onBackPressed();
		app.follow();
	}

	View card(String title) {
		View text = AppDriver.find(app.current().getWindow().getDecorView(), title);
		// Climbs from the title to the POIView card that holds it.
		while (!(text instanceof POIView))
			text = (View) text.getParent();
		return text;
	}

	View menuItem(int id) {
		// Action-bar items are shown as views carrying the item's id, so the decor view can find
		// them.
		return app.current().getWindow().getDecorView().findViewById(id);
	}

	/** The list of a pager's page (FragmentPagerAdapter tags its pages by item id). */
	static ListView page(Fragment pagerFragment, int position) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) pagerFragment.getView().findViewById(R.id.viewPager)).getAdapter();
		// The page fragment's tag is built from the pager's id and the adapter's item id for that
		// position, not from the position itself.
		Fragment page = pagerFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pages.getItemId(position));
		// A page's fragment exists only after the pager has created it, which is why tests follow
		// after changing pages.
		return (ListView) page.getView().findViewById(R.id.listView);
	}

	static List<String> rows(ListView list) {
		List<TaggableObject> shown = new ArrayList<TaggableObject>();
		// Adapter items that are not TaggableObject are left out, so only item titles are
		// compared.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof TaggableObject)
				shown.add((TaggableObject) list.getAdapter().getItem(i));
		return titles(shown);
	}

	static List<String> titles(List<TaggableObject> objects) {
		List<String> titles = new ArrayList<String>();
		for (TaggableObject object : objects)
			titles.add(object.getTitle());
		return titles;
	}


	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
