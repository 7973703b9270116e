/*
 * Requests a fresh "gps" status from the connection and converts the reply with
 * AmbaRemoteStatus.asIFUnitGps. A missing connection reports 0 with null data, and a null reply
 * reports -1000.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.message.AmbaJsonMessage;

public class IFGpsGetCommand implements Command {
    private final AmbaConnection connection;


    public IFGpsGetCommand(AmbaConnection connection) {
        this.connection = connection;
    }


    @Override
    public <T> void execute(@NonNull OnCommandResult<T> onCommandResult) {
        if (connection == null) {
            onCommandResult.onResult(0, null);
            return;
        }

        connection.getStatusNewly(GPS, (response) -> {
            deliverGps(onCommandResult, response);
        });
    }


    private static void deliverGps(OnCommandResult result, AmbaJsonMessage response) {
        // The reply's type and retVal are not checked here, so any non-null reply yields result
        // code 0 with the converted data.
        if (response == null) {
            result.onResult(-1000, null);
        } else {
            result.onResult(0, AmbaRemoteStatus.asIFUnitGps(response));
        }
    }
}
