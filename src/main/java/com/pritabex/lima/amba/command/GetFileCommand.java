/*
 * Downloads a file from the given path over AmbaConnection and hands it to the callback as a UTF-8
 * string. Without a connection the callback gets -1000, and a null or empty download gets -1001.
 * Otherwise it gets 0 and the text.
 */
package com.pritabex.lima.amba.command;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pritabex.lima.amba.core.AmbaConnection;

import java.nio.charset.StandardCharsets;

public class GetFileCommand implements Command {

    private final String path;
    private final AmbaConnection connection;

    public GetFileCommand(String amba_path, AmbaConnection connection) {
        this.path = amba_path;
        this.connection = connection;
    }


    @Override
    public <T> void execute(@NonNull OnCommandResult<T> onCommandResult) {
        if (connection == null) {
            onCommandResult.onResult(-1000, null);
            return;
        }

        connection.startDownload(path, (result) -> {
            decodeAndDeliver(onCommandResult, result);
        });
    }


    /**
     * Because the callback is a raw type, the String is passed whatever T the caller chose.
     */
    private static void decodeAndDeliver(OnCommandResult onCommandResult, byte[] result) {
        String str = null;

        // A null byte array makes the String constructor throw; the exception is caught so str
        // stays null and the -1001 branch runs.
        try {
            str = new String(result, StandardCharsets.UTF_8);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(str)) {
            onCommandResult.onResult(0, str);
        } else {
            onCommandResult.onResult(-1001, null);
        }
    }
}
