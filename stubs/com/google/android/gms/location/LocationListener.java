/*
 * Stand-in for the Google Play services location client (com.google.android.gms.location): a
 * device service whose old client API no registry serves.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
