/*
 * Callback for the time sync started by ClientConnectedResultListener. It sends the
 * ACTION_FIRMWARE_UPDATE broadcast through the application context, whatever the success flag
 * says.
 */
package com.pritabex.lima.amba.core;

import android.content.Intent;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.protocol.AmbaResultListener;

class FirmwareUpdateBroadcastListener implements AmbaResultListener {
    final private ClientConnectedResultListener parent;

    FirmwareUpdateBroadcastListener(ClientConnectedResultListener parent) {

        this.parent = parent;
    }

    @Override
    public void onResult(boolean success) {
        DashcamApplication.getContext().sendBroadcast(new Intent("com.pritabex.lima.ACTION_FIRMWARE_UPDATE"));
    }
}
