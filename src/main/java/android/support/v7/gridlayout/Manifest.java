/*
 * Declares the MAPS_RECEIVE permission name as a constant string in a nested class.
 */
package android.support.v7.gridlayout;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "com.google.zagat.permission.MAPS_RECEIVE";
    }
}
