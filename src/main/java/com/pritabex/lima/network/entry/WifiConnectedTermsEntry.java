/*
 * Key names for a model's UUID and name, written in snake_case unlike the other entry keys here.
 */
package com.pritabex.lima.network.entry;

public class WifiConnectedTermsEntry extends EntryBase {

    public static final String FIELD_WIFI_CONNECTED_TERMS_MODEL_UUID = "model_uuid";
    public static final String FIELD_WIFI_CONNECTED_TERMS_MODEL_NAME = "model_name";
}
