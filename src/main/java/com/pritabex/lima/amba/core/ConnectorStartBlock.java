/*
 * Handles the AMBA_SET_CLNT_INFO reply by opening the binary socket to the camera's server address
 * and passing the reply and this block to ConnectorStateListener. It also carries the model string
 * that SystemStatusResponseBlock later reports.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class ConnectorStartBlock implements AmbaMessage.AmbaResponseBlock {

    final AppConnectResponseBlock parent;
    final String model;

    ConnectorStartBlock(AppConnectResponseBlock parent, String model) {

        this.parent = parent;
        this.model = model;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {

        parent.parent.connection.binaryConnector.connect(
                DashcamApplication.getContext(),
                new ConnectorStateListener(this, response),
                parent.parent.connection.getServerIpAddress());
    }
}
