/*
 * Switches the IF unit's test mode by sending "if_unit_test_mode;on" or "if_unit_test_mode;off",
 * then reports the mode that the reply states. The callback gets the reply's retVal with a
 * Boolean, or -1000 for a null reply. With no connection it gets 0 with null data.
 */
package com.pritabex.lima.amba.command;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.message.AmbaJsonMessage;

public class IFUnitTestModeSetCommand implements Command {

    private final AmbaConnection connection;
    private boolean testMode;

    public IFUnitTestModeSetCommand(AmbaConnection connection, boolean testMode) {
        this.connection = connection;
        this.testMode = testMode;
    }


    @Override
    public <T> void execute(@NonNull OnCommandResult<T> onCommandResult) {
        if (connection == null) {
            onCommandResult.onResult(0, null);
            return;
        }

        // With testMode true this yields "if_unit_test_mode;on".
        String cmd = String.format("%s;%s",
                IFUNIT_SET_TEST_MODE,
                testMode ? "on" : "off"
        );

        connection.setIFUnitTestMode(cmd, (response) -> deliverTestMode(onCommandResult, response));
    }


    /**
     * A non-null reply of another type leaves the callback uncalled.
     */
    private static void deliverTestMode(OnCommandResult result, AmbaJsonMessage response) {
        boolean testMode;
        if (response == null) {
            result.onResult(-1000, null);
        } else if (response.getType().equals(IFUNIT_SET_TEST_MODE)) {
            // Only a "param" value of 1 counts as on; any other value, such as 0, gives false.
            testMode = response.getInt("param") == 1;
            result.onResult(response.getRetVal(), testMode);
        }
    }
}
