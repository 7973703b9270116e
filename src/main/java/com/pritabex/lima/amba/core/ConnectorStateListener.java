/*
 * Watches the binary socket opened after AMBA_SET_CLNT_INFO in the token handshake. A result from
 * any connector other than the connection's current binaryConnector is logged and ignored, so a
 * superseded socket cannot change state. A failed connection records the reason and sets
 * NotConnected. A live one starts the data channels and downloads the settings file, after which
 * DeviceStatusQueryListener queries status.
 */
package com.pritabex.lima.amba.core;

import android.util.Log;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.socket.BinarySocketConnector;
import com.pritabex.lima.util.Logger;

class ConnectorStateListener implements BinarySocketConnector.ConnectorListener {
    final ConnectorStartBlock parent;
    final private AmbaJsonMessage message;


    ConnectorStateListener(ConnectorStartBlock parent, AmbaJsonMessage message) {

        this.parent = parent;
        this.message = message;
    }

    @Override
    public void onConnectorResult(BinarySocketConnector connector, Enums.AmbaDisconnectionReason reason) {
        // parent.parent.parent walks ConnectorStartBlock, AppConnectResponseBlock and
        // TokenResponseBlock to reach the shared AmbaConnection.
        if (parent.parent.parent.connection.binaryConnector != connector) {
            Logger.e(AmbaConnection.TAG, "Ignoring previous connector:" + connector);
            return;
        }

        boolean connected = connector.isConnected();

        Logger.v(AmbaConnection.TAG, "Connection: " + connected + " State changes on: " +
                reason + " WaitingForResponse:" + parent.parent.parent.connection.waitingForResponse);
        if (!connected) {
            parent.parent.parent.connection.setDisconnectionReason(reason);
            parent.parent.parent.connection.setConnectionState(Enums.AmbaConnectionState.NotConnected);
        } else {
            parent.parent.parent.connection.startDataChannels();
            Log.d(AmbaConnection.TAG, "AMBA_SET_CLNT_INFO RESPONSE = " + message.getJsonString());
            parent.parent.parent.connection.downloadSettingFile(new DeviceStatusQueryListener(this));
        }
    }
}
