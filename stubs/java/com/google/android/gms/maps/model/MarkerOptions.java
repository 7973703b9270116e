/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Icon and anchor dropped; the library draws with both.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
