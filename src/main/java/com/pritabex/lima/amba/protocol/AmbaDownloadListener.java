/*
 * Adds byte-count progress and download error reporting to the per-file progress callback.
 */
package com.pritabex.lima.amba.protocol;

public interface AmbaDownloadListener extends AmbaFileListener {
    void onBytesProgress(int donelen, int totallen);
    void onDownloadError(Enums.AmbaDownloadError e);
}
