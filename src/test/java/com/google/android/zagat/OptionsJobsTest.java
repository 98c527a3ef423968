/*
 * Drives the options, legal, feedback and help screens and the survey-notification flow through
 * AppDriver. Each test checks started intents, dialogs, cleared caches and scheduled alarms. The
 * two fields give every test the application context and a shadow of the AlarmManager the app
 * schedules survey alarms on. Each test runs after AppDriver.newProcess, launches, picks a city,
 * and works from the home activity's menu or drawer. changeCity repeats HomeJobsTest's
 * frame-drawing drawer slide inline, and opened taps a list row while only recording, not
 * following, the activity it asks for.
 */
package com.google.android.zagat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.zagat.activites.MainZActivity;
import com.google.android.zagat.activites.NoActionBarZActivity;
import com.google.android.zagat.activites.SurveyActivity;
import com.google.android.zagat.caches.RejectedTagsCache;
import com.google.android.zagat.caches.SearchCache;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.caches.ZagatFilterCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.content.SurveyManager;
import com.google.android.zagat.fragments.CitiesFragment;
import com.google.android.zagat.fragments.InAppWebFragment;
import com.google.android.zagat.fragments.LegalFragment;
import com.google.android.zagat.fragments.UserOptionsFragment;
import com.google.android.zagat.model.SearchResultObject;
import com.google.android.zagat.model.TagObject;
import com.google.android.zagat.receivers.SurveyReceiver;
import com.google.zagat.R;

/** Options, legal, feedback and help, the survey notification and its page. */
@RunWith(RobolectricTestRunner.class)
public class OptionsJobsTest {

	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Reads the same AlarmManager the app uses, so scheduled alarms from a city pick appear here.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/** Each test starts as a new app process would: without the in-memory city and survey stores. */
	@Before
	public void newProcess() throws Exception {
		AppDriver.newProcess();
	}

