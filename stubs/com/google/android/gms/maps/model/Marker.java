/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Marker): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 * A marker on the map. Equality is identity, so the instance GoogleMap.addMarker returns is the
 * one handed to the info-window callbacks and works as a HashMap key.
 */
package com.google.android.gms.maps.model;

/**
 * Cannot change after creation: the Maps library's setters, remove and showInfoWindow are absent
 * here.
 */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The marker image, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
