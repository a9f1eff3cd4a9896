// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (Play services
// cannot run here): a marker placed on the map stand-in, as its options gave it.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** The stand-in's own: the icon the marker was given. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
