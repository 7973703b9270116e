/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps): a camera move
 * for the stand-in map, which draws nothing and so keeps no camera.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
