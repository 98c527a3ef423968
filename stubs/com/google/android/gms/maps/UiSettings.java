/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.UiSettings): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 * The map's UI switches. The stand-in draws no controls; MapView honours the scroll-gesture
 * switch (drag to pan).
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean mZoomControlsEnabled;
    boolean mZoomGesturesEnabled;
    boolean mCompassEnabled;
    boolean mMyLocationButtonEnabled = true;
    boolean mRotateGesturesEnabled;
    boolean mScrollGesturesEnabled;
    boolean mTiltGesturesEnabled;

    UiSettings(GoogleMapOptions options) {
        mZoomControlsEnabled = options.mZoomControlsEnabled;
        mZoomGesturesEnabled = options.mZoomGesturesEnabled;
        mCompassEnabled = options.mCompassEnabled;
        mRotateGesturesEnabled = options.mRotateGesturesEnabled;
        mScrollGesturesEnabled = options.mScrollGesturesEnabled;
        mTiltGesturesEnabled = options.mTiltGesturesEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }
}
