/*
 * A base service that, in onCreate, records itself as the context, gets the ConnectivityManager
 * and logs the process id and uid; subclasses must call super.onCreate before using either getter.
 */
package com.pritabex.lima.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;

@SuppressLint("Registered")
public class NetworkService extends Service {

    private final static String TAG = "NetworkService";

    private Context context = null;
    private ConnectivityManager connectivityManager = null;

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public Context getContextNetworkService() {
        return context;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients can bind only to subclasses that override this.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        Log.v(TAG, "***** This process PID is " + Process.myPid());
        Log.v(TAG, "***** This process UID is " + Process.myUid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY;
    }
}
