/*
 * Key names for a terms list: the array key, plus a title key and a URL key for each item, all
 * case-sensitive.
 */
package com.pritabex.lima.network.entry;

public class TermsEntry extends EntryBase {

    public static final String FIELD_TERMS = "terms";
    public static final String FIELD_TERMS_AGREE_TITLE = "AgreeTitle";
    public static final String FIELD_TERMS_AGREE_URL = "AgreeURL";
}
