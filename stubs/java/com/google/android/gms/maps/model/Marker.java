/*
 * Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps): a marker on the
 * stand-in map, as its options placed it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final float rotation;

    public Marker(MarkerOptions options) {
        position = options.position;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }
}
