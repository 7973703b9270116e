/*
 * Extends PushEntryBase with the "blackbox_uuid", "record_playurl" and "record_filename" keys; its
 * nickname constant repeats the inherited string.
 */
package com.pritabex.lima.network.entry;

public class PushShockVideoEntry extends PushEntryBase {

    public static final String FIELD_BLACKBOX_UUID =  "blackbox_uuid";
    public static final String FIELD_BLACKBOX_NICKNAME =  "blackbox_nickname";
    public static final String FIELD_RECORD_PLAY_URL =  "record_playurl";
    public static final String FIELD_RECORD_FILE_NAME =  "record_filename";

}
