/*
 * Stand-in for Google Maps' MapFragment (com.google.android.gms:play-services-maps), a platform
 * fragment whose map needs the Google Play services app. Its view is an empty frame; getMapAsync
 * hands its one GoogleMap stand-in to the callback on the main looper.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.postReadyTo(callback);
    }
}
