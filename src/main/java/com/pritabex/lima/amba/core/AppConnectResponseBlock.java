/*
 * Handles the reply to the app-connect command in the connect handshake. It stores the reported
 * model and uuid in RuntimeEnv, maps the model onto the connection and ModelFunction, and
 * announces ModelDetected. It then sends AMBA_SET_CLNT_INFO with the phone's Wi-Fi AP address and
 * "TCP", and ConnectorStartBlock handles that reply.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

class AppConnectResponseBlock implements AmbaMessage.AmbaResponseBlock {
    final TokenResponseBlock parent;

    AppConnectResponseBlock(TokenResponseBlock parent) {

        this.parent = parent;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        Logger.v(AmbaConnection.TAG, "AppConnectResp: " + response.getJsonString());

        String model = response.getStringParam("model");
        String uuid = response.getStringParam("uuid");
        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
        runtimeEnv.setUUID(uuid);
        runtimeEnv.setModelId(model);
        parent.connection.modelId = Enums.parseModel(model);
        // ModelFunction is set before the notification and the next command, so any later
        // ModelFunction.get() sees this model.
        ModelFunction.setModel(parent.connection.modelId);
        parent.connection.notifyGeneralNotification(Enums.AmbaNotification.ModelDetected);
        parent.connection.sendCommandWithTwoParams(AmbaConstant.AMBA_SET_CLNT_INFO, Util.getWifiApIpAddress(), "TCP", new ConnectorStartBlock(this, model));
    }
}
