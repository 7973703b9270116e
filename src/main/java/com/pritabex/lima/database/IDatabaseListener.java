/*
 * Callback type for receiving a ResponseDataEntry after a database access.
 */
package com.pritabex.lima.database;

public interface IDatabaseListener {
    public void dbAccessResult(ResponseDataEntry dbResponseData);
}
