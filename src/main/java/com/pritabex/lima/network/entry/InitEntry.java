/*
 * Adds the key constants "version", "key", "salt" and "accountLeaveYn"; EntryBase.setValue logs
 * only their keys, never the values.
 */
package com.pritabex.lima.network.entry;

public class InitEntry extends EntryBase {

    public static final String FIELD_VERSION = "version";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_SALT = "salt";
    public static final String FIELD_ACCOUNT_LEAVE_YN = "accountLeaveYn";
}
