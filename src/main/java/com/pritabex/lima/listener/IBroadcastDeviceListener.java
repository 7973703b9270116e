/*
 * Callbacks for a blackbox search's start, list additions, completion and failure.
 */
package com.pritabex.lima.listener;

public interface IBroadcastDeviceListener {
    public void onSearchBlackboxStart();
    public void onAddBlackboxList();
    public void onSearchBlackboxComplete();
    public void onSearchBlackboxFail();
}
