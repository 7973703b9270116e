/*
 * Runs the HTTP work behind a bound AIDL service: device-info JSON fetches, firmware size checks,
 * firmware downloads, safe-version range reads and manual file downloads. Each binder method
 * starts a new HttpRequestThread, or a DownloadManager for manual downloads, and returns at once,
 * except getDeviceDataInfoRemoteHttp, which joins its thread. Every request thread first waits on
 * the latch inherited from InternetService. run then dispatches on requestType to one of the
 * static fetch helpers, which report back through the caller's callback. Firmware cancelling works
 * through the static isDownloading flag and currentConnection, which the binder thread and the
 * running download share.
 */
package com.pritabex.lima.service;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.IDeviceDataInfoServiceCallback;
import com.pritabex.lima.IFirmwareDownloadCallback;
import com.pritabex.lima.IFirmwareDownloadSizeCallback;
import com.pritabex.lima.IManualDownloadServiceCallback;
import com.pritabex.lima.ISafeVersionServiceCallback;
import com.pritabex.lima.R;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDataInfoService extends InternetService {

    private static final String TAG = "DeviceDataInfoService";
    /**
     * Holds only the thread started by fimewareDownloadRemote; the other binder methods use local
     * variables of the same name, so cancelFirmwareDownload reaches only firmware downloads.
     */
    private HttpRequestThread httpThread;
    /**
     * Replaced by each manual download request, so cancelManualDownload only reaches the latest
     * one.
     */
    private DownloadManager downloadManager;
    /**
     * Caps the response body fetchJson keeps and sizes each firmware read chunk.
     */
    private static final int MAX_BUFFER_SIZE = 65536; //64k

    private static final int TIMEOUT_MS = 4000; //4초

    private static final String KEY_ERROR = "error";
    private static final String KEY_RESPONSE_JSON = "responseJson";
    private static final String KEY_REQUEST_URL = "requestUrl";
    private static final String MSG_NETWORK_ERROR = "Network Error.";
    private static final String MSG_JSON_ERROR = "Json Error.";
    private static final String KEY_TOTAL_SIZE = "totalSize";
    private static final String TYPE_DOWNLOAD = "download";
    private static final String TYPE_SAFE_VERSION = "safeVersion";

    /**
     * Static and shared by every firmware download: fimewareDownloadRemote sets it true,
     * cancelFirmwareDownload sets it false, and downloadFirmware checks it between reads and
     * passes it to the cancel callback.
     */
    private static boolean isDownloading = true;
    /**
     * Set by downloadFirmware to its open connection so cancelFirmwareDownload, running on a
     * binder thread, can disconnect it and end a blocked read.
     */
    private static HttpURLConnection currentConnection;

    final IDeviceDataInfoService.Stub binder = new IDeviceDataInfoService.Stub() {

        @Override
        public HashMap<String, String> getDeviceDataInfoRemoteHttp(@NonNull String url) {

            HashMap<String, String> result = new HashMap<>();
            HttpRequestThread httpThread = new HttpRequestThread(url, null, result);
            httpThread.start();
            try {
                // Waits at most 8100 ms (2 × 4000 + 100), about one connect plus one read timeout;
                // if the thread is still waiting on the latch, its result is still null, which
                // parseResponse turns into the network error entry.
                httpThread.join(TIMEOUT_MS*2+100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                result.put(KEY_ERROR, MSG_NETWORK_ERROR);
                return result;
            }
            return DeviceDataInfoService.parseResponse(httpThread.getResult(), result);
        }

        @Override
        public HashMap<String, String> getDeviceDataInfoRemoteHttpNB(@NonNull String url, @NonNull IDeviceDataInfoServiceCallback callback) {
            HashMap<String, String> result = new HashMap<>();
            HttpRequestThread httpThread = new HttpRequestThread(url, callback, result);
            httpThread.start();
            // Returns the map holding only the requestUrl entry; the parsed response comes later
            // through callback.onDeviceDataInfoRemoteHttp.
            return result;
        }

        @Override
        public void cancelFirmwareDownload() {
            if(httpThread != null) {
                // The download loop sees this between reads and stops; the disconnect below also
                // breaks a read that is blocked, and either way the cancel callback gets false.
                isDownloading = false;

                if (currentConnection != null) {
                    currentConnection.disconnect();
                }

                // Clearing the field makes further cancels no-ops until the next firmware download
                // starts.
                httpThread = null;
            }
        }

        @Override
        public void cancelManualDownload() {
            if(downloadManager != null) {
                downloadManager.cancelMaunalDownload();
            }
        }

        @Override
        public void fimewareDownloadRemote(String url, IFirmwareDownloadCallback callback) {

            // Reset here because a previous cancel leaves the shared static flag false, which
            // would stop the new download before its first read.
            isDownloading = true;
            httpThread = new HttpRequestThread(url, callback, TYPE_DOWNLOAD);
            httpThread.start();
        }

        @Override
        public void getFimewareDownloadSizeRemote(@NonNull String url, @NonNull IFirmwareDownloadSizeCallback callback) {
            // KEY_TOTAL_SIZE routes run to fetchFirmwareSize.
            HttpRequestThread httpThread = new HttpRequestThread(url, callback, 0, KEY_TOTAL_SIZE);
            httpThread.start();
        }

        @Override
        public void getManualDownlaodInfoRemote(String url, @NonNull IManualDownloadServiceCallback manualCallback) {

            // Files land in the public Downloads directory; DownloadManager creates it if missing.
            String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            // Each listener event is forwarded to the client; a RemoteException, as when the
            // client process is gone, is printed and dropped so the download thread keeps going.
            downloadManager = new DownloadManager(url, downloadDir, new DownloadManager.DownloadListener() {
                @Override
                public void onError() {

                    if(manualCallback != null) {
                        try {
                            manualCallback.onManualDownloadErrorRemote();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete() {
                    if(manualCallback != null) {
                        try {
                            manualCallback.onManualDownloadCompleteRemote();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgress(int progress, int total) {
                    if(manualCallback != null) {
                        try {
                            manualCallback.onManualDownloadProgressRemote(progress, total);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            downloadManager.startManualDownload();
        }

        @Override
        public void safeVersionRemote(String url, ISafeVersionServiceCallback callback) {
            HttpRequestThread httpThread = new HttpRequestThread(url, callback, TYPE_SAFE_VERSION);
            httpThread.start();
        }
    };

    /**
     * One thread per request; the constructor used decides which callback is set and which
     * requestType run dispatches on.
     */
    class HttpRequestThread extends Thread {
        String requestUrl = null;
        String result = null;
        boolean done = false;
        IDeviceDataInfoServiceCallback deviceCallback = null;
        IFirmwareDownloadSizeCallback sizeCallback = null;
        IFirmwareDownloadCallback firmwareCallback = null;
        ISafeVersionServiceCallback safeVersionCallback = null;
        HashMap<String, String> resultMap = null;
        int size = 0;
        String requestType = "";

        private HttpRequestThread(){}
        /**
         * Device-info overload: leaves requestType empty so run takes the JSON path, and seeds the
         * shared map with the URL so every answer carries requestUrl.
         */
        HttpRequestThread(@NonNull String url, IDeviceDataInfoServiceCallback callback, @NonNull HashMap<String, String> result){
            requestUrl = url;
            deviceCallback = callback;
            resultMap = result;
            resultMap.put(KEY_REQUEST_URL, url);
        }

        /**
         * This and the safe-version overload differ only by callback type, so the compiler picks
         * one by the callback's static type; requestType must be TYPE_DOWNLOAD or
         * TYPE_SAFE_VERSION to match the branches in run.
         */
        HttpRequestThread(@NonNull String url, IFirmwareDownloadCallback callback, @NonNull String requestType){
            requestUrl = url;
            firmwareCallback = callback;
            this.requestType = requestType;
        }


        HttpRequestThread(@NonNull String url, IFirmwareDownloadSizeCallback callback, @NonNull int size, String requestType){
            requestUrl = url;
            sizeCallback = callback;
            this.size = size;
            this.requestType = requestType;
        }

        HttpRequestThread(@NonNull String url, ISafeVersionServiceCallback callback, @NonNull String requestType) {
            requestUrl = url;
            safeVersionCallback = callback;
            this.requestType = requestType;
        }

        public IDeviceDataInfoServiceCallback getCallback() {
            return deviceCallback;
        }

        public String getResult() { return result; }

        public boolean isDone() { return done; }

        @Override
        public void run() {

            boolean is_countdown = false;
            try {
                Logger.v(TAG, "HttpThread run - " + requestType);
                // Blocks up to 30000 ms until the latch from InternetService.onCreate is counted
                // down; an interrupt leaves is_countdown false and takes the timeout path.
                is_countdown = mCountDownLatch.await(30000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // On timeout only device-info requests are answered, with the network error entry;
            // size, download and safe-version callbacks are not called, and done stays false.
            if(!is_countdown) {
                Logger.d(TAG, "mCountDownLatch.await() AWAKEN!!");
                if (deviceCallback != null) {
                    try {
                        DeviceDataInfoService.parseResponse(MSG_NETWORK_ERROR, resultMap);
                        deviceCallback.onDeviceDataInfoRemoteHttp(requestUrl, resultMap);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            if (requestUrl != null) {
                // Empty requestType marks a device-info fetch; with a null deviceCallback the
                // result is only kept for the joining caller through getResult.
                if (TextUtils.isEmpty(requestType)) {
                    result = "";

                    result = DeviceDataInfoService.fetchJson(requestUrl);

                    if (deviceCallback != null) {
                        DeviceDataInfoService.parseResponse(result, resultMap);
                        try {
                            deviceCallback.onDeviceDataInfoRemoteHttp(requestUrl, resultMap);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(requestType.equals(KEY_TOTAL_SIZE)){
                    if(sizeCallback != null) {
                        try {
                            DeviceDataInfoService.fetchFirmwareSize(requestUrl, sizeCallback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(requestType.equals(TYPE_DOWNLOAD)){
                    try {
                        DeviceDataInfoService.downloadFirmware(requestUrl, firmwareCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if(requestType.equals(TYPE_SAFE_VERSION)) {
                    try {
                        DeviceDataInfoService.fetchSafeVersion(requestUrl, safeVersionCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only set for requests that got past the latch wait.
            done = true;
        }
    }

    /**
     * Fetches a URL body as a UTF-8 string with 4000 ms connect and read timeouts. It returns the
     * body on 200, follows 301, 302 and 303 by calling itself on the Location header, returns null
     * for any other status and returns MSG_NETWORK_ERROR on any exception; parseResponse maps both
     * null and that text to the network error entry.
     */
    private static String fetchJson(String str_url) {

        String result = null;
        // A local variable hiding the static field, so cancelFirmwareDownload never disconnects
        // this request.
        HttpURLConnection currentConnection = null;

        try {

            Log.v(TAG, "Connecting to: " + str_url);
            currentConnection = (HttpURLConnection) new URL(str_url).openConnection();
            currentConnection.setConnectTimeout(TIMEOUT_MS);
            currentConnection.setReadTimeout(TIMEOUT_MS);
            currentConnection.setUseCaches(false);

            int response = currentConnection.getResponseCode();
            Log.d(TAG, "conn.getResponseCode() : " + response);
            if (response == HttpURLConnection.HTTP_OK) {

                InputStream is = currentConnection.getInputStream();

                byte[] buff = new byte[MAX_BUFFER_SIZE];
                int offset = 0;
                while (true) {
                    // Fills one fixed buffer; once offset reaches 65536 the requested length is 0,
                    // read returns 0 and the loop ends, so only the first 65536 bytes are kept,
                    // e.g. reads of 40000 and 25536 bytes leave offset at 65536 and stop.
                    int readLen = is.read(buff, offset, buff.length - offset);
                    if (readLen <=0)
                        break;
                    offset += readLen;
                }

                // convert byte buffer to string
                result = new String(buff, 0, offset, StandardCharsets.UTF_8);

                Log.w(TAG, "Got json: " + result);
            } else if (response == HttpURLConnection.HTTP_MOVED_TEMP
                    || response == HttpURLConnection.HTTP_MOVED_PERM
                    || response == HttpURLConnection.HTTP_SEE_OTHER) {
                //redirect
                String newUrl = currentConnection.getHeaderField("Location");
                Log.d(TAG,"newUrl =  "+newUrl);

                // Each redirect is a new call with its own connection and timeouts; this
                // connection is disconnected in finally after the recursive call returns.
                result = fetchJson(newUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // This sentinel text is the error signal parseResponse checks for.
            result = MSG_NETWORK_ERROR;
        } finally {
            if (currentConnection != null)
                currentConnection.disconnect();
        }

        return result;
    }

    /**
     * Streams the firmware to the callback chunk by chunk instead of saving it. Callback order:
     * onStart with the content length (-1 when the server sends none), then one progress call per
     * chunk, then either onFinsh or onCancel(isDownloading), where false means a user cancel and
     * true a failure.
     */
    private static void downloadFirmware(String str_url, IFirmwareDownloadCallback callback) throws RemoteException {

        HttpURLConnection currentConnection = null;
        try {

            Log.v(TAG, "Connecting to: " + str_url);
            currentConnection = (HttpURLConnection) new URL(str_url).openConnection();
            // Published to the static field right after opening, before the connect in
            // getResponseCode, so a cancel during connect or read can disconnect it.
            DeviceDataInfoService.currentConnection = currentConnection;
            currentConnection.setConnectTimeout(10000);
            currentConnection.setUseCaches(false);

            int response = currentConnection.getResponseCode();
            Log.d(TAG, "conn.getResponseCode() : " + response);
            int size = currentConnection.getContentLength();
            // Reported before the status check, so a non-200 answer still sends onStart and then
            // onCancel with true.
            callback.onStartFirmwareDownloadRemoteHttp(size);

            int totalReadLen = 0;
            if (response == HttpURLConnection.HTTP_OK) {

                InputStream is = currentConnection.getInputStream();

                byte[] buff = new byte[MAX_BUFFER_SIZE];
                while (isDownloading) {
                    int readLen = is.read(buff);
                    if (readLen > 0) {
                        totalReadLen += readLen;
                        // The same buffer is reused, so only its first readLen bytes are new; e.g.
                        // reads of 65536, 65536 and 1000 bytes give totals 65536, 131072 and
                        // 132072.
                        callback.onFirmwareDownloadRemoteHttp(buff, readLen, totalReadLen, size);
                    } else {
                        break;
                    }
                }

                // A loop that ended on a cleared flag is turned into an exception so the cancel
                // callback, not onFinsh, is sent.
                if (!isDownloading)
                    throw new Exception("Canceled");
                callback.onFinshFirmwareDownloadRemoteHttp();
            } else {
                throw new Exception("NO HTTP 200 OK");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when a progress callback throws RemoteException; if this call throws
            // too, the exception propagates to run.
            callback.onCancelFirmwareDownloadRemoteHttp(isDownloading);
        } finally {
            if (currentConnection != null) {
                currentConnection.disconnect();
            }
        }
    }

    /**
     * Reads three bytes at offsets 4 to 6 of the resource with an HTTP range request, hands them
     * to the callback, then reports true. Any other status or an IO error reports false, while a
     * RemoteException from a callback inside the try ends without a result report.
     */
    private static void fetchSafeVersion(String str_url, ISafeVersionServiceCallback callback) throws RemoteException {

        HttpURLConnection currentConnection = null;
        try {

            currentConnection = (HttpURLConnection) new URL(str_url).openConnection();
            currentConnection.setRequestMethod("GET");
            // Range bounds are inclusive, so bytes=4-6 asks for exactly three bytes, matching the
            // buffer.
            currentConnection.setRequestProperty("Range","bytes=4-6");
            currentConnection.setConnectTimeout(10000);
            currentConnection.setUseCaches(false);

            int response = currentConnection.getResponseCode();
            // Only 206 counts as success; a server that ignores Range answers 200, which reports
            // false.
            if (response == HttpURLConnection.HTTP_PARTIAL) {

                InputStream is = currentConnection.getInputStream();
                byte[] buff = new byte[3];

                while (is.read(buff) > 0) {
                    // Called once per read with the whole 3-byte buffer.
                    callback.onSetSafeVersionRemoteHttp(buff);
                }
                currentConnection.disconnect();
                callback.onResultRemoteHttp(true);
                return;
            }

            currentConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        callback.onResultRemoteHttp(false);
    }


    /**
     * Asks for the firmware's size without reading the body and reports the Content-Length on 200;
     * a failure shows toasts and reports 0 in place of a size.
     */
    private static void fetchFirmwareSize(String str_url, IFirmwareDownloadSizeCallback callback) throws RemoteException {

        HttpURLConnection currentConnection = null;
        try {

            currentConnection = (HttpURLConnection) new URL(str_url).openConnection();
            currentConnection.setConnectTimeout(10000);
            currentConnection.setUseCaches(false);

            int response = currentConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                int size = currentConnection.getContentLength();
                callback.onFirmwareDownloadSizeRemoteHttp(size);
            } else {
                // Thrown as MalformedURLException so a non-200 answer shares the general-failure
                // branch below.
                throw new MalformedURLException("NO HTTP 200 OK");
            }

            currentConnection.disconnect();

        } catch (MalformedURLException e) {
            Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.firmeare_download_failed_general));
            e.printStackTrace();
            callback.onFirmwareDownloadSizeRemoteHttp(0);
        } catch (IOException e) {
            Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.firmeare_download_failed_general));
            e.printStackTrace();
            // IO failures, timeouts included, show both the general failure message and the
            // network error message.
            Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.network_error_noti));
            callback.onFirmwareDownloadSizeRemoteHttp(0);
        }
    }


    /**
     * Fills the given map in place and returns it. Null or the network-error text adds only
     * error=Network Error.; otherwise the raw text is kept under responseJson and each top-level
     * key is copied with getString, e.g. {"a":1,"b":"x"} adds responseJson, a=1 and b=x. Text that
     * is not a JSON object, such as an empty string, adds error=Json Error. and keeps
     * responseJson; a JSON key named error, responseJson or requestUrl replaces that entry.
     */
    private static HashMap<String, String> parseResponse(String text, HashMap<String, String> result) {

        if (text == null || text.compareTo(MSG_NETWORK_ERROR) == 0) {
            result.put(KEY_ERROR, MSG_NETWORK_ERROR);
            Logger.d(TAG, "################Exception");
        } else {
            result.put(KEY_RESPONSE_JSON, text);

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
                result.put(KEY_ERROR, MSG_JSON_ERROR);
                return result;
            }

            Iterator<String> keysIter = jsonObject.keys();

            while (keysIter.hasNext()) {
                String key = keysIter.next();
                try {
                    String value = jsonObject.getString(key);
                    result.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.put(KEY_ERROR, MSG_JSON_ERROR);
                    break;
                }
            }

        }

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
