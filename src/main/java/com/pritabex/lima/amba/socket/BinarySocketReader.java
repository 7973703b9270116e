/*
 * Receives a binary download from the socket reader thread and either buffers it in memory or
 * appends it to a local file, reporting progress and completion to the listener through the
 * connection handler. clear() arms the reader for a new download, and bytes that arrive before it,
 * or after cancelDownloadingFile(), are dropped. beginDownload() can switch an in-memory download
 * to a file at any point, and it flushes what was buffered so far. Completion needs both every
 * expected byte and a checksum, so whichever of onBytesRead() and endDownload() sees the second of
 * the two reports it. This object's lock guards the shared download state.
 */
package com.pritabex.lima.amba.socket;

import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AmbaBinarySocket's reader
 *
 */
public class BinarySocketReader extends SocketReader {
	private static final String TAG = "BinarySocketReader";

	public interface BinarySocketReaderListener extends SocketReaderListener {
		void onDownloadProgress(int downloaded, int total);
		void onDownloadDone(byte[] data);
	}

	/**
	 * State of the one download in progress. baos is used only while filename is null, and
	 * downloadedBytes counts the bytes taken in either mode.
	 */
	protected class DownloadInfo {
		public ByteArrayOutputStream baos;
		public String checksum;
		public String filename;
		public int totalBytes;
		public int downloadedBytes;
	}

	protected DownloadInfo downloadInfo;
	/**
	 * Starts false, so no bytes are accepted until clear() is called.
	 */
	private boolean receivingBytes;

	public BinarySocketReader(InputStream stream, BinarySocketReaderListener listener) {
		super(stream, listener);
	}

