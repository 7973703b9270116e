package com.pritabex.lima.common;

public class BuildInfo {
    /** SVN revision being built. */
    public static final String SVN_REVISION = "LOCAL";
    /** Build number. */
    public static final String BUILD_NUMBER = "LOCAL";
    /** Build date. */
    public static final String BUILD_DATE = "LOCAL";
}
