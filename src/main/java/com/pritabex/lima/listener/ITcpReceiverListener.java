/*
 * Single callback that is handed one response as a String.
 */
package com.pritabex.lima.listener;

public interface ITcpReceiverListener {
    public void onResponseData(String responseData);
}
