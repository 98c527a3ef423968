/*
 * Checks where the launcher goes. With no city chosen it opens NoActionBarZActivity holding
 * CitiesFragment. After New York is tapped, a second launch opens MainZActivity with the category
 * list in ContentView, the menu fragment tagged MenuFrag and a custom action bar view.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.NoActionBarZActivity;
import com.google.android.zagat.fragments.CategoryListFragment;
import com.google.android.zagat.fragments.CitiesFragment;
import com.google.android.zagat.fragments.MenuFragment;
import com.google.zagat.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withoutACityTheLauncherOpensTheCityPickerAndWithOneTheHomeFeed() {
		AppDriver app = new AppDriver();
		FragmentActivity picker = (FragmentActivity) app.launch();
		assertEquals(NoActionBarZActivity.class, picker.getClass());
		assertEquals(CitiesFragment.class, picker.getSupportFragmentManager().findFragmentById(R.id.ContentView).getClass());
		// This is asserted right after launch, with no settle, so the city list must already be
		// filled when launch returns.
		assertNotNull(AppDriver.find(picker.getWindow().getDecorView(), "New York"));

		app.tap("New York");
		// The second launch comes after the tap, so these assertions depend on the tapped city
		// changing where the launcher goes.
		FragmentActivity home = (FragmentActivity) app.launch();
		assertEquals(MainZActivity.class, home.getClass());
		assertEquals(CategoryListFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.ContentView).getClass());
		assertEquals(MenuFragment.class, home.getSupportFragmentManager().findFragmentByTag("MenuFrag").getClass());
		assertNotNull(((MainZActivity) home).getSupportActionBar().getCustomView());
	}
}
