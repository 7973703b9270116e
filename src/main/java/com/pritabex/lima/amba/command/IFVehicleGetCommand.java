/*
 * Requests a fresh "ifunit_vehicle_info" status and passes on the device's retVal together with
 * the reply converted by AmbaRemoteStatus.asIFUnitVehicle. A missing connection or a null reply
 * gives -1000.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.message.AmbaJsonMessage;

public class IFVehicleGetCommand implements Command {
    private final AmbaConnection connection;


    public IFVehicleGetCommand(AmbaConnection connection) {
        this.connection = connection;
    }


    @Override
    public <T> void execute(@NonNull OnCommandResult<T> onCommandResult) {
        if (connection == null) {
            onCommandResult.onResult(-1000, null);
            return;
        }

        connection.getStatusNewly(IFUNIT_VEHICLE_INFO, (response) -> {
            deliverVehicle(onCommandResult, response);
        });
    }


    /**
     * A non-null reply whose type is not "ifunit_vehicle_info" triggers no callback, so the caller
     * receives nothing in that case.
     */
    private static void deliverVehicle(OnCommandResult result, AmbaJsonMessage response) {
        if (response == null) {
            result.onResult(-1000, null);
        } else if (response.getType().equals(IFUNIT_VEHICLE_INFO)) {
            result.onResult(response.getRetVal(), AmbaRemoteStatus.asIFUnitVehicle(response));
        }
    }
}
