/*
 * Uploads a file over a socket in chunks of up to 64 KiB after anything the base writer supplies,
 * and reports progress and the end of the file to the listener through the connection handler.
 * appendFile() installs the stream under the shared lock. Each readBytes() call then returns the
 * base class's bytes if it has any, and otherwise the next file chunk; writeBytes() counts what
 * was sent. cancelUploading() closes the stream so no more chunks are read.
 */
package com.pritabex.lima.amba.socket;

import com.pritabex.lima.util.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinarySocketWriter extends SocketWriter {
	private static final String TAG = BinarySocketWriter.class.getSimpleName();
	private static final int CHUNK_SIZE = 64 * 1024;
	byte[] buffer = null;
	private BufferedInputStream fileStream;
	int totalBytes;
	int uploadedBytes;

	public interface BinarySocketWriterListener extends SocketWriterListener {
		void onProgress(int now, int total);
		void onUploadFinish();
	}

	public BinarySocketWriter(OutputStream stream, SocketWriterListener listener) {
		super(stream, listener);
	}

	/**
	 * Builds hex for at most limit bytes and starts a new line before every tenth byte; 32 bytes
	 * give four lines of 10, 10, 10 and 2.
	 */
	private static String hexDump(byte[] chunk, int limit) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chunk.length; i++) {
			if (i >= limit) break;
			if (i % 10 == 0) sb.append("\n");
			sb.append(String.format("%02X", chunk[i]));
		}
		return sb.toString();
	}

	private BinarySocketWriterListener getBinaryListener() {
		return (BinarySocketWriterListener)listener;
	}

	private byte[] readChunk() {
		if (fileStream == null) {
			return null;
		}
		if (buffer == null) {
			buffer = new byte[CHUNK_SIZE];
		}
		try {
			// A full read returns the shared buffer itself, so its contents must be used before
			// the next call. A short read is copied into an array of exact length.
			byte[] chunk = buffer;
			int bytes = fileStream.read(buffer, 0, CHUNK_SIZE);
			if (bytes <= 0) {
				Logger.e(TAG, "read() returned: " + bytes + ". EOF?");
				reportEOF();
				fileStream.close();
				fileStream = null;
				return null;
			}
			if (bytes != CHUNK_SIZE) {
				chunk = new byte[bytes];
				System.arraycopy(buffer, 0, chunk, 0, bytes);
			}
			Logger.v(TAG, "Read :" + chunk.length + " bytes");
			return chunk;
		} catch (Exception ex) {
			Logger.e(TAG, "Error Reading from file: " + ex);
			// A read error drops the stream without telling the listener.
			fileStream = null;
			return null;
		}
	}

	public boolean appendFile(String filename, int total) {

		try {
			FileInputStream fis = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fis);
			synchronized(lock) {
				fileStream = bis;
				totalBytes = total;
				uploadedBytes = 0;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public void cancelUploading() {
		synchronized(lock) {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fileStream = null;
			}
		}
	}

	@Override
	protected byte[] readBytes() {
		Logger.d("TRACE==============","BinarySocket readbyte");

		byte[] bytes = super.readBytes();
		if (bytes != null) {
			return bytes;
		} else {
			return readChunk();
		}
	}

	protected void reportEOF() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				getBinaryListener().onUploadFinish();
			}
		});
	}

	@Override
	protected void writeBytes(byte[] bytes) throws IOException {
		super.writeBytes(bytes);
		uploadedBytes += bytes.length;
		// The counters are copied so the posted runnable reports the values as of this write.
		final int newUploaded = uploadedBytes;
		final int total = totalBytes;
		Logger.v(TAG, "Wrote:" + bytes.length
			+ " Uploaded:" + newUploaded
			+ " Total:" + total
			+ " Bytes:" + hexDump(bytes, 32));

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				getBinaryListener().onProgress(newUploaded, total);
			}
		});
	}
}
