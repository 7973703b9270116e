/*
 * Finds a saved Wi-Fi network by SSID and reports whether its creator uid, read by reflection,
 * differs from this process's uid.
 */
package com.pritabex.lima.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Process;

import java.util.List;

public class WifiUtil {
    private static final String LOG_TAG = "WifiUtil";

    /**
     * Whether the phone has a saved network with this SSID that another app (or the system
     * settings) created, which this app cannot update with a new password. The creator is read from
     * the hidden WifiConfiguration.creatorUid field. Since API 29 the list of saved networks is
     * empty for normal apps, so this is false there.
     */
    public static boolean isWiFiAddedFromAnotherApp(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return false;
        }

        // Saved configs keep the SSID inside double quotes, so Cam is compared as "Cam"; a bare
        // SSID would never match.
        String quotedSsid = "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            if (quotedSsid.equals(config.SSID)) {
                try {
                    // Only the first config with that SSID decides; if the field is missing or
                    // unreadable the answer is false, as when no config matches.
                    int creatorUid = WifiConfiguration.class.getField("creatorUid").getInt(config);
                    return creatorUid != Process.myUid();
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "creatorUid not readable: " + e);
                    return false;
                }
            }
        }
        return false;
    }
}
