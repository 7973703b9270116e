/*
 * Final step of the capture-stop poll: when the camera answers AMBA_RECORD_STOP, it logs the
 * reply, marks the shared connection Ready and reports success to the listener held by
 * CaptureStopPollBlock.
 */
package com.pritabex.lima.amba.core;

import android.util.Log;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class CaptureStopPollAckBlock implements AmbaMessage.AmbaResponseBlock {
    final private CaptureStopPollBlock parent;

    CaptureStopPollAckBlock(CaptureStopPollBlock parent) {

        this.parent = parent;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        Log.d(AmbaConnection.TAG, response.getJsonString());
        // With no listener the command state is left unchanged.
        if (parent.listener != null) {
            parent.connection.commandState = AmbaConnection.AmbaCommandState.Ready;
            parent.listener.onResult(true);
        }
    }
}
