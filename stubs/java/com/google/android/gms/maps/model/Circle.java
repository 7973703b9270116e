/*
 * Stand-in for Google Maps' Circle (com.google.android.gms:play-services-maps): a circle on the
 * stand-in map, as its options placed it.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    /** Metres. */
    public double getRadius() {
        return radius;
    }
}
