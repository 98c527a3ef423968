package com.zenvono.navigationdrawer;

/**
  * Contains useful resource identifiers migrated
  * from the AndroidManifest.
  */
public final class Manifest {
    public static final class permission {
        /**
         * Must stay identical to the other three constants, or permission checks diverge.
         */
        public static final java.lang.String MAPS_RECEIVE="com.google.zagat.permission.MAPS_RECEIVE";
    }
}
