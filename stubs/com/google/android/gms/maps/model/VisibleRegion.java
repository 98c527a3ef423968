/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.VisibleRegion): the
 * Maps library is a Google renderer that no registry serves in the API this app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Lacks the Maps library's four corner points (nearLeft and the others).
 */
public final class VisibleRegion {

    /** The smallest box that holds the whole view. */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
