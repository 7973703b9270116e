/*
 * Adds three key constants to EntryBase: "useLiveView", "limitLiveView" and "streamUrl". Their
 * values are read back as strings.
 */
package com.pritabex.lima.network.entry;

public class BlackboxStreamEntry extends EntryBase {

    public static final String FIELD_BLACKBOX_STREAM_USE_LIVE_VIEW = "useLiveView";
    public static final String FIELD_BLACKBOX_STREAM_LIMIT_LIVE_VIEW = "limitLiveView";
    public static final String FIELD_BLACKBOX_STREAM_URL = "streamUrl";


}
