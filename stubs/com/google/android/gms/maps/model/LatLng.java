/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.LatLng): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 * A geographic point: latitude clamped to [-90, 90], longitude wrapped to [-180, 180).
 */
package com.google.android.gms.maps.model;

/**
 * Equality is identity here; the Maps library's LatLng compares coordinates.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude >= -180.0 && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
