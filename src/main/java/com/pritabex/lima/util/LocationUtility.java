/*
 * Wraps Google Play services' fused location provider behind static calls that share one client
 * and one pending callback. A caller passes an IRequestLocationListener to requestUpdateLocation
 * or requestConnect. If the client is not yet connected, a connection is started, and onConnected
 * later resumes the request for the stored listener. The location listener is one-shot: the first
 * fix goes to the pending listener, the listener is cleared and updates are removed.
 * requestDisconnect drops updates first and then the client.
 */
package com.pritabex.lima.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pritabex.lima.DashcamApplication;

public class LocationUtility {
    private static final String tag = "LocationUtility";

    /**
     * Created on the first connect and reused afterwards, so the callbacks and the location API
     * are added to it only once.
     */
    private static GoogleApiClient.Builder clientBuilder;
    /**
     * Replaced by a freshly built client on every requestConnect; null until the first connect,
     * and null again after a connected client is disconnected.
     */
    private static GoogleApiClient apiClient;

    /**
     * Receiver of the next location fix; set by the request methods, and cleared after one
     * delivery or when updates are removed.
     */
    private static IRequestLocationListener pendingListener;




    /**
     * Returns the Play services availability code, which is ConnectionResult.SUCCESS when the
     * services are usable.
     */
    public static int checkPlayServices() {
        Log.d(tag, "checkPlayServices()");
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(DashcamApplication.getContext());
    }

    /**
     * Reports only whether the GPS provider is enabled; network location is not considered.
     */
    public static boolean isPlacementInfoOn() {
        LocationManager manager = (LocationManager)DashcamApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Location requestCacheLocation() {
        Log.d(tag, "requestCacheLocation()");
        // Without a client no cached fix can be read, so a connection is started and null is
        // returned; callers must ask again once connected.
        if (apiClient == null) {
            requestConnect();
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    public static void requestConnect() {
        Log.d(tag, "requestConnect()");
        if (clientBuilder == null) {
            clientBuilder = new GoogleApiClient.Builder(DashcamApplication.getContext());
            clientBuilder.addConnectionCallbacks(connectionCallbacks);
            clientBuilder.addOnConnectionFailedListener(connectionFailedListener);
            clientBuilder.addApi(LocationServices.API);
        }
        apiClient = clientBuilder.build();
        apiClient.connect();
    }
    public static void requestConnect(IRequestLocationListener listener) {
        Log.d(tag, "requestConnect()");
        pendingListener = listener;
        requestConnect();
    }

    public static void requestDisconnect() {
        Log.d(tag, "requestDisconnect()");
        // Updates are removed first because removeLocationUpdates needs the client while it is
        // still connected.
        requestRemoveUpdate();
        // A client that is still connecting is neither disconnected nor cleared here.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    public static void requestRemoveUpdate() {
        Log.d(tag, "requestCacheLocation()");
        // Acts only while a listener is pending and the client is connected; otherwise
        // pendingListener stays set.
        if (pendingListener != null && apiClient != null && apiClient.isConnected() ) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            pendingListener = null;
        }
    }

    public static boolean requestUpdateLocation(IRequestLocationListener listener) {
        Log.d(tag, "requestUpdateLocation("+listener+")");
        pendingListener = listener;
        // If there is no client, or the client is neither connected nor connecting, a connection
        // is started and false is returned; onConnected re-enters this method with the stored
        // listener.
        if (apiClient == null || (!apiClient.isConnected() && !apiClient.isConnecting())){
            requestConnect();
            return false;
        }
        // While the client is still connecting, nothing is requested yet but true is returned,
        // because onConnected will request updates for pendingListener.
        if (apiClient != null && apiClient.isConnected()){
            // Asks for high-accuracy updates every 5000 ms; locationListener removes them again
            // after the first fix.
            LocationRequest request = LocationRequest.create().setInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, locationListener);
        }
        return true;
    }

    private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(tag, "onConnected("+bundle+")");
            if (pendingListener != null) requestUpdateLocation(pendingListener);
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d(tag, "onConnectionSuspended("+i+")");
            // Reconnects the same client; onConnected then resumes any pending request.
            apiClient.connect();
        }
    };

    private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // The failure is only logged; the pending listener stays stored and no retry is
            // started.
            Log.d(tag, "onConnectionFailed("+connectionResult+")");
        }
    };

    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(tag, "onLocationChanged("+location+")");
            // Delivers the fix only to the listener that was pending and then clears it, so each
            // request gets at most one fix.
            if (pendingListener != null) {
                pendingListener.onLocationChanged(location);
                pendingListener = null;
            }
            // Stops the high-accuracy updates after the first fix, even when no listener was
            // pending.
            if (apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            }
        }
    };

    /**
     * Callback that receives a single location fix from a request.
     */
    public interface IRequestLocationListener {
        void onLocationChanged(Location location);
    }
}
