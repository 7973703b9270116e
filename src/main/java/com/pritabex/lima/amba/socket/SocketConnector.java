/*
 * Works out the camera's address and opens the command socket on a separate thread, then reports
 * the outcome to a ConnectorListener on the connection handler's thread. connect() takes one of
 * three routes. With the phone's hotspot on, it uses the given address at once. Otherwise it
 * checks the Wi-Fi link, SSID and local address; on Lollipop and later it then waits for a Wi-Fi
 * network, binds the process to it and uses its socket factory, while older versions take the DHCP
 * gateway directly. Each route ends in start(), and run() reports Nothing on success or
 * ConnectionFailure.
 */
package com.pritabex.lima.amba.socket;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;

/**
 * This class does the following.
 * 1. Checks that the connected Wi-Fi SSID is a supported one.
 * 2. Gets the inet address that the dashcam is listening for a client.
 *   - the inet address is the gateway address which a router gives to
 *     this client.
 * 3. Binds the process to the Wi-Fi network and takes its socket factory.
 * 4. Opens the command socket and notifies the result
 *   using the given listener.
 *
 */
public class SocketConnector extends Thread {
	private static final String TAG = SocketConnector.class.getSimpleName();
	private ConnectorListener connectorListener;
	/**
	 * A socket together with its two streams, as opened by openSocket().
	 */
	public class SocketInfo {
		public Socket sock;
		public InputStream is;
		public OutputStream os;
	}

	public SocketInfo cmndSockInfo;
	public SocketInfo dataSockInfo;
	private String serverIpAddress;
	/**
	 * Set by setServerIpAddress(). While it is true, the gateway lookups in connect() leave
	 * serverIpAddress as it stands.
	 */
	private boolean serverIpOverridden = false;
	private String deviceIpAddress;
	private boolean connected;
	/**
	 * Set only on the Lollipop route, so that sockets are created on the requested Wi-Fi network;
	 * null means a plain Socket is used.
	 */
	private SocketFactory socketFactory;

	public interface ConnectorListener {
		void onConnectorResult(SocketConnector connector,
				Enums.AmbaDisconnectionReason reason);
	}

	/**
	 * The address the camera is dialled at: the JVM system property dashcam.camera.host when it is
	 * set (a camera stand-in off the phone), otherwise the given address, as on a phone.
	 */
	public static String cameraAddress(String ipAddress) {
		return System.getProperty("dashcam.camera.host", ipAddress);
	}

	/**
	 * Prints the lowest byte first; for example, 0x0A01A8C0 gives 192.168.1.10.
	 */
	public static String formatIpv4(int ipAddress) {
	    return String.format("%d.%d.%d.%d",
	            (ipAddress & 0xff),
	            (ipAddress >> 8 & 0xff),
	            (ipAddress >> 16 & 0xff),
	            (ipAddress >> 24 & 0xff));
	}

