// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (Play services cannot
// run here): keeps the markers, camera position, map type and my-location flag it is given;
// draws nothing. getMarkers() is the stand-in's own: it shows what the map was given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(null, 2.0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    /** No animation here: the camera is where the update puts it at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
