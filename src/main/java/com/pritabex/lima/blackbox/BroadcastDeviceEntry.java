/*
 * Holds one discovered device as string key/value pairs under the public key constants, with reads
 * that never return null.
 */
package com.pritabex.lima.blackbox;

import com.pritabex.lima.util.Logger;

import java.util.HashMap;

public class BroadcastDeviceEntry {
    private static final String TAG = "BroadcastDeviceEntry";

    public static String BLACKBOX_UUID = "uuid";
    public static String BLACKBOX_NICKNAME = "nickname";
    public static String BLACKBOX_MODEL = "model";
    public static String BLACKBOX_IP_ADDRESS = "ip";
    public static String CURRENT_CONNECTED_STATE = "currentstate";

    private static final String[] EMPTY_KEYS = new String[]{};

    private HashMap<String, String> fields = new HashMap<String, String>();

    /**
     * Passing a zero-length array makes toArray allocate a new array sized to the current key
     * count; with no keys the result is an empty array.
     */
    public String[] getKeys() {
        return fields.keySet().toArray(EMPTY_KEYS);
    }

    /**
     * Missing keys and null stored values both come back as "", so callers can compare with equals
     * without a null check; for example an entry filled by BroadcastManager has no nickname, and
     * getValue(BLACKBOX_NICKNAME) returns "".
     */
    public String getValue(String key) {
        if (fields == null) {
            Logger.e(TAG, "fields is null, class : "
                    + this.getClass().toString() + ", key : " + key);
            return "";
        }
        String value = fields.get(key);
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    protected void removeKey(String key) {
        if (fields == null) {
            Logger.e(TAG, "fields is null, class : "
                    + this.getClass().toString() + ", key : " + key);
            return;
        }
        fields.remove(key);
    }

    public void setValue(String key, String value) {
        if (fields == null) {
            Logger.e(TAG, "fields is null, class : "
                    + this.getClass().toString() + ", key : " + key);
            return;
        }
        Logger.i(TAG, key + " : " + value);
        fields.put(key, value);
    }
}
