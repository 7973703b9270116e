/*
 * Continues the device connection handshake once the app-connect reply arrives. It stores the
 * device identity in RuntimeEnv, publishes the parsed model on the connection shared through its
 * TokenResponseBlock2 parent, and then chains the next command. The reply to that command goes to
 * a ServerConnectBlock.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

/**
 * Handles the 2052 reply: records uuid and model, sets the detected model, then asks for command
 * 261 with the device IP and "TCP".
 */
class AppConnectResponseBlock2 implements AmbaMessage.AmbaResponseBlock {
    /**
     * Used only for its connection field, which supplies the model slot, the notifier and the
     * command sender used here.
     */
    final TokenResponseBlock2 parent;

    AppConnectResponseBlock2(TokenResponseBlock2 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        Logger.v(AmbaConnection.TAG, "AppConnectResp: " + response.getJsonString());

        String modelStr = response.getStringParam("model");
        String uuid = response.getStringParam("uuid");

        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
        runtimeEnv.setUUID(uuid);
        runtimeEnv.setModelId(modelStr);

        // The model is stored both as the raw string in RuntimeEnv and as the parsed enum on the
        // connection; ModelFunction is set before the ModelDetected notification goes out.
        Enums.AmbaModel model = Enums.parseModel(modelStr);
        parent.connection.modelId = model;
        ModelFunction.setModel(parent.connection.modelId);
        parent.connection.notifyGeneralNotification(Enums.AmbaNotification.ModelDetected);
        parent.connection.sendCommandWithTwoParams(
                AmbaConstant.AMBA_SET_CLNT_INFO,
                parent.connection.getConnector().getDeviceIpAddr(),
                "TCP",
                new ServerConnectBlock(AppConnectResponseBlock2.this, modelStr));

    }
}
