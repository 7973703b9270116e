/*
 * Adds only string key constants to EntryBase: FIELD_ACCOUNT is "account", and the other keys
 * include "created", "updated", "lang" and two keys ending in Yn.
 */
package com.pritabex.lima.network.entry;

public class AccountGetEntry extends EntryBase {

    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_ACCOUNT_CREATED = "created";
    public static final String FIELD_ACCOUNT_UPDATED = "updated";
    public static final String FIELD_ACCOUNT_NOTIFICATION_YN = "notificationYn";
    public static final String FIELD_ACCOUNT_AUTHENTICATE_YN = "authenticateYn";
    public static final String FIELD_ACCOUNT_LANG = "lang";

}
