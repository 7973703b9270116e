/*
 * Adds the key constants "local_id", "version" and "name"; FIELD_FIRMWARE_MODEL_NAME maps to the
 * plain key "name".
 */
package com.pritabex.lima.network.entry;

public class FirmwareEntry extends EntryBase {

    public static final String FIELD_FIRMWARE_LOCAL_ID = "local_id";
    public static final String FIELD_FIRMWARE_VERSION = "version";
    public static final String FIELD_FIRMWARE_MODEL_NAME = "name";


}
