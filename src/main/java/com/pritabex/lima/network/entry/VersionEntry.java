/*
 * Holds the single key name "version" as a shared constant.
 */
package com.pritabex.lima.network.entry;

public class VersionEntry extends EntryBase {

    public static final String FIELD_VERSION = "version";

}
