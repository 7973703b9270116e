/*
 * Starts the connect handshake by storing the reply's integer param as the token held statically
 * by AmbaMessage. It then sends AMBA_TW_APP_CONNECT, whose reply AppConnectResponseBlock handles.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;

class TokenResponseBlock implements AmbaMessage.AmbaResponseBlock {
    final AmbaConnection connection;

    TokenResponseBlock(AmbaConnection connection) {

        this.connection = connection;
    }

    @Override
    public void onResponse(AmbaJsonMessage response) {
        AmbaMessage.setToken(response.getIntParam());
        connection.sendCommand(AmbaConstant.AMBA_TW_APP_CONNECT, new AppConnectResponseBlock(this));
    }
}
