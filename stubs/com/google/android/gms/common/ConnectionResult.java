/*
 * Stand-in for Google Play services (com.google.android.gms.common): Google's client library is
 * not served by any registry in the API this app calls.
 * Why a client could not connect. The stand-in LocationClient always connects, so none is made;
 * the type is there for OnConnectionFailedListener.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    /**
     * Play services' ConnectionResult carries an error code (getErrorCode); this one holds
     * nothing.
     */
    private ConnectionResult() {
    }
}
