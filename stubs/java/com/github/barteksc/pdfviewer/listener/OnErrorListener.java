/*
 * Stand-in for android-pdf-viewer's OnErrorListener (com.github.mhiew:android-pdf-viewer).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
