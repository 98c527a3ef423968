/*
 * Stand-in for the Google Play services location client
 * (com.google.android.gms.location.LocationClient): a device service whose old client API no
 * registry serves. It hands on to android.location.LocationManager.
 * Connecting needs nothing remote, so it always succeeds; as with the real client, onConnected
 * arrives later on the main Looper, never inside connect() or registerConnectionCallbacks().
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
    private final HashMap<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected;
    /** True once the connection has been reported to the callbacks registered at the time. */
    private boolean mReported;

    private final Runnable mReportConnected = new Runnable() {
        public void run() {
            if (mConnected) {
                mReported = true;
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        }
    };

    /** The failure listener is not kept: connecting cannot fail here. */
    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener connectionFailedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks.add(callbacks);
    }

    public void connect() {
        if (!mConnected) {
            mConnected = true;
            mHandler.post(mReportConnected);
        }
    }

    /** Stops every location update; the callbacks hear nothing, as with the real client. */
    public void disconnect() {
        mConnected = false;
        mReported = false;
        mHandler.removeCallbacks(mReportConnected);
        for (android.location.LocationListener listener : mListeners.values()) {
            mLocationManager.removeUpdates(listener);
        }
        mListeners.clear();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** A listener added after the connection was reported is told on its own. */
    public void registerConnectionCallbacks(final ConnectionCallbacks listener) {
        if (!mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
            if (mReported) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mConnected && mCallbacks.contains(listener)) {
                            listener.onConnected(null);
                        }
                    }
                });
            }
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        mCallbacks.remove(listener);
    }

    /** The freshest last known fix of the GPS and network providers, or null. */
    public Location getLastLocation() {
        // Answers even before connect(), where Play services' client throws IllegalStateException;
        // it reads only the GPS and network providers' stored fixes, not a fused location.
        Location best = null;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best;
    }

    /** Listens to every enabled provider, delivering on the main Looper. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forward);
        // The LocationRequest is ignored: every enabled provider except the passive one reports
        // with no minimum time or distance, whereas Play services honours the request's interval
        // and priority.
        for (String provider : mLocationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = mListeners.remove(listener);
        if (forward != null) {
            mLocationManager.removeUpdates(forward);
        }
    }
}