	@Test
	public void optionsOpenLocationSettingsWhereEnforceableAndClearHistoryOnlyOnceConfirmed() {
		String settings = "com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS";
		// Without this registration the Location Services row is missing, as the survey-settings
		// test checks.
		AppDriver.handles(new Intent(settings));
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("New York");
		// One favourite is starred and a search, a rejected tag, filter options and a preference
		// are added, so the clear can be seen to empty each of them.
		home.findViewById(R.id.poiStarButton).performClick();
		SearchCache.getSharedInstance().addSearch(new SearchResultObject("place", "pizza"));
		RejectedTagsCache.getSharedInstance().addTag(new TagObject());
		ZagatFilterCache.getSharedInstance().getFilterOptions("Restaurants");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("surveyNotificationsEnabled", false).commit();

		// The menu item with id 993 leads to UserOptionsFragment.
		shadowOf(home).clickMenuItem(993);
		app.follow();
		assertTrue(content(home) instanceof UserOptionsFragment);
		assertEquals(settings, opened(app, "Location Services").getAction());

		app.tap("Clear App History");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.clear_app_history_prompt), shadowOf(prompt).getMessage());
		// Cancelling keeps the options screen and the starred favourite.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.follow();
		assertTrue(content(home) instanceof UserOptionsFragment);
		assertEquals(1, ZagatFavoritesCache.getSharedInstance().getFavorites().size());

		app.tap("Clear App History");
		// Confirming clears the caches and the preference and returns to the city picker in a
		// NoActionBarZActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FragmentActivity picker = (FragmentActivity) app.follow();
		assertEquals(NoActionBarZActivity.class, picker.getClass());
		assertTrue(content(picker) instanceof CitiesFragment);
		assertEquals(0, ZagatFavoritesCache.getSharedInstance().getFavorites().size());
		assertEquals(0, SearchCache.getSharedInstance().getSearches().size());
		assertEquals(0, RejectedTagsCache.getSharedInstance().getTags().size());
		assertEquals(0, ZagatFilterCache.getSharedInstance().getOptions().size());
		assertFalse(prefs.contains("surveyNotificationsEnabled"));
		// Already_Launched is set to true after the clear, so the app does not treat the next
		// start as its first.
		assertTrue(prefs.getBoolean("Already_Launched", false));
	}

	@Test
	public void feedbackHelpAndLegalOpenTheirPagesAndTheLicencesDialog() {
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("New York");

		shadowOf(home).clickMenuItem(991); // no bug-report service here: the email
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent is a chooser; the email itself is its EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("app-feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The body starts with the device's brand, model and OS release, then the app version.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device: " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "\nVersion: 1.0\n"));
		// The menu item with id 990 starts a view of help_url.
		shadowOf(home).clickMenuItem(990);
		assertEquals(context.getString(R.string.help_url), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// The menu item with id 992 leads to LegalFragment.
		shadowOf(home).clickMenuItem(992);
		app.follow();
		assertTrue(content(home) instanceof LegalFragment);
		assertEquals(context.getString(R.string.terms_conditions_url), opened(app, "Terms of Use").getDataString());
		assertEquals(context.getString(R.string.privacy_url), opened(app, "Privacy Policy").getDataString());
		assertEquals(context.getString(R.string.legal_url), opened(app, "Maps Legal Notices").getDataString());
		app.tap("Open Source Libraries");
		AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
		// The licences list has ten rows. Module names are indented by two spaces and licence
		// texts are not.
		assertEquals(10, licences.getListView().getAdapter().getCount());
		assertNotNull(AppDriver.find(licences.getListView(), "  " + context.getString(R.string.module1)));
		assertNotNull(AppDriver.find(licences.getListView(), context.getString(R.string.license1)));
	}

	@Test
	public void anActiveSurveyOfThePickedCityNotifiesOnceAndItsNotificationOpensTheSurveyPage() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		app.tap("San Francisco"); // 901 active; 902 inactive and 903 ended are skipped
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm's pending intent targets SurveyReceiver and carries the survey id.
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SurveyReceiver.class.getName(), fires.getComponent().getClassName());
		assertEquals("901", fires.getStringExtra("surveyID"));

		// Firing the alarm posts notification 1 and records 901 as a survey taken.
		alarms.fireAlarm(alarm);
		AppDriver.settle();
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Zagat Survey - Vote Now", shadowOf(notification).getContentTitle());
		assertEquals("San Francisco Restaurants Survey", shadowOf(notification).getContentText());
		SurveyManager.destroyInstance(); // read back from its file, as a new process would
		assertTrue(SurveyManager.getSharedInstance().getSurveysTaken().contains("901"));

		changeCity(app, "San Francisco"); // the survey taken is not scheduled again
		assertEquals(0, alarms.getScheduledAlarms().size());

		// Sending the content intent starts SurveyActivity, which loads the survey's URL in an
		// in-app web view.
		notification.contentIntent.send();
		FragmentActivity survey = (FragmentActivity) app.follow();
		assertEquals(SurveyActivity.class, survey.getClass());
		InAppWebFragment page = (InAppWebFragment) content(survey);
		// The WebView is the second child of the first child of the fragment's view.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.getView()).getChildAt(0)).getChildAt(1);
		assertEquals("http://survey.example.com/san-francisco", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void turningSurveyNotificationsOffCancelsTheScheduledOneAtTheNextPickAndOnAgainSchedulesIt() {
		AppDriver app = new AppDriver();
		app.launch();
		MainZActivity home = (MainZActivity) app.tap("San Francisco");
		assertEquals(1, alarms.getScheduledAlarms().size());

		shadowOf(home).clickMenuItem(993);
		app.follow();
		assertNull(AppDriver.find(home.getWindow().getDecorView(), "Location Services")); // not enforceable here
		app.tap("Survey Notifications");
		// The dialog has a checkbox, checked when notifications are on, and an apply button that
		// writes the preference.
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		CheckBox box = (CheckBox) dialog.findViewById(R.id.surveyBox);
		assertTrue(box.isChecked());
		box.performClick();
		dialog.findViewById(R.id.applyButton).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("surveyNotificationsEnabled", true));

		shadowOf(home).clickMenuItem(android.R.id.home); // up, back to the feed
		changeCity(app, "New York"); // New York's active survey is not scheduled either
		assertEquals(0, alarms.getScheduledAlarms().size());

		// Writing the preference directly is enough for the next pick to schedule the alarm again.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("surveyNotificationsEnabled", true).commit();
		changeCity(app, "San Francisco");
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	/** The drawer's "Change City" row, then the city; the drawer slides open as the screen is drawn. */
	static void changeCity(AppDriver app, String city) {
		shadowOf(app.current()).clickMenuItem(android.R.id.home);
		View screen = app.current().getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty 16 ms frames, as in HomeJobsTest.frames, let the drawer finish sliding open before
		// its row is tapped.
		for (int i = 0; i < 60; i++) {
			screen.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		// The row's label is built from the stored current city's title.
		app.tap(CitiesProvider.getSharedProvider().getCurrentCity().getTitle() + " - Change City");
		app.tap(city);
	}

	/** Taps a list row without following, and returns the outside activity it asked for. */
	static Intent opened(AppDriver app, String row) {
		// The text view sits in a row view whose parent is the list. The item click goes to that
		// row at its position, and the started intent is read off the application instead of being
		// followed.
		View text = AppDriver.find(app.current().getWindow().getDecorView(), row);
		ListView list = (ListView) text.getParent().getParent();
		list.performItemClick((View) text.getParent(), list.getPositionForView(text), 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Fragment content(FragmentActivity activity) {
		// Returns the fragment in the ContentView container, as in HomeJobsTest.content.
		return activity.getSupportFragmentManager().findFragmentById(R.id.ContentView);
	}
}
