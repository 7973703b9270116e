/*
 * Declares the key names of a sign-in response: the blackboxes array, the per-device keys inside
 * it, and the temporary-password login flag.
 */
package com.pritabex.lima.network.entry;

public class SignInEntry extends EntryBase {

    public static final String FIELD_BLACKBOXES = "blackboxes";
    /**
     * BlackboxListParser and BlackboxGetParser read these same keys as string literals rather than
     * through these constants.
     */
    public static final String FIELD_BLACKBOX_UUID = "uuid";
    public static final String FIELD_BLACKBOX_NICKNAME = "nickname";
    public static final String FIELD_BLACKBOX_MODEL = "model";
    public static final String FIELD_BLACKBOX_GEOFENCE_YN = "geofenceYn";
    public static final String FIELD_BLACKBOX_COMMUNICATION_YN = "communicationYn";
    public static final String FIELD_BLACKBOX_CREATED = "created";
    public static final String FIELD_BLACKBOX_UPDATED = "updated";
    public static final String FIELD_TEMP_PASSWORD_LOGIN_YN = "tempPasswordLoginYn";

}
