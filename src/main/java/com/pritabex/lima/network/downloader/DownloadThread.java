/*
 * Runs a worker that takes requests from its Downloader one at a time. For "http" requests it
 * POSTs the body, reads the whole response into memory and hands it to the request's listener.
 * Each outcome goes through a notify method, and all of them except notifyStarted close the
 * streams before calling the listener. cancel and pause run on other threads and set the shared
 * canceled flag, which sendRequest checks between its blocking steps. When the queue is empty the
 * loop ends and the thread clears itself from the Downloader.
 */
package com.pritabex.lima.network.downloader;

import android.text.TextUtils;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloader 에서 실제적인 다운로드가 일어나는 Thread 클래스
 */
class DownloadThread extends Thread
{
	private DownloadRequest request;

	private Downloader downloader;

	private HttpURLConnection connection = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	/**
	 * Written by cancel and pause from other threads and read by handleCanceled between the steps
	 * of sendRequest.
	 */
	private boolean canceled = false;

	private final String temporaryRedirectCode = "307";
	/**
	 * In milliseconds: a read waits up to 30 s and a connect up to 10 s.
	 */
	private static final int READ_TIMEOUT = 30000;
	private static int CONNECT_TIMEOUT = 10000;

	private static final String TAG = "DownloadThread";

	private BufferedOutputStream bufferedOutputStream = null;

	private BufferedInputStream bufferedInputStream = null;

	private Socket socket = null;

	DownloadThread(Downloader downloader) { this.downloader = downloader;	}

