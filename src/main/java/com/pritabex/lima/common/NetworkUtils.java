/*
 * Static helpers that read network state through ConnectivityManager and WifiManager, plus a
 * formatter that turns a bare hardware address string into colon-separated form. The only shared
 * state is the logging tag.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pritabex.lima.util.Logger;

public class NetworkUtils {

	private static final String logTag = "NetworkUtils";

	public final static int NETWORK_WIFI = 1;
	public final static int NETWORK_MOBILE = 2;	
	public final static int NETWORK_NONE = 0;

	/**
	 * Reports WIFI or MOBILE only when the active network is connected and its type name matches,
	 * ignoring case. A connecting network or any other type, such as ethernet, returns
	 * NETWORK_NONE.
	 */
	public static int getConnectivityConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 

		if(manager == null){
			return NETWORK_NONE;
		}

		int network = NETWORK_NONE;
		NetworkInfo activated_network_info = manager.getActiveNetworkInfo();
		if(activated_network_info==null) {
			Logger.d(logTag, "activated network is null");
			return network;
		}

		String activated_network_type = activated_network_info.getTypeName();
		boolean isConnected = activated_network_info.isConnected(); 

		Logger.d(logTag, "activated network type: "+activated_network_type);
		Logger.d(logTag, "activated network isConnected: "+isConnected);

		if(isConnected) {
			if(activated_network_type.equalsIgnoreCase("MOBILE")) {
				network  = NETWORK_MOBILE;
			}else if(activated_network_type.equalsIgnoreCase("WIFI")) {
				network  = NETWORK_WIFI;
			}
		}

		return network;
	}

	public static String getWifiSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager == null) {
			return "";
		}
		WifiInfo wi = wifiManager.getConnectionInfo();
		String ssid = "";
		// The SSID text may contain zero-width spaces (U+200B), which the code strips so the value
		// can be compared as plain text.
		String strTmp = wi.getSSID();
		if(strTmp != null){
			ssid = wi.getSSID().replaceAll("[\u200B]","");
		}
		return ssid;
	}

	/**
	 * Inserts a colon at indices 2, 5, 8, 11 and 14, each index counting the colons already added,
	 * so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Input shorter than 10 characters makes the
	 * last insert throw StringIndexOutOfBoundsException.
	 */
	public static String convertMAC(String mac_addr) {
		StringBuffer buffer = new StringBuffer(mac_addr);
		for(int i=0;i<5;i++){
			buffer.insert(2+(i*3), ":");
		}
		return buffer.toString();        
	}

	/**
	 * Unlike getConnectivityConnected, this accepts any connected network type. Any exception,
	 * including a null service, is caught and reported as false.
	 */
	public static boolean isAvailableNetwork(Context context) {

		final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		try{
			NetworkInfo activeNetwork=connectivityManager.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isConnected()) {
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
