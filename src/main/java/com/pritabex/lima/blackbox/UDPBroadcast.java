/*
 * Sends a JSON invitation, carrying the address from Util.getWifiApIpAddress and the TCP reply
 * port, to port 8778 every 2 seconds until stopped. The message is built once when the object is
 * created, and if Util.isApOn is false when the thread starts it exits without sending. stopSender
 * ends the loop by clearing running, waking the wait and closing the socket.
 */
package com.pritabex.lima.blackbox;

import android.util.Log;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.socket.SocketConnector;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class UDPBroadcast extends Thread {
    public static final int PORT = 8778;

    private String tag = UDPBroadcast.class.getSimpleName();
    protected Object lock = new Object();

    private boolean running = true;
    private DatagramSocket socket = null;
    private String broadcastMessage = buildMessage();

    private String buildMessage() {
        String ipAddress = Util.getWifiApIpAddress();

        Map<String, String> jsonMap = new HashMap<String, String>();

        try {
            jsonMap.put("corp", "pritabex");
            jsonMap.put("ip", ipAddress);
            jsonMap.put("port", String.valueOf(TCPReceiver.PORT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result = JsonUtil.mapToJsonString(jsonMap);
        Logger.d(tag, "UdpBroadcastData() body : " + result);

        return result;
    }

    private String getBroadcastAddress() {
        String ipAddress = Util.getWifiApIpAddress();

        // replace the part after the third dot with 255
        int thirdDotPos = ipAddress.indexOf(".", ipAddress.indexOf(".", ipAddress.indexOf(".") + 1) + 1);

        return ipAddress.substring(0, thirdDotPos + 1) + "255";
    }

    @Override
    public void run() {
        try {
        	if (!com.pritabex.lima.util.Util.isApOn(DashcamApplication.getContext())) {
        		return;
        	}
            InetAddress serverAddr = InetAddress.getByName(SocketConnector.cameraAddress(getBroadcastAddress()));

            Log.d(tag, "serverAddr : " + serverAddr + " , PORT : " + PORT);

            byte[] buf = broadcastMessage.getBytes();
            socket = new DatagramSocket();
            DatagramPacket packet = null;
            while (running) {
                synchronized (lock) {
                    // Checked again under the lock because stopSender may have cleared running
                    // while this thread waited to enter.
                    if (!running) break;
                    if (serverAddr != null) {
                        packet = new DatagramPacket(buf, buf.length, serverAddr, PORT);

                        Logger.d(tag, "S: Sending Data : '" + new String(buf) + "'");
                    }

                    if (packet != null) {
                        socket.send(packet);
                        Logger.d(tag, "S: socket.send()");
                    }

                    // wait releases the lock, so stopSender can enter and notify to wake it before
                    // the 2 s are up.
                    lock.wait(2000);
                }

            }
        } catch (Exception e) {
            Logger.e(tag, "S: Exception : " + e.toString());
        } finally {
            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
        }
    }

    public void stopSender() {
        // Setting running before notify means the woken loop sees false and breaks; closing the
        // socket also makes a send in progress throw, which run catches and logs.
        this.running = false;
        synchronized (lock) {
            lock.notify();
        }
        if (socket != null && !socket.isClosed()) {
            socket.close();
            socket = null;
        }
    }
}
