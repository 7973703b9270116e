/*
 * Models one Wi-Fi network, built from a scan result or a saved configuration, refreshed with live
 * connection info, and ordered for display. The security type comes from scan capability strings
 * or from the configuration's key management. Integer.MAX_VALUE in rssi and INVALID_NETWORK_ID in
 * networkId mean "not known"; compareTo and getLevel treat them that way. connect builds a
 * WifiConfiguration from the security type and password, then either reuses or replaces a saved
 * network with the same quoted SSID and tells WifiManager to switch to it. Only ssid, bssid,
 * security, networkId, rssi and frequency cross a Parcel.
 */
package com.pritabex.lima.apmanager;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.pritabex.lima.common.Util;
import com.pritabex.lima.util.Logger;

import java.lang.reflect.Field;
import java.util.List;

public class AccessPoint implements Comparable<AccessPoint>, Parcelable {
    static final String TAG = AccessPoint.class.getSimpleName();

    /**
     * connect switches on these literal values 0 to 2, so renumbering them changes its behaviour.
     */
    public static final int SECURITY_NONE         = 0;
    public static final int SECURITY_WEP          = 1;
    public static final int SECURITY_PSK          = 2;
    public static final int SECURITY_EAP          = 3;
    
    private String ssid;
    private String bssid;
    private int security;
    /**
     * Stays INVALID_NETWORK_ID for scan-built points; only the configuration path sets a real id,
     * and compareTo ranks saved ids first.
     */
    private int networkId = WifiConfiguration.INVALID_NETWORK_ID;
    /**
     * Integer.MAX_VALUE marks an unknown signal: getLevel returns -1 for it and compareTo sorts it
     * after any measured value.
     */
    private int rssi = Integer.MAX_VALUE;
    private WifiInfo wifiInfo;
    
    private int frequency;
    
    private NetworkInfo networkInfo;
    private WifiConfiguration configuration;
    
    /**
     * Read by reflection from a disabled configuration; isInvalidPassword compares it with 3.
     */
    private int disableReason;
    private boolean connecting;
    
    /**
     * Rebuilds instances from the six fields writeToParcel writes, in the same order.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AccessPoint createFromParcel(Parcel source) {
            return new AccessPoint(source);
        }
        
        @Override
        public AccessPoint[] newArray(int size) {
            return new AccessPoint[size];
        }
    };
    
    /**
     * Reads in exactly writeToParcel's order, so a field added to one must be added to the other
     * at the same position. wifiInfo, networkInfo, configuration, disableReason and connecting
     * keep their defaults after unparceling.
     */
    public AccessPoint(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        security = in.readInt();
        networkId = in.readInt();
        rssi = in.readInt();
        frequency = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(security);
        dest.writeInt(networkId);
        dest.writeInt(rssi);
        dest.writeInt(frequency);

    }
    
    /**
     * Scan-built points have no configuration, so checkDisableReason does nothing here.
     */
    AccessPoint(ScanResult result) {
        updateFromScan(result);
        checkDisableReason();
    }
    
    AccessPoint(WifiConfiguration configuration) {
        updateFromConfig(configuration);
        checkDisableReason();
    }
    
    /**
     * Checks run in order, so a string with both WEP and PSK gives WEP, and one with PSK and EAP
     * gives PSK; for example "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK.
     */
    private int securityFromScan(ScanResult scanResult) {
        int securityInfo = AccessPoint.SECURITY_NONE;

        if (scanResult.capabilities.contains("WEP")) {
            securityInfo = AccessPoint.SECURITY_WEP;
        } else if (scanResult.capabilities.contains("PSK")) {
            securityInfo = AccessPoint.SECURITY_PSK;
        } else if (scanResult.capabilities.contains("EAP")) {
            securityInfo = AccessPoint.SECURITY_EAP;
        }
        return securityInfo;
    }
    
    /**
     * With neither WPA key management set, a non-null first WEP key marks the network as WEP;
     * otherwise it is open.
     */
    private int securityFromConfig(WifiConfiguration configuration) {
        int securityInfo = AccessPoint.SECURITY_NONE;

        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            securityInfo = AccessPoint.SECURITY_PSK;
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            securityInfo = AccessPoint.SECURITY_EAP;
        } else {
            securityInfo = configuration.wepKeys[0] != null ? AccessPoint.SECURITY_WEP
                    : AccessPoint.SECURITY_NONE;
        }

