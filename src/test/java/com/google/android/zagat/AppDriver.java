/*
 * Drives the app under Robolectric the way the device and a user would. The constructor brings up
 * the local API server, and launch and start build each activity through an ActivityController.
 * follow runs the main looper, then starts any activity of the app's own package that was asked
 * for, and repeats until none is pending. mController is the one shared state: it holds the
 * activity on screen, so current, tap and describe all read whatever start last set. newProcess
 * and client reach into the app's static fields by reflection to reset the app or hook into its
 * HTTP client.
 */
package com.google.android.zagat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import com.google.android.zagat.caches.SearchCache;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.caches.ZagatFavoritesCache;
import com.google.android.zagat.caches.ZagatFilterCache;
import com.google.android.zagat.content.CategoriesProvider;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.content.SurveyManager;
import com.google.android.zagat.request.ZagatRequest;
import com.loopj.android.http.AsyncHttpClient;

import server.ApiServer;

/**
 * Does Android's part for the start command and the tests: starts the API stand-in, starts the
 * app from its launcher intent, starts each activity the app asks for and runs the main looper.
 */
public class AppDriver {

	/**
	 * Fixed port that the constructor hands to ApiServer.start.
	 */
	public static final int API_PORT = 8089;

	/**
	 * The activity being followed; null until the first start, then replaced on every start.
	 */
	ActivityController<? extends Activity> mController;

	/** Starts the API stand-in on the port the app's api_production names, unless one already serves there. */
	public AppDriver() {
		// A failed start is only reported, so a second driver in the same JVM goes on with the
		// server already listening on that port instead of failing the test.
		try {
			ApiServer.start(API_PORT);
		} catch (java.io.IOException e) {
			System.err.println("API stand-in not started here, port " + API_PORT + " in use: " + e);
		}
	}

