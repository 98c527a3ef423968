package com.nineoldandroids;

/**
  * Contains useful resource identifiers migrated
  * from the AndroidManifest.
  */
public final class Manifest {
    public static final class permission {
        /**
         * Keeps the first package's prefix, not this package's name, matching the other copies.
         */
        public static final java.lang.String MAPS_RECEIVE="com.google.zagat.permission.MAPS_RECEIVE";
    }
}
