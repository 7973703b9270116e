/*
 * A smaller callback contract for a generic request: start, a streamed response with its code,
 * processed, and two kinds of failure.
 */
package com.pritabex.lima.network.listener;

import com.pritabex.lima.network.downloader.Request;

import java.io.InputStream;

public interface IRequestListener {
	
	void requestStarted(Request downloadRequest);
	
	boolean handleStream(int responseCode, InputStream in, Request request);
	
	void requestProcessed(Request request);
	
	void requestFailed(Request request);

	void requestDetailFailed(Request request);
}
