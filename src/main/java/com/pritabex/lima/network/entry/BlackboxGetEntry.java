/*
 * Adds only string key constants to EntryBase: "blackbox" plus "created", "updated", "uuid",
 * "model", "nickname" and two keys ending in Yn. Values come back from getValue as strings, or ""
 * when unset.
 */
package com.pritabex.lima.network.entry;

public class BlackboxGetEntry extends EntryBase {

    public static final String FIELD_BLACKBOX = "blackbox";
    public static final String FIELD_BLACKBOX_CREATED = "created";
    public static final String FIELD_BLACKBOX_UPDATED = "updated";
    public static final String FIELD_BLACKBOX_COMMUNICATION_YN = "communicationYn";
    public static final String FIELD_BLACKBOX_GEOFNECE_YN = "geofenceYn";
    public static final String FIELD_BLACKBOX_UUID = "uuid";
    public static final String FIELD_BLACKBOX_MODEL = "model";
    public static final String FIELD_BLACKBOX_NICKNAME = "nickname";

}
