/*
 * Single callback that reports a file along with counts of files done and total files.
 */
package com.pritabex.lima.amba.protocol;

import com.pritabex.lima.amba.core.AmbaFile;

public interface AmbaFileListener {
    void onFileProgress(AmbaFile file, int filesDone, int totalFiles);
}
