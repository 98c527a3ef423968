/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 * The map's state: camera, markers, info window, listeners and the my-location layer, which
 * takes its fixes from android.location.LocationManager. MapView shows and drives it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * There is one map type and no setMapType, and markers are the only overlays, with no polylines,
 * polygons or circles as the library's map has.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * No animateCamera here takes this callback, so onFinish and onCancel are never called, unlike
     * the library's animateCamera(update, callback).
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView mView;
    private final UiSettings mUiSettings;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera;

    InfoWindowAdapter mInfoWindowAdapter;
    OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    private boolean mMyLocationEnabled;
    private boolean mLocating;
    Location mMyLocation;

    /** Reported once after a burst of camera changes, with the camera as it then is. */
    private final Runnable mCameraChanged = new Runnable() {
        public void run() {
            if (mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChange(mCamera);
            }
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            mView.invalidate();
            if (mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView view, CameraPosition camera, UiSettings uiSettings) {
        mView = view;
        mCamera = camera;
        mUiSettings = uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera, mView.getDensity());
        cameraChanged();
    }

    /** The stand-in draws no frames in between, so the camera lands on the target at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), mView.getDensity());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    /** Removes every marker and the open info window. */
    public void clear() {
        mMarkers.clear();
        mView.hideInfoWindow();
        mView.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    /** Turns the my-location layer on or off; while on, the map follows the device's fixes. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled) {
            startLocating();
        } else {
            stopLocating();
        }
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The latest fix of the my-location layer, or null when it is off or has none yet. */
    public Location getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    void setCamera(CameraPosition camera) {
        mCamera = camera;
        mView.invalidate();
    }

    void cameraChanged() {
        mView.invalidate();
        mHandler.removeCallbacks(mCameraChanged);
        mHandler.post(mCameraChanged);
    }

    /** Starts the my-location layer's updates from every enabled provider, seeded with the freshest last fix. */
    void startLocating() {
        if (!mMyLocationEnabled || mLocating) {
            return;
        }
        mLocating = true;
        LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (mMyLocation == null || last.getTime() > mMyLocation.getTime())) {
                mMyLocation = last;
            }
            manager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
        }
    }

    /** Ends the my-location updates and any camera report still due. */
    void destroy() {
        stopLocating();
        mHandler.removeCallbacks(mCameraChanged);
    }

    void stopLocating() {
        if (mLocating) {
            mLocating = false;
            ((LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE))
                    .removeUpdates(mLocationListener);
        }
    }
}