	private void closeSockets() {
		if (cmndSockInfo != null) {
			try {
				cmndSockInfo.sock.close();
			} catch (IOException e) {
				Logger.e(TAG, "Error closing command socket: " + e);
			}
			cmndSockInfo = null;
		}
		if (dataSockInfo != null) {
			try {
				dataSockInfo.sock.close();
			} catch (IOException e) {
				Logger.e(TAG, "Error closing data socket: " + e);
			}
			dataSockInfo = null;
		}

		// Releases the process binding that connect() sets on the Wi-Fi route.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager.setProcessDefaultNetwork(null);
		}
	}

	private SocketInfo openSocket(int port) {
		Socket socket = null;
		Exception ex = null;
		try{
			if (socketFactory != null) {
				socket = socketFactory.createSocket();
			} else {
				socket = new Socket();
			}

			SocketAddress address = new InetSocketAddress(cameraAddress(serverIpAddress), port);
			// Blocks this thread for at most the connect timeout. Any IOException, including a
			// timeout, makes the method return null.
			socket.connect(address, AmbaConstant.CONNECT_TIMEOUT_MSEC);

			InputStream is = socket.getInputStream();
			OutputStream os = socket.getOutputStream();

			SocketInfo socketInfo = new SocketInfo();
			socketInfo.sock		= socket;
			socketInfo.is		= is;
			socketInfo.os		= os;
			return socketInfo;
		} catch (IOException e) {
			ex = e;
		}
		if (ex != null) {
			ex.printStackTrace();
		}
		return null;
	}

	private void notifyResult(final Enums.AmbaDisconnectionReason reason) {
		// The listener runs on the connection handler's thread, not on this connector thread.
		Handler handler = AmbaConnection.getInstance().getHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				connectorListener.onConnectorResult(SocketConnector.this, reason);
			}
		});
	}

	public boolean connect(Context context, ConnectorListener listener, String ipAddress) {
		connectorListener = listener;
		this.serverIpAddress = ipAddress;
		final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		// In hotspot mode the caller's address is used as it is, and a null address returns false
		// without notifying the listener.
		if (Util.isApOn(DashcamApplication.getContext())) {
			if(this.serverIpAddress != null) {
				Logger.v(TAG, "<K>Gateway Address = " + this.serverIpAddress);
				this.start();
				return true;
			} else {
				Logger.v(TAG, "blackbox ip is null");
				return false;
			}
		} else {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				Logger.w(TAG, "Wi-Fi is not connected to any active network");
				notifyResult(Enums.AmbaDisconnectionReason.NoWiFi);
				return false;
			}

			String ssidStr = wifiInfo.getSSID();
			if (ssidStr == null) {
				notifyResult(Enums.AmbaDisconnectionReason.InvalidSsid);
				return false;
			}
			// This is the part to check the valid SSID.
			if (ssidStr.startsWith("\"") && ssidStr.endsWith("\"")) {
				ssidStr = ssidStr.substring(1, ssidStr.length()-1);
			}

			Resources res = DashcamApplication.getContext().getResources();
			String[] regexes = res.getStringArray(R.array.supported_wifi_ssids);
			boolean valid = false;
			for (String regex : regexes) {
				// Each entry must match at the start of the SSID and be followed by any one
				// character and then one or more word characters, ignoring case; with an entry
				// CAM, cam_01 matches but cam alone does not.
				Pattern pattern = Pattern.compile("^\"?" + regex + ".\\w+\"?$", Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(ssidStr);
				if (matcher.matches()) {
					valid = true;
					break;
				}
			}

	  		if (!valid) {
	  			Logger.w(TAG, "Wi-Fi SSID is invalid. "
	  					+ "Current SSID: " + ssidStr);
	  			notifyResult(Enums.AmbaDisconnectionReason.InvalidSsid);
				return false;
			}

	  		int ip = wifiInfo.getIpAddress();
	  		Logger.v(TAG, "Wi-Fi SSID: " + ssidStr
					+ " IP Addr: " + formatIpv4(ip));
			// Zero means no address has been assigned to this device.
			if (ip == 0) {
				Logger.w(TAG, "No Wi-Fi Address. Maybe did not get the DHCP Address");
				notifyResult(Enums.AmbaDisconnectionReason.NoLocalIpAddress);
				return false;
			}

			deviceIpAddress = SocketConnector.formatIpv4(ip);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				NetworkRequest request = new NetworkRequest.Builder()
					.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
					.build();
				final ConnectivityManager connectivityManager =
					(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

				// Add a listener for network callbacks
				Logger.v(TAG, "Requesting Network...");
				// The request is asynchronous, so connect() returns true before the socket is
				// tried, and the result arrives later through notifyResult().
				connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onAvailable(Network network) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							connectivityManager.bindProcessToNetwork(network);
						} else {
							ConnectivityManager.setProcessDefaultNetwork(network);
						}
						Logger.d(TAG, "Default network set to Wi-Fi");

						int ip = wifiManager.getDhcpInfo().gateway;
						String inetAddress = formatIpv4(ip);

						// The older route below uses the gateway without this mapping.
						if (!serverIpOverridden) {
							// on this gateway the camera listens on .10
							if (inetAddress.equals("192.168.225.1")) {
								serverIpAddress = "192.168.225.10";
							} else {
								serverIpAddress = inetAddress;
							}
						}

						Logger.v(TAG, "<L>Gateway Address = " + serverIpAddress +
							" Hex = " + Integer.toHexString(ip));

						// Unregistered at once, so the process is bound and the thread started
						// only for the first available network.
						connectivityManager.unregisterNetworkCallback(this);
						socketFactory = network.getSocketFactory();
						// A Thread can be started only once. A failing start() is logged, and no
						// result is reported.
						try {
							start();
						} catch (Exception e) {
							Logger.e(TAG, Log.getStackTraceString(e));
						}
					}
				});
			} else {
				int gateway = wifiManager.getDhcpInfo().gateway;
				String inetAddress = formatIpv4(gateway);

				if (!serverIpOverridden) {
					serverIpAddress = inetAddress;
				}
				Logger.v(TAG, "<K>Gateway Address = " + serverIpAddress +
						" Hex = " + Integer.toHexString(ip));

				start();
			}
			return true;
		}
	}

	public void disconnect() {
		closeSockets();
	}

	public String getDeviceIpAddr() {
		return deviceIpAddress;
	}

	public String getServerIpAddress() {
		return serverIpAddress;
	}

	public boolean isConnected() {
		return connected;
	}

	@Override
	public void run() {
		cmndSockInfo = openSocket(AmbaConstant.AMBA_COMMAND_PORT);
		Enums.AmbaDisconnectionReason result = Enums.AmbaDisconnectionReason.Nothing;
		// Only the command socket is opened here. On failure, closeSockets() also clears the
		// network binding before the result is reported.
		if (cmndSockInfo != null) {
			connected = true;
		} else {
			closeSockets();
			result = Enums.AmbaDisconnectionReason.ConnectionFailure;
		}

		notifyResult(result);
	}

	/**
	 * Sets the flag that stops the gateway lookups in connect() from replacing serverIpAddress.
	 * connect() itself still assigns its ipAddress argument first.
	 */
	public void setServerIpAddress(String serverIpAddress) {
		this.serverIpOverridden = true;
		this.serverIpAddress = serverIpAddress;
	}
}
