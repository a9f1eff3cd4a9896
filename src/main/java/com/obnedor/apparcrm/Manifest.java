/*
 * Holds the string names of two permissions as constants for code that refers to them.
 */
package com.obnedor.apparcrm;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.obnedor.apparcrm.permission.MAPS_RECEIVE";
        public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
    }
}
