/*
 * Requests a fresh "ifunit_info" status and passes on the device's retVal together with the reply
 * converted by AmbaRemoteStatus.asIFUnit. A null reply gives -1000, while a missing connection
 * reports 0 with null data.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.message.AmbaJsonMessage;

public class IFUnitInfoGetCommand implements Command {
    private final AmbaConnection connection;


    public IFUnitInfoGetCommand(AmbaConnection connection) {
        this.connection = connection;
    }


    @Override
    public <T> void execute(@NonNull OnCommandResult<T> onCommandResult) {
        if (connection == null) {
            onCommandResult.onResult(0, null);
            return;
        }

        connection.getStatusNewly(IFUNIT_INFO, (response) -> {
            deliverUnitInfo(onCommandResult, response);
        });
    }


    /**
     * A non-null reply whose type is not "ifunit_info" leaves the callback uncalled, so the caller
     * receives no result in that case.
     */
    private static void deliverUnitInfo(OnCommandResult result, AmbaJsonMessage response) {
        if (response == null) {
            result.onResult(-1000, null);
        } else if (response.getType().equals(IFUNIT_INFO)) {
            result.onResult(response.getRetVal(), AmbaRemoteStatus.asIFUnit(response));
        }
    }
}
