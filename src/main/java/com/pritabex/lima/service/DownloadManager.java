/*
 * Downloads one URL into a directory on its own thread and reports progress, completion or error
 * to a listener. startManualDownload runs this object on a new thread. run repeats a download pass
 * while cancelled is false, and every pass ends by setting it true, so one request yields at most
 * one file. The file takes the URL-decoded last path segment of the URL and must resolve directly
 * inside the download directory. cancelMaunalDownload sets the volatile flag and interrupts the
 * thread, ending the read loop or the wait between passes.
 */
package com.pritabex.lima.service;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class DownloadManager extends Thread {

    private String url;
    private String downloadDir;
    private Thread downloadThread;
    /**
     * Volatile because the caller's thread writes it and the download thread reads it.
     */
    private volatile boolean cancelled;
    private DownloadListener listener;

    public DownloadManager(String url, String downloadDir, DownloadListener listener) {
        this.url = url;
        this.downloadDir = downloadDir;
        this.listener = listener;
    }

    private void createDownloadDir() {
        File downloadFile = new File(getUrlDecode(downloadDir));
        if(!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
    }

    /**
     * Only valid after startManualDownload, which creates downloadThread.
     */
    public void cancelMaunalDownload() {
        cancelled = true;
        downloadThread.interrupt();
    }

    protected String getFileName(String file) {
        String[] arr = file.split("/");
        if(arr.length == 0) {
            return "";
        }

        return arr[arr.length - 1];
    }

    /**
     * Decodes %XX escapes as UTF-8 and turns + into a space, so fw%20v2+a.bin becomes "fw v2
     * a.bin".
     */
    public String getUrlDecode(String str) {
        String rlt = "";
        try {
            rlt = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return rlt;
    }

    @Override
    public void run() {
        while(!cancelled) {
            // A null or empty URL skips the download and only sleeps 200 ms per pass until
            // cancelled.
            if (this.url != null && this.url.length() > 0) {
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    createDownloadDir();

                    URL url = new URL(this.url);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    int downloadLength = urlConnection.getContentLength();
                    if (downloadLength == -1) {
                        // A server that sends no length gets a nominal total of 1000000 for
                        // progress reports, so the progress count can exceed the total.
                        downloadLength = 1000000;
                    }

                    byte[] buffer = new byte[8192];
                    int len = 0;
                    int readLen = 0;
                    inputStream = urlConnection.getInputStream();
                    File downloadFile = new File(getUrlDecode(downloadDir + "/" + getFileName(this.url)));
                    File baseDir = new File(getUrlDecode(downloadDir)).getCanonicalFile();
                    File targetParent = downloadFile.getCanonicalFile().getParentFile();
                    // The decoded name is checked after canonicalizing: a last segment such as
                    // %2E%2E%2Fx decodes to ../x, whose parent is not the download directory, so
                    // it fails with IOException and onError.
                    if (targetParent == null || !targetParent.equals(baseDir)) {
                        throw new IOException("Invalid download file name");
                    }
                    fileOutputStream = new FileOutputStream(downloadFile);
                    while (!cancelled && (len = inputStream.read(buffer)) > 0) {
                        readLen += len;
                        fileOutputStream.write(buffer, 0, len);
                        if(listener != null) {
                            listener.onProgress(readLen, downloadLength);
                        }
                    }

                    // Captured before cancelled is forced true below, so onComplete is sent only
                    // when the stream ended, not after a cancel.
                    boolean aborted = cancelled;

                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }

                    // Ends the outer loop after one full pass.
                    cancelled = true;

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    if(listener != null && !aborted) {
                        listener.onComplete();
                    }
                } catch (MalformedURLException e) {
                    Log.e("DownloadManager", e.getMessage());
                    cancelled = true;
                    if(listener != null) {
                        listener.onError();
                    }
                } catch (IOException e) {
                    Log.e("DownloadManager", e.getMessage());
                    cancelled = true;
                    if(listener != null) {
                        listener.onError();
                    }

                }
            }

            try {
                // An interrupt from cancelMaunalDownload ends this wait early; the loop then exits
                // on the flag.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.e("DownloadManager", e.getMessage());
            }
        }
    }

    public void startManualDownload() {
        cancelled = false;
        downloadThread = new Thread(this);
        downloadThread.start();
    }

    interface DownloadListener {
        public void onError();
        public void onComplete();
        public void onProgress(int progress, int total);
    }
}
