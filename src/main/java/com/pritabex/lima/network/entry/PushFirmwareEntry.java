package com.pritabex.lima.network.entry;

/**
 * Firmware push fields, set in addition to the common push keys.
 */
public class PushFirmwareEntry extends PushEntryBase {

    public static final String FIELD_FIRMWARE_LOCAL_ID =  "firmware_local_id";
    public static final String FIELD_FIRMWARE_VERSION =  "firmware_version";

}
