/*
 * Declares the key names of a service usage record as string constants. They cover a start and end
 * date plus paired limit and use counters for live view, total data, downloads and SOS.
 */
package com.pritabex.lima.network.entry;

public class ServiceUsageInfoListEntry extends EntryBase {

    public static final String FIELD_INFO_START_DATE = "startDate";
    public static final String FIELD_INFO_END_DATE = "endDate";
    public static final String FIELD_INFO_LIMIT_LIVE_VIEW = "limitLiveView";
    public static final String FIELD_INFO_USE_LIVE_VIEW = "useLiveView";
    /**
     * The value here is "limitTotalData", not "limitData", and the use key below is
     * "useTotalData".
     */
    public static final String FIELD_INFO_LIMIT_DATA = "limitTotalData";
    public static final String FIELD_INFO_USE_DATA = "useTotalData";
    public static final String FIELD_INFO_LIMIT_DOWN_NUM = "limitDownNum";
    public static final String FIELD_INFO_USE_DOWN_NUM = "useDownNum";
    public static final String FIELD_INFO_LIMIT_SOS_NUM = "limitSosNum";
    public static final String FIELD_INFO_USE_SOS_NUM = "useSosNum";
}
