/*
 * Decodes each socket read as UTF-8 text, splits it into separate JSON objects and hands each one
 * to the listener as an AmbaJsonMessage on the connection handler's thread, skipping keep-alive
 * ticks. Parse failures are reported as errors.
 */
package com.pritabex.lima.amba.socket;

import com.pritabex.lima.amba.message.AmbaConstant;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.util.Logger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AmbaJsonSocket's reader
 *
 */
public class JsonSocketReader extends SocketReader {
	private static final String TAG = "JsonSocketReader";

	public interface JsonSocketReaderListener extends SocketReaderListener {
		void onAmbaMessage(AmbaJsonMessage jsonMessage);
	}

	public JsonSocketReader(InputStream stream, JsonSocketReaderListener listener) {
		super(stream, listener);
	}

	private void dispatchJsonMessage(String msg) {
		try {
			JSONObject jo = new JSONObject(msg);
			final AmbaJsonMessage jsonMessage = new AmbaJsonMessage(jo);
			// messages with id 2051 are not passed to the listener
			if (jsonMessage.getId() == AmbaConstant.AMBA_TW_ALIVE_TICK) {
				return;
			}

			getHandler().post(new Runnable() {
				@Override
				public void run() {
					((JsonSocketReaderListener)listener).onAmbaMessage(jsonMessage);
				}
			});
		} catch (JSONException e) {
			// A bad piece is reported, and the remaining pieces are still dispatched.
			e.printStackTrace();
			onErrorOccurred(e);
		}
	}

	private void dispatchConcatenatedMessages(String msg) {
		// Splits after the first }{ boundary and recurses on the rest; for {"a":1}{"b":2}, p is 7,
		// which gives {"a":1} and then {"b":2}. With no boundary, indexOf gives -1, so p is 0 and
		// the text is sent whole.
		int p = msg.indexOf("}{") + 1;
		if (p > 0) {
			String a = msg.substring(0, p);
			dispatchJsonMessage(a);
			String b = msg.substring(p);
			dispatchConcatenatedMessages(b);
		} else {
			dispatchJsonMessage(msg);
		}
	}

	@Override
	protected void onBytesRead(byte[] data, int length) {
		try {
			String original = new String(data, 0, length, "UTF-8");
			dispatchConcatenatedMessages(original);
			Logger.d(TAG, "<<<<<<<<< " + original);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
}
