/*
 * Shows a map above a draggable drawer pane and keeps the two in step. The drawer's top edge rests
 * at one of three Y stops (opened, center, closed), which are worked out from the screen height
 * minus the status bar, the action bar and mDrawerSize. Touches on the drag control go through a
 * GestureDetector: scrolls move the drawer directly, while a release or a fling picks the nearest
 * stop and animates there through an ObjectAnimator driving the "YPosition" property, that is
 * setYPosition and getYPosition. The map view's lifecycle is forwarded by hand, and
 * setUpMapIfNeeded configures the map and its first camera. When the drawer settles at closed or
 * center, the loadMarkers hook runs, and doLoadMarkers rebuilds the markers from cache entries and
 * may fit the camera to them.
 */
package com.google.android.zagat.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.lorretor.android.device.DeviceInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.zagat.caches.ZagatCache;
import com.google.android.zagat.content.CitiesProvider;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.views.LoadView;
import com.google.android.zagat.views.ZagatMapView;
import com.google.android.zagat.widgets.MapListRelativeLayout;
import com.google.zagat.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own info-window click, info-window adapter and camera-change listener. All three
 * callbacks are empty or return null here, so subclasses decide what they do.
 */
public class MapListFragment extends ZagatFragment implements
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.InfoWindowAdapter,
        GoogleMap.OnCameraChangeListener {

    /**
     * Set by onFling, which the detector calls while handling ACTION_UP. onTouchView then sees it
     * and does not replace the fling's animation with a plain snap.
     */
    boolean isFlinging;
    FrameLayout mDrawControl;
    MapListRelativeLayout mDrawer;
    MapListRelativeLayout mLocationButton;
    FrameLayout mMapContainer;
    ZagatMapView mMapView;
    LoadView mLoader;
    GestureDetector mGestureDetector;
    Scroller mScroller;
    /**
     * mDrawerOpenedPadding through mLowerDrawerThreshold are drawer Y values in pixels, filled in
     * by calculateMeasurements; opened is the top (0) and closed is the lowest allowed Y.
     */
    int mDrawerOpenedPadding;
    int mDrawerCenterPadding;
    int mDrawerClosedPadding;
    int mUpperDrawerThreshold;
    int mLowerDrawerThreshold;
    GoogleMap mMap;
    /**
     * Camera target and zoom saved in onPause; setUpMapIfNeeded uses them once and then clears
     * them, with a zoom of -1 meaning nothing is saved.
     */
    LatLng targetLatLng;
    /**
     * When true, setUpMapIfNeeded leaves the camera where it is instead of restoring or fitting
     * it.
     */
    boolean loadedMarkers = false;

    ListView mListView;

    /**
     * Shared by all three pane animations, so closing, centering and opening all ease out the same
     * way.
     */
    private static final Interpolator sCollapseInterpolator = new DecelerateInterpolator(2.5f);
    /**
     * Default pane animation length in milliseconds, used by the one-argument closePane,
     * centerPane and openPane.
     */
    public static final int DURATION = 175;

    /**
     * At most one pane animation runs at a time; each pane method and each touch-down cancels the
     * previous one before starting anew.
     */
    private ObjectAnimator mAnimation;

    /**
     * Layout inflated by onCreateView; it must contain the list, drag control, drawer, location
     * button, map container and load view ids.
     */
    int mLayoutId = R.layout.maplist;

    /**
     * Gate in doLoadMarkers: when false, markers are placed but the camera is never animated to
     * them.
     */
    protected boolean animateToMarkers = true;

    /**
     * Height reserved at the bottom: it becomes the map container's bottom margin and is
     * subtracted from the closed stop.
     */
    protected int mDrawerSize = 0;

    /**
     * These three strings become the movement arrow's content description after each click, naming
     * the state it asked for.
     */
    public final String EXPANDED = "Expanded";
    public final String COLLAPSED = "Collapsed";
    public final String CENTERED = "Centered";

    /**
     * Links each marker on the map to the cache entry it was built from; cleared together with the
     * map in doLoadMarkers so stale markers never stay keyed.
     */
    HashMap<Marker, CacheEntryObject> mMarkerMap = new HashMap<Marker, CacheEntryObject>();

    /**
     * CLOSE, OPEN and CENTER are resting stops; ANIMATING is set while a pane animation runs and
     * replaced when it ends.
     */
    enum DrawStates {
        CLOSE,
        OPEN,
        CENTER,
        ANIMATING
    }

    /**
     * Live drawer state: it reads ANIMATING during a pane animation.
     */
    DrawStates mCurrentState = DrawStates.CENTER;
    /**
     * Last state reached at the end of an animation. onTouchView copies it back into mCurrentState
     * on touch-down, so an interrupted animation no longer reads ANIMATING.
     */
    DrawStates mLastState = DrawStates.CENTER;
    /**
     * True when the drawer has just settled at a different stop through closePane or centerPane;
     * the next doLoadMarkers then animates the camera once and clears it.
     */
    boolean mFirst = true;
    /**
     * Forces a single camera animation on the next doLoadMarkers regardless of mFirst; cleared
     * there.
     */
    boolean mForceAnimation = false;
    /**
     * -1 means no saved zoom; setUpMapIfNeeded restores the camera only when both this and
     * targetLatLng are set.
     */
    float targetZoom = -1;

    /**
     * Status bar height plus the action bar height, in pixels, as computed by calculateActionBar.
     */
    protected int mActionbarNotification = 0;

    /**
     * Required default public empty constructor for the Android framework
     */
    public MapListFragment() {

    }

    /**
     * Initalize fragement
     * 
     * @param savedInstanceState
     *            of last saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Deflate and inflate layouts for fragment
     * 
     * @param inflater
     *            for view
     * @param container
     *            for the view if needed
     * @param savedInstanceState
     *            of last saved state
     * @return inflated view for fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent; the view is attached by the fragment machinery after
        // onCreateView returns.
        View rootView = inflater.inflate(mLayoutId, null);

        // Never drives the drawer itself; onFling only uses it to compute a fling's final Y and
        // duration.
        mScroller = new Scroller(getActivity(), new DecelerateInterpolator());

        mListView = (ListView) rootView.findViewById(R.id.listView);

        mDrawControl = (FrameLayout) rootView.findViewById(R.id.dragcontrol);
        mDrawer = (MapListRelativeLayout) rootView.findViewById(R.id.drawer);
        mLocationButton = (MapListRelativeLayout) rootView.findViewById(R.id.location_button);

        // Pulls the list 8 pixels up under the drag control with a negative top margin; the cast
        // requires the list's parent to hand out margin layout params.
        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
        listParams.topMargin = -8;
        mListView.setLayoutParams(listParams);

        mMapContainer = (FrameLayout) rootView.findViewById(R.id.mapView);
        // The map draws into a SurfaceView, so its container, the map view and the activity's
        // content views all request transparent regions to let it show through.
        mMapContainer.requestTransparentRegion(mMapContainer);
        mLoader = (LoadView) rootView.findViewById(R.id.loadview);

        // Looks up views in the hosting activity's layout, so the activity must provide both
        // ContentPane and ContentView.
        FrameLayout contentPane = (FrameLayout) getActivity().findViewById(R.id.ContentPane);
        contentPane.requestTransparentRegion(contentPane);

        FrameLayout contentView = (FrameLayout) getActivity().findViewById(R.id.ContentView);
        contentView.requestTransparentRegion(contentView);

        // Wide initial view at zoom 2; setUpMapIfNeeded normally replaces it with a saved camera
        // or the city bounds.
        LatLng target = new LatLng(37.09024, -95.712891); // Positioning to middle USA
        CameraPosition camera = CameraPosition.builder().target(target)
                .zoom(2).build();

        // Several of these options are set again on the UI settings in setUpMapIfNeeded: zoom
        // controls, compass and rotation are turned off there.
        GoogleMapOptions options = new GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .camera(camera)
                .zoomControlsEnabled(true)
                .compassEnabled(true)
                .rotateGesturesEnabled(true)
                .tiltGesturesEnabled(false)
                .scrollGesturesEnabled(true)
                .useViewLifecycleInFragment(false)
                .zoomGesturesEnabled(true);

        // The map view is built in code rather than from XML, so every lifecycle call it needs
        // (create, resume, pause, destroy, save, low memory) is forwarded by this fragment.
        mMapView = new ZagatMapView(getSherlockActivity(), options);

        // Runs now and again after the posted runnable, so SurfaceView children the map adds after
        // this point also get a transparent background.
        setMapTransparent(mMapView);
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                setMapTransparent(mMapView);
            }
        });

        mMapContainer.addView(mMapView);
        mMapView.requestTransparentRegion(mMapView);
        // First of the forwarded lifecycle calls; it must come before the map is fetched in
        // setUpMapIfNeeded.
        mMapView.onCreate(savedInstanceState);

        return rootView;

    }

    /**
     * Walks the view tree depth first and gives every SurfaceView leaf a transparent background;
     * other views are left as they are, and a null group does nothing.
     */
    private void setMapTransparent(ViewGroup group) {

        if (group != null) {
            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);

                if (child instanceof ViewGroup) {
                    setMapTransparent((ViewGroup) child);
                } else if (child instanceof SurfaceView) {
                    child.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Order matters: calculateActionBar fills mActionbarNotification, which closeDrawer's
     * calculateMeasurements needs, and setUpMapIfNeeded reads the screen size for its camera.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calculateActionBar();

        setUpMapIfNeeded();

        closeDrawer();

        setMapTransparent(mMapView);

    }

    /**
     * Makes the movement arrow cycle through the stops. With direction 0 (arrow up) the cycle is
     * center to open, close to center, anything else to close. With direction 1 it is center to
     * close, open to center, anything else to open. A click during an animation (ANIMATING) falls
     * into the last case.
     */
    public void setupMovementArrow(final View view) {
        if (view.findViewById(R.id.movement_arrow) != null) {
            view.findViewById(R.id.movement_arrow).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (direction == 0) {
                        ((ImageButton) view.findViewById(R.id.movement_arrow))
                                .setImageResource(R.drawable.dark_grey_caret_up);
                        if (mCurrentState == DrawStates.CENTER) {
                            openPane(true);
                            view.findViewById(R.id.movement_arrow)
                                    .setContentDescription(EXPANDED);
                        } else if (mCurrentState == DrawStates.CLOSE) {
                            centerPane(true);
                            view.findViewById(R.id.movement_arrow)
                                    .setContentDescription(CENTERED);
                        } else {
                            closePane(true);
                            view.findViewById(R.id.movement_arrow)
                                    .setContentDescription(COLLAPSED);
                        }
                    } else {
                        ((ImageButton) view.findViewById(R.id.movement_arrow))
                                .setImageResource(R.drawable.dark_grey_caret);
                        if (mCurrentState == DrawStates.CENTER) {
                            closePane(true);
                            view.findViewById(R.id.movement_arrow)
                                    .setContentDescription(COLLAPSED);
                        } else if (mCurrentState == DrawStates.OPEN) {
                            centerPane(true);
                            view.findViewById(R.id.movement_arrow)
                                    .setContentDescription(CENTERED);
                        } else {
                            openPane(true);
                            view.findViewById(R.id.movement_arrow)
                                    .setContentDescription(EXPANDED);
                        }
                    }
                }
            });
        }
    }

    /**
     * 0 after the drawer reaches closed, 1 after it reaches open; setupMovementArrow reads it to
     * choose the cycle and the arrow image.
     */
    int direction = 0;
    int mDirection = 0;

    /**
     * Sets up the drawer rather than closing it: it reserves mDrawerSize below the map, recomputes
     * the stops, installs a fresh gesture detector and touch listener on the drag control, and
     * places the drawer at the center stop without animation.
     */
    public void closeDrawer() {
        direction = 0;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapContainer
                .getLayoutParams();
        params.setMargins(0, 0, 0, mDrawerSize);
        mMapContainer.setLayoutParams(params);

        calculateMeasurements();

        // The detector must exist before onTouchView runs, since that method calls it for every
        // event.
        mGestureDetector = new GestureDetector(getActivity(), new ScrollerGestureDetector());

        mDrawControl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchView(view, motionEvent);
            }

        });

        setYPosition(mDrawerCenterPadding, true);
    }

    /**
     * Adds the action bar height to the top of the window's visible frame, taken as the status bar
     * height. For example, a top of 50 and a dimension of 96.0 give 146; the compound assignment
     * truncates the float sum to int.
     */
    protected void calculateActionBar() {
        Rect rect = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        int statusBarHeight = rect.top;
        mActionbarNotification = statusBarHeight;
        mActionbarNotification += getResources().getDimension(R.dimen.abs__action_bar_default_height);
    }

    /**
     * Example: heightPixels 1280, mActionbarNotification 120 and mDrawerSize 0 give closed 1160
     * and center 580, so both thresholds are 580 (lower is center minus 0, upper is 1160 minus
     * 580).
     */
    protected void calculateMeasurements() {
        mDrawerOpenedPadding = 0;

        mDrawerClosedPadding = getActivity().getResources().getDisplayMetrics().heightPixels
                - (mActionbarNotification + mDrawerSize);

        mDrawerCenterPadding = mDrawerClosedPadding / 2;

        mLowerDrawerThreshold = mDrawerCenterPadding - mDrawerOpenedPadding;
        mUpperDrawerThreshold = mDrawerClosedPadding - mDrawerCenterPadding;
    }

    /**
     * On touch-down, any running pane animation is dropped, the settled state is restored and the
     * drawer views are reset before the detector sees the event. A release that was not a fling
     * snaps to the nearest stop; a fling already started its own animation inside the detector, so
     * only the flag is cleared. Returning true for the down event keeps later events in the
     * gesture coming to this listener.
     */
    public boolean onTouchView(View view, MotionEvent motionEvent) {
        // Only a gesture-consumed event that is not a release is passed on
        boolean handled = true;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            isFlinging = false;
            if (mAnimation != null) {
                mAnimation.cancel();
                mAnimation = null;
            }
            mCurrentState = mLastState;
            reset();
        }
        boolean eaten = mGestureDetector.onTouchEvent(motionEvent);

        if (motionEvent.getAction() == MotionEvent.ACTION_UP && !isFlinging) {
            startAnimation();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && isFlinging) {
            isFlinging = false;
        } else if (eaten) {
            handled = false;
        }
        return handled;
    }

    protected void startAnimation() {
        // Example with center 580 and both thresholds 580: upperMid is 870 and lowerMid is 290. So
        // Y of 870 or more closes, 290 to 869 centers, and below 290 opens.
        int upperMid = mUpperDrawerThreshold / 2 + mDrawerCenterPadding;
        int lowerMid = mLowerDrawerThreshold / 2;

        int crntMarg = getYPosition();

        if (crntMarg >= upperMid) {
            closePane(true);
        } else if (crntMarg < upperMid && crntMarg >= lowerMid) {
            centerPane(true);
        } else if (crntMarg < lowerMid) {
            openPane(true);
        }
    }

    /**
     * Same split as startAnimation, but applied to the predicted final Y of a fling, and animated
     * with the fling's duration instead of DURATION.
     */
    protected void startAnimation(int duration, int finalLocation) {
        int upperMid = mUpperDrawerThreshold / 2 + mDrawerCenterPadding;
        int lowerMid = mLowerDrawerThreshold / 2;

        if (finalLocation >= upperMid) {
            closePane(true, duration);
        } else if (finalLocation < upperMid && finalLocation >= lowerMid) {
            centerPane(true, duration);
        } else if (finalLocation < lowerMid) {
            openPane(true, duration);
        }
    }

    /**
     * Runs only while no map is held, which is true on first view creation and again after
     * onDestroyView. The camera comes either from the target and zoom saved in onPause, used once,
     * or from the current city's bounds.
     */
    protected void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            if (isGoogleMapsInstalled()) {
                // Obtain the map from the map view.
                if (mMapView != null) {
                    mMap = mMapView.getMap();
                    try {
                        // Prepares the factory classes such as CameraUpdateFactory and
                        // BitmapDescriptorFactory before the camera and markers below use them.
                        MapsInitializer.initialize(getActivity());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                        // Without Play services there is no map to set up; mMap stays null.
                        mMap = null;
                        return;
                    }
                    mMap.setOnInfoWindowClickListener(this);
                    mMap.setInfoWindowAdapter(this);
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.getUiSettings().setZoomGesturesEnabled(true);
                    mMap.getUiSettings().setCompassEnabled(false);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    // My-location is shown on the map while its built-in button stays hidden; the
                    // fragment uses its own location button view.
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setRotateGesturesEnabled(false);
                    mMap.getUiSettings().setScrollGesturesEnabled(true);
                    mMap.getUiSettings().setTiltGesturesEnabled(false);
                    mMap.setOnCameraChangeListener(this);

                    // Hook handed the fully configured map; empty here.
                    setUpOnMyLocationChangeListener(mMap);

                    if (!loadedMarkers) {
                        CameraUpdate update;
                        if (targetLatLng != null && targetZoom > -1) {
                            update = CameraUpdateFactory.newLatLngZoom(targetLatLng, targetZoom);
                            targetLatLng = null;
                            targetZoom = -1;
                        } else {
                            // Passes explicit pixel dimensions, which the Maps API accepts before
                            // the map has been laid out. The width is the screen width and the
                            // height is that width minus 48dp, with no padding.
                            update = CameraUpdateFactory.newLatLngBounds(
                                    getCityBounds(),
                                    getResources().getDisplayMetrics().widthPixels,
                                    getResources().getDisplayMetrics().widthPixels
                                            - DeviceInfo.dip(48, getSherlockActivity()), 0);
                        }

                        mMap.moveCamera(update);
                    }

                }
            } else {
                // The dialog cannot be dismissed; its one button opens the store listing and
                // finishes the activity.
                mMap = null;
                if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(
                            getString(R.string.installGoogleMaps));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.install), getGoogleMapsListener());

                    AlertDialog dialog = builder.create();

                    dialog.show();
                }
            }

        }
    }

    /**
     * Shows or hides, together, the distance sort option and its two dividers inside the drag
     * control.
     */
    protected void showDistance(boolean showdistance) {
        if (showdistance) {
            mDrawControl.findViewById(R.id.sort_distance).setVisibility(View.VISIBLE);
            mDrawControl.findViewById(R.id.sort_distance_div_bg).setVisibility(View.VISIBLE);
            mDrawControl.findViewById(R.id.sort_distance_div_empty).setVisibility(View.VISIBLE);
        } else {
            mDrawControl.findViewById(R.id.sort_distance).setVisibility(View.GONE);
            mDrawControl.findViewById(R.id.sort_distance_div_bg).setVisibility(View.GONE);
            mDrawControl.findViewById(R.id.sort_distance_div_empty).setVisibility(View.GONE);
        }
    }

    protected void setUpOnMyLocationChangeListener(GoogleMap map) {
    }

    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";

    /**
     * A detached fragment has no activity, so the NullPointerException catch makes that case
     * report false as well.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getActivity().getPackageManager().getApplicationInfo(GOOGLE_MAPS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for the maps package, then finishes the hosting activity so
                // the user leaves this screen.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + "com.google.android.apps.maps"));
                startActivity(intent);
                getActivity().finish();
            }

        };
    }

    /**
     * Inflate menu for fragment
     * 
     * @param menu
     *            of application
     * @param inflater
     *            of layout
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Callback function when configuration has changed. Application will need
     * to relayout based on any changes
     * 
     * @param newConfig
     *            of device after it was updated
     * 
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the bars and stops for the new screen size and jumps, without animation, to
        // the stop matching the current state. While ANIMATING no case matches, so nothing moves.
        super.onConfigurationChanged(newConfig);
        calculateActionBar();
        calculateMeasurements();
        if (mCurrentState != null) {
            switch (mCurrentState) {
                case CLOSE:
                    closePane(false);
                    break;
                case OPEN:
                    openPane(false);
                    break;
                case CENTER:
                    centerPane(false);
                    break;
            }
        } else {
            startAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
            mMapView.showCurrentLocation(true);
        }

        // Stops are recomputed because the screen may have changed while paused; the drawer then
        // animates to the nearest stop from wherever it sits.
        calculateMeasurements();
        startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            if (mMap != null) {
                // Saved so that, if the view is rebuilt, setUpMapIfNeeded restores this camera
                // instead of refitting the city bounds.
                targetZoom = mMap.getCameraPosition().zoom;
                targetLatLng = mMap.getCameraPosition().target;
            }
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        // Views and the map are dropped here, so any later call that touches them, such as
        // setYPosition or doLoadMarkers, needs a new view first.
        mMap = null;
        mMapView = null;
        mListView = null;
        mLoader = null;
        mDrawControl = null;
        mMapContainer = null;
        mDrawer = null;
        mLocationButton = null;
        // A pane animation still running would go on moving the views dropped above.
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        mAnimation = null;
        mGestureDetector = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing only the target is enough: setUpMapIfNeeded restores the camera only when both
        // target and zoom are set, so the next setup fits the city bounds.
        targetLatLng = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Returning null from both adapter methods lets the map use its default info window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Setter found by name by the "YPosition" animator, and also called on every scroll. It clamps
     * the value into the opened–closed range and keeps the location button 64dp above the drawer,
     * floored at 0. For example, at a density of 2 a position of 580 puts the button at 452.
     */
    public void setYPosition(int inPosition) {
        if (inPosition > mDrawerClosedPadding) {
            inPosition = mDrawerClosedPadding;
        } else if (inPosition < mDrawerOpenedPadding) {
            inPosition = mDrawerOpenedPadding;
        }

        int locationY = inPosition - DeviceInfo.dip(64, getActivity());
        if (locationY < 0) {
            locationY = 0;
        }
        mLocationButton.setY(locationY);
        mDrawer.setY(inPosition);
    }

    /**
     * Same clamping as the one-argument version, but both views are placed through setFullParams
     * instead of setY; closeDrawer and the non-animated pane moves use this form.
     */
    public void setYPosition(int inPosition, boolean adjustLayout) {
        if (inPosition > mDrawerClosedPadding) {
            inPosition = mDrawerClosedPadding;
        } else if (inPosition < mDrawerOpenedPadding) {
            inPosition = mDrawerOpenedPadding;
        }

        int locationY = inPosition - DeviceInfo.dip(64, getActivity());
        if (locationY < 0) {
            locationY = 0;
        }
        mLocationButton.setFullParams(locationY);
        mDrawer.setFullParams(inPosition);
    }

    /**
     * Only mDrawer is null-checked; the location button is set and cleared alongside it.
     */
    public void invalidate() {
        if (mDrawer != null) {
            mLocationButton.forceInvalidate();
            mDrawer.forceInvalidate();
        }
    }

    /**
     * Called on touch-down and at each animation start, before the views are moved again.
     */
    public void reset() {
        if (mDrawer != null) {
            mLocationButton.forceReset();
            mDrawer.forceReset();
        }
    }

    /**
     * Getter paired with setYPosition for the animator; it truncates the drawer's float Y to int.
     */
    public int getYPosition() {
        return (int) mDrawer.getY();
    }

    public void closePane(boolean animate) {
        closePane(animate, DURATION);
    }

    /**
     * Cancels any running animation and animates from the current Y to the closed stop; the state
     * reads ANIMATING until the end listener sets CLOSE. The non-animated branch jumps straight
     * there and updates only mCurrentState, not mLastState or direction.
     */
    public void closePane(boolean animate, int duration) {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
        if (animate) {

            PropertyValuesHolder[] holders = {
                    PropertyValuesHolder.ofInt("YPosition", getYPosition(),
                            mDrawerClosedPadding)
            };
            mAnimation = ObjectAnimator.ofPropertyValuesHolder(this, holders).setDuration(duration);

            mAnimation.setInterpolator(sCollapseInterpolator);
            mAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Arriving at closed from another stop re-arms mFirst, so the markers loaded
                    // next also move the camera.
                    if (mLastState != DrawStates.CLOSE) {
                        mFirst = true;
                    }
                    mCurrentState = DrawStates.CLOSE;
                    mLastState = mCurrentState;
                    loadMarkers();

                    if (getView() != null) {
                        direction = 0;
                        View view = getView().findViewById(R.id.movement_arrow);
                        if (view != null) {
                            ((ImageButton) view)
                                    .setImageResource(R.drawable.dark_grey_caret_up);
                        }
                    }
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    reset();
                }
            });
            mAnimation.start();
            mCurrentState = DrawStates.ANIMATING;
        } else {
            setYPosition(mDrawerClosedPadding, true);
            mCurrentState = DrawStates.CLOSE;
            loadMarkers();
        }
    }

    public void centerPane(boolean animate) {
        centerPane(animate, DURATION);
    }

    /**
     * Same pattern as closePane but targets the center stop; it re-arms mFirst only when the last
     * settled stop was not center, and loads markers on arrival.
     */
    public void centerPane(boolean animate, int duration) {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
        if (animate) {
            PropertyValuesHolder[] holders = {
                    PropertyValuesHolder.ofInt("YPosition", getYPosition(),
                            mDrawerCenterPadding)
            };
            mAnimation = ObjectAnimator.ofPropertyValuesHolder(this, holders).setDuration(duration);

            mAnimation.setInterpolator(sCollapseInterpolator);
            mAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mLastState != DrawStates.CENTER) {
                        mFirst = true;
                    }
                    mCurrentState = DrawStates.CENTER;
                    mLastState = mCurrentState;
                    invalidate();
                    loadMarkers();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    reset();
                }
            });
            mAnimation.start();
            mCurrentState = DrawStates.ANIMATING;
        } else {
            setYPosition(mDrawerCenterPadding, true);
            mCurrentState = DrawStates.CENTER;
            loadMarkers();
        }
    }

    public void openPane(boolean animate) {
        openPane(animate, DURATION);
    }

    /**
     * Same pattern as closePane but targets the opened stop (Y 0). Reaching it neither loads
     * markers nor re-arms mFirst; it sets direction to 1 and turns the arrow down.
     */
    public void openPane(boolean animate, int duration) {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
        if (animate) {
            PropertyValuesHolder[] holders = {
                    PropertyValuesHolder.ofInt("YPosition", getYPosition(),
                            mDrawerOpenedPadding)
            };
            mAnimation = ObjectAnimator.ofPropertyValuesHolder(this, holders).setDuration(duration);

            mAnimation.setInterpolator(sCollapseInterpolator);
            mAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mCurrentState = DrawStates.OPEN;
                    mLastState = mCurrentState;

                    if (getView() != null) {
                        direction = 1;
                        View view = getView().findViewById(R.id.movement_arrow);
                        if (view != null) {
                            ((ImageButton) view).setImageResource(R.drawable.dark_grey_caret);
                        }
                    }

                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    reset();
                }
            });
            mAnimation.start();
            mCurrentState = DrawStates.ANIMATING;

        } else {
            setYPosition(mDrawerOpenedPadding, true);
            mCurrentState = DrawStates.OPEN;
        }
    }

    /**
     * Builds bounds from the current city's north-east and south-west corners, so a current city
     * must be set before the map is first set up.
     */
    protected LatLngBounds getCityBounds() {
        CityObject crntCity = CitiesProvider.getSharedProvider().getCurrentCity();

        float latNE = crntCity.getLatNE();
        float lngNE = crntCity.getLngNE();
        LatLng nE = new LatLng(latNE, lngNE);

        float latSW = crntCity.getLatSW();
        float lngSW = crntCity.getLngSW();
        LatLng sW = new LatLng(latSW, lngSW);

        LatLngBounds bounds = new LatLngBounds.Builder().include(nE).include(sW).build();

        return bounds;
    }

    /**
     * Called whenever the drawer settles at closed or center; empty here.
     */
    public void loadMarkers() {

    }

    /**
     * A null list leaves existing markers untouched. Otherwise all markers and the marker-to-entry
     * map are rebuilt from scratch. placeBounds holds only the places, and cameraBounds also receives the
     * padding point used for the camera.
     */
    public void doLoadMarkers(ArrayList<CacheEntryObject> places, boolean measles) {
        if (places != null) {
            mMarkerMap.clear();
            mMap.clear();
            LatLngBounds.Builder placeBounds = LatLngBounds.builder();
            LatLngBounds.Builder cameraBounds = LatLngBounds.builder();

            for (int i = 0; i < places.size(); i++) {
                CacheEntryObject cacheObj = places.get(i);
                // With measles on, the first ten entries get full pins, indices 10 to 49 get small
                // measle markers and the rest are skipped. For example, 60 places give 10 pins, 40
                // measles and 10 left off; without measles every entry gets a pin.
                if (measles && i >= 10) {
                    if (i < 50) {
                        addMeasle(cacheObj, placeBounds, cameraBounds);
                    }
                } else {
                    addMarker(cacheObj, placeBounds, cameraBounds);
                }
            }

            if (animateToMarkers && (mFirst || mForceAnimation)) {
                try {
                    // If no place was found in the cache, build() throws; the catch then leaves
                    // the camera unmoved and mFirst still set.
                    LatLngBounds bounds = placeBounds.build();
                    // When the drawer is not fully closed, one extra point is added a full
                    // bounds-height south of the places. For example, SW 40.0 and NE 40.2 give
                    // latDiff -0.2 and a point at 39.8, so the places fill the upper half of the
                    // fitted area, above the drawer.
                    if (mDrawerClosedPadding - getYPosition() != 0) {
                        double latDiff = (bounds.southwest.latitude - bounds.northeast.latitude);
                        LatLng latLng = new LatLng(
                                bounds.southwest.latitude + latDiff,
                                bounds.northeast.longitude);
                        cameraBounds.include(latLng);
                    }

                    mFirst = false;
                    mForceAnimation = false;

                    // Fits the camera bounds into the screen width minus 48dp and the screen
                    // height minus 120dp, with 40dp padding.
                    mMap.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                    cameraBounds.build(),
                                    getResources().getDisplayMetrics().widthPixels
                                            - DeviceInfo.dip(48, getActivity()),
                                    getResources().getDisplayMetrics().heightPixels
                                            - DeviceInfo.dip(120, getActivity()),
                                    DeviceInfo.dip(40, getActivity())));
                } catch (Throwable t) {
                    t.toString();
                }
            }
        }
    }

    /**
     * Looks the entry up in the cache and skips it when nothing is found; otherwise it adds a pin
     * using the place's own icon, records the marker against its entry and widens both bounds.
     */
    protected void addMarker(CacheEntryObject cacheObj, LatLngBounds.Builder placeBounds,
            LatLngBounds.Builder cameraBounds) {
        PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(cacheObj);
        if (place != null) {

            MarkerOptions options = new MarkerOptions();
            options.title(place.getTitle());
            float lat = place.getLatitude();
            float lng = place.getLongitude();
            LatLng latLng = new LatLng(lat, lng);
            options.position(latLng);
            options.icon(BitmapDescriptorFactory.fromResource(place.getMapPin()));
            mMarkerMap.put(mMap.addMarker(options), cacheObj);
            placeBounds.include(latLng);
            cameraBounds.include(latLng);
        }
    }

    /**
     * Same as addMarker but always uses the measle drawable instead of the place's pin.
     */
    protected void addMeasle(CacheEntryObject cacheObj, LatLngBounds.Builder placeBounds,
            LatLngBounds.Builder cameraBounds) {
        PlaceObject place = (PlaceObject) ZagatCache.getInstance().getObject(cacheObj);
        if (place != null) {

            MarkerOptions options = new MarkerOptions();

            options.title(place.getTitle());
            float lat = place.getLatitude();
            float lng = place.getLongitude();
            LatLng latLng = new LatLng(lat, lng);
            options.position(latLng);
            options.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.measle));
            mMarkerMap.put(mMap.addMarker(options), cacheObj);
            placeBounds.include(latLng);
            cameraBounds.include(latLng);
        }

    }

    /**
     * Translates drag-control gestures into drawer moves; taps are not consumed.
     */
    public class ScrollerGestureDetector extends GestureDetector.SimpleOnGestureListener {
        static final int SWIPE_MIN_DISTANCE = 120;
        static final int SWIPE_MAX_OFF_PATH = 250;
        static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        };

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distance runs from the down event e1 to the current event, not from the previous
            // scroll step; its negation is passed as the new drawer Y, which setYPosition clamps.
            int diff = (int) (e1.getY(0) - e2.getY(0));
            setYPosition(-diff);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Set before the animation starts because onTouchView checks it right after the
            // detector returns on the same ACTION_UP.
            isFlinging = true;
            if (mDrawer != null) {
                // The velocity is divided by 8 to shorten the throw. The scroller then predicts
                // where the drawer would stop, clamped to the opened–closed range, and how long
                // that would take; both feed startAnimation's stop choice.
                mScroller.fling(0, (int) mDrawer.getY(), 0, (int) velocityY / 8, 0,
                        mDrawerOpenedPadding, 0, mDrawerClosedPadding);
                startAnimation(mScroller.getDuration(), mScroller.getFinalY());
            }
            return true;
        }

    }
}
