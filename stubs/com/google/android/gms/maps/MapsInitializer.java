/*
 * Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.MapsInitializer): the Maps
 * library is a Google renderer that no registry serves in the API this app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * The stand-in's marker images are plain drawable resources that need no set-up, so there is
     * nothing to prepare and the exception is never thrown; it stays declared for the callers.
     */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
