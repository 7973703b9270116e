/*
 * Keeps a per-instance map from string keys to string values, which every entry class in this
 * package inherits. setValue stores or replaces a value, getValue reads it back with "" for absent
 * keys, and getKeys lists the current keys in HashMap order rather than insertion order.
 * Subclasses may drop a key with removeKey.
 */
package com.pritabex.lima.network.entry;

import com.pritabex.lima.util.Logger;

import java.util.HashMap;

public class EntryBase {

    private static final String LOG_TAG = "EntryBase";
    private static final String[] EMPTY_KEYS = new String[0];

    private HashMap<String, String> fields;

    public EntryBase() {
        fields = new HashMap<String, String>();
    }

    public String[] getKeys() {
        return fields.keySet().toArray(EMPTY_KEYS);
    }

    public String getValue(String key) {
        if (fields == null) {
            Logger.e(LOG_TAG, "fields is null, class : " + getClass().toString() + ", key : " + key);
            return "";
        }
        // HashMap accepts null values, so a missing key and a key set to null both yield "", and
        // callers cannot tell them apart.
        String value = fields.get(key);
        if (value == null){
            return "";
        }
        return value;
    }

    protected void removeKey(String key) {
        if (fields == null) {
            Logger.e(LOG_TAG, "fields is null, class : " + getClass().toString() + ", key : " + key);
            return;
        }
        fields.remove(key);
    }

    public void setValue(String key, String value) {
        if (fields == null) {
            Logger.e(LOG_TAG, "fields is null, class : " + getClass().toString() + ", key : " + key);
            return;
        }
        // values may hold passwords, keys or salts, so only the key is logged
        Logger.i(LOG_TAG, key);
        fields.put(key, value);
    }
}
