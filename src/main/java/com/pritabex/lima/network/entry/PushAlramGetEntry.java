/*
 * Adds key constants to EntryBase. FIELD_SETTING_PARKING_SHOCK_NOTI maps to "parkingShockNotiYn2",
 * while FIELD_SETTING_PARKING_BIG_SHOCK_NOTI maps to the unsuffixed "parkingShockNotiYn", so
 * always refer to these keys through the constants.
 */
package com.pritabex.lima.network.entry;

public class PushAlramGetEntry extends EntryBase {

    public static final String FIELD_PUSH_SETTING = "pushSetting";
    public static final String FIELD_SETTING_EMERGENCY_NOTI = "emergencyNotiYn";
    public static final String FIELD_SETTING_GEOFENCE_NOTI = "geofenceNotiYn";
    public static final String FIELD_SETTING_PARKING_SHOCK_NOTI = "parkingShockNotiYn2";
    public static final String FIELD_SETTING_PARKING_BIG_SHOCK_NOTI = "parkingShockNotiYn";
    public static final String FIELD_BLACKBOX_COUNT = "blackboxCnt";
}
