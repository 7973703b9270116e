/*
 * Keeps one shared link to the device: app operations become JSON command requests on a command
 * socket, and file contents travel over a separate binary data socket. Requests wait in
 * pendingMessages and only the head is written. The next one goes out after handleResponse matches
 * a reply by id and runs its response block, and the reader listener then calls
 * writePendingCommand again. Public operations are gated by commandState: they start only from
 * Ready, switch to their own state, and their final response block puts Ready back. Unsolicited
 * notifications finish uploads and downloads or end the link, and the writer's periodic tick
 * enforces the idle deadline and the wait for each reply, ending in disconnectInternally.
 */
package com.pritabex.lima.amba.core;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaByteResultListener;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.AmbaDownloadListener;
import com.pritabex.lima.amba.protocol.AmbaFileListener;
import com.pritabex.lima.amba.protocol.AmbaLiveStatusListener;
import com.pritabex.lima.amba.protocol.AmbaResultJsonListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.AmbaUploadListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.socket.BinarySocketConnector;
import com.pritabex.lima.amba.socket.BinarySocketReader;
import com.pritabex.lima.amba.socket.BinarySocketWriter;
import com.pritabex.lima.amba.socket.JsonSocketReader;
import com.pritabex.lima.amba.socket.JsonSocketWriter;
import com.pritabex.lima.amba.socket.SocketConnector;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.firmware.FirmwareManager;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries all state for one link at a time, and every connect method first tears down
 * the previous link through resetConnection. Some state is not cleared by that teardown: the
 * registered listeners, the cached remote status, the downloaded setting and the model id.
 */
public class AmbaConnection {

    static final String TAG = "AmbaConnection";

    private static AmbaConnection _instance = null;

    /**
     * Creates the instance lazily on the first call, with no synchronization. The constructor
     * starts the worker HandlerThread, and mainHandler binds to the looper of whichever thread
     * makes this first call, so that thread needs a looper.
     */
    public static AmbaConnection getInstance() {
        if (_instance == null) {
            _instance = new AmbaConnection();
        }
        return _instance;
    }

    /**
     * Model that getModelId reports until setModelName is called; disconnectInternally puts
     * modelId back to this value.
     */
    private static final Enums.AmbaModel defaultModel = Enums.DEFAULT_MODEL;

    private AmbaSetting setting;

    /**
     * Idle timeout in minutes. connect sets it to 2 and both connectClient variants set it to 10;
     * extendTimeout turns it into timeoutDeadline.
     */
    private int timeoutMinutes;

    private Enums.AmbaConnectionState connectionState = Enums.AmbaConnectionState.NotConnected;

    public com.pritabex.lima.amba.protocol.Enums.AmbaDisconnectionReason getDisconnectionReason() {
        return disconnectionReason;
    }

    /**
     * Holds the first reason recorded since the last connect call. setDisconnectionReason ignores
     * later reasons until a connect method resets this to Nothing.
     */
    private com.pritabex.lima.amba.protocol.Enums.AmbaDisconnectionReason disconnectionReason = Enums.AmbaDisconnectionReason.Nothing;
    /**
     * Copy-on-write, so a listener can add or remove listeners while notifyListeners is iterating
     * without a ConcurrentModificationException.
     */
    private List<AmbaConnectionListener> connectionListeners = new CopyOnWriteArrayList<AmbaConnectionListener>();
    Enums.AmbaModel modelId = defaultModel;

    public Context getContext() {
        return context;
    }

    /**
     * Reads the cached device status. It is only as current as the last device status reply stored
     * through requestStatus, for example by requestDeviceInfo, switchCamera or updateDeviceStatus.
     */
    public boolean isPreviewingFront() {
        return this.remoteStatus.device.front;
    }

