/*
 * Stand-in for Google Maps Android API v2
 * (com.google.android.gms.maps.model.BitmapDescriptorFactory): the Maps library is a Google
 * renderer that no registry serves in the API this app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Never throws here; the Maps library throws until it has been initialised.
        return new BitmapDescriptor(resourceId);
    }
}
