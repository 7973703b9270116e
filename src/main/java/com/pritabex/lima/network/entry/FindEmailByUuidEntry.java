/*
 * Adds one key constant, "email", to the inherited EntryBase map.
 */
package com.pritabex.lima.network.entry;

public class FindEmailByUuidEntry extends EntryBase {

    public static final String FIELD_EMAIL = "email";

}
