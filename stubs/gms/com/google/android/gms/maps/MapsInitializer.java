// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (Play services
// cannot run here; no served play-services-maps has SupportMapFragment.getMap()): nothing to set
// up for the stand-in map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns 0, Play services' SUCCESS code. */
    public static int initialize(Context context) {
        return 0;
    }
}
