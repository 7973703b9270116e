/*
 * Adds the key constants "useLiveView", "limitLiveView" and "streamStatus" to EntryBase; the first
 * two match BlackboxStreamEntry's keys.
 */
package com.pritabex.lima.network.entry;

public class BlackboxStreamReportingEntry extends EntryBase {

    public static final String FIELD_BLACKBOX_USE_LIVE_VIEW = "useLiveView";
    public static final String FIELD_BLACKBOX_LIMIT_LIVE_VIEW = "limitLiveView";
    public static final String FIELD_BLACKBOX_STREAM_STATUS = "streamStatus";


}
