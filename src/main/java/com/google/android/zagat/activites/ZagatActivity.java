/*
 * Shared base for the app's screens. onCreate registers three modules with one FuzzModuleHandler,
 * and every later lifecycle, memory and state call is passed on to it: after the framework's own
 * call on the way in, and before it on the way out. The object map module is static, so all
 * screens share one instance. When CHECK_LOCATION holds at onCreate, a LocationClient connects in
 * onStart and asks for updates in onConnected, which land in currentLocation; it disconnects in
 * onStop. The helper methods manage the action bar title view, the notification bar, the keyboard
 * and the list of added fragments.
 */
package com.google.android.zagat.activites;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.lorretor.android.activities.ActivityModule;
import com.lorretor.android.dialogs.DialogModule;
import com.lorretor.android.module.FuzzModuleHandler;
import com.lorretor.android.objectmap.ObjectMapModule;
import com.google.android.zagat.modules.ZagatDrawerLayoutModule;
import com.google.android.zagat.views.ZagatNotificationBar;
import com.google.android.zagat.views.ZagatTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of every screen. Its modules load the content and menu fragments named in the intent,
 * show dialogs and hold objects shared between screens; every lifecycle call is forwarded to them.
 * Unless CHECK_LOCATION is cleared before onCreate, it also follows the user's location.
 */
public class ZagatActivity extends SherlockFragmentActivity implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    // One map for every activity, so that a value put by one screen can be read by the next.
    private static ObjectMapModule mObjectMapModule = new ObjectMapModule();

    // Subclasses set this before super.onCreate to go without a location client.
    protected boolean CHECK_LOCATION = true;
    /**
     * Written only by onLocationChanged, which also receives the last known fix on connect. It is
     * not cleared in onStop, so after a stop it holds the last value received.
     */
    protected Location currentLocation;

    /**
     * Created in onCreate, and every lifecycle override dereferences it, so none of them may run
     * before onCreate.
     */
    private FuzzModuleHandler mModuleHandler;
    private ZagatDrawerLayoutModule mActivityModule;
    private DialogModule mDialogModule;
    private ZagatTitleView mTitleView;
    private ZagatNotificationBar mNotificationBar;
    /**
     * Null unless CHECK_LOCATION was true at onCreate. onStart and onStop check for null, and the
     * callbacks come only from an existing client.
     */
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment manager is restored first, so the activity module finds restored fragments.
        super.onCreate(savedInstanceState);

        mActivityModule = new ZagatDrawerLayoutModule();
        mDialogModule = new DialogModule();
        mModuleHandler = FuzzModuleHandler.createInstance();
        mModuleHandler.registerModule(mActivityModule)
                .registerModule(mDialogModule)
                .registerModule(mObjectMapModule);
        // Sets the content view and loads the fragments.
        mModuleHandler.onCreate(this, savedInstanceState);

        // Built here, but it goes into the action bar only when getTitleView is called.
        mTitleView = new ZagatTitleView(this);

        // The flag is read only here, so a subclass that clears it after super.onCreate still gets
        // a location client.
        if (CHECK_LOCATION) {
            mLocationClient = new LocationClient(this, this, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mModuleHandler.onStart(this);
        if (mLocationClient != null) {
            // Connecting is asynchronous, and onConnected or onConnectionFailed reports the
            // outcome later.
            mLocationClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mModuleHandler.onResume(this);
    }

    @Override
    protected void onPause() {
        mModuleHandler.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mLocationClient != null) {
            // Removing updates needs a connected client, so it is skipped when the connection
            // never came up. disconnect pairs with the connect in onStart, and the next onStart
            // connects again.
            if (mLocationClient.isConnected()) {
                mLocationClient.removeLocationUpdates(this);
            }
            mLocationClient.disconnect();
        }
        mModuleHandler.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mModuleHandler.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mModuleHandler.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mModuleHandler.onTrimMemory(level);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mModuleHandler.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mModuleHandler.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Up goes back when neither the activity nor a fragment handled it.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = super.onMenuItemSelected(featureId, item);
        // For example, Up is tapped and nothing handles it: super returns false and the id is
        // android.R.id.home, so the screen acts as if back was pressed and the call reports
        // handled.
        if (!handled && item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        return handled;
    }

    public ActivityModule getActivityModule() {
        return mActivityModule;
    }

    public ObjectMapModule getObjectMapModule() {
        return mObjectMapModule;
    }

    public DialogModule getDialogModule() {
        return mDialogModule;
    }

    /**
     * Other screens put their own custom views in the action bar, so the title view is put back
     * each time it is asked for.
     */
    public ZagatTitleView getTitleView() {
        ActionBar sab = getSupportActionBar();
        // Compared by identity: if a screen set its own custom view, this puts the shared title
        // view back.
        if (sab.getCustomView() != mTitleView) {
            sab.setCustomView(mTitleView);
        }
        return mTitleView;
    }

    public String getTitleString() {
        return mTitleView.getTitle();
    }

    public void clearTitle(String title) {
        mTitleView.clearTitle(title);
    }

    /**
     * The fragments currently added to the activity; back stack entries are left out.
     */
    public ArrayList<Fragment> getActiveFragments() {
        ArrayList<Fragment> active = new ArrayList<Fragment>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The support manager's list can be null before any fragment is added and can hold null
        // entries, hence both null checks.
        if (fragments != null) {
            for (Fragment frag : fragments) {
                if (frag != null && frag.isAdded()) {
                    active.add(frag);
                }
            }
        }
        return active;
    }

    public void closeKeyboards() {
        View focus = getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window token, so the
            // keyboard is hidden either way.
            focus = getWindow().getDecorView();
        }
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown.
        im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * The device's country name, in the device language.
     */
    public String getCountry() {
        // For a device set to English (United States), this gives "United States".
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * Shows a bar at the top of the content with a cancel and a check button. A new bar replaces
     * the one showing.
     */
    public void showNotification(String message, ZagatNotificationBar.OnClickListener listener) {
        if (mNotificationBar != null) {
            // dismiss only detaches the old bar from its parent. Its listener is not called.
            mNotificationBar.dismiss();
        }
        mNotificationBar = new ZagatNotificationBar(this);
        mNotificationBar.setMessage(message);
        mNotificationBar.setNotificationListener(listener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        ((ViewGroup) findViewById(android.R.id.content)).addView(mNotificationBar, params);
    }

    /**
     * The same bar with other images on its left (cancel) and right (check) buttons.
     */
    public void showNotification(String message, ZagatNotificationBar.OnClickListener listener,
            int leftIconRes, int rightIconRes) {
        showNotification(message, listener);
        // Must come after the call above, which creates the bar whose icons change here.
        mNotificationBar.setIcons(leftIconRes, rightIconRes);
    }

    /**
     * Null until a location is known, and always null when CHECK_LOCATION was cleared.
     */
    public Location getLocation() {
        return currentLocation;
    }

    /**
     * Null when CHECK_LOCATION was cleared.
     */
    public LocationClient getLocationClient() {
        return mLocationClient;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null when no fix is cached, and currentLocation then keeps
        // its value until the first update.
        Location last = mLocationClient.getLastLocation();
        if (last != null) {
            onLocationChanged(last);
        }
        // LocationRequest.create uses the library's default interval and priority. Updates arrive
        // in onLocationChanged and stop in onStop.
        mLocationClient.requestLocationUpdates(LocationRequest.create(), this);
    }

    /**
     * Nothing to undo here: connect is called only from onStart, and currentLocation keeps its
     * last value.
     */
    @Override
    public void onDisconnected() {
    }

    /**
     * Without a connection the location stays unknown; callers handle a null location.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