	/**
	 * 연결 타임아웃을 줄이고 열려 있는 InputStream 을 닫는다.
	 */
	private void disconnect() {
		if(connection != null) {
			connection.setConnectTimeout(1);
		}
		// The stream is closed under this object's lock, which pause already holds when it calls
		// here. A failure to close is only printed.
		if(inputStream != null) {
			try {
				synchronized (this) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ByteArrayInputStream copyToByteStream(InputStream inputStream) {
		byte[] data = Util.convertInputStreamToByteArray(inputStream);
		// A null from the conversion is passed on, so handleStream then receives a null stream.
		if (data == null) return null;

		return new ByteArrayInputStream(data);
	}

	/**
	 * canceled 확인 후 Request를 중단한다
	 */
	private boolean handleCanceled() {
		// A cancel is reported as a failure: the state becomes STATE_CANCELED and requestFailed is
		// called. After a true result the caller must return at once so no second outcome is
		// reported.
		if(canceled) {
			this.request.state = DownloadRequest.STATE_CANCELED;
			this.notifyFailed(request);
			return true;
		}
		return false;	
	}

	private  boolean sendRequest(){

		try {
			if(handleCanceled()) {
				return false;
			}

			URL url = this.request.url;

			// Http / Https 분기
			if(url.getProtocol().toLowerCase().equals("https")) {
				this.connection = (HttpsURLConnection) url.openConnection();
			} else {
				this.connection = (HttpURLConnection) url.openConnection();
			}

			// False only when openConnection gave null, which goes to the network-failure report
			// in the else branch.
			if (this.connection instanceof HttpURLConnection) {
				if(handleCanceled()) {
					return false;
				}

				//보내는쪽에서 timeout 설정
				this.connection.setConnectTimeout(CONNECT_TIMEOUT);
				// Every request is a POST carrying the session id and device id from RuntimeEnv,
				// an "os" header and a JSON UTF-8 content type.
				this.connection.setRequestMethod("POST");
				this.connection.setRequestProperty(DashcamApplication.getContext().getString(R.string.http_header_session_id),
						RuntimeEnv.getInstance(DashcamApplication.getContext()).getSessionId());
				this.connection.setRequestProperty(DashcamApplication.getContext().getString(R.string.http_header_device_id),
						RuntimeEnv.getInstance(DashcamApplication.getContext()).getDeviceUUID());
				this.connection.setRequestProperty("os", "A");
				this.connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				this.connection.setReadTimeout(READ_TIMEOUT);
				this.connection.setDoOutput(true);

				String params = request.getBody();
				// The body is written only when it is non-empty, so an empty or null body sends a
				// POST with no content.
				if(!TextUtils.isEmpty(params)){
					OutputStreamWriter outsw = new OutputStreamWriter(this.connection.getOutputStream(),"UTF-8");
					PrintWriter pr = new PrintWriter(outsw);
					pr.write(params);
					pr.flush();
				}

				// Any status other than 200 is reported through requestNetworkFailed, and the
				// response body is not read.
				if (this.connection.getResponseCode() != 200) {
					Logger.d("CHECKS", "httpCon.getResponseCode()  : " + this.connection.getResponseCode() );
					this.notifyNetworkFailed(request);
					return false;
				} else {
					// On 200 the response's session id header replaces the stored one, and a
					// missing header stores an empty string.
					String header = this.connection.getHeaderField(DashcamApplication.getContext().getString(R.string.http_header_session_id));
					if (header == null) {
						header = "";
					}
					RuntimeEnv.getInstance(DashcamApplication.getContext()).setSessionId(header);

				}

				if(handleCanceled()) {
					return false;
				}

				this.inputStream = this.connection.getInputStream();

				// The whole response is buffered in memory before the listener sees it, so the
				// network stream can be closed right away.
				ByteArrayInputStream bis = this.copyToByteStream(this.inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.e(TAG, "IOException:"+e.getLocalizedMessage());
				}

				if(handleCanceled()) {
					return false;
				}

				// The listener parses the buffered bytes and returns whether that succeeded. The
				// first argument is always 0 here.
				boolean result = this.request.listener.handleStream(0, bis, this.request);
				if(handleCanceled()) {
					return false;
				}
				this.disconnect();

				// Because canceled was just checked, it is false here unless another thread set it
				// since. So the usual outcomes are success through requestProcessed, or
				// STATE_NETWORK_ERROR through requestException when the listener returned false.
				if(result && !canceled) {
					this.request.state = DownloadRequest.STATE_SUCCESS;
					this.notifyProcessed(request);
					return true;
				} else if(canceled) {
					this.request.state = DownloadRequest.STATE_FAILURE;
					this.notifyFailed(request);
				} else {
					this.request.state = DownloadRequest.STATE_NETWORK_ERROR;
					this.notifyException(request);
				}
			} else {
				Logger.d("CHECKS", "[CHECKS] httpCon null");
				this.notifyNetworkFailed(request);
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			this.notifyNetworkFailed(request);
			this.disconnect();
		}

		return false;
	}


	private void notifyNetworkBlocked(DownloadRequest request) {
		this.closeStreams();
		request.listener.requestNetworkBlock(request);
	}

	/**
	 * Closes the streams before the listener runs, like every other notify method apart from
	 * notifyStarted.
	 */
	private void notifyFailed(DownloadRequest request) {
		this.closeStreams();
		request.listener.requestFailed(request);
	}

	private void notifyNetworkFailed(DownloadRequest request) {
		this.closeStreams();
		request.listener.requestNetworkFailed(request);
	}

	private void notifyException(DownloadRequest request) {
		this.closeStreams();
		request.listener.requestException(request);
	}

	private void notifyProcessed(DownloadRequest request) {
		this.closeStreams();
		request.listener.requestProcessed(request);
	}

	private void notifySessionExpired(DownloadRequest request) {
		this.closeStreams();
		request.listener.requestSessionExpired(request);
	}

	private void notifyStarted(DownloadRequest request) {
		request.listener.requestStarted(request);
	}

	/**
	 * Sets the flag under this object's lock and then marks the request STATE_CANCELED. The worker
	 * acts on it at its next handleCanceled check.
	 */
	public void cancel() {
		
		synchronized (this) {			
			this.canceled = true;			
		}
		if(request != null) { 
			request.cancel(); 
		}
	}

	/**
	 * Null while the worker is between requests, so cancel and pause by URL match nothing then.
	 */
	public URL getRequestUrl() {
		if (request == null){
			return null;
		} else {
			return request.url;
		}
	}

	/**
	 * 내부적으로 오픈되었던 Stream을 닫는다.
	 */
	public void closeStreams() {

		try {
			if (bufferedOutputStream != null) {
				bufferedOutputStream.close();
				bufferedOutputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bufferedInputStream != null) {
			try {
				bufferedInputStream.close();
				bufferedInputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (socket != null) {
			Logger.d("CHECKS", "[CHECKS] Socket Close");
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the stream and sets canceled. The worker's next check then reports through
	 * requestFailed, and handleCanceled overwrites STATE_PAUSED with STATE_CANCELED.
	 */
	public synchronized void pause() {
		this.disconnect();
		this.canceled = true;
		request.pause();
	}

	@Override
	public void run() {
		// Lowers both the process-level thread priority and the Java thread priority.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		this.setPriority(Thread.MIN_PRIORITY);

		while(true) {
			// Clears the previous request first, so a URL match in Downloader cannot hit a
			// finished request while dequeue runs.
			this.request = null;
			this.request = this.downloader.dequeue(this);
			if(this.request == null) {
				break;
			}
			this.notifyStarted(request);
			// Only "http" requests are sent. Any other protocol gets requestStarted and then no
			// further callback.
			if(this.request.getProtocol().equals("http")){
				if(!this.sendRequest()) {
					continue;
				}
			}
		}

		// Drops the Downloader's reference to this worker, so the next enqueue starts a new
		// thread.
		this.downloader.clearThread(this);
	}

}
