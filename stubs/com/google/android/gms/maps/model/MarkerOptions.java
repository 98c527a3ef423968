/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.MarkerOptions): the
 * Maps library is a Google renderer that no registry serves in the API this app calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    String mTitle;
    BitmapDescriptor mIcon;

    /**
     * A null position is kept; the Maps library throws IllegalArgumentException.
     */
    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
