/*
 * Upload callbacks for byte progress, file progress keyed by file name rather than AmbaFile, and
 * an error enum.
 */
package com.pritabex.lima.amba.protocol;

public interface AmbaUploadListener {
    void onBytesProgress(int donelen, int totallen);
    void onFileProgress(String filename, int filesDone, int totalFiles);
    void onUploadError(Enums.AmbaUploadError e);
}