    /**
     * Asks the device for its access point status and copies the ssid, password, index and
     * phone_id reply fields under upper-case keys into a new JSONObject. It requires Ready but
     * does not change commandState while the request is pending, so other gated calls can still be
     * queued behind it.
     */
    public void BlakcboxApInfo(final AmbaResultJsonListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }
        sendCommandWithParam(AmbaConstant.AMBA_TW_GET_STATUS, "ap_info", new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Log.d("message", "ap_info response: " + msg.getType());
                String ssid=msg.getStringParam("ssid");
                String password=msg.getStringParam("password");
                String index=msg.getStringParam("index");
                String phone_id=msg.getStringParam("phone_id");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("SSID",ssid);
                    obj.put("PASSWORD",password);
                    obj.put("INDEX",index);
                    obj.put("PHONE_ID",phone_id);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {

                        commandState = AmbaCommandState.Ready;
                        listener.onResult(false,obj);

                    }
                }
                if (listener != null) {
                    commandState = AmbaCommandState.Ready;
                    listener.onResult(true,obj);

                }
            }
        });
    }

    /**
     * Selects a stored hotspot by index with the parameter hotspot_index;N, so index 2 sends
     * hotspot_index;2. Once the device acknowledges, disconnectInternally runs before the listener
     * is told, so connection listeners get the Disconnecting change before this listener gets
     * true.
     */
    public void setHotspotIndex(int index, final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }
        sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS, "hotspot_index;"+index, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                disconnectInternally();
                if (listener != null) {
                    commandState = AmbaCommandState.Ready;
                    listener.onResult(true);

                }
            }
        });
    }
    /**
     * Adds a hotspot with the parameter hotspot_add;ssid,password, with the two values joined by a
     * comma and no escaping. The log line carries only the SSID.
     */
    public void addHotspot(String ssid,String password,final AmbaResultListener listener)
    {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        String param = "hotspot_add;"+ssid+","+password;
        Log.d("check","check param = hotspot_add;"+ssid);
        sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS,param, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Log.d("message",msg.getJsonString());
                if (listener != null) {
                    commandState = AmbaCommandState.Ready;
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Removes a hotspot with hotspot_del;ssid,password, built the same way as in addHotspot, and
     * reports true once the reply arrives.
     */
    public void deleteHotspot(String ssid, String password, final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS, "hotspot_del;" + ssid + "," + password, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Log.d(TAG, msg.getJsonString());
                if (listener != null) {
                    commandState = AmbaCommandState.Ready;
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Fire-and-forget rename: sends hotspot_rename;index,ssid,password and only logs the reply, so
     * the caller gets no result.
     */
    public void renameHotspot(int index, String ssid, String password) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }
        sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS, "hotspot_rename;" + index + "," + ssid + "," + password, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Log.d("message", msg.getJsonString());
            }
        });
    }

    /**
     * Moves commandState to GetFileList and queues a hotspot_info status request whose reply goes
     * to HotspotListFetchBlock together with the credentials and listener. Ready is not restored
     * here, and until something sets it back every Ready-gated call returns without acting.
     */
    public void infoHotspot(String ssid, String password, AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.GetFileList;
        sendCommandWithParam(AmbaConstant.AMBA_TW_GET_STATUS, "hotspot_info", new HotspotListFetchBlock(this, ssid, password, listener));
    }

    /**
     * Sends wifi_mode;ap when apMode is true and wifi_mode;sta otherwise. There is no callback,
     * and the reply is only logged.
     */
    public void changeWifiMode(boolean apMode) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS, apMode ? "wifi_mode;ap" : "wifi_mode;sta", new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Log.d("message", msg.getJsonString());
            }
        });
    }

    /**
     * The current long-running operation. Ready means free: most public operations refuse to start
     * unless the state is Ready, switch it to their own value, and put Ready back from their final
     * response block. clearVariables sets Null on teardown, and sendResultCommand also takes Null
     * to mean no gating at all.
     */
    protected enum AmbaCommandState {
        Null,
        Ready,
        StartSession,
        DownloadFile,
        EndSession,
        GetFileList,
        CancelDownload,
        FileInfo,
        DeleteFile,
        SaveSetting,
        ResetSetting,
        StartLive,
        StopLive,
        GetLiveStatus,
        SetVoiceRecording,
        UpdateRemoteStatus,
        FormatMemoryCard,
        CopyDualSavesToMemoryCard,
        DeleteDualSaves,
        ResetGps,
        ResetWifi,
        SwitchCamera,
        FirmwareUpgrade,
        SystemReset,
        front_only,
        SyncTime,
        Count
    }

    /**
     * Work list for deleteFiles: a copy of the caller's files sorted by descending index, so
     * indices 3, 7, 5 become 7, 5, 3. It also holds the position of the next file and the listener
     * that gets progress.
     */
    protected class DeleteContext {
        ArrayList<AmbaFile> files;
        int fileIndex;
        AmbaFileListener fileListener;

        public DeleteContext(ArrayList<AmbaFile> list) {
            // Copying first means the sort does not reorder the caller's list.
            this.files = new ArrayList<AmbaFile>(list);
            // highest index first
            Collections.sort(this.files, new Comparator<AmbaFile>() {
                @Override
                public int compare(AmbaFile left, AmbaFile right) {
                    int leftIndex = left.index;
                    int rightIndex = right.index;
                    if (leftIndex > rightIndex) {
                        return -1;
                    }
                    if (leftIndex < rightIndex) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Work list for downloadFiles. Unlike DeleteContext it holds the caller's list itself, not a
     * copy, and fileIndex is the file whose transfer is running or about to start.
     */
    protected class DownloadContext {
        ArrayList<AmbaFile> files;
        int fileIndex;
        AmbaDownloadListener downloadListener;

    }

    /**
     * Work list for firmware uploads. localPaths is looked up by fileIndex, so its keys must be 0
     * through size-1. The same offset is sent as the put offset and as the md5 start position for
     * every file.
     */
    protected class UploadContext {
        HashMap<Integer, String> localPaths;
        AmbaUploadListener uploadListener;
        int fileIndex;
        String remoteDir;

        public int offset;

        public String getCurrentLocalPath() {
            return localPaths.get(fileIndex);
        }

        /**
         * Reports (current path, index, count). After the last file, fileIndex equals the count,
         * so the final call reports a null path, for example (null, 3, 3) for three files.
         */
        public void reportFileProgress() {
            int count = localPaths.size();
            String currentFile = null;
            if (fileIndex < count) {
                currentFile = localPaths.get(fileIndex);
            }
            uploadListener.onFileProgress(currentFile, fileIndex, count);
        }
    }

    /**
     * True from the moment the head of pendingMessages is written until its reply is matched in
     * handleResponse. While it is true, writePendingCommand sends nothing and checkWaitingMessage
     * watches the head request for expiry.
     */
    boolean waitingForResponse;

    /**
     * Context from the most recent connect call; forceDisconnect uses it to reach the Wi-Fi system
     * service.
     */
    Context context;

    /**
     * connector supplies the command socket streams (cmndSockInfo) and binaryConnector supplies
     * the data socket streams (dataSockInfo). Every connect call replaces both.
     */
    private SocketConnector connector;
    BinarySocketConnector binaryConnector;

    /**
     * Reader and writer threads for the two sockets. Each reports errors and events through the
     * listener fields below, and teardown closes all four and sets them to null.
     */
    private JsonSocketReader commandReader;
    private JsonSocketWriter commandWriter;
    private BinarySocketReader dataReader;
    private BinarySocketWriter dataWriter;

    /**
     * Priorities passed to setPriority: 6 for the command writer and 3 for the data writer, which
     * ranks command traffic above bulk data.
     */
    private static final int COMMAND_PRIORITY = 6;

    private static final int DATA_PRIORITY = 3;

    /**
     * Receiver for the one transfer in progress. requestFileDownload replaces it, so data events
     * can reach only the most recently requested download.
     */
    private InteranlDownloadListener downloadListener;

    protected DownloadContext downloadContext;
    protected UploadContext uploadContext;
    /**
     * Run once by onUploadComplete when the device sends put_file_complete, then cleared.
     * uploadNextFile and uploadBytes each set it before queuing their put request.
     */
    protected AmbaMessage.AmbaResponseBlock uploadResponseBlock;

    /**
     * Refreshes the cached device status (getStatus passes the store flag) and reports true.
     * commandState stays Ready throughout.
     */
    public void requestDeviceInfo(final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        getStatus("device", new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);

                }
            }
        });
    }

    /**
     * Like disconnect, but without the connection-state check, and it also disconnects the phone's
     * Wi-Fi. After the switch-to-main reply it sends app-disconnect; after that reply it queues
     * stop-session, calls WifiManager.disconnect and tears down immediately without waiting for
     * the stop-session reply. Setting EndSession first makes every Ready-gated call refuse to
     * start during the shutdown.
     */
    public void forceDisconnect() {
        String TAG = "forceDisconnect()";
        Logger.v(AmbaConnection.TAG, TAG);
        if (connector == null) {
            Logger.e(AmbaConnection.TAG, "Connector is null on " + TAG);
            return;
        }
        commandState = AmbaCommandState.EndSession;
        setDisconnectionReason(Enums.AmbaDisconnectionReason.ByUser);

        sendCommand(AmbaConstant.AMBA_TW_APP_SWITCH_TO_MAIN, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Logger.d(AmbaConnection.TAG, "AMABA_TW_APP_SWITCH_TO_MAIN RESPONSE = " + msg.getJsonString());
                AmbaConnection.this.sendCommand(AmbaConstant.AMBA_TW_APP_DISCONNECT, new AmbaMessage.AmbaResponseBlock() {
                    @Override
                    public void onResponse(AmbaJsonMessage msg) {
                        Log.d(AmbaConnection.TAG, "AMBA_TW_APP_DISCONNECTED RESPONSE = " + msg.getJsonString());
                        AmbaConnection.this.sendCommand(AmbaConstant.AMBA_STOP_SESSION, new AmbaMessage.AmbaResponseBlock() {
                            @Override
                            public void onResponse(AmbaJsonMessage msg) {
                                Log.d(AmbaConnection.TAG, "AMBA_STOP_SESSION RESPONSE = " + msg.getJsonString());
                            }
                        });
						Logger.v(AmbaConnection.TAG, "forceDisconnect() wifimanaer disconnect");
                        // Uses the Context saved by the last connect call, so a connect method
                        // must have run before this.
                        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                        wifiManager.disconnect();
						disconnectInternally();
                    }
                });
            }
        });
    }

    /**
     * Connects in client mode without an address (null is passed) and with a 10-minute idle
     * timeout; success goes through clientConnectionListener to startClientSession.
     * resetConnection runs first, so the previous sockets and queued requests are gone before new
     * ones are created.
     */
    public void connectClient(Context ctx) {
        resetConnection();
        Logger.v(TAG, "clinet " + "connect()");
        context = ctx;
        // Reset to Nothing so that setDisconnectionReason can record the first reason for this new
        // session.
        disconnectionReason = Enums.AmbaDisconnectionReason.Nothing;
        commandState = AmbaCommandState.StartSession;
        connector = new SocketConnector();
        binaryConnector = new BinarySocketConnector();
        setConnectionState(Enums.AmbaConnectionState.Connecting);
        // This also resets timeoutDeadline, but checkExpirationTime ignores the deadline until the
        // state leaves Connecting.
        setTimeoutMinutes(10);
        connector.connect(ctx, clientConnectionListener, null);
    }

    /**
     * Same as connectClient(ctx), except that both the command and data connectors are pointed at
     * ip before connecting.
     */
    public void connectClient(Context ctx, String ip) {
        resetConnection();
        Logger.v(TAG, "clinet " + "connect() request ip : " + ip);
        context = ctx;
        disconnectionReason = Enums.AmbaDisconnectionReason.Nothing;
        commandState = AmbaCommandState.StartSession;
        connector = new SocketConnector();
        connector.setServerIpAddress(ip);
        binaryConnector = new BinarySocketConnector();
        binaryConnector.setServerIpAddress(ip);
        setConnectionState(Enums.AmbaConnectionState.Connecting);
        setTimeoutMinutes(10);
        connector.connect(ctx, clientConnectionListener, ip);
    }

    /**
     * Uses connectionListener, so success is followed by startConversation, and a 2-minute idle
     * timeout. connectClient instead uses the client session and 10 minutes.
     */
    public void connect(Context ctx, String serverIp) {

        resetConnection();
        Logger.v(TAG, "connect()");
        context = ctx;
        disconnectionReason = Enums.AmbaDisconnectionReason.Nothing;
        commandState = AmbaCommandState.StartSession;
        connector = new SocketConnector();
        binaryConnector = new BinarySocketConnector();
        setConnectionState(Enums.AmbaConnectionState.Connecting);
        AmbaConnection.this.setTimeoutMinutes(2);
        connector.connect(ctx, connectionListener, serverIp);
    }

    /**
     * Gate for public operations; see AmbaCommandState. Response blocks write it, so any code that
     * sets a non-Ready state needs a path that puts Ready back, or all gated calls stay refused.
     */
    AmbaCommandState commandState;

    /**
     * Has an effect only while a connector exists. Every connect method creates a new connector
     * after resetConnection, so an address set before connecting is not kept; connectClient(ctx,
     * ip) takes the address instead.
     */
    public void setServerIpAddress(String ip) {
        if (this.connector != null) {
            this.connector.setServerIpAddress(ip);
        }
    }

    public String getServerIpAddress() {
        if (connector == null) {
            return null;
        }
        return connector.getServerIpAddress();
    }
    final SocketConnector getConnector() {
        return connector;
    }

    private BinarySocketConnector getBinaryConnector() {
        return binaryConnector;
    }

    public AmbaSetting getSetting() {
        return this.setting;
    }

    /**
     * Turns underscores into hyphens, so A_B becomes A-B. BLACK_M1G is the exception and is
     * returned unchanged.
     */
    public String getModelName() {
        if (modelId.toString().contains("_") && !TextUtils.equals(modelId.toString(), "BLACK_M1G")) {
            return modelId.toString().replaceAll("_", "-");
        }
        return modelId.toString();
    }

    public Enums.AmbaModel getModelId() {
        return this.modelId;
    }

    public void setModelName(Enums.AmbaModel model) {
        this.modelId = model;
    }


    /**
     * True only for F770, and false for null. It tests the argument, not the connected modelId
     * field.
     */
    public boolean isWifiOnly(Enums.AmbaModel modelId) {
        if (modelId == null) {
            return false;
        }
        return modelId == Enums.AmbaModel.F770;
    }

    /**
     * Same test that the gated operations use, but it logs the current state when that state is
     * not Ready.
     */
    public boolean isReady() {
        if (commandState == AmbaCommandState.Ready) {
            return true;
        }
        Logger.w(TAG, "Command State is: " + commandState);
        return false;
    }

    /**
     * Every state change that listeners should hear about goes through here. setNotConnectState
     * writes the field without notifying.
     */
    protected void setConnectionState(Enums.AmbaConnectionState state) {
        this.connectionState = state;
        Logger.v(TAG, "Connection State = " + state);
        notifyListeners(new ListenerRunnable() {
            @Override
            public void run(AmbaConnectionListener listener) {
                listener.onAmbaStateChanged();
            }

        });
    }

    public void setNotConnectState() {
        Logger.d(TAG, "setNotConnectState");
        this.connectionState = Enums.AmbaConnectionState.NotConnected;
    }

    public Enums.AmbaConnectionState getConnectionState() {
        return this.connectionState;
    }

    protected interface ListenerRunnable {
        public void run(AmbaConnectionListener listener);
    }

    /**
     * Runs each listener synchronously on the caller's thread, in registration order.
     */
    private void notifyListeners(ListenerRunnable runnable) {
        for (AmbaConnectionListener listener : connectionListeners) {
            runnable.run(listener);
        }

    }

    /**
     * Result of the connection started by connect. A result from an older connector is dropped
     * only when it reports success; an old connector's failure still sets NotConnected. On success
     * the command threads start before startConversation queues its first request, so a writer
     * exists when that request is written.
     */
    private SocketConnector.ConnectorListener connectionListener = new SocketConnector.ConnectorListener() {

        @Override
        public void onConnectorResult(SocketConnector conn, Enums.AmbaDisconnectionReason reason) {
            boolean connected = conn.isConnected();
            if (connector != conn && connected) {
                Logger.e(TAG, "Ignoring previous connector:" + conn);
                return;
            }
            Logger.v(TAG, "Connection: " + connected + " State changes on: " + reason + " WaitingForResponse:"
                    + waitingForResponse);
            if (!connected) {
                setDisconnectionReason(reason);
                setConnectionState(Enums.AmbaConnectionState.NotConnected);
            } else {
                startCommandChannel();
                startConversation();
            }
        }

    };

    /**
     * Same as connectionListener, but success is followed by startClientSession.
     */
    private SocketConnector.ConnectorListener clientConnectionListener = new SocketConnector.ConnectorListener() {

        @Override
        public void onConnectorResult(SocketConnector conn, Enums.AmbaDisconnectionReason reason) {
            boolean connected = conn.isConnected();
            if (connector != conn && connected) {
                Logger.e(TAG, "Ignoring previous connector:" + conn);
                return;
            }
            Logger.v(TAG, "Connection: " + connected + " State changes on: " + reason + " WaitingForResponse:"
                    + waitingForResponse);
            if (!connected) {
                setDisconnectionReason(reason);
                setConnectionState(Enums.AmbaConnectionState.NotConnected);
            } else {
                startCommandChannel();
                startClientSession();
            }
        }

    };

    /**
     * Drives the request queue. Each incoming message is handled, the idle deadline is extended
     * when handleResponse returns true, and writePendingCommand then sends the next queued request
     * if the previous one has been answered.
     */
    private JsonSocketReader.JsonSocketReaderListener commandReaderListener = new JsonSocketReader.JsonSocketReaderListener() {
        public void onErrorOccurred(Exception e) {
            Logger.e(TAG, "Command Reader Listener onError: " + e.getLocalizedMessage());
            setDisconnectionReason(Enums.AmbaDisconnectionReason.ReaderStreamError);
            disconnectInternally();
        }

        @Override
        public void onAmbaMessage(AmbaJsonMessage msg) {
            Logger.v(TAG, "onMsg: " + msg);
            if (handleResponse(msg)) {
                extendTimeout();
            }
            writePendingCommand();
        }
    };

    private JsonSocketWriter.JsonSocketWriterListener commandWriterListener = new JsonSocketWriter.JsonSocketWriterListener() {

        @Override
        public void onErrorOccurred(Exception e) {
            Logger.e(TAG, "Command Writer Listener onError: " + e.getLocalizedMessage());
            setDisconnectionReason(Enums.AmbaDisconnectionReason.WriterStreamError);
            disconnectInternally();
        }

        // Each tick checks both timeouts: the overall idle deadline and the wait for the current
        // request's reply.
        @Override
        public void onTick() {
            checkExpirationTime();
            checkWaitingMessage();
        }

    };

    /**
     * Upload progress is forwarded only for firmware uploads. uploadBytes, which saveSetting uses,
     * creates no uploadContext, so its progress calls only extend the deadline and log a warning.
     */
    private BinarySocketWriter.BinarySocketWriterListener dataWriterListener = new BinarySocketWriter.BinarySocketWriterListener() {
        public void onErrorOccurred(Exception e) {
            Logger.e(TAG, "Binary Writer Listener onError: " + e.getLocalizedMessage());
            setDisconnectionReason(Enums.AmbaDisconnectionReason.WriterStreamError);
            disconnectInternally();
        }

        public void onProgress(int bytesSent, int total) {
            extendTimeout();
            if (uploadContext == null) {
                Logger.w(TAG, "uploadContext is null on BinarySocketWriterListener.onProgress()");
                return;
            }
            uploadContext.uploadListener.onBytesProgress(bytesSent, total);
        }

        // finishUpload only checks uploadContext. The next file is started by the
        // put_file_complete notification through uploadResponseBlock, not from here.
        public void onUploadFinish() {
            extendTimeout();
            finishUpload();
        }
    };

    private BinarySocketReader.BinarySocketReaderListener dataReaderListener = new BinarySocketReader.BinarySocketReaderListener() {
        // Hands the bytes to whichever listener requestFileDownload installed last.
        public void onDownloadDone(byte[] data) {
            downloadListener.onEnd(data);
        }

        public void onErrorOccurred(Exception ex) {
            Logger.e(TAG, "BinarySocketReader Listener onError: " + ex.getLocalizedMessage());
            setDisconnectionReason(Enums.AmbaDisconnectionReason.ReaderStreamError);
            disconnectInternally();
        }

        public void onDownloadProgress(int receivedBytes, int totalBytes) {
            extendTimeout();
            if (downloadListener != null) {
                downloadListener.onBytesProgress(receivedBytes, totalBytes);
            }
        }

    };

    /**
     * All send helpers build a request, attach its response block and queue it. None of them
     * writes directly, so the order of calls is the order on the wire.
     */
    final AmbaMessage sendCommand(int commandId, AmbaMessage.AmbaResponseBlock responseBlock) {
        Logger.v(TAG, "Requesting " + commandId);

        AmbaMessage request = new AmbaMessage(commandId);
        request.setResponseBlock(responseBlock);
        enqueueMessage(request);
        return request;
    }

    private AmbaMessage sendCommandWithParam(int commandId, String param, AmbaMessage.AmbaResponseBlock responseBlock) {
        AmbaMessage request = new AmbaMessage(commandId, param);
        request.setResponseBlock(responseBlock);
        enqueueMessage(request);
        return request;
    }

    final AmbaMessage sendCommandWithTwoParams(int commandId, String param1, String param2, AmbaMessage.AmbaResponseBlock responseBlock) {
        AmbaMessage request = new AmbaMessage(commandId, param1, param2);
        request.setResponseBlock(responseBlock);
        enqueueMessage(request);
        return request;
    }
    private AmbaMessage sendCommandWithArray(int commandId, String param, int type, JSONArray jsonArray, AmbaMessage.AmbaResponseBlock responseBlock)
    {
        AmbaMessage request = new AmbaMessage(commandId,param, type, jsonArray);
        request.setResponseBlock(responseBlock);
        enqueueMessage(request);

        return request;
    }
    /**
     * Records the model name together with the firmware version and local id from the downloaded
     * setting. Any exception, including one caused by a missing setting, is printed and ignored.
     */
    final void reportConnectedModel(String connectedModelName,AmbaConnection aconn) {
        try {
            String fw_version = aconn.getSetting().get_version();
            String rawLocalId = String.valueOf(aconn.getSetting().get_local_id());
            Log.d(TAG, "AMBA_TW_APP_CONNECT modelName : " + connectedModelName);
            Log.d(TAG, "AMBA_SET_CLNT_INFO getVersion : " + fw_version);
            Log.d(TAG, "AMBA_SET_CLNT_INFO getLocalID : " + rawLocalId);
            FirmwareManager.getInstance().setLastConnectedModelInfo(DashcamApplication.getContext(), connectedModelName, fw_version, rawLocalId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The first reason wins: once the field has left Nothing, later calls are ignored. For
     * example, disconnect sets ByUser, so a reader error during that shutdown still reports
     * ByUser.
     */
    final void setDisconnectionReason(Enums.AmbaDisconnectionReason reason) {
        if (disconnectionReason == Enums.AmbaDisconnectionReason.Nothing) {
            Logger.v(TAG, "Disconnection Reason is now: " + reason);
            disconnectionReason = reason;
        }
    }

    /**
     * Delivers the notification to every registered listener on the caller's thread.
     */
    final void notifyGeneralNotification(final Enums.AmbaNotification notification) {
        notifyListeners(new ListenerRunnable() {
            @Override
            public void run(AmbaConnectionListener listener) {
                listener.onGeneralNotification(notification);
            }
        });

    }

    /**
     * Per-transfer callbacks for requestFileDownload: onStart when the device accepts the get
     * request, onBytesProgress as data arrives, and onEnd with the whole file.
     */
    protected interface InteranlDownloadListener {
        public abstract void onBytesProgress(int receivedBytes, int totalBytes);

        public abstract void onEnd(byte[] result);

        public abstract void onStart();

    }

    /**
     * If loading or showing the text fails, the exception is printed and ignored, so the shutdown
     * that follows in onNotification still runs.
     */
    private void showParkingEntryToast() {
        try {
            String toast = DashcamApplication.getContext().getResources().getString(R.string.str_parking_entry_toast);
            Util.showToast(DashcamApplication.getContext(), toast);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches device notifications by type. Transfer results (get or put, complete or fail)
     * finish the current download or upload, and shutdown, parking_entry and wifi_off end the
     * link. rear_cam_discon refreshes the device status first, and any other type is only logged.
     */
    private void onNotification(AmbaJsonMessage msg) {

        String type = msg.getType();
        Logger.v(TAG, "Notification: " + msg.getJsonString());
        if (type.equals("shutdown")) {
            onServerShutdown();
        } else if (type.equals("get_file_complete")) {

            onGetFileComplete(msg);
        } else if (type.equals("get_file_fail")) {
            onGetFileFailed();
        } else if (type.equals("put_file_complete")) {
            // Blocks the delivering thread for 50 ms before the completion is handled. An
            // interrupt is printed and the completion still runs.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onUploadComplete(msg);
        } else if (type.equals("put_file_fail")) {
            onUploadFail(msg);
        } else if (type.equals("rear_cam_discon")) {
            onRearCamDisconnected();
        } else if (type.equals("parking_entry")) {
            showParkingEntryToast();
            onServerShutdown();
        } else if (type.equals("wifi_off")) {
            onWifiOff();
        } else {
            Logger.v(TAG, "Notification: " + msg.getJsonString());
        }
    }

    /**
     * Only reports the error; uploadContext and commandState are left as they are.
     */
    private void onUploadFail(AmbaJsonMessage msg) {
        if (uploadContext == null) {
            Logger.e(TAG, "uplaodContext is null on onUploadFail: " + msg.getJsonString());
            return;
        }
        Logger.w(TAG, "Upload Fail msg=" + msg.getJsonString());
        uploadContext.uploadListener.onUploadError(Enums.AmbaUploadError.ServerReportedFailure);
    }

    /**
     * Runs the stored block at most once per put because it is cleared afterwards; a repeated
     * completion notification only logs an error.
     */
    private void onUploadComplete(AmbaJsonMessage msg) {
        Logger.v(TAG, "onUploadComplete: " + msg);
        if (uploadResponseBlock == null) {
            Logger.e(TAG, "uploadResponseBlock is null on onUploadComplete");
            return;
        }
        if (uploadResponseBlock != null) {
            uploadResponseBlock.onResponse(msg);
        }
        uploadResponseBlock = null;
    }

    /**
     * Stops any delete or download locally first, then records ServerShutdown (unless a reason is
     * already set) and tears down.
     */
    private void onServerShutdown() {
        cancelDeletingFiles();
        cancelDownloadByShutdown();
        setDisconnectionReason(Enums.AmbaDisconnectionReason.ServerShutdown);
        disconnectInternally();
    }

    private void onWifiOff() {
        cancelDeletingFiles();
        cancelDownloadByShutdown();
        setDisconnectionReason(Enums.AmbaDisconnectionReason.WifiOff);
        disconnectInternally();
    }

    /**
     * In Connected or ClientConnected, a remaining time of zero or less records TimeoutExpired,
     * sends the Timeout notification and tears down.
     */
    private void checkExpirationTime() {
        if (connectionState == Enums.AmbaConnectionState.Connecting || connectionState == Enums.AmbaConnectionState.ClientConnecting) {
            Logger.v(TAG, "Still connecting in checkExpirationTime(). Doing nothing.");
            return;
        }

        long timeToDisconnect = getMillisToDisconnect();
        Logger.v(TAG, "Millis to disconnect = " + timeToDisconnect);
        if (timeToDisconnect <= 0) {
            Logger.e(TAG, "Disconnecting because of timeout");
            setDisconnectionReason(Enums.AmbaDisconnectionReason.TimeoutExpired);
            notifyGeneralNotification(Enums.AmbaNotification.Timeout);
            disconnectInternally();
        }
    }

    /**
     * Absolute wall-clock time in ms after which checkExpirationTime disconnects. extendTimeout
     * moves it forward on sends, replies and transfer progress.
     */
    private long timeoutDeadline;

    public void extendTimeout() {
        long now = System.currentTimeMillis();
        // Minutes to ms in int arithmetic: 2 minutes gives 120000 and 10 minutes gives 600000.
        long timeoutMillis = timeoutMinutes * 60 * 1000;
        timeoutDeadline = now + timeoutMillis;
    }

    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }

    /**
     * Changing the minutes also restarts the deadline from now.
     */
    public void setTimeoutMinutes(int minutes) {
        timeoutMinutes = minutes;
        extendTimeout();
    }

    /**
     * Returns 0 unless connected, which `checkExpirationTime()` would read as expired. That is
     * why it returns early while connecting.
     */
    public int getMillisToDisconnect() {
        if (connectionState == Enums.AmbaConnectionState.Connected || connectionState == Enums.AmbaConnectionState.ClientConnected) {
            long now = System.currentTimeMillis();
            // The int cast stays in range while the deadline is at most minutes ahead; a fresh
            // 10-minute deadline gives about 600000.
            return (int) (timeoutDeadline - now);
        } else {
            return 0;
        }
    }

    /**
     * Cache of status replies, filled by requestStatus when its store flag is set. The getCached
     * methods return its fields.
     */
    AmbaRemoteStatus remoteStatus = new AmbaRemoteStatus();

    /**
     * Requests in send order. While waitingForResponse is true, index 0 is the one on the wire.
     * clearVariables empties the list on every teardown.
     */
    ArrayList<AmbaMessage> pendingMessages = new ArrayList<>();

    /**
     * Number of negative replies retried since the last reset. It is shared by all requests and
     * reset only by a non-negative reply or a ServerError teardown.
     */
    private int reTryCount = 0;

    /**
     * Called on each writer tick. Waiting for a reply with an empty queue means the in-flight
     * request is no longer tracked, so the link is dropped. Otherwise only the head request is
     * checked for expiry, because it is the only one that has been sent.
     */
    protected void checkWaitingMessage() {
        if (!waitingForResponse) {
            Logger.v(TAG, "Not waiting for response");
        } else if (pendingMessages.size() == 0) {
            Logger.e(TAG, "No Pending message in checkWaitingMessage(). Is this a bug?");
            disconnectInternally();
        } else if (pendingMessages.get(0).isExpired()) {
            AmbaMessage msg = pendingMessages.get(0);
            Logger.e(TAG, "Disconnecting because of not receiving response to this request: " + msg);
            setDisconnectionReason(Enums.AmbaDisconnectionReason.RequestTimeout);
            disconnectInternally();
        }
    }

    /**
     * The write is posted to mainHandler instead of done inline. writePendingCommand sends nothing
     * while a reply is awaited, so several enqueues in a row still go out one at a time.
     */
    private void enqueueMessage(AmbaMessage msg) {
        pendingMessages.add(msg);
        Logger.v(TAG, "Added(" + pendingMessages.size() + ") : " + msg);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                writePendingCommand();
            }
        });

    }

    /**
     * Removes the first queued request with the given id. If two queued requests share an id, the
     * earlier one is matched, which keeps replies paired with requests in send order.
     */
    private AmbaMessage removePendingMessage(int id) {
        for (int i = 0, size = pendingMessages.size(); i < size; i++) {
            AmbaMessage msg = pendingMessages.get(i);
            if (msg.getId() == id) {
                pendingMessages.remove(i);
                return msg;
            }
        }
        return null;
    }

    /**
     * Handles a message from the device: notifications, retries of failed requests
     * (up to three times) and responses to pending requests.
     *
     * @return whether the connection timeout should be extended
     */
    private boolean handleResponse(AmbaJsonMessage json) {
        int receivedId = json.getId();
        int remoteCode = json.getRetVal();

        // Notifications are not replies, so the queue and waitingForResponse are left alone and
        // the deadline is extended.
        if (receivedId == AmbaConstant.AMBA_NOTIFICATION) {
            onNotification(json);
            return true;
        }

        // Retries on a negative return value by resending the first matching queued request with a
        // fresh send time. reTryCount is post-incremented even when the test fails: values 0, 1
        // and 2 pass, so three resends happen. The fourth negative reply (count 3) falls through
        // to removal and, unless its type is phone_id_set, to a ServerError teardown.
        if (remoteCode < 0 && reTryCount++ < 3) {
            int size = pendingMessages.size();
            for (int i = 0; i < size; i++) {
                AmbaMessage pending = pendingMessages.get(i);
                if (pending.getId() == receivedId) {
                    pending.markSendTime();

                    // Without a writer the resend is skipped and the loop goes on, so the reply
                    // falls through to normal removal.
                    if (commandWriter != null) {
                        Logger.d(TAG, "reTryCount ================== " + reTryCount);
                        Logger.d(TAG, "retry Message =============== " + pending.toString());
                        commandWriter.appendMessage(pending.toJsonData());
                        waitingForResponse = true;
                        return true;
                    }
                }
            }
        }

        // A reply that matches nothing queued, such as a late answer after a teardown cleared the
        // queue, is dropped but still counts as activity.
        AmbaMessage ambaMessage = removePendingMessage(receivedId);
        if (ambaMessage == null) {
            Logger.v(TAG, "No message for : " + json);
            return true;
        }


        // Only replies of type phone_id_set reach a response block with a negative value. Any
        // other negative reply that gets this far ends the link without running its block, so all
        // other blocks run only for non-negative replies.
        if (remoteCode < 0) {
            Logger.e(TAG, "Rval < 0. msg=" + json.getJsonString());
            if (TextUtils.equals(json.getType(), "phone_id_set")) {
                boolean extendTimeout = ambaMessage.doesExtendTimeout();
                waitingForResponse = false;

                ambaMessage.runResponseBlock(json);

                return extendTimeout;
            } else {
                setDisconnectionReason(Enums.AmbaDisconnectionReason.ServerError);
                disconnectInternally();
                reTryCount = 0;
                return false;
            }
        } else {
            boolean extendTimeout = ambaMessage.doesExtendTimeout();
            waitingForResponse = false;

            ambaMessage.runResponseBlock(json);

            reTryCount = 0;
            return extendTimeout;
        }
    }

    /**
     * Every set-status command with a single parameter string goes through here.
     */
    private AmbaMessage sendSimpleCommand(String paramStr, AmbaMessage.AmbaResponseBlock responseBlock) {
        return sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS, paramStr, responseBlock);
    }

    /**
     * getStatus stores the reply in remoteStatus before the caller's block runs; getStatusNewly
     * leaves the cache untouched.
     */
    public AmbaMessage getStatus(String name, AmbaMessage.AmbaResponseBlock responseBlock) {
        return requestStatus(name, true, responseBlock);
    }

    public AmbaMessage getStatusNewly(String name, AmbaMessage.AmbaResponseBlock responseBlock) {
        return requestStatus(name, false, responseBlock);
    }

    /**
     * Wraps the caller's block. With the store flag set, the reply is filed in remoteStatus under
     * its reply type before the caller sees it, and a reply without a type is not stored. The
     * caller's block may be null.
     */
    private AmbaMessage requestStatus(final String name, final boolean excuteAndroidSession, AmbaMessage.AmbaResponseBlock responseBlock) {
        AmbaMessage msg = sendCommandWithParam(AmbaConstant.AMBA_TW_GET_STATUS, name, new AmbaMessage.AmbaResponseBlock() {
            public void onResponse(AmbaJsonMessage response) {
                // 지정된 command 만 지정된 저장소로 보내는 처리
                if (excuteAndroidSession) {
                    Logger.w(TAG, "Response of status: " + name);
                    String remoteKey = response.getType();
                    if (remoteKey != null) {
                        remoteStatus.storeStatus(remoteKey, response);
                    }
                }
                if (responseBlock != null) {
                    responseBlock.onResponse(response);
                }
            }
        });

        return msg;
    }

    /**
     * Starts reader and writer threads on the data socket streams. binaryConnector must already
     * hold the data streams, and every transfer method needs these threads to exist.
     */
    final void startDataChannels() {
        dataReader = new BinarySocketReader(binaryConnector.dataSockInfo.is, dataReaderListener);
        dataReader.start();
        dataWriter = new BinarySocketWriter(binaryConnector.dataSockInfo.os, dataWriterListener);
        dataWriter.setPriority(DATA_PRIORITY);
        dataWriter.start();
    }

    /**
     * Requests the whole file from the beginning (fetch_size 0, offset 0) and makes listener the
     * only receiver of data events. When the device accepts, the size in its reply starts the
     * reader. Completion comes later as a get_file_complete notification, which passes the
     * checksum and byte count to endDownload.
     */
    final void requestFileDownload(final String remoteFilepath, final InteranlDownloadListener listener) {
        dataReader.clear();
        downloadListener = listener;
        AmbaMessage msg = new AmbaMessage(AmbaConstant.AMBA_GET_FILE, remoteFilepath);

        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("fetch_size", 0);
        props.put("offset", 0);
        msg.addProperties(props);

        msg.setResponseBlock(new AmbaMessage.AmbaResponseBlock() {

            @Override
            public void onResponse(AmbaJsonMessage response) {
                listener.onStart();
                int size = response.getInt("size");

                String dataFilename = null;
                // Above 1 MiB (1048576 bytes) the reader gets the remote file's base name, so
                // 2000000 bytes of /x/y.bin passes y.bin. At or below that size it gets null.
                if (size > 1024 * 1024) {
                    dataFilename = new File(remoteFilepath).getName();
                }
                Logger.v(TAG, "Downlaod start. size:" + size + " file: " + remoteFilepath + " response: " + response);

                // A false result from beginDownload is treated as no room for the file: the
                // transfer is cancelled locally and onNoFreeSpace runs.
                if (!dataReader.beginDownload(dataFilename, size)) {
                    dataReader.cancelDownloadingFile();
                    onNoFreeSpace();
                }
            }

        });
        enqueueMessage(msg);

    }

    /**
     * Sends the start-session request; TokenResponseBlock handles the reply.
     */
    private void startConversation() {
        notifyGeneralNotification(Enums.AmbaNotification.StartingConversation);
        sendCommand(AmbaConstant.AMBA_START_SESSION, new TokenResponseBlock(this));
    }

    /**
     * Passes the device's md5sum and bytes sent fields to dataReader.endDownload for the transfer
     * begun in requestFileDownload.
     */
    private void onGetFileComplete(AmbaJsonMessage msg) {
        String md5 = msg.getStringParam("md5sum");
        int bytesSent = msg.getIntParam("bytes sent");
        Logger.v(TAG, "Download Done: Checksum=" + md5 + " bytesSent=" + bytesSent + " Json=" + msg.getJsonString());
        dataReader.endDownload(md5, bytesSent);
    }

    /**
     * Queues the put request for the file at fileIndex. When the device accepts it, the file is
     * streamed over the data socket. When put_file_complete arrives, uploadResponseBlock advances
     * fileIndex and schedules the next file 500 ms later, or makes the final progress report after
     * the last file.
     */
    protected void uploadNextFile() {
        if (uploadContext == null) {
            Logger.e(TAG, "uploadContext is null on uploadNextFile()");
            return;
        }

        String filepath = uploadContext.getCurrentLocalPath();
        uploadContext.reportFileProgress();

        File file = new File(filepath);
        // remoteDir is joined with no separator added, so it must end with one: remoteDir
        // /tmp/SD0/ and local path /sdcard/fw.bin give /tmp/SD0/fw.bin.
        String remotePath = uploadContext.remoteDir + file.getName();
        // Length in bytes of the local file; File.length gives 0 for a file that does not exist.
        int size = (int) file.length();

        AmbaMessage msg = new AmbaMessage(AmbaConstant.AMBA_PUT_FILE, remotePath);

        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("size", size);
        props.put("offset", uploadContext.offset);
        // The checksum starts at uploadContext.offset, the same offset sent in the request.
        props.put("md5sum", com.pritabex.lima.util.Util.getMd5(filepath, uploadContext.offset));
        msg.addProperties(props);

        msg.setResponseBlock(new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage response) {
                // A cancel between the request and its acceptance nulls uploadContext, so the data
                // is not streamed.
                if (uploadContext == null) {
                    Logger.w(TAG, "uploadContext is null on Response of PutFile. Maybe canceled?");
                    return;
                }

                Logger.v(TAG, "Uploading " + size + " bytes. response is " + response.getJsonString());
                dataWriter.appendFile(filepath, size);
            }
        });

        uploadResponseBlock = new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage response) {

                UploadContext ctx = uploadContext;
                if (ctx == null) {
                    Logger.e(TAG, "uploadContext is null on uploadResponseBlock.onResponse()");
                    return;
                }
                int count = ctx.localPaths.size();

                // fileIndex advances only on completion, so a put that fails leaves it pointing at
                // the failed file.
                ctx.fileIndex++;
                if (ctx.fileIndex < count) {
                    // new Handler() binds to the looper of the thread running this block, so that
                    // thread must have a looper.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "uploadNextFile delayed");
                            uploadNextFile();
                        }
                    }, 500);
                } else {
                    // After the last file this reports (null, count, count). commandState stays
                    // FirmwareUpgrade so that startFirmwareUpgrade can follow.
                    ctx.reportFileProgress();
                }
            }
        };
        enqueueMessage(msg);
    }

    /**
     * Sends the head request only when no reply is awaited, the queue is not empty and the link is
     * connected or connecting. Otherwise the request waits for the next call, which is made after
     * each incoming message and after each enqueue.
     */
    private void writePendingCommand() {
        if (waitingForResponse) {
            Logger.v(TAG, "Waiting for response of ...");
            return;
        }
        if (pendingMessages.size() == 0) {
            return;
        }
        // The start-session request is queued while the state is still connecting, so the
        // connecting states must be allowed here.
        if (connectionState != Enums.AmbaConnectionState.Connected && connectionState != Enums.AmbaConnectionState.Connecting && connectionState != Enums.AmbaConnectionState
                .ClientConnected
                && connectionState != Enums.AmbaConnectionState.ClientConnecting) {
            Logger.v(TAG, "Connection State = " + connectionState + " on writePendingCommand()");
            return;
        }

        AmbaMessage msg = pendingMessages.get(0);
        Logger.v(TAG, "Sending message: " + msg);

        if (msg.doesExtendTimeout()) {
            extendTimeout();
        }
        // Stamps the send time on the request; a resend in handleResponse stamps it again.
        msg.markSendTime();

        if (commandWriter != null) { //널체크

            commandWriter.appendMessage(msg.toJsonData());
            // A command on the wire is activity, so the keep-alive tick waits again.
            extendTickTimeout();
            waitingForResponse = true;
        }
    }

    /**
     * Not gated on commandState. It fetches and caches the system status and leaves the next step
     * to CaptureStartPollBlock.
     */
    public void startRecord(AmbaResultListener listener) {
        AmbaMessage.AmbaResponseBlock responseBlock = new CaptureStartPollBlock(this, listener);
        requestStatus("system", true, responseBlock);
    }

    /**
     * Not gated. It caches the system status and hands the reply to CaptureStopPollBlock.
     */
    public void stopRecord(AmbaResultListener listener) {
        AmbaMessage.AmbaResponseBlock responseBlock = new CaptureStopPollBlock(this, listener);
        requestStatus("system", true, responseBlock);
    }

    /**
     * Not gated. It downloads the device's setting file, replaces the stored setting with the
     * parsed result and sets Ready whatever the state was, so it also ends the ResetSetting state
     * set by resetSetting.
     */
    public void downloadSettingFile(final AmbaResultListener listener) {
        requestFileDownload("/tmp/SD0/SETTING/setup.cfg", new InteranlDownloadListener() {
            @Override
            public void onBytesProgress(int receivedBytes, int totalBytes) {
                Logger.v(TAG, "Config onBytesProgress (" + receivedBytes + "/" + totalBytes + ")");
            }

            @Override
            public void onEnd(byte[] result) {
                AmbaSetting setting = new AmbaSetting(result);
                Logger.w(TAG, "Setting: " + setting);
                AmbaConnection.this.setting = setting;

                FirmwareManager.getInstance();

                commandState = AmbaCommandState.Ready;
                Logger.w(TAG, "Command State is now Ready");
                if (listener != null) {
                    listener.onResult(true);

                }
            }

            @Override
            public void onStart() {
                Logger.v(TAG, "onStart / Config download");

            }
        });

    }

    /**
     * The reply is not cached (store flag false) and the request does not extend the idle timeout,
     * so polling live status alone does not keep an idle link open. commandState is not changed.
     */
    public void getLiveStatus(final AmbaLiveStatusListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        AmbaMessage.AmbaResponseBlock responseBlock = new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                if (listener != null) {
                    AmbaRemoteStatus.LiveView liveView = new AmbaRemoteStatus.LiveView(msg);
                    listener.onLiveStatus(liveView);
                }
            }
        };
        String type = "liveview";
        boolean refresh = false;
        AmbaMessage message = requestStatus(type, refresh, responseBlock);
        message.setExtendsTimeout(false);
    }

    public void setVoiceRecording(boolean on, final AmbaResultListener listener) {
        String param = on ? "voice_rec;on" : "voice_rec;off";
        sendResultCommand(param, AmbaCommandState.SetVoiceRecording, listener);
    }

    /**
     * With newState Null there is no Ready check and no state change. Otherwise the call is
     * refused unless the state is Ready (returning null), and Ready comes back when the reply
     * arrives. The listener always gets true.
     */
    private AmbaMessage sendResultCommand(String param, final AmbaCommandState newState, final AmbaResultListener listener) {

        if (newState != AmbaCommandState.Null) {
            if (commandState != AmbaCommandState.Ready) {
                Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
                return null;
            }
            commandState = newState;
        }

        return sendSimpleCommand(param, new AmbaMessage.AmbaResponseBlock() {

            @Override
            public void onResponse(AmbaJsonMessage msg) {
                if (newState != AmbaCommandState.Null) {
                    commandState = AmbaCommandState.Ready;
                }
                if (listener != null) {
                    listener.onResult(true);

                }
            }
        });
    }

    /**
     * Sends nothing: it passes through StartLive back to Ready at once and reports true, so its
     * only effect is the Ready check.
     */
    public void startLiveMode(AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.StartLive;

        commandState = AmbaCommandState.Ready;
        if (listener != null) {
            listener.onResult(true);
        }
    }

    /**
     * Turns streaming off with rtsp;off. Gated calls are refused until the reply puts Ready back.
     */
    public void stopLiveMode(AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }

        commandState = AmbaCommandState.StopLive;

        sendSimpleCommand("rtsp;off", new AmbaMessage.AmbaResponseBlock() {
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Same gating as sendResultCommand, but the listener gets false when the return value is
     * negative.
     */
    private AmbaMessage sendBoolResultCommand(String param, final AmbaCommandState newState, final AmbaResultListener listener) {

        if (newState != AmbaCommandState.Null) {
            if (commandState != AmbaCommandState.Ready) {
                Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
                return null;
            }
            commandState = newState;
        }

        return sendSimpleCommand(param, new AmbaMessage.AmbaResponseBlock() {

            @Override
            public void onResponse(AmbaJsonMessage msg) {
                if (newState != AmbaCommandState.Null) {
                    commandState = AmbaCommandState.Ready;
                }
                if (listener != null) {
                    listener.onResult(msg.getRetVal() < 0 ? false : true);

                }
            }
        });
    }

    /**
     * Sends front_only;value, so a value x gives front_only;x, under the front_only state.
     */
    public void frontOnly(String value, AmbaResultListener listener) {
        AmbaCommandState newState = AmbaCommandState.front_only;
        sendBoolResultCommand(String.format(Locale.getDefault(), "%s;%s", "front_only", value), newState, listener);
    }

    /**
     * Deletes the files one at a time in descending index order; see deleteNextFile. Progress and
     * completion go to listener, and cancelDeletingFiles or a shutdown stops the run after the
     * request in flight.
     */
    public void deleteFiles(ArrayList<AmbaFile> files, AmbaFileListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.DeleteFile;

        deleteContext = new DeleteContext(files);
        deleteContext.fileListener = listener;
        deleteContext.fileIndex = 0;
        deleteNextFile();
    }

    /**
     * Gated. It holds the ResetWifi state until the device answers the restart command.
     */
    public void restartWifi(final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.ResetWifi;

        sendCommand(AmbaConstant.AMBA_TW_WIFI_RESTART, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;

                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Sends wifi_set;ssid,passwd under the ResetWifi state, the same state restartWifi uses.
     */
    public void setWifiSetting(String ssid, String passwd, final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.ResetWifi;

        sendSimpleCommand("wifi_set;" + ssid + "," + passwd, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) { // 응답을 AmbaJsonMessage 로 받아옴.
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Skips the command and reports true when Util.compareToFirmwareVersion(version, "1.02.00") is
     * true and the model does not disable the check. Otherwise it sends phone_id_set with the four
     * parameters joined by commas. handleResponse passes a negative reply of type phone_id_set to
     * this block instead of ending the link, so the listener gets true either way.
     */
    public void setPhoneId(final AmbaResultListener listener, @NonNull String param1, @NonNull String param2,
            @NonNull String param3, @NonNull String param4) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        String version = "";
        if (setting != null) {
            String rawVersion = setting.get_version();
            // Every v is removed, so v1.03.00 becomes 1.03.00. Without a setting the version stays
            // empty.
            version = rawVersion.contains("v") ? rawVersion.replace("v", "") : rawVersion;
        }
        ModelFunction modelFunction = ModelFunction.get();
        modelFunction.unableVersionCheckforSetPhoneId();
        if (Util.compareToFirmwareVersion(version, "1.02.00") && !modelFunction.unableVersionCheckforSetPhoneId()) {
            commandState = AmbaCommandState.Ready;
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        Logger.d("HotspotList", setting.get_version());
        String param = "phone_id_set;" + param1 + "," + param2 + "," + param3 + "," + param4;
        Log.d("check", "check param = " + param);
        sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS, param, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Log.d("message", msg.getJsonString());
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Sends preview_front without changing commandState and reports whether the return value was
     * non-negative.
     */
    public void setPreviewFront(final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        sendSimpleCommand("preview_front", new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                int retVal = msg.getRetVal();
                if (listener != null) {
                    listener.onResult(retVal >= 0);
                }
            }
        });
    }

    /**
     * Queues cfg_init with no block, then the setting download. With one request in flight at a
     * time, the download starts only after cfg_init is answered, and its end puts Ready back.
     */
    public void resetSetting(final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.ResetSetting;

        sendSimpleCommand("cfg_init", null);
        downloadSettingFile(listener);
    }

    /**
     * A three-step save. It uploads the serialized setting to a temporary file and waits for
     * put_file_complete. Then, 500 ms later on the worker thread, it sends cfg_set; and stores the
     * setting once that is answered. SaveSetting blocks other gated calls until then.
     */
    public void saveSetting(final AmbaSetting setting, final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.SaveSetting;

        byte[] bytes = setting.getBytes();
        String tmpSettingFilePath = "/tmp/FL0/__tmp_setup.cfg";

        uploadBytes(bytes, tmpSettingFilePath, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {

                // The delay runs on workerHandler, so cfg_set; is queued from the worker thread.
                workerHandler.postDelayed(() -> sendSettingCommand(setting, listener), 500);

            }

            private void sendSettingCommand(AmbaSetting setting, AmbaResultListener listener) {
                sendSimpleCommand("cfg_set;", response -> applySetting(setting, listener, response));
            }

            private void applySetting(AmbaSetting setting, AmbaResultListener listener, AmbaJsonMessage response) {
                // Stores the result of setting.getCopy(), not the caller's object.
                AmbaConnection.this.setting = setting.getCopy();
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Puts an in-memory buffer at remotePath from offset 0, with its md5. finishBlock is installed
     * as uploadResponseBlock, so it runs when put_file_complete arrives. No uploadContext is
     * created.
     */
    private void uploadBytes(byte[] bytes, String remotePath, AmbaMessage.AmbaResponseBlock finishBlock) {
        AmbaMessage msg = new AmbaMessage(AmbaConstant.AMBA_PUT_FILE, remotePath);
        HashMap<String, Object> props = new HashMap<String, Object>();

        props.put("size", bytes.length);
        props.put("offset", 0);
        props.put("md5sum", com.pritabex.lima.util.Util.getMd5(bytes));
        msg.addProperties(props);

        msg.setResponseBlock(new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage response) {
                Logger.v(TAG, "Uploading " + bytes.length + " bytes: " + bytesToHex(bytes));
                // Streams the bytes after the device has accepted the put request; the log line
                // also prints them in hex.
                dataWriter.appendMessage(bytes);
            }
        });
        uploadResponseBlock = finishBlock;
        enqueueMessage(msg);
    }

    /**
     * Starts a new line before every 10th byte, so 12 bytes give a newline, 20 hex digits, a
     * newline and 4 hex digits.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            final int len = 10;
            if (i % len == 0) {
                hex.append("\n");
            }
            hex.append(String.format("%02X", bytes[i]));
        }
        return hex.toString();
    }

    /**
     * Reports progress for the current file, then asks the device to delete it (front channel) or
     * skips it locally. It continues until fileIndex reaches the count; then Ready is restored,
     * the context cleared, and a final (file, count, count) report sent.
     */
    private void deleteNextFile() {
        if (deleteContext == null) {
            Logger.e(TAG, "deleteContext is null on deleteNextFile(). This is a bug!!");
            return;
        }
        if (deleteContext.files == null) {
            Logger.e(TAG, "deleteContext.files is null on deleteNextFile(). This is a bug!!");
            return;
        }
        final int fileCount = deleteContext.files.size();
        if (deleteContext.fileIndex >= fileCount) {
            Logger.e(TAG, "Canceled?. This is a bug??");
            return;
        }

        final AmbaFile file = deleteContext.files.get(deleteContext.fileIndex);
        final int index = deleteContext.fileIndex;

        Logger.v(TAG, "Reporting file delete " + index + "/" + fileCount);
        deleteContext.fileListener.onFileProgress(file, index, fileCount);

        String remotePath = file.getRemoteFilename();

        // Only front-channel files get a delete command. Files on other channels count as done
        // without contacting the device, so the recursion passes through them synchronously.
        if (file.channel == AmbaFile.Channel.Front) {
            sendSimpleCommand(file.getDeleteKey(), new AmbaMessage.AmbaResponseBlock() {
                public void onResponse(AmbaJsonMessage msg) {
                    if (deleteContext == null) {
                        Logger.e(TAG, "deleteContext is null on deleteNextFile.onResponse(). Ingoring.");
                        return;
                    }

                    // The next index comes from the captured index, not from the current context.
                    // The callback may run after `deleteNextFile()` was re-entered.
                    deleteContext.fileIndex = index + 1;
                    if (deleteContext.fileIndex >= fileCount) {
                        commandState = AmbaCommandState.Ready;
                        Logger.v(TAG, "File Delete Done. Reporting file delete done:" + fileCount);
                        AmbaFileListener listener = deleteContext.fileListener;
                        deleteContext = null;
                        listener.onFileProgress(file, fileCount, fileCount);
                    } else {
                        deleteNextFile();
                    }
                }

            });
        } else {
            // This branch runs synchronously, so the context can only be null here if the progress
            // callback above cleared it, for example by calling cancelDeletingFiles.
            if (deleteContext == null) {
                Logger.e(TAG, "deleteContext is null on deleteNextFile.onResponse(). Ingoring.");
                return;
            }

            deleteContext.fileIndex = index + 1;
            if (deleteContext.fileIndex >= fileCount) {
                commandState = AmbaCommandState.Ready;
                Logger.v(TAG, "File Delete Done. Reporting file delete done:" + fileCount);
                AmbaFileListener listener = deleteContext.fileListener;
                deleteContext = null;
                listener.onFileProgress(file, fileCount, fileCount);
            } else {
                deleteNextFile();
            }
        }
    }

    /**
     * Restarts the command writer's tick countdown; without a writer it does nothing.
     */
    protected void extendTickTimeout() {
        if (commandWriter != null) {
            commandWriter.extendTimeout();
        }

    }

    /**
     * Created with the instance, on the thread that first calls getInstance. enqueueMessage posts
     * every write here.
     */
    private final Handler mainHandler = new Handler();

    public Handler getHandler() {
        return mainHandler;
    }

    /**
     * Worker thread started in the constructor; workerHandler runs the delayed cfg_set; in
     * saveSetting on it.
     */
    private HandlerThread handlerThread = new HandlerThread("ambaconnection");
    private Handler workerHandler;
    private SocketConnector.ConnectorListener staleConnectorListener = new SocketConnector.ConnectorListener() {

        @Override
        public void onConnectorResult(SocketConnector conn, Enums.AmbaDisconnectionReason reason) {
            if (connector != conn) {
                Logger.e(TAG, "Ignoring previous connector:" + conn);
            }
        }
    };

    /**
     * Starts the worker thread before its looper is read; HandlerThread.getLooper waits until the
     * thread has prepared the looper.
     */
    protected AmbaConnection() {
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Silent teardown used before each connect. It resets the token, fails any upload in progress,
     * clears the queue and state, and closes both connectors and all four stream threads. It does
     * not change connectionState or notify listeners.
     */
    private void resetConnection() {
        AmbaMessage.setToken(0);
        if (uploadContext != null) {
            uploadContext.uploadListener.onUploadError(Enums.AmbaUploadError.ServerReportedFailure);
            uploadContext = null;
        }
        clearVariables();

        if (connector != null) {
            Logger.v(TAG, "Disconnecting sockets using SocketConnector");
            connector.disconnect();
            connector = null;
        }

        if (commandReader != null) {
            commandReader.close();
            commandReader = null;
        }
        if (commandWriter != null) {
            Logger.v(TAG, "Closing JsonSocketWriter for Command");
            commandWriter.close();
            commandWriter = null;
        }

        if (binaryConnector != null) {
            Logger.v(TAG, "Disconnecting sockets using binarySocketConnector");
            binaryConnector.disconnect();
            binaryConnector = null;
        }

        if (dataReader != null) {
            dataReader.close();
            dataReader = null;
        }
        if (dataWriter != null) {
            Logger.v(TAG, "Closing BinarySocketWriter for Data");
            dataWriter.close();
            dataWriter = null;
        }
    }

    /**
     * commandState becomes Null, so gated calls refuse to start until a new session sets Ready.
     */
    protected void clearVariables() {
        waitingForResponse = false;
        downloadListener = null;
        downloadContext = null;
        commandState = AmbaCommandState.Null;
        pendingMessages.clear();
    }

    /**
     * Graceful shutdown that sends switch-to-main, app-disconnect and stop-session in turn, each
     * after the previous reply, and tears down after the last reply. It is ignored when the link
     * is already disconnecting or not connected.
     */
    public void disconnect() {
        if (connectionState == Enums.AmbaConnectionState.Disconnecting || connectionState == Enums.AmbaConnectionState.NotConnected) {
            Logger.w(TAG, "disconnect() ignored. State is: " + connectionState);
            return;
        }

        String TAG = "disconnect()";
        Logger.v(AmbaConnection.TAG, TAG);
        if (connector == null) {
            Logger.e(AmbaConnection.TAG, "Connector is null on " + TAG);
            return;
        }
        commandState = AmbaCommandState.EndSession;
        setDisconnectionReason(Enums.AmbaDisconnectionReason.ByUser);

        sendCommand(AmbaConstant.AMBA_TW_APP_SWITCH_TO_MAIN, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Logger.d(AmbaConnection.TAG, "AMABA_TW_APP_SWITCH_TO_MAIN RESPONSE = " + msg.getJsonString());
                AmbaConnection.this.sendCommand(AmbaConstant.AMBA_TW_APP_DISCONNECT, (response) ->
                        {
                            Log.d(AmbaConnection.TAG, "AMBA_TW_APP_DISCONNECTED RESPONSE = " + response.getJsonString());
                            AmbaConnection.this.sendCommand(AmbaConstant.AMBA_STOP_SESSION, (stopResponse) ->
                                    {
                                        Log.d(AmbaConnection.TAG, "AMBA_STOP_SESSION RESPONSE = " + stopResponse.getJsonString());
                                        // If a reply never comes, the request timeout in
                                        // checkWaitingMessage ends the link instead, still
                                        // reporting ByUser because that reason was recorded first.
                                        disconnectInternally();
                                    }
                            );
                        }
                );
            }
        });
    }

    /**
     * Local cancel for a link that is going down: no cancel command is sent, and it acts only
     * while downloadFiles is running.
     */
    private void cancelDownloadByShutdown() {
        if (commandState != AmbaCommandState.DownloadFile) {
            Logger.w(TAG, "cancelDownloadByShutdown(), No AmbaCommandState.DownloadFile: " + commandState);
            return;
        }
        dataReader.cancelDownloadingFile();

        commandState = AmbaCommandState.Ready;
        downloadContext = null;
    }

    /**
     * Returns false unless downloadFiles is running. Otherwise it stops the reader and asks the
     * device to cancel the current file. downloadContext is cleared only when that reply arrives,
     * so it stays readable until then.
     */
    public boolean cancelDownload(final AmbaMessage.AmbaResponseBlock responseBlock) {
        if (commandState != AmbaCommandState.DownloadFile) {
            Logger.w(TAG, "cancelDownload(), No AmbaCommandState.DownloadFile: " + commandState);
            return false;
        }

        commandState = AmbaCommandState.CancelDownload;
        dataReader.cancelDownloadingFile();
        int fileIndex = downloadContext.fileIndex;
        AmbaFile file = downloadContext.files.get(fileIndex);
        String remoteFilename = file.getRemoteFilename();

        sendCommandWithParam(AmbaConstant.AMBA_CANCEL_FILE_XFER, remoteFilename, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                downloadContext = null;
            }
        });

        return true;
    }

    /**
     * Nulling the context makes the pending delete reply do nothing. It acts only while a delete
     * run is in progress.
     */
    public void cancelDeletingFiles() {
        if (commandState != AmbaCommandState.DeleteFile) {
            Logger.w(TAG, "cancelDeletingFiles(), No AmbaCommandState.DeleteFile: " + commandState);
            return;
        }
        Logger.v(TAG, "Canceling file delete");
        deleteContext = null;
        commandState = AmbaCommandState.Ready;
    }

    /**
     * Clears the upload first, reports UserCanceled, and asks the device to cancel the put for the
     * current file, with the remote path rebuilt the same way uploadNextFile builds it. After the
     * last file the current path is null, so no cancel request is sent.
     */
    public void cancelUploadingFiles() {
        Logger.e(TAG, "cancelUploadingFiles() Not Fully Implemented");
        UploadContext ctx = uploadContext;
        uploadContext = null;
        commandState = AmbaCommandState.Ready;
        if (dataWriter != null) {
            dataWriter.cancelUploading();
        }
        if (ctx != null) {
            ctx.uploadListener.onUploadError(Enums.AmbaUploadError.UserCanceled);
            String localPath = ctx.getCurrentLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                int slash = localPath.lastIndexOf("/");
                String remotePath;
                if (slash != -1) {
                    remotePath = ctx.remoteDir + localPath.substring(slash + 1);
                } else {
                    remotePath = ctx.remoteDir + localPath;
                }
                sendCommandWithParam(AmbaConstant.AMBA_CANCEL_FILE_XFER, remotePath, new AmbaMessage.AmbaResponseBlock() {
                    @Override
                    public void onResponse(AmbaJsonMessage msg) {
                        commandState = AmbaCommandState.Ready;
                    }
                });
            }
        }
    }


    protected void finishUpload() {
        if (uploadContext == null) {
            Logger.e(TAG, "uploadContext is null on finishUpload()");
            return;
        }
    }

    /**
     * Starts the JSON reader and writer on the command socket streams. From then on the writer's
     * ticks drive the timeout checks.
     */
    private void startCommandChannel() {
        InputStream cmndIs = connector.cmndSockInfo.is;
        commandReader = new JsonSocketReader(cmndIs, commandReaderListener);
        commandReader.start();

        OutputStream cmndOs = connector.cmndSockInfo.os;
        commandWriter = new JsonSocketWriter(cmndOs, commandWriterListener);
        commandWriter.setPriority(COMMAND_PRIORITY);
        commandWriter.start();
    }

    /**
     * Client-mode counterpart of startConversation; TokenResponseBlock2 handles the reply.
     */
    public void startClientSession() {
        notifyGeneralNotification(Enums.AmbaNotification.StartingConversation);
        sendCommand(AmbaConstant.AMBA_START_SESSION, new TokenResponseBlock2(this));
    }

    /**
     * Teardown after an error, timeout, shutdown or request. The state check lets it run once per
     * link. It fails any upload, resets the model to the default, clears the queue and closes the
     * command and data threads. NotConnected is announced 100 ms later on mainHandler, so
     * listeners see Disconnecting first.
     */
    private void disconnectInternally() {
        Logger.v(TAG, "disconnectInternally() Reason = " + disconnectionReason);
        if (connectionState == Enums.AmbaConnectionState.Disconnecting || connectionState == Enums.AmbaConnectionState.NotConnected) {
            Logger.w(TAG, "disconnectInternally() ignored. State is: " + connectionState);
            return;
        }
        AmbaMessage.setToken(0);
        setConnectionState(Enums.AmbaConnectionState.Disconnecting);
        if (uploadContext != null) {
            uploadContext.uploadListener.onUploadError(Enums.AmbaUploadError.ServerReportedFailure);
            uploadContext = null;
        }

        modelId = defaultModel;
        clearVariables();

        if (connector != null) {
            Logger.v(TAG, "Disconnecting sockets using SocketConnector");
            connector.disconnect();
            connector = null;
        }

        if (commandReader != null) {
            commandReader.close();
            commandReader = null;
        }
        if (commandWriter != null) {
            Logger.v(TAG, "Closing JsonSocketWriter for Command");
            commandWriter.close();
            commandWriter = null;
        }

        if (dataReader != null) {
            dataReader.close();
            dataReader = null;
        }
        if (dataWriter != null) {
            Logger.v(TAG, "Closing BinarySocketWriter for Data");
            dataWriter.close();
            dataWriter = null;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setConnectionState(Enums.AmbaConnectionState.NotConnected);
            }
        }, 100);
    }

    /**
     * Listeners stay registered across connections, and a listener added twice is notified twice.
     */
    public void addListener(AmbaConnectionListener listener) {
        connectionListeners.add(listener);
        Logger.v(TAG, "addListener(" + connectionListeners.size() + ") :" + listener);
    }

    public void removeListener(AmbaConnectionListener listener) {
        connectionListeners.remove(listener);
        Logger.v(TAG, "removeListener(" + connectionListeners.size() + ") :" + listener);
    }

    /**
     * Non-null only while deleteFiles is running; completion and cancelDeletingFiles set it to
     * null.
     */
    protected DeleteContext deleteContext;

    /**
     * Built directly rather than through a send helper, so setExpiration(false) can be applied
     * before the request is queued.
     */
    public void copyDualSavesToMemoryCard(final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.CopyDualSavesToMemoryCard;
        AmbaMessage request = new AmbaMessage(AmbaConstant.AMBA_TW_SET_STATUS, "ds_copy");
        request.setResponseBlock(new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
        request.setExpiration(false);
        enqueueMessage(request);
    }

    /**
     * For a non-empty list it sends the phone's address and TCP through SET_CLNT_INFO, then
     * downloads /tmp/FL0/list.txt and parses it. Ready comes back when the list arrives, or at
     * once for a count of 0. The callback's first argument is 0 in both cases.
     */
    public void getFileList(AmbaFile.Type type, final AmbaFile.FileResultBlock callback) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.GetFileList;
        String key = AmbaFile.getFileListStatusKey(type, true);

        requestStatus(key, false, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                int count = msg.getIntParam("list_cnt");
                Logger.v(TAG, "Count=" + count + " msg=" + msg.getJsonString());

                if (count == 0) {
                    // no files: no list to download
                    commandState = AmbaCommandState.Ready;
                    callback.onFileResult(0, new ArrayList<AmbaFile>());
                } else {
                    // the device address depends on the connection type
                    String ip = "";
                    if(AmbaConnection.this.connectionState == Enums.AmbaConnectionState.ClientConnected){
                        ip = AmbaConnection.this.getConnector().getDeviceIpAddr();
                    } else if (AmbaConnection.this.connectionState == Enums.AmbaConnectionState.Connected){
                        ip = Util.getWifiApIpAddress();
                    }

                    sendCommandWithTwoParams(AmbaConstant.AMBA_SET_CLNT_INFO, ip, "TCP", new AmbaMessage.AmbaResponseBlock() {
                        @Override
                        public void onResponse(AmbaJsonMessage msg) {

                            requestFileDownload("/tmp/FL0/list.txt", new InteranlDownloadListener() {

                                @Override
                                public void onBytesProgress(int receivedBytes, int totalBytes) {
                                    Logger.v(TAG, "Download list progress(" + receivedBytes + "/" + totalBytes + ")");
                                }

                                @Override
                                public void onStart() {
                                    Logger.v(TAG, "Download list start");
                                }

                                @Override
                                public void onEnd(byte[] result) {
                                    commandState = AmbaCommandState.Ready;
                                    Logger.v(TAG, "Download list end");
                                    ArrayList<AmbaFile> list = AmbaFile.parseList(result);
                                    callback.onFileResult(0, list);
                                }
                            });
                        }

                    });
                }
            }

        });
    }

    /**
     * Requests the status named by param and downloads the matching text file: wifi_hotspot.txt
     * for hotspot_info and phone_id.txt for any other param. If the device answers type unknown
     * with value -1, nothing is downloaded and the callback gets null. Otherwise it gets the raw
     * bytes, which getArrayList and getPhoneIdArrayList parse.
     */
    public void getHotspotList(final AmbaFile.HotspotResuleListener callback, String param) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.GetFileList;
        sendCommandWithParam(AmbaConstant.AMBA_TW_GET_STATUS, param, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                Log.d("message",msg.getJsonString());
                int count = msg.getIntParam("list_cnt");
                Logger.v(TAG, "Count=" + count + " msg=" + msg.getJsonString());

                if (TextUtils.equals(msg.getType(), "unknown") && msg.getIntParam() == -1) {
                    commandState = AmbaCommandState.Ready;
                    Logger.v(TAG, "unknown type request");
                    if (callback != null) {
                        callback.onHotspotResult(null);
                    }
                    return;
                }

                String path;
                if (TextUtils.equals(param, "hotspot_info")) {
                    path = "/tmp/FL0/wifi_hotspot.txt";
                } else {
                    path = "/tmp/FL0/phone_id.txt";
                }

                requestFileDownload(path, new InteranlDownloadListener() {

                    @Override
                    public void onBytesProgress(int receivedBytes, int totalBytes) {
                        Logger.v(TAG, "Download list progress(" + receivedBytes + "/" + totalBytes + ")");
                    }

                    @Override
                    public void onStart() {
                        Logger.v(TAG, "Download list start");
                    }

                    @Override
                    public void onEnd(byte[] result) {
                        commandState = AmbaCommandState.Ready;
                        Logger.v(TAG, "Download list end");

                        if (callback != null) {
                            callback.onHotspotResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true when the count request was queued and false when another operation is in
     * progress.
     */
    public boolean getFileCount(AmbaFile.Type type, final AmbaFile.FileCountBlock callback) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return false;
        }
        commandState = AmbaCommandState.GetFileList;
        String key = AmbaFile.getFileListStatusKey(type, false);
        requestStatus(key, false, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                int count = msg.getIntParam("list_cnt");
                Logger.v(TAG, "Count=" + count + " msg=" + msg.getJsonString());
                commandState = AmbaCommandState.Ready;
                if (callback != null) {
                    callback.onFileCount(count);
                }
            }

        });
        return true;
    }

    /**
     * Asks the device for media info on the file's remote name and parses the reply with
     * FileInfo.parse. The state goes back to Ready even when there is no callback.
     */
    public void getFileInfo(final AmbaFile file, final AmbaFile.FileInfoBlock callback) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.FileInfo;

        sendCommandWithParam(AmbaConstant.AMBA_GET_MEDIAINFO, file.getRemoteFilename(), new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                if (callback != null) {
                    Logger.v(TAG, msg.getJsonString());
                    AmbaFile.FileInfo info = AmbaFile.FileInfo.parse(msg);
                    callback.onFileInfo(info);
                }
            }
        });
    }

    /**
     * Unlike other gated calls, a refusal is reported to the listener as false. The request does
     * not extend the idle timeout, so periodic status refreshes alone do not keep an idle link
     * open.
     */
    public void updateRemoteStatus(String statusKey, final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        commandState = AmbaCommandState.UpdateRemoteStatus;

        requestStatus(statusKey, true, new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);

                }
            }
        }).setExtendsTimeout(false);
    }



    public void deleteDualSaves(final AmbaResultListener listener) {
        sendResultCommand("ds_del", AmbaCommandState.DeleteDualSaves, listener);
    }

    public void systemReset(final AmbaResultListener listener) {
        sendResultCommand("system_reset", AmbaCommandState.SystemReset, listener);
    }

    public void formatMemoryCard(final AmbaResultListener listener) {
        sendResultCommand("format", AmbaCommandState.FormatMemoryCard, listener);
    }

    /**
     * gps_reset and adas_reset pass Null, so they are sent whatever commandState is and leave it
     * unchanged.
     */
    public void resetGps(final AmbaResultListener listener) {
        sendResultCommand("gps_reset", AmbaCommandState.Null, listener);
    }

    public void resetAdas(final AmbaResultListener listener) {
        sendResultCommand("adas_reset", AmbaCommandState.Null, listener);
    }

    /**
     * Sends the raw cmd as a set-status parameter with no gating and hands the reply to the
     * caller's block.
     */
    public void setIFUnitTestMode(String cmd, AmbaMessage.AmbaResponseBlock listener) {
        sendSimpleCommand(cmd, listener);
    }

    /**
     * Not gated. It caches the system status and continues in RecordStartCheckBlock; switchToSub
     * does the same with RecordStopCheckBlock.
     */
    public void switchToMain(AmbaResultListener listener) {
        AmbaMessage.AmbaResponseBlock responseBlock = new RecordStartCheckBlock(this, listener);
        requestStatus("system", true, responseBlock);
    }

    public void switchToSub(AmbaResultListener listener) {
        AmbaMessage.AmbaResponseBlock responseBlock = new RecordStopCheckBlock(this, listener);
        requestStatus("system", true, responseBlock);
    }

    /**
     * Needs a downloaded setting for the daylight offset. offset is the zone offset in minutes,
     * and the setting's daylight offset is in hours; see formatSetTimeParam.
     */
    public void syncTime(int offset, final AmbaResultListener listener) {
        int daylightSavings = setting.get_daylight_offset();
        Calendar cal = getLocalCalendar();
        String param = "set_time;" + formatSetTimeParam(offset, daylightSavings, cal);
        Logger.v(TAG, "syncTime param=" + param);
        sendResultCommand(param, AmbaCommandState.SyncTime, listener);
    }

    // Current time with the default zone's offset at that instant (raw plus DST when in effect) subtracted.
    private Calendar getLocalCalendar() {
        Calendar cal = Calendar.getInstance();
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z Z)");
            TimeZone zone = TimeZone.getDefault();
            format.setTimeZone(zone);
            // format() is called for its side effect: it leaves the format's calendar set to now
            // in the default zone, and getCalendar returns that calendar.
            format.format(new Date());
            cal = format.getCalendar();
            cal.setTimeInMillis(cal.getTimeInMillis() - zone.getOffset(cal.getTimeInMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cal;
    }

    // Builds "yyyy,MM,dd,HH,mm,ss,+hhmm" shifted by the zone offset (minutes) and daylight offset (hours).
    private String formatSetTimeParam(int offsetMinutes, int daylightHours, Calendar cal) {
        String result;
        try {
            // Prints in the default zone. getLocalCalendar already subtracted that zone's offset,
            // so away from a daylight-saving change the fields come out as UTC wall-clock time
            // plus the offsets added here.
            SimpleDateFormat format = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss,");
            // Worked example: offsetMinutes 540 and daylightHours 0 add 32400000 ms and give the
            // suffix +0900. offsetMinutes -330 gives -0530 (5 hours, 30 minutes).
            cal.setTimeInMillis(cal.getTimeInMillis() + 60000 * offsetMinutes + daylightHours * 3600000);
            String sign = offsetMinutes >= 0 ? "+" : "-";
            if (offsetMinutes < 0) {
                offsetMinutes = -offsetMinutes;
            }
            int hours = offsetMinutes / 60;
            int minutes = offsetMinutes % 60;
            String zone = sign + String.format("%02d%02d", hours, minutes);
            result = format.format(cal.getTime()) + zone;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * The update methods differ only in the status key. Each reply is cached under its reply type
     * and read back through the getCached methods.
     */
    public void updateDeviceStatus(final AmbaResultListener listener) {
        updateRemoteStatus("device", listener);
    }

    public void updateGpsStatus(final AmbaResultListener listener) {
        updateRemoteStatus("gps", listener);
    }

    public void updateModemInfoStatus(final AmbaResultListener listener) {
        updateRemoteStatus("modem_info", listener);
    }
    public void updateModemInfoRSRPStatus(final AmbaResultListener listener) {
        updateRemoteStatus("modem_info.RSRP", listener);
    }
    public void updateModemInfoUSIMStatus(final AmbaResultListener listener) {
        updateRemoteStatus("modem_info.USIM", listener);
    }
    public void updateModemInfoServiceStatus(final AmbaResultListener listener) {
        updateRemoteStatus("modem_info.service", listener);
    }
    public void updateWifiInfo(final AmbaResultListener listener) {
        updateRemoteStatus("wifi_info", listener);
    }
    public void updateSpaceStatus(final AmbaResultListener listener) {
        updateRemoteStatus("space", listener);
    }
    public void updateSystemStatus(final AmbaResultListener listener) {
        updateRemoteStatus("system", listener);
    }
    /**
     * The getCached methods return the last stored replies; none of them requests fresh data.
     */
    public AmbaRemoteStatus.Gps getCachedGpsStatus() {
        return remoteStatus.gps;
    }
    public AmbaRemoteStatus.ModemInfo getCachedModemInfoStatus() {
        return remoteStatus.modemInfo;
    }
    public AmbaRemoteStatus.ModemInfoRSRP getCachedModemInfoRSRPStatus() {
        return remoteStatus.modemInfoRsrp;
    }
    public AmbaRemoteStatus.ModemInfoUSIM getCachedModemInfoUSIMStatus() {
        return remoteStatus.modemInfoUsim;
    }
    public AmbaRemoteStatus.ModemInfoService getCachedModemInfoServiceStatus() {
        return remoteStatus.modemInfoService;
    }
    public AmbaRemoteStatus.WifiInfo getCachedWifiStatus() {
        return remoteStatus.wifiInfo;
    }
    public AmbaRemoteStatus.Space getCachedSpaceStatus() {
        return remoteStatus.space;
    }
    public AmbaRemoteStatus.System getCachedSystemStatus() {
        return remoteStatus.system;
    }
    public AmbaRemoteStatus.Device getCachedDeviceStatus() {
        return remoteStatus.device;
    }

    /**
     * Queues the preview switch with no block, then a device status request. The status request is
     * written only after the switch is answered, and its block restores Ready.
     */
    public void switchCamera(boolean front, final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }
        commandState = AmbaCommandState.SwitchCamera;
        String param = front ? "preview_front" : "preview_rear";
        sendSimpleCommand(param, null);

        getStatus("device", new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                if (listener != null) {
                    listener.onResult(true);

                }

            }
        });
    }

    /**
     * Valid only after uploadFirmwareFiles, which leaves commandState at FirmwareUpgrade.
     * BurnFirmware is recorded first, so the disconnection that follows reports it unless another
     * reason was already set. Models where supportFirmwareExtention is true send type and array
     * with fwup; others send fwup alone.
     */
    public void startFirmwareUpgrade(int type, JSONArray array, final AmbaResultListener listener) {
        if (commandState != AmbaCommandState.FirmwareUpgrade) {
            Logger.w(TAG, "Not AmbaCommandState.FirmwareUpgrade: " + commandState);
            return;
        }
        setDisconnectionReason(Enums.AmbaDisconnectionReason.BurnFirmware);

        ModelFunction modelFunction = ModelFunction.get();
        if (modelFunction.supportFirmwareExtention()) {
            sendCommandWithArray(AmbaConstant.AMBA_TW_SET_STATUS, "fwup", type, array, new AmbaMessage.AmbaResponseBlock() {
                @Override
                public void onResponse(AmbaJsonMessage msg) {
                    if (listener != null) {
                        commandState = AmbaCommandState.Ready;
                        listener.onResult(true);
                    }
                }
            });
        } else {
            sendCommandWithParam(AmbaConstant.AMBA_TW_SET_STATUS, "fwup", new AmbaMessage.AmbaResponseBlock() {
                @Override
                public void onResponse(AmbaJsonMessage msg) {
                    if (listener != null) {
                        commandState = AmbaCommandState.Ready;
                        listener.onResult(true);
                    }
                }
            });
        }
    }

    /**
     * Starts uploading files (keys 0 through n-1) into dir, which must end with a separator. The
     * state stays FirmwareUpgrade after the last file so that startFirmwareUpgrade can run.
     */
    public void uploadFirmwareFiles(String dir, HashMap<Integer, String> files, final AmbaUploadListener listener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "Not AmbaCommandState.Ready: " + commandState);
            return;
        }

        commandState = AmbaCommandState.FirmwareUpgrade;

        uploadContext = new UploadContext();
        uploadContext.remoteDir = dir;
        uploadContext.localPaths = files;
        uploadContext.uploadListener = listener;
        uploadContext.fileIndex = 0;
        uploadContext.offset = 0;

        uploadNextFile();
    }

    /**
     * 카메라로 부터 파일을 다운로드하기 위한 코드.
     *
     * @param remoteFile
     *         : 다운로드 파일의 경로
     * @param listener
     *         : 다운로드 결과를 전달 받기 위한 리스너
     */
    public void startDownload(String remoteFile, AmbaByteResultListener listener) {
        // Not gated; it sets Ready at the end whatever state it started in.
        requestFileDownload(remoteFile, new InteranlDownloadListener() {
            @Override
            public void onBytesProgress(int receivedBytes, int totalBytes) {
                Logger.v(TAG, "Config onBytesProgress (" + receivedBytes + "/" + totalBytes + ")");
            }

            @Override
            public void onEnd(byte[] result) {
                commandState = AmbaCommandState.Ready;
                Logger.w(TAG, "Command State is now Ready");
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onStart() {
                Logger.v(TAG, "onStart / Config download");

            }
        });
    }

    /**
     * Downloads the files one after another, with progress going to downloadListener.
     * cancelDownload, a get_file_fail notification or a shutdown stops the run.
     */
    public void downloadFiles(ArrayList<AmbaFile> files, AmbaDownloadListener downloadListener) {
        if (commandState != AmbaCommandState.Ready) {
            Logger.w(TAG, "No AmbaCommandState.Ready: " + commandState);
            return;
        }

        commandState = AmbaCommandState.DownloadFile;
        Logger.v(TAG, "Starting downloading " + files.size() + " files");

        downloadContext = new DownloadContext();
        downloadContext.files = files;
        downloadContext.downloadListener = downloadListener;
        downloadContext.fileIndex = 0;

        downloadNextFile();
    }

    /**
     * Requests the file at fileIndex. Its onStart reports (file, index, count). Its onEnd advances
     * the index and either starts the next file or restores Ready and reports (file, count, count)
     * before clearing the context.
     */
    protected void downloadNextFile() {
        if (downloadContext == null) {
            Logger.e(TAG, "downloadContext is null on downloadNextFile(). This is a bug!!");
            return;
        }
        if (downloadContext.files == null) {
            Logger.e(TAG, "downloadContext.files is null on downloadNextFile(). This is a bug!!");
            return;
        }
        final int fileCount = downloadContext.files.size();
        if (downloadContext.fileIndex >= fileCount) {
            Logger.e(TAG, "Canceled?. This is a bug??");
            return;
        }

        final AmbaFile file = downloadContext.files.get(downloadContext.fileIndex);
        final int fileIndex = downloadContext.fileIndex;

        requestFileDownload(file.getRemoteFilename(), new InteranlDownloadListener() {
            public void onBytesProgress(int receivedBytes, int totalBytes) {
                if (downloadContext == null) {
                    Logger.i(TAG, "Download End has been already fired. Ignoring progress.");
                    return;
                }
                downloadContext.downloadListener.onBytesProgress(receivedBytes, totalBytes);
            }

            public void onStart() {
                downloadContext.downloadListener.onFileProgress(file, fileIndex, fileCount);
            }

            public void onEnd(byte[] result) {
                // A cancel clears the context, so a transfer that still ends after that is
                // ignored.
                if (downloadContext == null) {
                    Logger.i(TAG, "downloadContext is null on onEnd. Ignoring.");
                    return;
                }

                downloadContext.fileIndex++;
                if (downloadContext.fileIndex == fileCount) {
                    commandState = AmbaCommandState.Ready;
                    downloadContext.downloadListener.onFileProgress(file, fileCount, fileCount);
                    downloadContext = null;
                } else {
                    downloadNextFile();
                }
            }
        });
    }

    /**
     * A failed transfer outside a download run (a setting, list or single-file download) ends the
     * link. During downloadFiles it reports ServerReportedFailure and ends the run.
     */
    private void onGetFileFailed() {
        if (downloadContext == null) {
            Logger.e(TAG, "downloadContext is null on onDownloadFailure(). This is a bug!!");
            disconnectInternally();
            return;
        }

        Logger.e(TAG, "Reporting download failure");
        downloadContext.downloadListener.onDownloadError(Enums.AmbaDownloadError.ServerReportedFailure);
        downloadContext = null;
        commandState = AmbaCommandState.Ready;
    }

    /**
     * During downloadFiles the context survives cancelDownload until the cancel reply, so
     * InsufficientMemory is reported at once. Outside downloadFiles, cancelDownload does nothing
     * and the error is only logged.
     */
    private void onNoFreeSpace() {
        cancelDownload(null);

        if (downloadContext == null) {
            Logger.i(TAG, "downloadContext is null on onNoFreeSpace. bug?");
        } else {
            downloadContext.downloadListener.onDownloadError(Enums.AmbaDownloadError.InsufficientMemory);
        }
    }

    /**
     * Refreshes the cached device status before listeners hear about the rear camera loss, so they
     * can read the updated status.
     */
    private void onRearCamDisconnected() {
        getStatus("device", new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                notifyGeneralNotification(Enums.AmbaNotification.RearCamDisconnection);
            }
        });
    }

    /**
     * Parses phone_id.txt: one entry per line, comma-separated key=value fields, numbered from 1
     * in line order. ESSID is tested before ID because ESSID also contains ID. The line
     * ESSID=a,PASSWORD=b,ID=c gives ssid a, password b, phoneid c and index 1. An empty line
     * between entries still becomes an entry, with null fields.
     */
    public ArrayList<HotspotList>  getPhoneIdArrayList(byte[] result) {
        ArrayList<HotspotList> list = new ArrayList<>();
        String str = new String(result, 0, result.length);
        Logger.d("HotspotList", "phone id list bytes: " + result.length);
        String[] line = str.split("\n");

        int num = 1;
        for (String token : line) {
            String[] hotspot = token.split(",");
            HotspotList hotspotList = new HotspotList();
            for (String s : hotspot) {
                int i = s.indexOf("=");
                if (s.contains("ESSID")) {
                    hotspotList.ssid = s.substring(i + 1);
                } else if (s.contains("PASSWORD")) {
                    hotspotList.password = s.substring(i + 1);
                } else if (s.contains("ID")) {
                    hotspotList.phoneid = s.substring(i + 1);
                }
            }
            hotspotList.index = String.valueOf(num++);
            list.add(hotspotList);
            Logger.d("HotspotList", "SSID = " + hotspotList.ssid + ", INDEX = " + hotspotList.index);
        }

        return list;
    }

    /**
     * Parses wifi_hotspot.txt, where only lines starting with ESSID= count. The SSID runs from the
     * first = to the first comma, and the password from the last = to the end of the line, so
     * ESSID=home,PASSWORD=pw gives home and pw. Each such line must contain a comma after the
     * SSID.
     */
    public ArrayList<HotspotList> getArrayList(byte[] result) {
        String str = new String(result, 0, result.length);
        Logger.d("HotspotList", "hotspot list bytes: " + result.length);
        String[] line = str.split("\n");
        ArrayList<HotspotList> list = new ArrayList<>();

        for (String s : line) {
            if (s.startsWith("ESSID=")) {
                HotspotList hotspotList = new HotspotList();
                String ssid = s.substring(s.indexOf("=") + 1, s.indexOf(","));
                String pass = s.substring(s.lastIndexOf("=") + 1, s.length());
                hotspotList.ssid = ssid;
                hotspotList.password = pass;

                list.add(hotspotList);
            }
        }
        return list;
    }

    /**
     * Plain holder filled by the two parsers; getArrayList leaves phoneid and index null. As a
     * non-static inner class, each instance belongs to an AmbaConnection.
     */
    public class HotspotList {
        public String ssid, password, phoneid, index;

        @Override
        public String toString() {
            String msg = "SSID = " + ssid + "\n" +
                    "PASSWORD = " + password + "\n" +
                    "PHONEID = " + phoneid + "\n" +
                    "INDEX = " + index;
            return msg;
        }
    }

    /**
     * Not gated. It sends rtsp;on and sets Ready when the reply comes, whatever state was current.
     */
    public void reqRtspOnState(final AmbaResultListener listener) {
        sendSimpleCommand("rtsp;on", new AmbaMessage.AmbaResponseBlock() {
            @Override
            public void onResponse(AmbaJsonMessage msg) {
                commandState = AmbaCommandState.Ready;
                if (msg != null && !TextUtils.isEmpty(msg.toString()) && listener != null) {
                    listener.onResult(msg.getRetVal() < 0 ? false : true);
                }
            }
        });
    }

}
