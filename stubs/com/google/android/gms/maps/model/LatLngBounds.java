/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.LatLngBounds): the
 * Maps library is a Google renderer that no registry serves in the API this app calls.
 * A latitude/longitude box; it may cross the 180th meridian (southwest.longitude greater than
 * northeast.longitude).
 */
package com.google.android.gms.maps.model;

/**
 * No equals, hashCode, getCenter or including here, though the Maps library's LatLngBounds has
 * them.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Takes any pair; the Maps library's constructor throws IllegalArgumentException when
     * northeast lies south of southwest.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Inclusive on every edge. */
    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        return containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    static boolean containsLongitude(double west, double east, double longitude) {
        if (west <= east) {
            return longitude >= west && longitude <= east;
        }
        return longitude >= west || longitude <= east;
    }

    public static final class Builder {

        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.NaN;
        private double mEast = Double.NaN;

        public Builder() {
        }

        /** Grows the box to take in the point, over the shorter way round in longitude. */
        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            double longitude = point.longitude;
            if (Double.isNaN(mWest)) {
                mWest = longitude;
                mEast = longitude;
            } else if (!containsLongitude(mWest, mEast, longitude)) {
                double growWest = ((mWest - longitude) % 360.0 + 360.0) % 360.0;
                double growEast = ((longitude - mEast) % 360.0 + 360.0) % 360.0;
                if (growWest < growEast) {
                    mWest = longitude;
                } else {
                    mEast = longitude;
                }
            }
            return this;
        }

        /** @throws IllegalStateException when no point was included. */
        public LatLngBounds build() {
            if (Double.isNaN(mWest)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
