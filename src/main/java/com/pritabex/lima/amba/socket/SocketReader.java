package com.pritabex.lima.amba.socket;

import android.os.Handler;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.util.Logger;

import java.io.EOFException;
import java.io.InputStream;

/**
 * This class is extended by JsonSocketReader and BinarySocketReader.
 * It implements the Thread that runs on the given input stream and passes
 * the received bytes to 'onBytesRead()' of the derived class.
 * Read errors are sent to the listener.
 *
 */
public class SocketReader extends Thread {
	private static final String TAG = SocketReader.class.getSimpleName();

	public interface SocketReaderListener {
		void onErrorOccurred(Exception ex);
	}

	protected final InputStream stream;
	protected SocketReaderListener listener;
	private boolean running = true;
	/**
	 * One read can return up to 65 KB, so a 64 KB binary chunk fits in a single onBytesRead()
	 * call.
	 */
	private final static int BUFFER_SIZE = 1024 * 65; // 64kb + 1kb

	public SocketReader(InputStream stream, SocketReaderListener listener) {
		super();
		this.stream		= stream;
		this.listener	= listener;
	}

	public void close() {
		// Takes effect only after the current blocking read returns.
		running = false;
	}

	protected Handler getHandler() {
		return AmbaConnection.getInstance().getHandler();
	}

	protected void onBytesRead(byte[] data, int length) {
		// can override.
	}

	protected void onErrorOccurred(final Exception ex) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.onErrorOccurred(ex);
			}
		});
	}

	@Override
	public void run() {
		byte[] data = new byte[BUFFER_SIZE];
		// Set again at start, so close() called before the thread runs does not stop it.
		running = true;

		while (running) {
			try {
				int readLen = stream.read(data, 0, data.length);
				if (readLen > 0) {
					onBytesRead(data, readLen);
				} else {
					close();
					Logger.v(TAG, "InputStream.read() returned " + readLen + " Is this possible?");
					onErrorOccurred(new EOFException("InputStream.read() returned " + readLen));
				}
			} catch (Exception ex) {
				running = false;
				Logger.w(TAG, "Exiting on Error:" + ex);
				onErrorOccurred(ex);
			}
		}
	}
}
