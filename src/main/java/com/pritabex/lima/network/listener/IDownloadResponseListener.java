/*
 * Callback contract for one download. It has a start notice, the response body delivered as a byte
 * array or as a stream together with the response code, a processed notice, and separate failure
 * callbacks for each failure kind.
 */
package com.pritabex.lima.network.listener;

import com.pritabex.lima.network.downloader.DownloadRequest;

import java.io.InputStream;

public interface IDownloadResponseListener {

	void requestStarted(DownloadRequest request);

	boolean handleByteArray(int responseCode, byte[] byteArray, DownloadRequest request);

	boolean handleStream(int responseCode, InputStream stream, DownloadRequest request);

	void requestProcessed(DownloadRequest request);

	void requestFailed(DownloadRequest request);

	void requestException(DownloadRequest request);

    void requestSessionExpired(DownloadRequest request);

    void requestNetworkBlock(DownloadRequest request);

	void requestNetworkFailed(DownloadRequest request);
}
