/*
 * Holds one queued HTTP download: its URL, optional body, listener, lifecycle state, and the
 * header and result objects set while it is processed. Downloader queues it, and DownloadThread
 * reads url, protocol and body, sets state and reports back through listener. cancel and pause
 * only change state, and shouldStopDownloading turns that state into a stop signal. The URL
 * helpers derive an extension and a flat file name from the URL text.
 */
package com.pritabex.lima.network.downloader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.network.listener.IDownloadResponseListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadRequest {
	private static final String TAG = "Request";
	public static final int PRIORITY_HIGH		= 10;
	public static final int PRIORITY_NORMAL	= 5;
	public static final int PRIORITY_LOW 		= 1;
	public static final int STATE_NONE			= 0;
	public static final int STATE_SUCCESS		= 1;
	public static final int STATE_PAUSED		= 2;
	public static final int STATE_CANCELED		= 3;
	public static final int STATE_NETWORK_ERROR	= 4;
	public static final int STATE_FAILURE		= 100;
	public static final int STATE_FAILURE_INVALID_REQUEST = 101;
	public static final int STATE_FAILURE_CONNECTION 	= 102;
	public static final int STATE_FAILURE_IOEXCEPTION 	= 103;

	private static final String[] URL_PREFIXES = new String[]{
		"thumbnail/", "thumb/", "banner/", "http://"
	};

	public URL url;
	public int command;
	public int state;
	public IDownloadResponseListener listener;

	protected Object header;
	protected Object result;

	/**
	 * Defaults to empty. DownloadThread sends only a request whose protocol is exactly "http", so
	 * a request left at the default is dequeued and reported as started but never sent.
	 */
	private String protocol = "";
	private HashMap<String, String> headerProperty;
	private HashMap<String, String> requestProperty;
	private String body;
	private Activity activity;
	private Handler handler;
	private ArrayList<String> extras;

	public DownloadRequest(URL url, IDownloadResponseListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public DownloadRequest(URL url, String body, IDownloadResponseListener listener) {
		this.url = url;
		this.body = body;
		this.listener = listener;
	}

	public void cancel() {
		Log.d(TAG, "I'm canceled(" + this.state + "): " + this);		
		this.state = STATE_CANCELED;
	}

	/**
	 * Returns true when getActiveNetworkInfo gives any network info and false when it gives null.
	 */
	public boolean checkNetworkState() {
		ConnectivityManager conMgr = (ConnectivityManager)
				DashcamApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		if (netInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public String getBody() {
		return body;
	}

	public Handler getHandler() {
		return handler;
	}

	public Object getHeaderInfo() {
		return header;
	}

	public HashMap<String, String> getHeaderProperty() {
		return headerProperty;
	}

	public String getProtocol() {
		return protocol;
	}

	public HashMap<String, String> getRequestProperty() {
		return requestProperty;
	}

	public Object getResult() {
		return result;
	}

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

	public String getUrlFileName() {
		String url = this.url.toString();
		int index;

		for(String replace:URL_PREFIXES) {
			index = url.indexOf(replace);
			if(index >= 0) {
				url = url.substring(index+replace.length());
				return url.replace('/', '_');
			}
		}

		return url.replace('/', '_');
	}

	public void pause() {
		Log.d(TAG, "I'm paused: " + this);
		this.state = STATE_PAUSED;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setHeaderInfo(Object header) {
		this.header = header;
	}

	public void setHeaderProperty(HashMap<String, String> headerProperty) {
		this.headerProperty = headerProperty;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public  void setRequestProperty(HashMap<String, String> requestProperty) {
		this.requestProperty = requestProperty;
	}

	public  void setResult(Object result) {
		this.result = result;
	}

	/**
	 * True for STATE_PAUSED, STATE_CANCELED, STATE_NETWORK_ERROR and every failure code, since all
	 * of them are 2 or more. STATE_NONE and STATE_SUCCESS give false.
	 */
	public boolean shouldStopDownloading() {
		return (this.state >= STATE_PAUSED);
	}
}