	/** Starts the app as the launcher does, in touch mode as on a phone, and follows it until it waits for the user. */
	public Activity launch() {
		// Set before start so that the first activity is built in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent names the main activity's component, which start needs in order to
		// load its class.
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			// The class comes from the intent's component name, so an intent without a component
			// throws here; follow passes only intents whose component is set.
			Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The previous activity is paused and stopped like a screen covered by a new one, and
			// destroyed only if it called finish, so activities left on the back stack keep their
			// state.
			if (mController != null) {
				mController.pause().stop();
				if (mController.get().isFinishing())
					mController.destroy();
			}
			// setup drives the new activity through create, start, resume and visible, so the
			// controller holds a resumed activity.
			mController = Robolectric.buildActivity(activityClass, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// Following at once lets an activity that forwards to another be replaced by it before
		// this returns.
		return follow();
	}

	/** Runs the looper, and starts whatever activity the app started, until nothing more happens. */
	public Activity follow() {
		// Settling first lets posted work and network replies start the next activity before the
		// queue is checked.
		settle();
		// getNextStartedActivity removes the intent from the queue, so each started intent is
		// looked at once; start then follows again, so a chain of redirects is followed to its
		// end.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Only intents aimed at this app's own package are started; intents for other apps are
		// dropped here, because they were already taken from the queue.
		if (next != null && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
			return start(next);
		return current();
	}

	/**
	 * Throws NullPointerException before the first start.
	 */
	public Activity current() {
		return mController.get();
	}

	/** Runs the main looper for a second of real time, letting network replies arrive, with the clock running 5 times as fast. */
	public static void settle() {
		settle(1000);
	}

	/**
	 * Loops on wall-clock time rather than until the queue is empty, because network replies come
	 * from other threads and post to the main looper later.
	 */
	public static void settle(long realMillis) {
		long end = System.currentTimeMillis() + realMillis;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the looper clock 50 ms while sleeping about 10 ms of real time,
			// which gives the five-fold speed: 1000 ms of real time moves the clock roughly 5000
			// ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}

	/** Taps the first shown view whose text is the given text, or that holds such a text, and follows the app. */
	public Activity tap(String text) {
		// Searches the whole window of the current activity, so any shown TextView there can
		// match.
		View view = find(current().getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("nothing shows " + text);
		// Climbs from the matched text to its nearest clickable ancestor, but stops at a direct
		// child of an AdapterView, because list rows are clicked through the list rather than
		// through their own listeners.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView))
			view = (View) view.getParent();
		if (view.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			// The position comes from the list itself, so the item id passed is the one the list's
			// adapter reports for that row.
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		return follow();
	}

	/**
	 * Depth-first in child order, so the earliest match in the tree wins; hidden views skip their
	 * whole subtree, and the text must match exactly.
	 */
	public static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Drops the app's in-memory singletons, as ending its process does (its files stay), and puts the API stand-in back on its own data and key. */
	public static void newProcess() throws Exception {
		// Each field is static, so setting it on a null instance clears it; getDeclaredField
		// throws if the app's field names differ.
		for (Field shared : new Field[] { CitiesProvider.class.getDeclaredField("mSharedProvider"), CategoriesProvider.class.getDeclaredField("mSharedProvider"),
				ZagatCache.class.getDeclaredField("mInstance"), ZagatFavoritesCache.class.getDeclaredField("fetcher"),
				ZagatFilterCache.class.getDeclaredField("fetcher"), SearchCache.class.getDeclaredField("fetcher") }) {
			shared.setAccessible(true);
			shared.set(null, null);
		}
		SurveyManager.destroyInstance();
		// The non-short-circuit | makes clearProperty run even when api.data is set; serve(null)
		// is then called if either property had been present.
		if (System.getProperty("api.data") != null | System.clearProperty("api.key") != null) // both undone
			HomeJobsTest.serve(null);
	}

	/** The app's HTTP client, to watch or hold its requests. */
	public static DefaultHttpClient client() throws Exception {
		// Reads ZagatRequest's static async client by reflection and returns the DefaultHttpClient
		// inside it, so tests can add request interceptors to it.
		Field field = ZagatRequest.class.getDeclaredField("mAsyncHttpClient");
		field.setAccessible(true);
		return (DefaultHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
	}

	/** Installs an app on the device that handles the intent. */
	public static void handles(Intent intent) {
		// Registers a resolver entry so the package manager reports an activity for this intent;
		// its package only needs to differ from the app's own.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.handler";
		info.activityInfo.name = "Handler";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The first view of that class in the tree. */
	public static <T extends View> T find(View view, Class<T> type) {
		// Unlike the text search, this one ignores visibility, so hidden views are found too.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The shown screen: the activity, its fragments and its visible views (class, id, text). */
	public String describe() {
		// The output begins with the activity's class, then lists the fragments, then the view
		// tree.
		StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
		// Only FragmentActivity subclasses have support fragments to list; null entries in the
		// manager's list are skipped.
		if (current() instanceof android.support.v4.app.FragmentActivity)
			for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) current()).getSupportFragmentManager().getFragments())
				if (fragment != null && fragment.isAdded())
					out.append("fragment ").append(fragment.getClass().getSimpleName()).append(fragment.isVisible() ? "" : " (hidden)").append('\n');
		describe(current().getWindow().getDecorView(), "", out);
		return out.toString();
	}

	static void describe(View view, String indent, StringBuilder out) {
		// Hidden views and their subtrees are left out, the same way find treats them.
		if (!view.isShown())
			return;
		String id = "";
		// Only positive ids are looked up; if no resource name resolves, the numeric id is printed
		// instead.
		if (view.getId() > 0)
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				id = " #" + view.getId();
			}
		String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Groups with no id or text get no line of their own, but their children are still printed
		// one level deeper, so plain layout wrappers add no noise.
		if (id.length() > 0 || text.length() > 0 || !(view instanceof ViewGroup))
			out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
	}
}
