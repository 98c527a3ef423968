/*
 * Stand-in for the Google Play services location client (com.google.android.gms.location): a
 * device service whose old client API no registry serves.
 * How often a LocationClient listener wants fixes. The app only uses create()'s defaults, which
 * are power hints; the stand-in passes on every fix the device's providers report.
 */
package com.google.android.gms.location;

/**
 * No interval, priority or setters, unlike the library's LocationRequest.
 */
public final class LocationRequest {

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
