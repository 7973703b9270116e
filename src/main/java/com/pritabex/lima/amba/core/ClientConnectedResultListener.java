/*
 * Runs after the settings file is downloaded once the client-mode binary connection is up. It
 * clears the reset-setup flag and requests device, space and system status with no reply handlers.
 * For models that support a communication type but not mobile AP mode, it checks the connection
 * history. It then marks the connection ClientConnected, starts a time sync that ends in
 * FirmwareUpdateBroadcastListener, and reports the connected model.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.ConnectionHistoryManager;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.model.function.ModelFunction;

class ClientConnectedResultListener implements AmbaResultListener {

    final private ClientConnectorStateListener parent;

    ClientConnectedResultListener(ClientConnectorStateListener parent) {

        this.parent = parent;
    }

    @Override
    public void onResult(boolean success) {
        // The success flag is not read, so these steps run even when the settings download reports
        // failure.
        RuntimeEnv.getInstance(parent.parent.parent.parent.connection.context).setResetSetupIfNeed(false);
        parent.parent.parent.parent.connection.getStatus("device", null);
        parent.parent.parent.parent.connection.getStatus("space", null);
        parent.parent.parent.parent.connection.getStatus("system", null);

        ModelFunction function = ModelFunction.get();

        if (function.supportsCommunicationtype() && function.unsupportsMobileApMode()) {
            ConnectionHistoryManager.getInstance(DashcamApplication.getContext()).checkConnectionHistory(RuntimeEnv.getInstance(DashcamApplication.getContext()).getUUID(), parent.parent.parent.parent.connection.modelId.toString());
        }
        parent.parent.parent.parent.connection.setConnectionState(Enums.AmbaConnectionState.ClientConnected);
        AmbaConnection connection = AmbaConnection.getInstance();
        connection.syncTime(connection.getSetting().get_gmt_offset(), new FirmwareUpdateBroadcastListener(this));
        parent.parent.parent.parent.connection.reportConnectedModel(parent.parent.model, connection);
    }
}
