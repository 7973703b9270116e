/*
 * Extends PushEntryBase with "emergency_" key constants, such as "emergency_eCall",
 * "emergency_gPeak", "emergency_lat" and "emergency_speed", plus "blackbox_uuid". Values are held
 * as strings in the inherited map.
 */
package com.pritabex.lima.network.entry;

public class PushEmergencyEntry extends PushEntryBase {

    /**
     * This constant hides the inherited one of the same name, and so does FIELD_BLACKBOX_NICKNAME.
     * Because both versions hold identical strings, either reference yields the same key.
     */
    public static final String FIELD_EMERGENCY_ALERT =  "emergency_alert";
    public static final String FIELD_EMERGENCY_ECALL =  "emergency_eCall";
    public static final String FIELD_EMERGENCY_GPEAK =  "emergency_gPeak";
    public static final String FIELD_EMERGENCY_DATE_TIME =  "emergency_datetime";
    public static final String FIELD_EMERGENCY_DEVICE_MODE =  "emergency_devicemode";
    public static final String FIELD_EMERGENCY_UUID =  "emergency_uuid";
    public static final String FIELD_EMERGENCY_LAT =  "emergency_lat";
    public static final String FIELD_EMERGENCY_LNG =  "emergency_lng";
    public static final String FIELD_EMERGENCY_AZIMUTH =  "emergency_azimuth";
    public static final String FIELD_EMERGENCY_SPEED =  "emergency_speed";
    public static final String FIELD_BLACKBOX_UUID = "blackbox_uuid";
    public static final String FIELD_BLACKBOX_NICKNAME = "blackbox_nickname";

}
