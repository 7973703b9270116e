/*
 * Stand-in for Google Maps' MapsInitializer (com.google.android.gms:play-services-maps): the
 * stand-in maps need no initialising, so it reports success.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
