package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.protocol.AmbaResultListener;

/**
 * Once the phone id is set, selects the matched hotspot entry by its index.
 */
class HotspotIndexSetListener implements AmbaResultListener {
    final HotspotListDownloadListener parent;
    final private int index;

    HotspotIndexSetListener(HotspotListDownloadListener parent, int index) {

        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onResult(boolean success) {
        // The success flag of the previous step is ignored, so setHotspotIndex is sent in every case.
        parent.parent.connection.setHotspotIndex(index, new HotspotIndexResultListener(this));
    }
}
