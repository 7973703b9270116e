/*
 * Thread that opens one TCP data connection to the camera and reports the outcome to a listener.
 * connect checks the network and picks the server address. If the device's own access point is on,
 * it starts the thread at once. Otherwise it checks the Wi-Fi SSID and local IP, then either
 * requests a Wi-Fi network (API 21+) or reads the DHCP gateway before calling start. run opens the
 * socket on AMBA_DATA_PORT using serverIpAddress and any network socket factory, which must both
 * be set before start. It posts the result through the AmbaConnection handler. As a Thread, an
 * instance can be started only once.
 */
package com.pritabex.lima.amba.socket;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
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

public class BinarySocketConnector extends Thread {
    private static final String TAG = SocketConnector.class.getSimpleName();

    /**
     * Invoked on the AmbaConnection handler's thread, not the connector thread, with Nothing on
     * success or a failure reason.
     */
    public interface ConnectorListener {
        void onConnectorResult(BinarySocketConnector connector, Enums.AmbaDisconnectionReason reason);
    }

    /**
     * Bundles the connected socket with the streams taken from it right after connect.
     */
    public class SocketInfo {
        public Socket sock;
        public InputStream is;
        public OutputStream os;
    }

    private String serverIpAddress;
    private String deviceIpAddress;
    private SocketFactory socketFactory;
    private boolean connected;
    private ConnectorListener listener;
    /**
     * While true, connect keeps the caller's address instead of replacing it with the DHCP
     * gateway. It starts true, and setServerIpAddress sets it true again.
     */
    private boolean serverIpManuallySet = true;

    /**
     * Null until run opens the socket, and set back to null by closeDataSocket.
     */
    public SocketInfo dataSockInfo; // Data

    public static String formatIpv4(int s) {
        return String.format("%d.%d.%d.%d",
                (s & 0xff),
                (s & 0xff00) >> 8,
                (s & 0xff0000) >> 16,
                (s & 0xff000000) >>> 24);
    }

