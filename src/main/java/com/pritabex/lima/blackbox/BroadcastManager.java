/*
 * Runs a device search: request clears the list, arms an optional timeout, tells the listener the
 * search started, and then starts a TCP receiver and a UDP broadcaster. Replies arrive on the
 * TCPReceiver thread through onResponseData and are posted to the handler, where new uuids are
 * added to deviceListArrayList and the listener is told. The timeout message or an explicit cancel
 * stops both threads, and the cancelled flag keeps late replies out of the list. The handler is
 * bound to the looper of the thread that constructs the manager.
 */
package com.pritabex.lima.blackbox;

import android.os.Handler;
import android.os.Message;

import com.pritabex.lima.listener.IBroadcastDeviceListener;
import com.pritabex.lima.listener.ITcpReceiverListener;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UDP 브로드캐스트로 블랙박스를 검색하고 TCP로 응답을 수신하는 기능 구현
 */
public class BroadcastManager extends Thread implements ITcpReceiverListener {
    private final String tag = BroadcastManager.class.getSimpleName();
    public IBroadcastDeviceListener listener;

    public ArrayList<BroadcastDeviceEntry> deviceListArrayList = new ArrayList<BroadcastDeviceEntry>();
    private long duration;
    private TCPReceiver tcpReceiver;
    private UDPBroadcast udpBroadcast;
    private boolean cancelled = false;
    private final int messageId = 0;

    private static BroadcastManager singleton = null;

    public static BroadcastManager getSingleton() {
        if (singleton == null) {
            singleton = new BroadcastManager();
        }
        return singleton;
    }

    public BroadcastManager() {
    }

    private boolean isTcpRunning() {
        // True only when a receiver exists and its thread has not finished, so a finished thread
        // is replaced on the next start.
        return !(tcpReceiver == null || !tcpReceiver.isAlive());
    }

    private void startTcpThread() {
        if (!isTcpRunning()) {
            Logger.d(tag, "tcpThread create");
            tcpReceiver = new TCPReceiver(this);
            tcpReceiver.start();
        }
    }

    private void stopTcpThread() {
        if (isTcpRunning()) {
            tcpReceiver.stopReceive();
            tcpReceiver = null;
        }
    }

    private boolean isUdpRunning() {
        return !(udpBroadcast == null || !udpBroadcast.isAlive());
    }

    private void startUdpThread() {
        if (!isUdpRunning()) {
            Logger.d(tag, "udpThread create");
            udpBroadcast = new UDPBroadcast();
            udpBroadcast.start();
        }
    }

    private void stopUdpThread() {
        if (isUdpRunning()) {
            udpBroadcast.stopSender();
            udpBroadcast = null;
        }
    }

    /**
     * Works when nothing is running, since each stop only acts on a live thread. Removing messages
     * with what 0, the messageId, drops a pending timeout so a cancelled search does not report
     * completion later.
     */
    public void cancel() {
        Logger.d(tag, "cancel");
        cancelled = true;
        handler.removeMessages(0);
        stopTcpThread();
        stopUdpThread();
    }

    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == messageId) {
                Logger.d(tag, "handleMessage receive...");
                if (listener != null) {
                    Logger.d(tag, "onSearchBlackboxComplete call");
                    listener.onSearchBlackboxComplete();
                    // Completion is reported before cancel stops the threads and clears the
                    // timeout.
                    cancel();
                }
            }
            return false;
        }
    });

    /**
     * Called on the TCP receiver thread; the reply is handed to the handler's thread, where the
     * list is kept and the listener is called, as the completion callback is.
     */
    @Override
    public void onResponseData(final String data) {
        Logger.d(tag, "accept data : " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Replies already posted when cancel ran are dropped here instead of being added.
                if (cancelled) return;
                if (addDeviceEntry(data)) {
                    Logger.d(tag, "onAddBlackboxList call");
                    listener.onAddBlackboxList();
                }
            }
        });
    }


    /**
     * Returns true only for a reply whose uuid is not yet in the list; malformed JSON or a missing
     * uuid, model or ip key makes getString throw and the reply is skipped. Example: two replies
     * with uuid "a" add one entry, and only the first triggers onAddBlackboxList.
     */
    private boolean addDeviceEntry(String data) {
        BroadcastDeviceEntry broadcastDeviceEntry = new BroadcastDeviceEntry();

        try {
            JSONObject broadcastMessage = new JSONObject(data);

            String uuid = broadcastMessage.getString(BroadcastDeviceEntry.BLACKBOX_UUID).toString();

            boolean add = true;

            for (int i = 0; i < deviceListArrayList.size(); i++) {
                BroadcastDeviceEntry deviceEntry = deviceListArrayList.get(i);
                if (deviceEntry.getValue(BroadcastDeviceEntry.BLACKBOX_UUID).equals(uuid)) {
                    add = false;
                    break;
                } else {
                    add = true;
                }
            }

            // Only uuid, model and ip are stored; the other key constants stay unset and read as
            // "".
            if (add) {
                Logger.d(tag, "add Entry");
                broadcastDeviceEntry.setValue(BroadcastDeviceEntry.BLACKBOX_UUID, broadcastMessage.getString(BroadcastDeviceEntry.BLACKBOX_UUID).toString());
                broadcastDeviceEntry.setValue(BroadcastDeviceEntry.BLACKBOX_MODEL, broadcastMessage.getString(BroadcastDeviceEntry.BLACKBOX_MODEL).toString());
                broadcastDeviceEntry.setValue(BroadcastDeviceEntry.BLACKBOX_IP_ADDRESS, broadcastMessage.getString(BroadcastDeviceEntry.BLACKBOX_IP_ADDRESS).toString());
                deviceListArrayList.add(broadcastDeviceEntry);
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 블랙박스 검색을 시작하고, duration이 0이 아니면 그 시간 후에 검색을 완료한다.
     */
    public boolean request(IBroadcastDeviceListener listener, long duration) {
        this.listener = listener;
        this.duration = duration;
        Logger.d("KCCHO", "BroadcastManager request, duration : "
                + duration);
        boolean success = true;

        // Stops any earlier search and its timeout before reusing the shared list and threads.
        cancel();

        cancelled = false;
        deviceListArrayList.clear();

        // Example: duration 5000 sends message 0 to arrive 5 s later and finish the search;
        // duration 0 leaves it running until cancel is called.
        if (duration != 0) {
            Logger.d(tag, "handleMessage start");
            Message msg = handler.obtainMessage(messageId);
            handler.sendMessageDelayed(msg, duration);
        }

        listener.onSearchBlackboxStart();

        // The threads start 100 ms later on the caller's looper, after onSearchBlackboxStart has
        // returned, with the TCP receiver thread started before the broadcaster.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startTcpThread();
                startUdpThread();
            }
        }, 100);

        return success;
    }
}
