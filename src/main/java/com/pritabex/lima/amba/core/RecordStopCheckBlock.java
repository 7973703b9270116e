/*
 * Reads rec_status from a status reply. Any value other than "stopped" sends
 * AMBA_TW_APP_SWITCH_TO_SUB and lets RecordStopCheckAckBlock finish. A "stopped" status succeeds
 * immediately.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaResultListener;

class RecordStopCheckBlock implements AmbaMessage.AmbaResponseBlock {
    final AmbaResultListener listener;
    final AmbaConnection connection;

    RecordStopCheckBlock(AmbaConnection connection, AmbaResultListener listener) {

        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        String record_status = response.getStringParam("rec_status");
        if (!record_status.equals("stopped")) {
            connection.sendCommand(AmbaConstant.AMBA_TW_APP_SWITCH_TO_SUB, new RecordStopCheckAckBlock(this));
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
