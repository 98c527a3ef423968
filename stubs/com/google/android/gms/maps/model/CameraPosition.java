/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.CameraPosition): the
 * Maps library is a Google renderer that no registry serves in the API this app calls.
 * The map camera: the point at the centre of the view and the zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private LatLng mTarget;
        private float mZoom;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        /**
         * No tilt or bearing here, and a null target passes, though the Maps library throws on
         * one.
         */
        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
