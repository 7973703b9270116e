/*
 * Extends PushEntryBase with record keys. It redeclares the blackbox nickname and model constants
 * with the same strings, so inherited and local names give identical keys.
 */
package com.pritabex.lima.network.entry;

public class PushParkingShockEntry extends PushEntryBase {

    public static final String FIELD_BLACKBOX_UUID =  "blackbox_uuid";
    public static final String FIELD_BLACKBOX_NICKNAME =  "blackbox_nickname";
    public static final String FIELD_BLACKBOX_MODEL =  "blackbox_model";
    public static final String FIELD_RECORD_PLAY_URL =  "record_playurl";
    public static final String FIELD_RECORD_FILE_NAME =  "record_filename";

}
