/*
 * Runs after the settings file download in the token handshake. It clears the reset-setup flag,
 * requests device and space status without handlers, and requests system status with
 * SystemStatusResponseBlock, which decides whether the link becomes Connected.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.common.RuntimeEnv;

class DeviceStatusQueryListener implements AmbaResultListener {
    final ConnectorStateListener parent;

    DeviceStatusQueryListener(ConnectorStateListener parent) {

        this.parent = parent;
    }

    @Override
    public void onResult(boolean success) {
        RuntimeEnv.getInstance(parent.parent.parent.parent.connection.context).setResetSetupIfNeed(false);
        parent.parent.parent.parent.connection.getStatus("device", null);
        parent.parent.parent.parent.connection.getStatus("space", null);
        parent.parent.parent.parent.connection.getStatus("system", new SystemStatusResponseBlock(this));
    }
}
