/*
 * Stand-in for Google Play services (com.google.android.gms.common): Google's client library is
 * not served by any registry in the API this app calls.
 * The stand-in services are always there, so this is never thrown; callers catch it.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    private GooglePlayServicesNotAvailableException() {
    }
}