    /**
     * Closing the socket also closes its streams. The process network binding is cleared on API
     * 21+ even when no socket was open, which undoes the binding made in onAvailable.
     */
    private void closeDataSocket() {
        if (dataSockInfo != null) {
            try {
                dataSockInfo.sock.close();
            } catch (IOException e) {
                Logger.e(TAG, "Error closing data socket: " + e);
            }
            dataSockInfo = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * Uses the Wi-Fi network's socket factory when onAvailable has set one, so traffic goes over
     * that network; otherwise it uses a plain Socket. Any IOException, including a connect timeout
     * after CONNECT_TIMEOUT_MSEC, returns null, and run checks for that.
     */
    private SocketInfo openSocket(int port) {
        Socket sock;
        try {
            if (socketFactory != null) {
                sock = socketFactory.createSocket();
            } else {
                sock = new Socket();
            }

            SocketAddress address = new InetSocketAddress(SocketConnector.cameraAddress(serverIpAddress), port);
            sock.connect(address, AmbaConstant.CONNECT_TIMEOUT_MSEC);
            InputStream is = sock.getInputStream();
            OutputStream os = sock.getOutputStream();

            SocketInfo info = new SocketInfo();
            info.sock = sock;
            info.is = is;
            info.os = os;

            return info;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posting defers the call, so even the early failures in connect reach the listener after
     * connect has already returned false. listener is assigned at the start of connect, before any
     * of these calls.
     */
    private void notifyConnectorResult(final Enums.AmbaDisconnectionReason reason) {
        AmbaConnection conn = AmbaConnection.getInstance();
        conn.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectorResult(BinarySocketConnector.this, reason);
            }
        });
    }

    /**
     * Returns true once start has been called or a network request is pending; the actual result
     * comes later through the listener. The Wi-Fi checks return false after notifying, but a null
     * address with the access point on returns false without any listener call.
     */
    public boolean connect(final Context context, final ConnectorListener listener, String ipAdr) {
        this.listener = listener;
        this.serverIpAddress = ipAdr;

        final WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);

        // With the device's own access point on, all Wi-Fi checks are skipped and the given
        // address is used directly.
        if (Util.isApOn(DashcamApplication.getContext())) {
            if (this.serverIpAddress != null) {
                Logger.v(TAG, "<K>Gateway Address = " + this.serverIpAddress);
                start();
                return true;
            } else {
                Logger.v(TAG, "blackbox ip is null");
                return false;
            }
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();  // handle null when the Wi-Fi is not connected to a network
            if (wifiInfo == null) {
                Logger.w(TAG, "Wi-Fi is not connected to any active network");
                notifyConnectorResult(Enums.AmbaDisconnectionReason.NoWiFi);
                return false;
            }

            String currentSSID = wifiInfo.getSSID();
            if (currentSSID == null) {
                notifyConnectorResult(Enums.AmbaDisconnectionReason.InvalidSsid);
                return false;
            } else {
                // Android reports the SSID wrapped in double quotes, so they are stripped before
                // matching.
                if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
                    currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
                }
            }
            // check SSID is supported
            boolean valid = false;
            String[] supportedSSIDs =
                    DashcamApplication.getContext().getResources().getStringArray(R.array.supported_wifi_ssids);
            for (String ssid : supportedSSIDs) {
                // Each entry is used as a regex fragment and must be followed by any one character
                // and then one or more word characters. For an entry X, "X_1234" matches but "X"
                // alone does not, and matching ignores case.
                Pattern wPattern = Pattern.compile("^\"?" + ssid + ".\\w+\"?$", Pattern.CASE_INSENSITIVE);
                Matcher wMatcher = wPattern.matcher(currentSSID);
                if(wMatcher.matches()==true) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                Logger.w(TAG, "Wi-Fi SSID is invalid. Current SSID: " + currentSSID);
                notifyConnectorResult(Enums.AmbaDisconnectionReason.InvalidSsid);
                return false;
            }
            // check IP address
            int deviceIpAddr = wifiInfo.getIpAddress();
            Logger.v(TAG, "Wi-Fi SSID: " + currentSSID + " IP Addr: " + formatIpv4(deviceIpAddr));
            // getIpAddress returns 0 when no address has been assigned to the Wi-Fi interface.
            if (deviceIpAddr == 0) {
                Logger.w(TAG, "No Wi-Fi Address. Maybe did not get the DHCP Address");
                notifyConnectorResult(Enums.AmbaDisconnectionReason.NoLocalIpAddress);
                return false;
            }
            deviceIpAddress = formatIpv4(deviceIpAddr);
            // Get Gateway address and connect
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                //set the transport type do WIFI
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                final ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Logger.v(TAG, "Requesting Network...");
                // requestNetwork returns at once, so connect returns true before the thread
                // starts. start is called later from onAvailable.
                connectivityManager.requestNetwork(builder.build(),
                        new ConnectivityManager.NetworkCallback() {
                    @Override
                    @TargetApi(21)
                    public void onAvailable(Network network) {
                        // Use the network to connect. With API 23 onwards you need to use
                        // Network object to bind to a process
                        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                            // Binding applies to the whole process, not just this socket;
                            // closeDataSocket clears it.
                            connectivityManager.bindProcessToNetwork(network);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }

                        Logger.d(TAG, "Default network set to Wi-Fi");
                        int ipAddr = wifiManager.getDhcpInfo().gateway;
                        String gatewayAddress = formatIpv4(ipAddr);
                        if (!serverIpManuallySet) {
                            serverIpAddress = gatewayAddress;
                        }
                        Logger.v(TAG, "<L>Gateway Address = " + serverIpAddress + " Hex = " + Integer.toHexString(ipAddr));
                        // Unregistering stops later onAvailable calls, which would call start a
                        // second time on the same Thread.
                        connectivityManager.unregisterNetworkCallback(this);
                        // Must be set before start, because openSocket reads it on the new thread.
                        socketFactory = network.getSocketFactory();
                        // start throws IllegalThreadStateException if this thread has already been
                        // started; the error is logged and not reported to the listener.
                        try {
                            start();
                        } catch (Exception e) {
                            Logger.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                });
            } else {
                // Before API 21 there is no network binding: socketFactory stays null and
                // openSocket uses a plain Socket.
                int ipAddr = wifiManager.getDhcpInfo().gateway;
                String gatewayAddress = formatIpv4(ipAddr);
                if (!this.serverIpManuallySet) {
                    this.serverIpAddress = gatewayAddress;
                }
                Logger.v(TAG, "<K>Gateway Address = " + this.serverIpAddress + " Hex = " + Integer.toHexString(ipAddr));
                start();
            }
            return true;
        }
    }

    // An explicit request to close the connection
    public void disconnect() {
        // Closes the data socket and clears the process network binding; the connected flag is
        // left as it is.
        closeDataSocket();
    }

    public String getDeviceIpAddr() {
        return this.deviceIpAddress;
    }

    public String getServerIpAddress() {
        return this.serverIpAddress;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs once on this thread. On failure closeDataSocket still runs, releasing the process
     * network binding even though no socket was opened.
     */
    public void run() {
        Enums.AmbaDisconnectionReason reason;

        // Open the data connection to the device.
        dataSockInfo = openSocket(AmbaConstant.AMBA_DATA_PORT);
        if (dataSockInfo == null) {
            closeDataSocket();
            reason = Enums.AmbaDisconnectionReason.ConnectionFailure;
        } else {
            connected = true;
            reason = Enums.AmbaDisconnectionReason.Nothing;
        }
        notifyConnectorResult(reason);
    }

    /**
     * connect assigns serverIpAddress from its own argument, so a value set here before connect is
     * replaced. Once start has been called, the value only matters if set before run reads it.
     */
    public void setServerIpAddress(String ipAddr) {
        this.serverIpManuallySet = true;
        this.serverIpAddress = ipAddr;
    }
}
