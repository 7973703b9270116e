/*
 * Callback that reports only whether an operation succeeded, as one boolean.
 */
package com.pritabex.lima.amba.protocol;

public interface AmbaResultListener {
    public void onResult(boolean success);
}
