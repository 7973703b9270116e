/*
 * Stores the session token from the reply's int param, then sends the app-connect command with a
 * follow-up block that chains back to this one.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class TokenResponseBlock2 implements AmbaMessage.AmbaResponseBlock {
    final AmbaConnection connection;

    TokenResponseBlock2(AmbaConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        // The token is stored before the app-connect command is sent.
        AmbaMessage.setToken(response.getIntParam());

        connection.sendCommand(
                AmbaConstant.AMBA_TW_APP_CONNECT,
                new AppConnectResponseBlock2(this));
    }
}
