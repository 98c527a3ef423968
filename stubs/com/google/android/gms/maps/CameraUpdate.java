/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 * A camera move, worked out against the map's current camera when GoogleMap applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Zoom is clamped to a fixed 2 to 21 here, whereas the library's zoom limits depend on the map
 * type and the location.
 */
public final class CameraUpdate {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null, 0, 0, 0);
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this(null, 0, bounds, width, height, padding);
    }

    private CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, float density) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, clampZoom(mZoom));
        }
        // Fit the bounds into the width x height box less the padding: centre on the box's
        // Mercator middle and take the largest zoom at which both spans fit.
        double world = Projection.worldSize(0, density);
        double west = Projection.x(mBounds.southwest.longitude, world);
        double east = Projection.x(mBounds.northeast.longitude, world);
        if (east < west) {
            east += world;
        }
        double north = Projection.y(mBounds.northeast.latitude, world);
        double south = Projection.y(mBounds.southwest.latitude, world);
        double availableWidth = Math.max(1, mWidth - 2 * mPadding);
        double availableHeight = Math.max(1, mHeight - 2 * mPadding);
        double zoom = MAX_ZOOM;
        if (east - west > 0) {
            zoom = Math.min(zoom, Math.log(availableWidth / (east - west)) / Math.log(2));
        }
        if (south - north > 0) {
            zoom = Math.min(zoom, Math.log(availableHeight / (south - north)) / Math.log(2));
        }
        LatLng target = new LatLng(Projection.latitude((north + south) / 2, world),
                Projection.longitude((west + east) / 2, world));
        return new CameraPosition(target, clampZoom((float) zoom));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
