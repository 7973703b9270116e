/*
 * Adds key constants to EntryBase; its "downPath", "fileDownList" and "modelNm" keys are the same
 * strings ManualDownloadEntry uses.
 */
package com.pritabex.lima.network.entry;

public class FirmwareDownloadEntry extends EntryBase {

    public static final String FIELD_FIRMWARE_DOWNLOAD_PATH = "downPath";
    public static final String FIELD_FIRMWARE_FILE_DOWNLOAD_LIST = "fileDownList";
    public static final String FIELD_FIRMWARE_LOCAL_ID = "localId";
    public static final String FIELD_FIRMWARE_MODEL_NAME = "modelNm";
}
