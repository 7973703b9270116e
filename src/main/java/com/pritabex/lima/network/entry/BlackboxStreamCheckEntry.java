/*
 * Adds only key constants to EntryBase. FIELD_STREAM_YN maps to "streamYN" with a capital N,
 * unlike the "Yn" keys elsewhere.
 */
package com.pritabex.lima.network.entry;

public class BlackboxStreamCheckEntry extends EntryBase {

    public static final String FIELD_USE_LIVE_VIEW = "useLiveView";
    public static final String FIELD_LIMIT_LIVE_VIEW = "limitLiveView";
    public static final String FIELD_CHANNEL_NUM = "channelNum";
    public static final String FIELD_STREAM_YN = "streamYN";
    public static final String FIELD_STREAM_STATUS_DETAIL = "streamStatusDetail";


}
