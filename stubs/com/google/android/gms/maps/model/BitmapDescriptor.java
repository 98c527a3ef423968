/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor):
 * the Maps library is a Google renderer that no registry serves in the API this app calls.
 * A marker image, held as the drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

/**
 * The Maps library's BitmapDescriptor has no getResourceId; this stub adds it.
 */
public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource id the map draws for a marker. */
    public int getResourceId() {
        return mResourceId;
    }
}
