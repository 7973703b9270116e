/*
 * Holds the key name "recordUploadYn" as a shared string constant.
 */
package com.pritabex.lima.network.entry;

public class RecordOptionGetEntry extends EntryBase {

    public static final String FIELD_RECORD_UPLOAD_YN = "recordUploadYn";

}
