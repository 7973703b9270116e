/*
 * Adds only string key constants to EntryBase: "blackboxes" plus keys such as "created", "uuid",
 * "model" and "nickname". The "geofenceYn", "uuid" and similar strings match those in
 * BlackboxGetEntry.
 */
package com.pritabex.lima.network.entry;

public class BlackboxListEntry extends EntryBase {

    public static final String FIELD_BLACKBOXES = "blackboxes";
    public static final String FIELD_BLACKBOX_CREATED = "created";
    public static final String FIELD_BLACKBOX_UPDATED = "updated";
    public static final String FIELD_BLACKBOX_COMMUNICATION_YN = "communicationYn";
    public static final String FIELD_BLACKBOX_GEOFENCE_YN = "geofenceYn";
    public static final String FIELD_BLACKBOX_UUID = "uuid";
    public static final String FIELD_BLACKBOX_MODEL = "model";
    public static final String FIELD_BLACKBOX_NICKNAME = "nickname";
    /**
     * The constant name and its key differ: FIELD_BLACKBOX_DISPLAY_TYPE maps to "viewType".
     */
    public static final String FIELD_BLACKBOX_DISPLAY_TYPE = "viewType";
    public static final String FIELD_BLACKBOX_SUB_TITLE_TYPE = "subTitleType";

}
