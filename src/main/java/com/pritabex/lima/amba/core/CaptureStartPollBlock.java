/*
 * Starts recording only when needed. It reads rec_status from a status reply; if that is "stopped"
 * it sends AMBA_RECORD_START and CaptureStartPollAckBlock finishes the chain, and any other status
 * counts as already recording and succeeds at once.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaResultListener;

class CaptureStartPollBlock implements AmbaMessage.AmbaResponseBlock {

    final AmbaResultListener listener;
    final AmbaConnection connection;

    CaptureStartPollBlock(AmbaConnection connection, AmbaResultListener listener) {

        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        String record_status = response.getStringParam("rec_status");
        if (record_status.equals("stopped")) {
            connection.sendCommand(AmbaConstant.AMBA_RECORD_START, new CaptureStartPollAckBlock(this));
        } else {
            // Ready and the callback happen together only when a listener was given; with a null
            // listener commandState is not reset here.
            if (listener != null) {
                connection.commandState = AmbaConnection.AmbaCommandState.Ready;
                listener.onResult(true);
            }
        }
    }
}
