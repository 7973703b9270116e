/*
 * Callback that reports a success flag together with a JSON object payload.
 */
package com.pritabex.lima.amba.protocol;

import org.json.JSONObject;

public interface AmbaResultJsonListener {
    public void onResult(boolean success, JSONObject data);
}
