// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (Play
// services cannot run here): the image of a marker, here the drawable resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The stand-in's own: the drawable resource id. */
    public int getResourceId() {
        return resourceId;
    }
}
