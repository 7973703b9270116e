/*
 * Adds two key constants, "resultCd" and "resultType", to the EntryBase map.
 */
package com.pritabex.lima.network.entry;

public class HeaderEntry extends EntryBase {

    /* Response Body*/

    public static final String FIELD_RESULT_CODE = "resultCd";
    public static final String FIELD_RESULT_TYPE = "resultType";

}
