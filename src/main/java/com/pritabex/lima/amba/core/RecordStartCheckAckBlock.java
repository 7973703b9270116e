/*
 * Completes RecordStartCheckBlock: when the AMBA_TW_APP_SWITCH_TO_MAIN reply arrives, it marks the
 * connection Ready and reports success to the stored listener without reading the reply's
 * contents.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class RecordStartCheckAckBlock implements AmbaMessage.AmbaResponseBlock {
    final private RecordStartCheckBlock parent;

    RecordStartCheckAckBlock(RecordStartCheckBlock parent) {

        this.parent = parent;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        if (parent.listener != null) {
            parent.connection.commandState = AmbaConnection.AmbaCommandState.Ready;
            parent.listener.onResult(true);
        }
    }
}
