// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (Play services
// cannot run here; no served play-services-maps still has getMap()): an androidx Fragment with a
// blank view whose getMap() returns its GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        return map;
    }
}