        return securityInfo;
    }
    
    /**
     * Active means connection info has been attached and the point is either a saved network or
     * not in the DISCONNECTED state.
     */
    private boolean isActive() {
        return networkInfo != null &&
                (networkId != WifiConfiguration.INVALID_NETWORK_ID ||
                networkInfo.getState() != NetworkInfo.State.DISCONNECTED);
    }
    
    /**
     * Uses the saved network id when known; otherwise compares SSIDs after passing WifiInfo's SSID
     * through Util.removeDoubleQuotes.
     */
    private boolean matchesInfo(WifiInfo wifiInfo) {
        if (networkId != WifiConfiguration.INVALID_NETWORK_ID) {
            return networkId == wifiInfo.getNetworkId();
        }
        return ssid.equals(Util.removeDoubleQuotes(wifiInfo.getSSID()));
    }
    
    /**
     * Attaches live connection info and its rssi only when it matches this point, and returns
     * whether it matched. A null networkInfo is stored as given, which makes the point inactive.
     */
    public boolean update(WifiInfo wifiInfo, NetworkInfo networkInfo) {
        if (wifiInfo != null && matchesInfo(wifiInfo)) {
            Logger.d(TAG, "update : " + (networkInfo == null ? null : networkInfo.toString()));
            rssi = wifiInfo.getRssi();
            this.wifiInfo = wifiInfo;
            this.networkInfo = networkInfo;
            checkDisableReason();
            return true;
        }
        return false;
    }
    
    private void updateFromConfig(WifiConfiguration config) {
        // Configured SSIDs come quoted, so the quotes are stripped to compare with scan SSIDs; a
        // null SSID becomes empty.
        ssid = (config.SSID == null ? "" : Util.removeDoubleQuotes(config.SSID));
        bssid = config.BSSID == null ? null : config.BSSID.toUpperCase();
        security = securityFromConfig(config);
        networkId = config.networkId;
        this.configuration = config;
    }
    
    private void updateFromScan(ScanResult result) {
        frequency = result.frequency;
        ssid = result.SSID;
        // Upper-cased so isSameAp and isEqualsMacAddress compare consistently; a null BSSID stays
        // null.
        bssid = result.BSSID == null ? null : result.BSSID.toUpperCase();
        security = securityFromScan(result);
        rssi = result.level;
    }
    
    private void checkDisableReason() {
        if (configuration != null && configuration.status == WifiConfiguration.Status.DISABLED) {
            try {
                // The field is looked up by name; if it is absent or unreadable, the exception is
                // printed and disableReason keeps its previous value.
                Field f = WifiConfiguration.class.getField("disableReason");
                f.setAccessible(true);
                disableReason = f.getInt(configuration);
                // 3: disabled because authentication failed
                if (disableReason == 3) {
                    Logger.i(TAG, ssid + " invalid password");
                }
            } catch (Exception e) { 
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Display order: active first, then known signal before unknown, then saved before unsaved,
     * then stronger signal, then SSID ignoring case. compareSignalLevel(other, this) is negative
     * when this is stronger; for example, this at -50 against other at -70 yields a negative
     * result, so this sorts first.
     */
    @Override
    public int compareTo(AccessPoint other) {
        if (this.isActive() && !other.isActive()) return -1;
        if (!this.isActive() && other.isActive()) return 1;
        
        if (this.rssi != Integer.MAX_VALUE && other.rssi == Integer.MAX_VALUE) return -1;
        if (this.rssi == Integer.MAX_VALUE && other.rssi != Integer.MAX_VALUE) return 1;
        
        if (this.networkId != WifiConfiguration.INVALID_NETWORK_ID && 
                other.networkId == WifiConfiguration.INVALID_NETWORK_ID) return -1;
        if (this.networkId == WifiConfiguration.INVALID_NETWORK_ID && 
                other.networkId != WifiConfiguration.INVALID_NETWORK_ID) return 1;
        
        int comparison = 0;
        comparison = WifiManager.compareSignalLevel(other.rssi, this.rssi);
        if (comparison != 0) return comparison;

        return ssid.compareToIgnoreCase(other.ssid);
    }
    
    /**
     * Equality means compareTo returns 0, so points that match on activity, signal presence, saved
     * state, signal level and SSID (ignoring case) are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessPoint)) return false;
        return (this.compareTo((AccessPoint) o) == 0);
    }

    @Override
    public int hashCode() {
        int result = 0;
        if (wifiInfo != null) result += 13 * wifiInfo.hashCode();
        result += 19 * rssi;
        result += 23 * networkId;
        result += 29 * ssid.hashCode();
        return result;
    }
    
    /**
     * Merges another scan result with the same SSID and security, keeping the stronger level; for
     * example, a stored -80 and a result of -60 leave rssi at -60. Returns whether the result
     * belonged to this point.
     */
    protected boolean update(ScanResult result) {
        if (ssid.equals(result.SSID) && security == securityFromScan(result)) {
            if (WifiManager.compareSignalLevel(result.level, rssi) > 0) {
                rssi = result.level;
            }
            return true;
        }

        return false;
    }
    
    /**
     * Wraps the SSID in quotes as WifiConfiguration expects; EAP networks get no key management
     * set. If a saved network with this SSID exists, reconnectToKnown reuses it and returns at
     * once; otherwise the saved network is removed and the new one is added. Either way it then
     * disconnects, enables the chosen network exclusively and reconnects, returning the reconnect
     * result.
     */
    public boolean connect(Context context, String password, boolean reconnectToKnown) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"".concat(ssid).concat("\"");
        config.status = WifiConfiguration.Status.DISABLED;
        config.priority = 40;

        switch (getSecurity()) {
            case 0: // SECURITY_NONE
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            
            case 1: // SECURITY_WEP
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // Hex keys of 10, 26 or 58 digits are stored raw, and anything else is quoted as
                // an ASCII key; an empty password leaves wepKeys unset.
                if (password.length() != 0) {
                    int length = password.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = password;
                    } else {
                        config.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;
                
            case 2: // SECURITY_PSK
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (password.length() != 0) {
                    // Exactly 64 hex digits is a raw key and stays unquoted; any other non-empty
                    // text is a passphrase and is quoted.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = password;
                    } else {
                        config.preSharedKey = '"' + password + '"';
                    }
                }
                break;
        }

        // Drops stale connection info, so isConnected and isActive report false until update
        // attaches fresh state.
        networkInfo = null;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int networkId = getNetworkId(context);

        if (networkId != -1) {
            if (reconnectToKnown) {
                manager.disconnect();
                manager.enableNetwork(networkId, true);
                boolean result = manager.reconnect();
                Logger.d(TAG, "enableNetwork() 1: " + result);
                return result;
            } else {
                boolean remove = manager.removeNetwork(networkId);
                Logger.d(TAG, "removeNetwork() : " + remove);
            }
        }
        
        // addNetwork returns -1 on failure, which ends the attempt before any disconnect or
        // reconnect.
        networkId = manager.addNetwork(config);
        
        if (networkId == -1) {
            Logger.d(TAG, "fail addNetwork() : " + networkId);
            Log.d("apdebug", this + "connect() : " + networkInfo);
            return false;
        }

        manager.disconnect();
        manager.enableNetwork(networkId, true);
        boolean result2 = manager.reconnect();
        Logger.d(TAG, "enableNetwork() 2: " + result2);
        return result2;
    }
    
    /**
     * Disables the saved network with this SSID, if there is one; a null context is ignored and
     * failures are only printed.
     */
    public void disConnect(Context context){
        if(context == null) return;
        try{
            int networkId = getNetworkId(context);
            if(networkId != -1){
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                manager.disableNetwork(networkId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public String getSsid() {
        return ssid;
    }
    
    /**
     * Uses the scanned BSSID; falls back to the connection's BSSID only when bssid is empty and a
     * WifiInfo is attached.
     */
    public String getMacAddress(){
        if(!TextUtils.isEmpty(bssid) || wifiInfo == null)
            return bssid;
        else
            return wifiInfo.getBSSID();
    }
    
    public int getSecurity() {
        return security;
    }
    
    /**
     * Maps rssi to a bar index from 0 to 4 using five levels, or returns -1 when the signal is
     * unknown.
     */
    public int getLevel() {
        if (rssi == Integer.MAX_VALUE) {
            return -1;
        }
        return WifiManager.calculateSignalLevel(rssi, 5);
    }
    
    public boolean isConnected() {
        if(networkInfo != null){
            Logger.d(TAG, "isConnected : " + networkInfo.toString());
            return networkInfo.isConnected();
        }
        return false;
    }
    
    public boolean isInvalidPassword() {
        return disableReason == 3;
    }

    public int getRssi() {
        return rssi;
    }
    
    /**
     * Finds the saved network whose SSID equals this SSID wrapped in double quotes; returns -1
     * when none matches.
     */
    public int getNetworkId(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        String openSsid = "\"".concat(this.ssid).concat("\"");
        for (WifiConfiguration config : configs) {
            if (config.SSID.equals(openSsid)) {
                return config.networkId;
            }
        }
        return -1;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * True for frequencies strictly between 4900 and 5900 MHz.
     */
    public boolean is5GAp() {
        if (frequency > 4900 && frequency < 5900) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Requires the same SSID, the same frequency and the same non-null MAC; the other side's MAC
     * may come from its WifiInfo.
     */
    public boolean isSameAp(AccessPoint inputAp) {
        if (inputAp == null)
            return false;
        
        String accessPointSsid = inputAp.getSsid();

        if (ssid == null || accessPointSsid == null || !ssid.equals(accessPointSsid)) {
            return false;
        }

        if(frequency != inputAp.getFrequency()){
            return false;
        }

        if (bssid == null || inputAp.getMacAddress() == null
                || !bssid.equals(inputAp
                        .getMacAddress())) {
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive match against the upper-cased bssid; an empty value on either side
     * never matches.
     */
    public boolean isEqualsMacAddress(String macAddress){
        Logger.i(TAG, "isEqualsMacAddress() :" + bssid + ", " + macAddress);
        if(TextUtils.isEmpty(macAddress))
            return false;
        
        if(!TextUtils.isEmpty(bssid) && bssid.equals(macAddress)){
            return true;
        }
        
        return false;
    }
    
    /**
     * Set by callers while a connect is pending; WiFiAPListItemView uses it to show its progress
     * bar.
     */
    public boolean isConnecting() {
        return connecting;
    }

    public void setIsConnecting(boolean connecting) {
        this.connecting = connecting;
    }
}
