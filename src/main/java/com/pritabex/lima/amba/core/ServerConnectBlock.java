/*
 * Response handler that reaches the connection through the parent chain and opens its binary
 * connector to the server address, passing a listener that carries this block and the response.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class ServerConnectBlock implements AmbaMessage.AmbaResponseBlock {
    final AppConnectResponseBlock2 parent;
    final String model;

    ServerConnectBlock(AppConnectResponseBlock2 parent, String modelStr) {
        this.parent = parent;
        this.model = modelStr;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        // The response is not read here; the listener receives it.
        parent.parent.connection.binaryConnector.connect(
                DashcamApplication.getContext(),
                new ClientConnectorStateListener(ServerConnectBlock.this, response),
                parent.parent.connection.getServerIpAddress());
    }
}
