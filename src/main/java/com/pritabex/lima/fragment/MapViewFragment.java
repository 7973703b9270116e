/*
 * Displays one fixed map spot for a drive-log entry inside an embedded Google MapView. The
 * fragment forwards its lifecycle calls to the MapView and requests the map asynchronously. In
 * onMapReady it places a marker at the entry's lat and lng, or at fallback coordinates when either
 * is missing, and then locks scrolling and zooming.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pritabex.lima.R;
import com.pritabex.lima.network.entry.DriveLogEntry;

public class MapViewFragment extends Fragment implements OnMapReadyCallback {
    
    private GoogleMap googleMap;
    private MapView mapView;
    private DriveLogEntry driveLogEntry = null;

    public MapViewFragment() {
    }

    /**
     * The entry is kept only in a field. A fragment recreated by the system goes through the empty
     * constructor, has no entry, and shows the fallback position.
     */
    public MapViewFragment(DriveLogEntry driveLogEntry) {
        this.driveLogEntry = driveLogEntry;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_menu_live_map_detail_2, container, false);

        mapView = (MapView)view.findViewById(R.id.frag_main_menu_live_map_layout);
        // MapView needs its lifecycle calls forwarded by hand. onCreate must come first; onResume,
        // onPause, onSaveInstanceState, onLowMemory and onDestroy are forwarded below.
        mapView.onCreate(savedInstanceState);
        
        // An initialisation failure is only printed, and getMapAsync is still called afterwards.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Clears anything left from an earlier ready callback before the single spot is added.
        this.googleMap.clear();
        
        String lat = "";
        String lng = "";
        if(driveLogEntry != null)  {
            lat = driveLogEntry.getValue("lat");
            lng = driveLogEntry.getValue("lng");
        }
        
        LatLng currentPosition;
        // Both coordinates must be non-empty strings to be used. If either is null or empty, the
        // fixed fallback position is used instead.
        if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)){
            currentPosition = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } else {
            currentPosition = new LatLng(Double.parseDouble("37.402171"), Double.parseDouble("127.1083063"));
        }
        googleMap.addMarker(new MarkerOptions().position(currentPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_spot)));
        // Zoom level 16 is applied in the same camera move. Disabling scroll and zoom gestures
        // keeps the view fixed on this spot.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 16));
        this.googleMap.getUiSettings().setScrollGesturesEnabled(false);
        this.googleMap.getUiSettings().setZoomGesturesEnabled(false);
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

}
