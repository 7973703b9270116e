/*
 * A generic request holding a URL, state, result and an IRequestListener. It has the same priority
 * and state constants and state handling as DownloadRequest, except there is no
 * STATE_NETWORK_ERROR. Here checkNetworkState and isHandling always return false.
 */
package com.pritabex.lima.network.downloader;

import com.pritabex.lima.network.listener.IRequestListener;

import java.net.URL;

public class Request {
	public static final int PRIORITY_HIGH		= 10;
	public static final int PRIORITY_NORMAL	= 5;
	public static final int PRIORITY_LOW 		= 1;

	public URL url;
	public int state;
	public Object result;
	
	public IRequestListener listener;

	public static final int STATE_NONE			= 0;
	public static final int STATE_SUCCESS		= 1;
	public static final int STATE_PAUSED		= 2;
	public static final int STATE_CANCELED		= 3;
	public static final int STATE_FAILURE		= 100;
	public static final int STATE_FAILURE_INVALID_REQUEST = 101;
	public static final int STATE_FAILURE_CONNECTION 	= 102;
	public static final int STATE_FAILURE_IOEXCEPTION 	= 103;

	public Request(URL url, IRequestListener listener) {
		this.url = url;
		this.listener = listener;
	}
	
	public boolean checkNetworkState(boolean backgroud) {
		return false;
	}

	/**
	 * 캔슬 시켜다오
	 */
	public void cancel() {
		this.state = STATE_CANCELED;
	}
	
	public boolean isHandling(Object o) {
		return false;
	}

	/**
	 * Same rule as DownloadRequest: the text after the last '.', cut to its first three characters
	 * when longer than four, or "" when there is no dot.
	 */
	public String getUrlExtension() {
		String url = this.url.toString();
		
		int index = url.lastIndexOf('.');		
		if(index < 0) {
			// .이 없음
			return "";
		}	

		url = url.substring(index + 1);
		if(url.length() > 4) {
			url = url.substring(0, 3);
		}
		
		return url;
	}

	/**
	 * 정지 시켜다오
	 */
	public void pause() {
		this.state = STATE_PAUSED;
	}
	
	/**
	 * True for STATE_PAUSED, STATE_CANCELED and every failure code from 100 up.
	 */
	public boolean shouldStopDownloading() {
		return (this.state >= STATE_PAUSED);
	}	
	
	
}
