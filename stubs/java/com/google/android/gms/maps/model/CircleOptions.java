/*
 * Stand-in for Google Maps' CircleOptions (com.google.android.gms:play-services-maps): where and how
 * big; the colours are not kept, as nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    /**
     * Also dropped; the library draws the outline this wide.
     */
    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
