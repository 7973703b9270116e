/*
 * Callback for the time sync that SystemStatusResponseBlock starts; onResult takes no action on
 * the outcome.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;

class ClockSyncResultListener implements AmbaResultListener {
    final private SystemStatusResponseBlock parent;

    ClockSyncResultListener(SystemStatusResponseBlock parent) {

        this.parent = parent;
    }

    @Override
    public void onResult(boolean success) {
    }
}
