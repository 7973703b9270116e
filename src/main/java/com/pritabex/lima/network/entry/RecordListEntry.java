/*
 * Adds key constants to EntryBase: "recordId", "createdDt", "sendDt", file name and path, play and
 * download URLs, and "recordFileStatus". All values come back as strings, or "" when unset.
 */
package com.pritabex.lima.network.entry;

public class RecordListEntry extends EntryBase {

    public static final String FIELD_RECORD_ID = "recordId";
    public static final String FIELD_RECORD_CREATE_DT = "createdDt";
    public static final String FIELD_RECORD_SEND_DT = "sendDt";
    public static final String FIELD_RECORD_FILE_NAME = "recordFileName";
    public static final String FIELD_RECORD_FILE_PATH = "recordFilePath";
    public static final String FIELD_RECORD_PLAY_URL = "recordPlayUrl";
    public static final String FIELD_RECORD_DOWN_URL = "recordDownUrl";
    public static final String FIELD_RECORD_FILE_STATUS = "recordFileStatus";

}
