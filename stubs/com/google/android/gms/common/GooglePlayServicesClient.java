/*
 * Stand-in for Google Play services (com.google.android.gms.common): Google's client library is
 * not served by any registry in the API this app calls; the stand-in LocationClient implements
 * this.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Lacks Play services' isConnecting and its failure-listener registration methods.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    void connect();

    void disconnect();

    boolean isConnected();

    void registerConnectionCallbacks(ConnectionCallbacks listener);

    void unregisterConnectionCallbacks(ConnectionCallbacks listener);
}
