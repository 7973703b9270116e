/*
 * Declares the same key constants as DeviceGetEntry, with identical strings such as "device",
 * "deviceId", "lang" and "pushRegId". This means a value set under
 * DeviceLangEntry.FIELD_DEVICE_LANG is stored under the plain key "lang" in the inherited map.
 */
package com.pritabex.lima.network.entry;

public class DeviceLangEntry extends EntryBase {

    public static final String FIELD_DEVICE = "device";
    public static final String FIELD_DEVICE_CREATED = "created";
    public static final String FIELD_DEVICE_UPDATED = "updated";
    public static final String FIELD_DEVICE_DEVICE_ID = "deviceId";
    public static final String FIELD_DEVICE_NOTIFICATION_YN = "notificationYn";
    public static final String FIELD_DEVICE_GEOFENCE_YN = "geofenceYn";
    public static final String FIELD_DEVICE_LANG = "lang";
    public static final String FIELD_DEVICE_PUSH_REGID = "pushRegId";
    public static final String FIELD_DEVICE_OS = "os";
}
