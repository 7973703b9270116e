/*
 * Listens on TCP port 7887 for device replies, one connection at a time. run accepts a client,
 * waits for its first byte, checks how much arrived, reads it as text, hands the string to the
 * listener, then writes a JSON success response and closes the connection. stopReceive, called
 * from another thread, clears running and closes the sockets so a blocked accept or read fails and
 * the loop ends.
 */
package com.pritabex.lima.blackbox;

import com.pritabex.lima.listener.ITcpReceiverListener;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

public class TCPReceiver extends Thread {
    private final String tag = TCPReceiver.class.getSimpleName();

    /**
     * UDPBroadcast puts this port in its message as the place to reply.
     */
    public static final int PORT = 7887;

    private ServerSocket serverSocket = null;
    private Socket socket = null;

    private BufferedReader reader = null;
    private BufferedWriter writer = null;

    private boolean connected = false;
    private int duration = 0;

    private boolean running = true;

    private ITcpReceiverListener listener;

    public TCPReceiver(ITcpReceiverListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts 1 to 100 bytes available; 0 means the client closed without sending.
     */
    private boolean isInvalidLength(int data) {
        // Example: 0 or 150 available bytes are invalid, 40 is valid.
        if (data <= 0 || 100 < data) return true;
        return false;
    }

    @Override
    public void run() {
        try {
            running = true;
            Logger.d(tag, "S: Connecting... PORT : "+PORT);

            // If binding fails, the outer catch logs it and calls stopReceive, ending the thread.
            serverSocket = new ServerSocket(PORT);
            serverSocket.setReuseAddress(true);

            while (running) {
                try {
                    synchronized (this) {
                        socket = serverSocket.accept();
                        
                        Logger.d(tag, "S: Receiving...");
                        BufferedInputStream in = waitForData(socket);
                        // available counts the bytes waitForData already buffered plus those
                        // readable without blocking, so it measures what had arrived by then.
                        int retry = in.available();
                        Logger.d(tag, "S: available : " + retry);
                        // An empty or oversized connection gets one more chance: the next client
                        // is accepted and checked the same way, and a second failure stops the
                        // receiver entirely rather than only dropping the connection.
                        if (isInvalidLength(retry)) {
                            socket = serverSocket.accept();
                            in = waitForData(socket);
                            retry = in.available();
                            Logger.d(tag, "S: re available : " + retry);
                            if (isInvalidLength(retry)) {
                                Logger.d(tag, "S: Fail...");
                                stopReceive();
                                break;
                            }
                        }

                        reader = new BufferedReader(new InputStreamReader(in));
                        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                        char buff[] = new char[1024];
                        int read = 0;
                        StringBuilder sb = new StringBuilder();

                        // Characters are read only while the reader reports them ready, so reading
                        // stops at whatever has arrived instead of waiting for end of stream; more
                        // than 1024 characters raises an exception that the inner catch logs, and
                        // no response is written.
                        while (reader.ready()) {
                            int data = reader.read();
                            if (data >= 0) {
                                buff[read] = (char) data;
                                read++;
                                Logger.d(tag, "S: [" + read + "]data : " + (char)data);
                            } else {
                                Logger.d(tag, "S: return data < 0");
                                break;
                            }
                        }

                        String incomingMsg = sb.append(new String(buff, 0, read)).toString();

                        Logger.d(tag, "S: incomingMsg : " + incomingMsg);

                        if (listener != null) {
                            // The listener is called on this receiver thread before the response
                            // is sent.
                            listener.onResponseData(incomingMsg);
                        }

                        HashMap<String, String> response = new HashMap<String, String>();
                        response.put("corp", "pritabex");
                        response.put("rval", "success");

                        String responseMessage = JsonUtil.mapToJsonString(response);

                        writer.write(responseMessage);
                        writer.flush();
                        // Closing the writer also closes the socket's stream and so the socket
                        // itself; the finally block then finds it closed.
                        writer.close();

                        Logger.d(tag, "S: tcp response : "+responseMessage);
                    }
                } catch (Exception e) {
                    Logger.e(tag, "S: Exception : " + e.toString());
                    e.printStackTrace();
                } finally {
                    // Runs for every accepted client, including the failure path; an exception
                    // from these closes reaches the outer catch and ends the thread.
                    Logger.d(tag, "S: client close");
                    if (reader != null)
                        reader.close();

                    if (writer != null)
                        writer.close();

                    if (socket != null && !socket.isClosed()) {
                        socket.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(tag, "S2: Exception : " + e.toString());
            e.printStackTrace();
            stopReceive();
        }

    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Blocks until the client has sent its first data or closed the connection.
     */
    private BufferedInputStream waitForData(Socket socket) throws IOException {
        BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
        // Marking before the one-byte read and resetting after it keeps that byte in the buffer
        // for the reader; at end of stream read returns -1 and available then reads 0.
        in.mark(1);
        in.read();
        in.reset();
        return in;
    }

    public void stopReceive() {
        Logger.d(tag, "stopReceive()");
        try {
            // Closing the server socket makes a blocked accept throw; the inner catch logs it and
            // the loop then sees running false and exits.
            running = false;

            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
                serverSocket = null;
            }

            if (socket != null && !socket.isClosed()) {
                socket.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
