package com.pritabex.lima;

/**
 * DataBinder lookup table.
 * <p>
 * This class will lookup variable ids from their names for the current app.
 * <pre>
 * final int myVariableId = BR.myVariableName;
 * </pre>
 * This is useful if you written a generic binding class and cannot access variables via generated
 * BR.
 */
@SuppressWarnings("unused")
public class BR {
    /**
     * These ids must match the BR_NAMES entries in DataBinderMapperImpl, where 0 maps back to
     * "_all".
     */
    public static final int _all = 0;

    public static final int presenter = 1;

    public static final int result = 2;

    public static final int viewModel = 3;
}
