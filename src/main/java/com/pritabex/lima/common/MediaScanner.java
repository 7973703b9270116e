/*
 * Asks the Android media scanner to index a file at a given path. On API 26 and above, the code
 * scans through a MediaScannerConnection and falls back to the ACTION_MEDIA_SCANNER_SCAN_FILE
 * broadcast when the scan returns no URI. Older versions send only the broadcast.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.pritabex.lima.DashcamApplication;

import java.io.File;

public class MediaScanner {

    /**
     * Created lazily on the first mediaScanning call on this instance and then reused by later
     * calls.
     */
    private MediaScannerConnection connection;
    private MediaScannerConnection.MediaScannerConnectionClient connectionClient;
    private Context context;

    private MediaScanner(Context context) {
        this.context = context;
    }

    private void sendScanBroadcast(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context);
    }

    /**
     * Creates a fresh instance on each call with the application context, so each scan gets its
     * own connection.
     */
    public static void scanFile(String path) {
        MediaScanner mediaScanner = new MediaScanner(DashcamApplication.getContext());
        mediaScanner.mediaScanning(path);
    }

    public void mediaScanning(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (connection == null) {
                connectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        // Scanning can only begin once the service has connected. A null MIME type
                        // lets the scanner infer the type from the file extension.
                        connection.scanFile(path, null);
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Releases the service binding after each scan. A null URI means the
                        // scanner did not index the file, so the broadcast is tried instead.
                        connection.disconnect();
                        if (uri == null)
                            sendScanBroadcast(path);
                    }
                };

                connection = new MediaScannerConnection(context, connectionClient);
            }
            // Binding is asynchronous, so this returns before the scan runs and the work continues
            // in the callbacks above.
            connection.connect();
        } else {
            sendScanBroadcast(path);
        }
    }
}
