/*
 * Adds one key constant, "uuid", to the inherited EntryBase map.
 */
package com.pritabex.lima.network.entry;

public class BlackboxUUIDEntry extends EntryBase {

    public static final String FIELD_BLACKBOX_UUID = "uuid";

}
