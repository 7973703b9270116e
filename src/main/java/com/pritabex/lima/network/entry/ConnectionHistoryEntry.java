/*
 * Adds the key constants "model_uuid" and "model_name", which use underscores, unlike most keys
 * here.
 */
package com.pritabex.lima.network.entry;

public class ConnectionHistoryEntry extends EntryBase {

    public static final String FIELD_CONNECTION_HISTORY_MODEL_UUID = "model_uuid";
    public static final String FIELD_CONNECTION_HISTORY_MODEL_NAME = "model_name";

}
