/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.Projection): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 * Web-Mercator mapping between LatLng and view pixels for one camera and view size: the world is
 * 256 dp wide at zoom 0 and doubles with each zoom level; the camera target sits at the centre of
 * the view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double MAX_LATITUDE = 85.0511287798;

    private final double mWorld;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorld = worldSize(camera.zoom, density);
        mCenterX = x(camera.target.longitude, mWorld);
        mCenterY = y(camera.target.latitude, mWorld);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude, mWorld) - mCenterX;
        if (dx > mWorld / 2) {
            dx -= mWorld;
        } else if (dx < -mWorld / 2) {
            dx += mWorld;
        }
        double dy = y(location.latitude, mWorld) - mCenterY;
        return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    /** The box from the view's bottom-left to its top-right corner. */
    public VisibleRegion getVisibleRegion() {
        LatLng northeast = fromScreen(mWidth, 0);
        LatLng southwest = fromScreen(0, mHeight);
        if (mWidth >= mWorld) {
            northeast = new LatLng(northeast.latitude, Math.nextDown(180.0));
            southwest = new LatLng(southwest.latitude, -180.0);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    LatLng fromScreen(double screenX, double screenY) {
        double worldX = mCenterX + screenX - mWidth / 2.0;
        double worldY = Math.max(0, Math.min(mWorld, mCenterY + screenY - mHeight / 2.0));
        return new LatLng(latitude(worldY, mWorld), longitude(worldX, mWorld));
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    static double x(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    static double y(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double longitude(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }
}
