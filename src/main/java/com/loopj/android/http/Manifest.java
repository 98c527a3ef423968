package com.loopj.android.http;

/**
  * Contains useful resource identifiers migrated
  * from the AndroidManifest.
  */
public final class Manifest {
    public static final class permission {
        /**
         * Same string as the other Manifest constants; change every copy together.
         */
        public static final java.lang.String MAPS_RECEIVE="com.google.zagat.permission.MAPS_RECEIVE";
    }
}
