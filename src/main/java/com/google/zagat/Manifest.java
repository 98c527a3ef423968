package com.google.zagat;

/**
  * Contains useful resource identifiers migrated
  * from the AndroidManifest.
  */
public final class Manifest {
    public static final class permission {
        /**
         * Android matches permission names as exact strings, so this must equal the manifest
         * entry.
         */
        public static final java.lang.String MAPS_RECEIVE="com.google.zagat.permission.MAPS_RECEIVE";
    }
}
