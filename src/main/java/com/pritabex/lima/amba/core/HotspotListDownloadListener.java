/*
 * Receives the downloaded hotspot list file, parses it with the connection's getArrayList, and
 * looks for the first entry whose ssid and password both equal the ones requested. A match sends
 * setPhoneId with that entry's position and the device UUID, and HotspotIndexSetListener continues
 * from there.
 */
package com.pritabex.lima.amba.core;

import android.text.TextUtils;

import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

class HotspotListDownloadListener implements AmbaConnection.InteranlDownloadListener {

    final HotspotListFetchBlock parent;

    HotspotListDownloadListener(HotspotListFetchBlock parent) {

        this.parent = parent;
    }

    @Override
    public void onStart() {
        Logger.v(AmbaConnection.TAG, "Download list start");
    }

    @Override
    public void onBytesProgress(int total, int progress) {
        Logger.v(AmbaConnection.TAG, "Download list progress(" + total + "/" + progress + ")");
    }

    @Override
    public void onEnd(byte[] out) {
        int index = 0;
        // commandState becomes Ready before setPhoneId is sent, on both the match path and the
        // no-match path.
        parent.connection.commandState = AmbaConnection.AmbaCommandState.Ready;

        ArrayList<AmbaConnection.HotspotList> list = parent.connection.getArrayList(out);
        for (int i = 0; i < list.size(); i++) {
            // index is 1-based: a match on the first entry, i = 0, sends index 1.
            index++;
            if (TextUtils.equals(parent.ssid, list.get(i).ssid) &&
                    TextUtils.equals(parent.password, list.get(i).password)) {
                parent.connection.setPhoneId(new HotspotIndexSetListener(this, index), String.valueOf(index), list.get(i).ssid, list.get(i).password, RuntimeEnv.getInstance(parent.connection.context).getDeviceUUID());
                return;
            }
        }
        // With no match the chain ends here, and the listener is told that it failed.
        if (parent.listener != null) {
            parent.listener.onResult(false);
        }
    }
}
