/*
 * Adds only string key constants to EntryBase: "device" plus nine others, such as "deviceId",
 * "lang", "pushRegId" and "os". DeviceLangEntry, DeviceNotificationEntry and DevicePushEntry
 * declare the same key strings, so any of their constants names an identical key.
 */
package com.pritabex.lima.network.entry;

public class DeviceGetEntry extends EntryBase {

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
