/*
 * Last step of the hotspot registration chain: after setHotspotIndex completes, it marks the
 * connection Ready and reports success to the listener held by HotspotListFetchBlock, whatever the
 * success flag says.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;

class HotspotIndexResultListener implements AmbaResultListener {
    final private HotspotIndexSetListener parent;

    HotspotIndexResultListener(HotspotIndexSetListener parent) {

        this.parent = parent;
    }

    @Override
    public void onResult(boolean success) {
        if (parent.parent.parent.listener != null) {
            parent.parent.parent.connection.commandState = AmbaConnection.AmbaCommandState.Ready;
            parent.parent.parent.listener.onResult(true);
        }
    }
}
