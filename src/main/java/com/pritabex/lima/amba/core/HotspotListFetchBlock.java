/*
 * Handles the reply to a hotspot list query. It logs list_cnt and the raw reply, then downloads
 * the hotspot list file from the camera and passes the requested ssid and password on through
 * HotspotListDownloadListener.
 */
package com.pritabex.lima.amba.core;

import android.util.Log;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.util.Logger;

class HotspotListFetchBlock implements AmbaMessage.AmbaResponseBlock {
    final AmbaConnection connection;
    final AmbaResultListener listener;
    final String ssid;
    final String password;

    HotspotListFetchBlock(AmbaConnection connection, String ssid, String password, AmbaResultListener listener) {

        this.connection = connection;
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        Log.d("message", response.getJsonString());
        // The count appears only in the log line; the download does not depend on it and still
        // runs when the count is zero.
        int hotspotListCount = response.getIntParam("list_cnt");
        Logger.v(AmbaConnection.TAG, "Count=" + hotspotListCount + " msg=" + response.getJsonString());
        connection.requestFileDownload("/tmp/FL0/wifi_hotspot.txt", new HotspotListDownloadListener(this));
    }
}
