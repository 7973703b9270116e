/*
 * Adds two key constants to EntryBase: "useDownNum" and "limitDownNum".
 */
package com.pritabex.lima.network.entry;

public class CheckRecordPlayEntry extends EntryBase {

    public static final String FIELD_USE_DOWN_NUM = "useDownNum";
    public static final String FIELD_LIMIT_DWON_NUM = "limitDownNum";
}
