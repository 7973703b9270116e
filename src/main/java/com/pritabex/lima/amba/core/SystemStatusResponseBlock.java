/*
 * Final gate of the token handshake after system status is requested. When the connection's stored
 * remoteStatus.system.power is "normal", it marks the connection Connected, sends
 * ACTION_FIRMWARE_UPDATE, syncs the clock with the setting's GMT offset and reports the model. Any
 * other power value, including null, forces a disconnect.
 */
package com.pritabex.lima.amba.core;

import android.content.Intent;
import android.text.TextUtils;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.Enums;

class SystemStatusResponseBlock implements AmbaMessage.AmbaResponseBlock {
    final private DeviceStatusQueryListener parent;

    SystemStatusResponseBlock(DeviceStatusQueryListener parent) {

        this.parent = parent;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        // The decision reads state held on the connection, not fields of this response.
        if (TextUtils.equals(parent.parent.parent.parent.parent.connection.remoteStatus.system.power, "normal")) {
            parent.parent.parent.parent.parent.connection.setConnectionState(Enums.AmbaConnectionState.Connected);
            DashcamApplication.getContext().sendBroadcast(new Intent("com.pritabex.lima.ACTION_FIRMWARE_UPDATE"));
            final AmbaConnection connection = AmbaConnection.getInstance();
            connection.syncTime(connection.getSetting().get_gmt_offset(), new ClockSyncResultListener(this));
            parent.parent.parent.parent.parent.connection.reportConnectedModel(parent.parent.parent.model, connection);
        } else parent.parent.parent.parent.parent.connection.forceDisconnect();

    }
}
