/*
 * Writes JSON command bytes straight to the socket stream and supplies a tick message once the
 * connection has been idle for at least four seconds, telling the listener when a tick is
 * reported. extendTimeout() marks activity and so postpones the next tick.
 */
package com.pritabex.lima.amba.socket;

import android.text.TextUtils;

import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.util.Logger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * AmbaJsonSocket's writer
 * Checks if necessary for sending tick message.
 *
 */
public class JsonSocketWriter extends SocketWriter {
	private static final String TAG = "JsonSocketWriter";

	public interface JsonSocketWriterListener extends SocketWriterListener {
		void onTick();
	}
	private static final long TICK_INTERVAL_MS = 4000;
	/**
	 * Zero at first, so the first tick check always returns a message.
	 */
	private long lastActivityTime;

	public JsonSocketWriter(OutputStream stream, SocketWriterListener listener) {
		super(stream, listener);
	}

	private JsonSocketWriterListener getJsonListener() {
		return (JsonSocketWriterListener)this.listener;
	}

	public void extendTimeout() {
		long now = System.currentTimeMillis();
		lastActivityTime = now;
	}

	@Override
	protected byte[] getTickMessageBytes() {
		long now = System.currentTimeMillis();
		long msElapsed = now - lastActivityTime;
		// For example, with the last activity at 10,000 ms, a check at 13,000 ms returns null,
		// while one at 14,000 ms returns the tick and moves the mark to 14,000.
		if (msElapsed < TICK_INTERVAL_MS) {
			Logger.v(TAG, "getTickMessageBytes(), Elapsed time = " + msElapsed);
			return null;
		} else {
			lastActivityTime = now;
		}
		byte[] bytes = AmbaMessage.getTickMessageBytes();
		try {
			Logger.v(TAG, "tick=" + new String(bytes, "utf-8") + " time=" + now);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	@Override
	protected void reportTick() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				getJsonListener().onTick();
			}
		});
	}

	@Override
	protected void writeBytes(byte[] bytes) throws IOException {
		Logger.v(TAG, "<< Writing " + bytes.length + " bytes.");
		// Writes directly rather than through the base method. The text for the log is decoded
		// with the platform default charset.
		stream.write(bytes);
		Logger.v(TAG, ">> Written " + bytes.length + " bytes.");
		String asText = new String(bytes);
		if (!TextUtils.isEmpty(asText)) {
			Logger.v(TAG, ">>>>>>>>> " + asText);
		}
	}
}
