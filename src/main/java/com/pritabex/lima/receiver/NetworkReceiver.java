/*
 * Listens for broadcast intents and, when connectivity changes to an available Wi-Fi or mobile
 * network, reads and logs the current Wi-Fi SSID. Two private helpers act on the shared
 * AmbaConnection singleton: one starts a client connection for a Wi-Fi-only model unless a
 * connection is already under way or live, the other disconnects it.
 */
package com.pritabex.lima.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.util.Logger;

public class NetworkReceiver extends BroadcastReceiver {
    private final String tag = NetworkReceiver.class.getSimpleName();

    public static String EXTRA_SSID = "ssid";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        Logger.d(tag, "onReceive(" + action + ")");

        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // No active network, or one that is not available, ends handling here.
            if (info == null || !info.isAvailable()) {
                return;
            }

            int type = info.getType();
            // Both Wi-Fi and mobile types reach the lookup below, which always queries WifiManager
            // rather than the active NetworkInfo, so on mobile the logged SSID describes the Wi-Fi
            // side.
            if (type == ConnectivityManager.TYPE_WIFI ||
                    type == ConnectivityManager.TYPE_MOBILE) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                Logger.d(tag, "SSID = " + ssid);
            }
        }
    }

    private void connectIfWifiOnly(Context context) {
        AmbaConnection connection = AmbaConnection.getInstance();
        // Four states block the call (Connecting, Connected, ClientConnecting and
        // ClientConnected), so no second client connect starts while one is pending or live. Any
        // other state, together with a Wi-Fi-only model, reaches connectClient.
        if (connection.isWifiOnly(connection.getModelId()) &&
                connection.getConnectionState() != Enums.AmbaConnectionState.Connecting &&
                connection.getConnectionState() != Enums.AmbaConnectionState.Connected &&
                connection.getConnectionState() != Enums.AmbaConnectionState.ClientConnecting &&
                connection.getConnectionState() != Enums.AmbaConnectionState.ClientConnected) {
            connection.connectClient(context);
        }
    }

    private void disconnect2() {
        AmbaConnection connection = AmbaConnection.getInstance();
        connection.disconnect();
    }
}
