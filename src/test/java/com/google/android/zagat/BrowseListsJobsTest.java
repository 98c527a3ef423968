/*
 * Exercises the lists screen end to end from launch: the user picks a city and opens Lists from
 * the drawer. The tests then check the category tabs, switching tabs by touch, refresh, the
 * vertical spinner, and paging on after coming back from a list. Helpers from FavouritesJobsTest
 * open the drawer and read pager pages, and AppDriver follows each step until the app is idle.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.fragments.BrowseListsFragment;
import com.google.android.zagat.views.LoadView;
import com.google.zagat.R;

/** Lists, stories and videos by category. */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsJobsTest {

	@Test
	public void listsShowATabPerCategoryThatSwitchesFiltersByVerticalAndRefreshes() throws Exception {
		// Starts without in-memory caches, so the lists are fetched from the server rather than
		// reused from an earlier test.
		FavouritesJobsTest.newProcess();
		new Instrumentation().setInTouchMode(true); // as after the user's first touch
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("New York");

		BrowseListsFragment lists = (BrowseListsFragment) FavouritesJobsTest.drawer(app, "Lists");
		ViewPager pager = (ViewPager) lists.getView().findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount()); // the mobile list categories
		// Before a tab is current, the adapter reports shortened titles ("Date " keeps its
		// trailing space); once that tab is current, the same position reports the full title.
		assertEquals(Arrays.asList("Best Of", "Date ", "Trave"), Arrays.asList(pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
		assertEquals(Arrays.asList("Best Slices Downtown", "Pizza Across the Country", "Brunch Worth the Wait"), FavouritesJobsTest.rows(FavouritesJobsTest.page(lists, 0)));

		View tabs = lists.getView().findViewById(R.id.titlePagerIndicator); // tap the next tab's title, right of the current one
		long now = SystemClock.uptimeMillis();
		// The touch lands at 90% of the indicator's width and halfway down, which is where the
		// title right of the current one is drawn.
		tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tabs.getWidth() * 0.9f, tabs.getHeight() / 2f, 0));
		tabs.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, tabs.getWidth() * 0.9f, tabs.getHeight() / 2f, 0));
		app.follow();
		// Index 1 means the tap moved exactly one page on.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Date Night", pager.getAdapter().getPageTitle(1));
		assertEquals(Arrays.asList("Date Night in Manhattan"), FavouritesJobsTest.rows(FavouritesJobsTest.page(lists, 1)));

		shadowOf(home).clickMenuItem(995); // refresh: the page empties and loads again
		// The ListView is taken before following, so the same list is seen empty and then filled
		// again, showing that the refresh reloaded it in place.
		ListView dateNight = FavouritesJobsTest.page(lists, 1);
		assertTrue(FavouritesJobsTest.rows(dateNight).isEmpty());
		app.follow();
		assertEquals(Arrays.asList("Date Night in Manhattan"), FavouritesJobsTest.rows(dateNight));

		((IcsSpinner) home.getSupportActionBar().getCustomView()).setSelection(2); // Nightlife: pages rebuilt from the first tab
		app.follow();
		// Back on index 0 after the change, even though the pager was on index 1 before it.
		assertEquals(0, pager.getCurrentItem());
		assertNotNull(AppDriver.find(home.getWindow().getDecorView(), "Nightlife"));
		ListView bestOf = FavouritesJobsTest.page(lists, 0);
		assertTrue(FavouritesJobsTest.rows(bestOf).isEmpty());
		// With nothing in this vertical, the LoadView next to the list ends in NO_RESULTS.
		assertEquals(LoadView.LoadState.NO_RESULTS, ((LoadView) ((View) bestOf.getParent()).findViewById(R.id.loadview)).getState());
	}

	@Test
	public void aListTabShownAgainPagesOnFromTheListsItHeld() throws Exception {
		FavouritesJobsTest.newProcess();
		// Takes the server's data and appends copies of item 21 with ids 9100 to 9108 and later
		// publish times, so Best Of has more lists than one page holds.
		JSONObject data = HomeJobsTest.data();
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < 9; i++) // twelve lists in Best Of
			items.put(new JSONObject(items.getJSONObject(21).toString()).put("id", "" + (9100 + i)).put("date_published", "2013-01-0" + (i + 1) + " 10:00:00"));
		HomeJobsTest.serve(data);
		// The finally block returns the server to its default data even when an assertion fails,
		// so later tests see the usual lists.
		try {
			AppDriver app = new AppDriver();
			app.launch();
			app.tap("New York");
			BrowseListsFragment lists = (BrowseListsFragment) FavouritesJobsTest.drawer(app, "Lists");
			app.tap("Best Slices Downtown");
			// Going back returns to the lists screen whose fragment was captured above, so its
			// pages are still the ones read below.
			app.current().onBackPressed();
			app.follow();
			ListView bestOf = FavouritesJobsTest.page(lists, 0);
			assertEquals(10, FavouritesJobsTest.rows(bestOf).size()); // the page it held
			// Selecting the last row scrolls the list to its end, which makes the page load the
			// next batch: 10 rows become 12.
			bestOf.setSelection(bestOf.getCount() - 1);
			app.follow();
			assertEquals(12, FavouritesJobsTest.rows(bestOf).size());
		} finally {
			HomeJobsTest.serve(null);
		}
	}
}
