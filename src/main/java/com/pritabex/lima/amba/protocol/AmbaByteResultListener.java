/*
 * Callback interface that delivers one byte array result to its implementer.
 */
package com.pritabex.lima.amba.protocol;

public interface AmbaByteResultListener {
    void onResult(byte[] result);
}
