/*
 * Adds the key constants "downPath", "fileDownList", "language" and "modelNm"; three of these
 * match FirmwareDownloadEntry's key strings.
 */
package com.pritabex.lima.network.entry;

public class ManualDownloadEntry extends EntryBase {

    public static final String FIELD_MANUAL_DOWNLOAD_PATH = "downPath";
    public static final String FIELD_MANUAL_FILE_DOWNLOAD_LIST = "fileDownList";
    public static final String FIELD_MANUAL_LANGUAGE = "language";
    public static final String FIELD_MANUAL_MODEL_NAME = "modelNm";
}
