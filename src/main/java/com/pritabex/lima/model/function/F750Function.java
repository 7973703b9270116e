/*
 * Overrides only the speed-stamp query; every other answer comes from ModelFunction.
 */
package com.pritabex.lima.model.function;

public class F750Function extends ModelFunction {

    @Override
    public boolean supportsSpeedStamp() {
        return true;
    }
}
