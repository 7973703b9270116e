/*
 * Adds only string key constants to EntryBase. FIELD_BLACKBOX_REGIST and FIELD_DRIVELOGS are
 * top-level keys. The FIELD_DRIVELOGS_ constants name keys such as "uuid", "dateTime", "lat",
 * "lng", "azimuth", "speed", "eventType", "batt" and "gPeak".
 */
package com.pritabex.lima.network.entry;

public class DriveLogEntry extends EntryBase {

    public static final String FIELD_BLACKBOX_REGIST = "blackbox_regist";
    public static final String FIELD_DRIVELOGS = "drivelogs";
    public static final String FIELD_DRIVELOGS_UUID = "uuid";
    public static final String FIELD_DRIVELOGS_MODEL = "model";
    public static final String FIELD_DRIVELOGS_NICKNAME = "nickname";
    public static final String FIELD_DRIVELOGS_DATETIME = "dateTime";
    public static final String FIELD_DRIVELOGS_LAT = "lat";
    public static final String FIELD_DRIVELOGS_LNG = "lng";
    /**
     * "ns" and "ew" are separate keys from "lat" and "lng". Every value is stored as a string, so
     * a caller reading speed, azimuth or gPeak must parse the text itself and gets "" when the key
     * was never set.
     */
    public static final String FIELD_DRIVELOGS_NS = "ns";
    public static final String FIELD_DRIVELOGS_EW = "ew";
    public static final String FIELD_DRIVELOGS_AZIMUTH = "azimuth";
    public static final String FIELD_DRIVELOGS_SPEED = "speed";
    public static final String FIELD_DRIVELOGS_DEVICEMODE = "deviceMode";
    public static final String FIELD_DRIVELOGS_EVENTTYPE = "eventType";
    public static final String FIELD_DRIVELOGS_SUDDENSTOP = "suddenStop";
    public static final String FIELD_DRIVELOGS_QUICKTURN = "quickTurn";
    public static final String FIELD_DRIVELOGS_OVERSPEED = "overSpeed";
    public static final String FIELD_DRIVELOGS_BATT = "batt";
    public static final String FIELD_DRIVELOGS_DRIVEMODE = "driveMode";
    public static final String FIELD_DRIVELOGS_GPEAK = "gPeak";
    public static final String FIELD_DRIVELOGS_SHOCKPOSITION = "shockPosition";
    
}
