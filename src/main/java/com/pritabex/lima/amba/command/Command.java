/*
 * Declares the asynchronous command contract: execute sends a request and reports a result code
 * plus optional data to the callback. The string constants name the status types that commands
 * request and compare against replies.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Command {
    String GPS = "gps";

    String IFUNIT_INFO = "ifunit_info";
    String IFUNIT_VEHICLE_INFO = "ifunit_vehicle_info";

    String IFUNIT_NFC_INFO = "ifunit_nfc_info";

    // IF Unit TEST MODE 설정
    String IFUNIT_SET_TEST_MODE = "if_unit_test_mode";


    <T> void execute(@NonNull OnCommandResult<T> onCommandResult);

    /**
     * Receives one result code and data that may be null; the type of the data depends on the
     * command.
     */
    interface OnCommandResult<T> {
        void onResult(int retVal, @Nullable T data);
    }
}
