/*
 * Adds key constants to EntryBase: "locTermsList" plus "termsCode", "version", "termsUrl" and
 * "termsTitle". Every value is read back as a string.
 */
package com.pritabex.lima.network.entry;

public class LocationTermsGetEntry extends EntryBase {

    public static final String FIELD_LOCATION_TERMS_LIST = "locTermsList";
    public static final String FIELD_LOCATION_TERMS_CODE = "termsCode";
    public static final String FIELD_LOCATION_TERMS_VERSION = "version";
    public static final String FIELD_LOCATION_TERMS_URL = "termsUrl";
    public static final String FIELD_LOCATION_TERMS_TITLE = "termsTitle";

}
