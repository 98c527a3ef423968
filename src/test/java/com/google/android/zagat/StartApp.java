/*
 * Runs the app under Robolectric: it plants an optional GPS fix, launches through AppDriver, then
 * taps the given texts in order, with AppDriver.settle(3000) called before each screen is printed.
 */
package com.google.android.zagat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the app from its launcher activity against the API
 * stand-in and prints each screen shown. Optional: -Dlocation=lat,lng sets the device's location,
 * -Dtap="text|text" taps the shown views with those texts, one after the other.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		String location = System.getProperty("location", "");
		if (location.length() > 0) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// The value must be lat,lng: without a comma the [1] index throws, and a non-number
			// throws NumberFormatException, failing the run; 40.7,-74.0 gives latitude 40.7 and
			// longitude -74.0.
			fix.setLatitude(Double.parseDouble(location.split(",")[0]));
			fix.setLongitude(Double.parseDouble(location.split(",")[1]));
			fix.setTime(System.currentTimeMillis());
			// Done before launch so the fix is already the last known GPS location when the app
			// starts.
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		}
		AppDriver app = new AppDriver();
		app.launch();
		AppDriver.settle(3000);
		System.out.println(app.describe());
		// With the property unset, the split gives one empty text, which is skipped; a||b gives a,
		// then an empty text that is skipped, then b.
		for (String text : System.getProperty("tap", "").split("\\|")) {
			if (text.length() == 0)
				continue;
			app.tap(text);
			AppDriver.settle(3000);
			System.out.println("-- tapped \"" + text + "\"\n" + app.describe());
		}
	}
}