	/**
	 * The part is appended straight to the save directory string, so any separator must come from
	 * one of them. An existing file is deleted first so that later appends start from empty.
	 */
	private void createDownloadFile(String filenamePart) {
		String dirToSave = AmbaFile.getLocalSaveDirectory();
		downloadInfo.filename = dirToSave + filenamePart;
		File dir = new File(dirToSave);
		boolean made = dir.mkdirs(); // does not return true when it is already made.
		boolean created = false;
		try {
			File f = new File(downloadInfo.filename);
			if (f.exists()) {
				boolean deleted = f.delete();
				Logger.v(TAG, "deleted = "+deleted);
			}
			created = f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.v(TAG, ""+dir+" made = "+made+". "+downloadInfo.filename+ " created = "+(created));
	}

	/**
	 * Reopens the file in append mode for each chunk. A write failure is passed to the listener on
	 * the handler thread.
	 */
	protected void appendBytesToFile(byte[] data, int length) {
		try {
			FileOutputStream fos = new FileOutputStream(downloadInfo.filename, true); // append mode.
			fos.write(data, 0, length);
			fos.close();
		} catch (final Exception ex) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					listener.onErrorOccurred(ex);
				}
			});
		}
	}

	public boolean beginDownload(String localFilePath, int totalBytes) {
		synchronized (this) {
			if (downloadInfo == null) {
				downloadInfo = new DownloadInfo();
			}
			downloadInfo.totalBytes = totalBytes;
			// The file is set up only once per download; later calls only update the total.
			if (localFilePath != null && downloadInfo.filename == null) {
				createDownloadFile(localFilePath);
				long availb = AmbaFile.getAvailableBytes(downloadInfo.filename);
				// The total is widened to long before multiplying so a large value cannot
				// overflow; for example, a 10,000,000-byte download needs 50,000,000 free bytes.
				// On failure the method returns false after the file has already been named.
				long neededb = (long)totalBytes * 5L;
				if (availb < neededb) {
					Logger.e(TAG, "We have " + availb + " bytes available. "
							+ "We need " + neededb + " bytes.");
					return false;
				}
				// Bytes that arrived before the file existed are written out first, which keeps
				// the file in arrival order; later chunks go straight to the file.
				if (downloadInfo.baos != null) {
					byte[] bytes = downloadInfo.baos.toByteArray();
					appendBytesToFile(bytes, bytes.length);
					downloadInfo.baos = null;
				}
			}
			return true;
		}
	}

	public void cancelDownloadingFile() {
		synchronized (this) {
			if (downloadInfo == null || downloadInfo.filename == null) {
				Logger.v(TAG, "Doing nothing on cancelDownlaodFile()");
				return;
			}
			File f = new File(downloadInfo.filename);
			f.delete();
			downloadInfo.filename = null;
			receivingBytes = false;
		}
	}

	public synchronized void clear() {
		if (downloadInfo != null) {
			String msg = "Has ByteArrayOutputStream = " + (downloadInfo.baos != null);
			Logger.w(TAG, msg);
			if (downloadInfo.baos != null) {
				Logger.v(TAG, "Waste Length = " + downloadInfo.baos.toByteArray().length);
			}
		}
		downloadInfo = null;
		// Re-enables byte intake for the next download after a cancel.
		receivingBytes = true;
	}

	public void endDownload(String sum, int total) {
		synchronized (this) {
			if (downloadInfo != null) {
				downloadInfo.checksum = sum;
				// When beginDownload set a total of zero, the total from the end message is used
				// instead.
				if (downloadInfo.totalBytes == 0) {
					downloadInfo.totalBytes = total;
				}
				Logger.d(TAG, "2."
						+ " total=" + downloadInfo.totalBytes
						+ " down=" + downloadInfo.downloadedBytes
						+ " checksum=" + downloadInfo.checksum);
				// If all the bytes are already here, completion is reported now. Otherwise
				// onBytesRead reports it when the last chunk lands, because the checksum is now
				// set.
				if (downloadInfo.downloadedBytes == total) {
					reportDownloadDone();
				}
			}
		}
	}

	@Override
	protected void onBytesRead(final byte data[], int length) {
		synchronized (this) {
			if (!receivingBytes) {
				Logger.w(TAG, "receivesBytes is false on onBytesRead(" + length + ")");
				return;
			}
			if (downloadInfo == null) {
				downloadInfo = new DownloadInfo();
			}
			if (downloadInfo.filename == null) {
				// download whole file in the memory.
				if (downloadInfo.baos == null) {
					String msg = "Creating a ByteArrayOutputStream() for " + length + " bytes";
					Logger.i(TAG, msg);
					downloadInfo.baos = new ByteArrayOutputStream();
				}
				downloadInfo.baos.write(data, 0, length);
			} else {
				// download file in the storage.
				appendBytesToFile(data, length);
			}


			downloadInfo.downloadedBytes += length;
			if (downloadInfo.downloadedBytes == downloadInfo.totalBytes) {
				Logger.v(TAG, "Calling last reportProgress(): "
						+ downloadInfo.totalBytes);
			}
			reportProgress(downloadInfo.downloadedBytes, downloadInfo.totalBytes);
			if (downloadInfo.downloadedBytes == downloadInfo.totalBytes) {
				Logger.d(TAG, "1."
						+ " total=" + downloadInfo.totalBytes
						+ " down=" + downloadInfo.downloadedBytes
						+ " checksum=" + downloadInfo.checksum);
				// Without a checksum the end message has not arrived yet, so endDownload reports
				// completion instead.
				if (downloadInfo.checksum != null) {
					reportDownloadDone();
				}
			}
		}
	}

	/**
	 * The current info is captured when posted; the handler thread clears downloadInfo only if
	 * it still holds that same info, so a newer download is left untouched.
	 */
	protected void reportDownloadDone() {
		final DownloadInfo info = downloadInfo;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (info == null) {
					Logger.e(TAG, "DownloadInfo is null on reportDownloadDOne !!");
					return;
				}
				// data stays null for a file download, because no in-memory buffer is left.
				byte[] data;
				synchronized (BinarySocketReader.this) {
					ByteArrayOutputStream baos = info.baos;
					data = baos != null ? baos.toByteArray() : null;
					if (downloadInfo == info) {
						downloadInfo = null;
					}
				}
				((BinarySocketReaderListener) listener).onDownloadDone(data);
			}
		});
	}

	protected void reportProgress(final int downloaded, final int total) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// receivingBytes is read when the post runs, so progress queued before a cancel is
				// dropped.
				if (!receivingBytes) {
					Logger.w(TAG, "ReceivesBytes is false on "
							+ "reportProgress/post(" + downloaded + ")");
					return;
				}
				if (downloaded == total) {
					Logger.v(TAG, "sending last progress: " + total);
				}
				((BinarySocketReaderListener) listener).onDownloadProgress(downloaded, total);
			}
		});
	}
}
