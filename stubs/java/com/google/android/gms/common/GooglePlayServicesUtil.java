/*
 * Stand-in for GooglePlayServicesUtil (com.google.android.gms:play-services-base), which asks the
 * Google Play services app. Here the stand-ins in stubs/ play that app, so it is available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS; the library may return SERVICE_MISSING.
        return ConnectionResult.SUCCESS;
    }
}
