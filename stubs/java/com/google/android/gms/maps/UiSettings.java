/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps): the stand-in
 * map draws nothing and takes no gestures, so the settings the app turns off change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
