/*
 * Adds key constants to EntryBase: "geofences" plus keys such as "geofenceId", "lat", "lng",
 * "radius" and "uuid". Values are stored as strings, so a caller converts lat, lng or radius
 * itself and gets "" for keys that were never set.
 */
package com.pritabex.lima.network.entry;

public class GeoFenceListEntry extends EntryBase {

    public static final String FIELD_GEOFENCES = "geofences";
    public static final String FIELD_GEOFENCES_CREATED = "created";
    public static final String FIELD_GEOFENCES_ID = "geofenceId";
    public static final String FIELD_GEOFENCES_LAT = "lat";
    public static final String FIELD_GEOFENCES_LNG = "lng";
    public static final String FIELD_GEOFENCES_NAME = "name";
    public static final String FIELD_GEOFENCES_GEOFENCEYN = "geofenceYn";
    public static final String FIELD_GEOFENCES_NOTIFICATIONTYPE = "notificationType";
    public static final String FIELD_GEOFENCES_RADIUS = "radius";
    public static final String FIELD_GEOFENCES_UUID = "uuid";

}
