/*
 * Scans for nearby Wi-Fi access points whose SSID contains one of three configured prefixes, and
 * reports them, connection changes and errors to an IAPActionListener. A main-looper handler calls
 * startScan every three seconds and stops after three refusals in a row. A receiver registered by
 * forceScan or resumeScan routes Wi-Fi and connectivity broadcasts to onWifiIntent. Scan results
 * become a sorted, de-duplicated AccessPoint list carrying the cached WifiInfo and NetworkInfo.
 * pauseScan unregisters the receiver and stops the handler.
 */
package com.pritabex.lima.apmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pritabex.lima.R;
import com.pritabex.lima.apmanager.listener.IAPActionListener;
import com.pritabex.lima.common.NetworkUtils;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WiFiAPManager {
    private static final String TAG = "WiFiAPManager";
    private static final int SCAN_INTERVAL_MS = 3000;

    /**
     * Uses the single message id 0, so removeMessages and hasMessages control the whole scan loop;
     * the main looper runs handleMessage on the main thread.
     */
    private class ScanHandler extends Handler {
        private int retryCount = 0;
        
        ScanHandler() {
            super(Looper.getMainLooper());
        }
        
        /**
         * Drops any pending scan and scans now, restarting the three-second cycle.
         */
        void startScanning() {
            removeMessages(0);
            sendEmptyMessage(0);
        }
        
        void stopScanning() {
            retryCount = 0;
            removeMessages(0);
        }
        
        /**
         * Queues a scan only when none is pending, so repeated calls do not stack extra loops.
         */
        void scheduleScan() {
            if (!hasMessages(0)) sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message message) {

            // A refused scan is retried on the next tick; refuse, refuse, refuse takes retryCount
            // to 3, which resets it and posts no further message, ending the loop until restarted.
            if (wifiManager.startScan()) {
                retryCount = 0;
            } else if (++retryCount >= 3) {
                retryCount = 0;
                Logger.e("", "WiFiAPManager fail to scan.");
                return;
            }
            sendEmptyMessageDelayed(0, SCAN_INTERVAL_MS);
        }
    }
    
    /**
     * Passed to the listener in the same slot as WifiManager state values to signal an
     * authentication failure.
     */
    public static final int WIFI_AUTH_FAILED = 1111;

    private Context context;
    private WifiManager wifiManager;
    private ScanHandler handler;

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;

    private NetworkInfo networkInfo;
    private WifiInfo wifiInfo;

    private IAPActionListener listener;
    
    private boolean scanPaused;
    
    public WiFiAPManager(Context context) {
        this.context = context.getApplicationContext();
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        handler = new ScanHandler();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    
    /**
     * With keepInfo false, cached connection info is cleared, so no point shows as active until
     * new broadcasts arrive. A receiver is registered only if none exists; scanning restarts
     * immediately either way.
     */
    public void forceScan(boolean keepInfo) {
        scanPaused = false;
        if (!keepInfo) {
            wifiInfo = null;
            networkInfo = null;
        }
        if (receiver == null) {
            receiver = new ForceScanReceiver();
            context.registerReceiver(receiver, intentFilter);
        }
        handler.startScanning();
    }
    
    /**
     * Does nothing when already paused or when no receiver is registered, so a second call does
     * not unregister twice, which would throw.
     */
    public void pauseScan() {
        if (!scanPaused && receiver != null) {
            context.unregisterReceiver(receiver);
            handler.stopScanning();
            scanPaused = true;
            receiver = null;
        }
    }
    
    /**
     * Registers a receiver if needed and reports current results at once, but does not restart the
     * scan loop.
     */
    public void resumeScan() {
        scanPaused = false;
        if (receiver == null) {
            receiver = new ResumeReceiver();
            context.registerReceiver(receiver, intentFilter);
        }
        notifyAccessPoints();
    }
    
    /**
     * Both receiver classes forward every intent to onWifiIntent and behave identically.
     */
    private class ResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onWifiIntent(intent);
        }
    }
    
    private class ForceScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onWifiIntent(intent);
        }
    }

    public void setAPActionListener(IAPActionListener l) {
        this.listener = l;
    }

    /**
     * Scan-result, network-state, connectivity and RSSI intents return early. Only Wi-Fi state
     * changes and a supplicant authentication error reach handleWifiError. NETWORK_STATE_CHANGED
     * only caches its NetworkInfo, which later connectivity and RSSI events pass on.
     */
    private void onWifiIntent(Intent intent) {
        String action = intent.getAction();
        int errorCode = 0;
        switch (action) {
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                notifyAccessPoints();
                return;

            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                return;

            case ConnectivityManager.CONNECTIVITY_ACTION:
                // Acts only when NetworkUtils reports 1; any other value is ignored.
                int connectivityState = NetworkUtils.getConnectivityConnected(context);
                if (connectivityState == 1){
                    notifyAccessPoints();
                    handleNetworkChange(networkInfo);
                }
                return;
                
            case WifiManager.RSSI_CHANGED_ACTION:
                handleNetworkChange(null);
                return;

            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                errorCode = state;
                break;

            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                Log.e("Debug","State changed action");
                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                Log.e("Debug","New state: "+supplicantState.toString());
                int errCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // Value 1 of EXTRA_SUPPLICANT_ERROR is WifiManager.ERROR_AUTHENTICATING; a missing
                // extra defaults to -1, and the event is dropped.
                if (errCode == 1){
                    Log.e("Debug","Error authenticating");
                    errorCode = WIFI_AUTH_FAILED;
                }
                else
                    return;
                break;

            default:
                return;
        }

        handleWifiError(errorCode);
    }

    /**
     * Reports by current Wi-Fi state. Enabling, disabling and disabled send a null list. Enabled
     * sends null when no matching point was found, otherwise the points with a known level and
     * non-EAP security. Other states, such as unknown, report nothing.
     */
    private void notifyAccessPoints() {
        int wifiState = wifiManager.getWifiState();
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                if (listener != null)
                    listener.onUpdatedAccessPoints(wifiState, null);
                return;
            case WifiManager.WIFI_STATE_ENABLED:
                ArrayList<AccessPoint> accessPoints = null;
                Collection<AccessPoint> scanAccessPoints = scanAccessPoints(context, wifiManager, wifiInfo, networkInfo);
                if (scanAccessPoints.size() == 0) {
                    if (listener != null)
                        listener.onUpdatedAccessPoints(wifiState, accessPoints);
                    return;
                } else {
                    accessPoints = new ArrayList<>();
                    for (AccessPoint scanAccessPoint : scanAccessPoints) {
                        if (scanAccessPoint.getLevel() != -1 && scanAccessPoint.getSecurity() != AccessPoint.SECURITY_EAP) {
                            accessPoints.add(scanAccessPoint);
                        }
                    }
                }
                if (listener != null)
                    listener.onUpdatedAccessPoints(wifiState, accessPoints);
                return;
                
            case WifiManager.WIFI_STATE_DISABLING:
                if (listener != null)
                    listener.onUpdatedAccessPoints(wifiState, null);
                return;
            case WifiManager.WIFI_STATE_DISABLED:
                if (listener != null)
                    listener.onUpdatedAccessPoints(wifiState, null);
                return;
        }
    }

    /**
     * Stops scanning while Wi-Fi is off or an IP address is being obtained; otherwise makes sure
     * the loop is running. It then refreshes wifiInfo from WifiManager and replaces networkInfo
     * only with a non-null argument, so RSSI events reuse the last broadcast value.
     */
    private void handleNetworkChange(NetworkInfo localNetworkInfo) {
        if (!wifiManager.isWifiEnabled()) {
            handler.stopScanning();
            return;
        }
        
        if (localNetworkInfo != null && localNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            handler.stopScanning();
        } else {
            handler.scheduleScan();
        }
        
        WifiInfo info = wifiManager.getConnectionInfo();
        wifiInfo = info;
        if (localNetworkInfo != null) networkInfo = localNetworkInfo;

        if (listener != null) listener.onUpdatedAccessPointInfo(info, networkInfo);
    }

    /**
     * For enabled Wi-Fi it only schedules a scan and keeps the cached info. Any other code,
     * including unlisted states such as disabling, clears the cached info and stops scanning.
     * Enabling, disabled and auth failure also go to the listener with a null list.
     */
    private void handleWifiError(int errorCode) {
        switch (errorCode) {
            case WifiManager.WIFI_STATE_ENABLING:
                if (listener != null)
                    listener.onUpdatedAccessPoints(errorCode, null);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                handler.scheduleScan();
                return;
            case WifiManager.WIFI_STATE_DISABLED:
                if (listener != null)
                    listener.onUpdatedAccessPoints(errorCode, null);
                break;
            case WIFI_AUTH_FAILED:
                if (listener != null)
                    listener.onUpdatedAccessPoints(errorCode, null);
                break;
        }
        
        wifiInfo = null;
        networkInfo = null;
        handler.stopScanning();
    }

    /**
     * Keeps named, non-ad-hoc results whose SSID contains one of three prefixes from string
     * resources. Connection info is attached only when both parts are known. Among results with
     * identical SSID, frequency and BSSID, the first wins. The list is sorted by
     * AccessPoint.compareTo.
     */
    private static List<AccessPoint> scanAccessPoints(Context context, WifiManager wifiManager, WifiInfo wifiInfo, NetworkInfo networkInfo) {
        ArrayList<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) 
                    continue;
                
                if ((result.SSID.contains(context.getString(R.string.wifi_prefix_alpine))
                        || result.SSID.contains(context.getString(R.string.wifi_prefix))
                        || result.SSID.contains(context.getString(R.string.wifi_prefix_em1)))) {
                    final AccessPoint accessPoint = new AccessPoint(result);
                    if (wifiInfo != null && networkInfo != null) {
                        accessPoint.update(wifiInfo, networkInfo);
                    }
                    if (!isDuplicate(accessPoints, accessPoint)) {
                        accessPoints.add(accessPoint);
                    }
                }
            }
        }
        Collections.sort(accessPoints);
        return accessPoints;
    }
    
    /**
     * Any exception during the comparison is printed and treated as not a duplicate.
     */
    private static boolean isDuplicate(ArrayList<AccessPoint> accessPoints, AccessPoint results) {
        try {
            for (AccessPoint accessPoint : accessPoints) {
                if (accessPoint.isSameAp(results)) {
                    Log.d("WiFiAPManager", "duplicated ssid: " + results.getSsid());
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
