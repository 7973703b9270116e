/*
 * Adds two key constants, "Id" and "TokenKey", to EntryBase.
 */
package com.pritabex.lima.network.entry;

public class ExampleEntry extends EntryBase {

    /* Request Parameter */
    public static final String FIELD_ID = "Id";
    public static final String FIELD_TOKENKEY = "TokenKey";

}
