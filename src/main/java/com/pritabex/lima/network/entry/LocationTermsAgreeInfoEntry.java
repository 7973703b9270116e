/*
 * Adds one key constant, "locTermsAgreeYn", to the inherited EntryBase map.
 */
package com.pritabex.lima.network.entry;

public class LocationTermsAgreeInfoEntry extends EntryBase {

    public static final String FIELD_LOC_TERMS_AGREE_YN = "locTermsAgreeYn";
}
