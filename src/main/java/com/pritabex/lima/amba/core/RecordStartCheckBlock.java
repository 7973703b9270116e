/*
 * Reads rec_status from a status reply. When it is "stopped", it sends AMBA_TW_APP_SWITCH_TO_MAIN
 * and lets RecordStartCheckAckBlock finish. For any other status it succeeds immediately.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaResultListener;

class RecordStartCheckBlock implements AmbaMessage.AmbaResponseBlock {
    final AmbaResultListener listener;
    final AmbaConnection connection;

    RecordStartCheckBlock(AmbaConnection connection, AmbaResultListener listener) {

        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        String record_status = response.getStringParam("rec_status");
        if (record_status.equals("stopped")) {
            connection.sendCommand(AmbaConstant.AMBA_TW_APP_SWITCH_TO_MAIN, new RecordStartCheckAckBlock(this));
        } else {
            // With a null listener this path neither sets the Ready state nor makes a callback, so
            // commandState stays as it was.
            if (listener != null) {
                connection.commandState = AmbaConnection.AmbaCommandState.Ready;
                listener.onResult(true);
            }
        }
    }
}
