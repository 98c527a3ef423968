/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMapOptions): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 * The starting camera and UI settings a MapView is built with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

    int mMapType = GoogleMap.MAP_TYPE_NORMAL;
    CameraPosition mCamera;
    boolean mZoomControlsEnabled = true;
    boolean mCompassEnabled = true;
    boolean mRotateGesturesEnabled = true;
    boolean mTiltGesturesEnabled = true;
    boolean mScrollGesturesEnabled = true;
    boolean mZoomGesturesEnabled = true;
    boolean mUseViewLifecycleInFragment;

    public GoogleMapOptions mapType(int mapType) {
        mMapType = mapType;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
        return this;
    }

    /** Lifecycle is always forwarded by hand to the stand-in MapView, so this is only kept. */
    public GoogleMapOptions useViewLifecycleInFragment(boolean useViewLifecycle) {
        mUseViewLifecycleInFragment = useViewLifecycle;
        return this;
    }
}
