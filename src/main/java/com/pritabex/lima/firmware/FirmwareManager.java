/*
 * Checks, downloads and records dashcam firmware, safe-driving guide data and camera files. A
 * version request looks up the newest firmware for a model, and a size request finds how large a
 * download is. A download then writes the file to local storage, and its result is stored in the
 * firmware database and preferences. Each request or download runs on its own Thread. When the
 * camera's access point is connected, the thread goes through the IDeviceDataInfoService binder;
 * otherwise it uses HttpURLConnection directly. Results are posted back to a Handler, so
 * modelVersions, downloadThread, downloadContext and the current* fields change on that handler's
 * thread. Only one download is tracked at a time in downloadThread, and a list of files is fetched
 * one by one through downloadContext.
 */
package com.pritabex.lima.firmware;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.IDeviceDataInfoServiceCallback;
import com.pritabex.lima.IFirmwareDownloadCallback;
import com.pritabex.lima.IFirmwareDownloadSizeCallback;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.FirmwareEntry;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 펌웨어 업데이트 매니저
 *
 */
public class FirmwareManager {
	private static final String TAG = FirmwareManager.class.getSimpleName();
	/**
	 * Read chunk size for both the version-response loop and the direct download loop.
	 */
	private static final int BUFFER_SIZE = 65536;

	/**
	 * SafeVersionThread passes true with the service's response map on the main looper, or false
	 * with null, from its worker thread, when the service call throws.
	 */
	public interface VersionCompareListener {
		void onResult(boolean b, HashMap<String, String> data);
	}

	/**
	 * Every callback arrives through the Handler given to startDownload. onProgress reports bytes
	 * so far against the total, and the total is the content length or what the service reports.
	 * onResult gives the final absolute path on NoError and an empty string otherwise.
	 * onNextDownloadReady takes the place of onResult for every file of a list except the last.
	 */
	public interface DownloadListener {
		void onProgress(int progress, int max);

		void onResult(DownloadResult result, String url);

		void onNextDownloadReady(FirmwareManager activity, int index);
	}

	/**
	 * NoVersion comes when no remote version is known, AlreadyDownloading when downloadThread is
	 * still set, NoSpaceAvailable from the free-space check and Network from any other failure.
	 */
	public static enum DownloadResult {
		NoError,
		NoVersion,
		AlreadyDownloading,
		Network,
		FileAlreadyExists,
		NoSpaceAvailable,
		Count
		;
	}

	/**
	 * Finished firmware lands in
	 * FIRMWARE_DIR/<product>/<localId>/<product>_<localId>_<version>.zip under
	 * AmbaFile.getLocalSaveDirectory(), lower-cased product name included.
	 */
	public static final String FIRMWARE_DIR = "firmware";
	/**
	 * Every Safe-model download goes here, and getSafeDrivingDownloadFile picks the most recently
	 * modified file in it.
	 */
	public static final String SAVE_DRIVING_DIR = "safedrive";
	private static final String FILE_TYPE_KEY = "FileType";

	/**
	 * This preferences file holds the recent-model list, the version and local id of each model,
	 * and the path of the last finished download, kept under one of the two keys below.
	 */
	static final String PREFS_DEVICE_NAME = "PREFS_DEVICE";
	static final String PREFS_KEY_DOWNLOAD_FILENAME_KEY = "PREFS_KEY_DOWNLOAD_FILENAME";
	static final String PREF_SAFE_DRIVE_FILENAME_KEY = "PREF_SAFE_DRIVE_FILENAME";

	/**
	 * A separate preferences file; it holds only one "model;version;localId" string under
	 * LAST_CONNECTED_MODEL_INFO_KEY.
	 */
	private static final String PREFS_CONNECTED_MODEL_INFO_NAME = "PREFS_CONNECTED_MODEL_INFO";
	private static final String PREFS_KEY_RECENT_MODELS = "PREFS_KEY_RECENT_MODELS";
	/**
	 * Per-model keys are a prefix plus AmbaModel.toString(), so each model has its own version and
	 * local-id entries.
	 */
	private static final String MODEL_VERSION_KEY_PREFIX = "MODEL_VERSION_KEY_";
	private static final String MODEL_LOCAL_ID_KEY_PREFIX = "MODEL_LOCAL_ID_KEY_";
	private static final String CONNECTED_MODEL_INFO_PREFIX = "CONNECTED_MODEL_INFO_";
	private static final String LAST_CONNECTED_MODEL_INFO_KEY = "LAST_CONNECTED_MODEL_INFO";
	private static final boolean ENABLE_FLAG = true;
	private static final String FIRM_VER_TEST_URL = "https://www.dashcam-vendor.example/link/DashCam/GetFirmVer_Test.asp";
	private static final String FIRM_VER_URL = "https://www.dashcam-vendor.example/link/DashCam/GetFirmVer.asp";
	/**
	 * VersionRequestThread builds its query on this address.
	 */
	private static final String FIRM_VER_URL_ALT = "https://www.dashcam-vendor.example/link/DashCam/GetFirmVer.asp";
	/**
	 * The %d takes the camera's local id from AmbaConnection. FileSizeThread and the Safe branch
	 * of startDownload both format it the same way.
	 */
	private static final String SMART_GUIDE_URL_FORMAT = "http://download.nav-vendor.example/dashcam/driveinfo/%d/smartguidepoint.dx2";
	/**
	 * The camera's local id is appended directly to this prefix by SafeVersionThread.
	 */
	private static final String DRIVE_INFO_URL_PREFIX = "http://api.nav-vendor.example/Download/Global/GetDriveInfo?local_id=";

	private static final String MODEL_NAME_PARAM = "ModelNm";

	/**
	 * One record per model in modelVersions. localVersion comes from preferences in loadVersions.
	 * remoteVersion, downloadUrl and size are filled by onResult. When a request arrives with a
	 * different localId, the record is replaced by a fresh one, and the remote fields are dropped.
	 */
	static class ModelVersionInfo {
		long timestamp;
		String remoteVersion;
		String localVersion;
		String downloadUrl;
		int size;
		int localId;

		ModelVersionInfo(String localVer, int localId) {
		    localVersion = localVer;
		    this.localId = localId;
		}
	}

	/**
	 * requestRecentVersion sets every field before start(). The response lands in json, and
	 * onResult then runs on handler, so modelVersions is only written on that thread.
	 */
	class VersionRequestThread extends Thread {
		Handler handler;
		Enums.AmbaModel model;
		JSONObject json;
		String modelName;
		Runnable callback;
		int localId;

		IDeviceDataInfoService service;

		/**
		 * Fetches urlString, reads the whole body, decodes it as EUC-KR and parses it as JSON,
		 * then posts onResult. A 301, 302 or 303 is followed by calling itself again with the
		 * Location header. Any other status posts nothing, so the caller's callback does not run.
		 */
		private void requestUrl(String urlString) {
			URL url = null;
			HttpURLConnection conn = null;

			try {
				Logger.v(TAG, "Connecting to: " + urlString);
				url = new URL (urlString);
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);
				Logger.d(TAG, "conn.getResponseCode() : " + conn.getResponseCode());
				int ret = conn.getResponseCode();
				if(ret == HttpURLConnection.HTTP_OK ) {
					InputStream inStream = conn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					int len = 0;
					// Reads until the stream ends. count totals the bytes so the String below is
					// built from exactly what was received.
					while((len = inStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, len);
						count += len;
					}


					String jsonString = new String(outStream.toByteArray(), 0, count, "euc-kr");
					json = new JSONObject(jsonString);

					Logger.w(TAG, "Got json: " + jsonString);

					// Hands the parsed result to the caller's handler instead of touching
					// modelVersions from this worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							onResult(VersionRequestThread.this);
						}
					});
				} else if ( ret == HttpURLConnection.HTTP_MOVED_TEMP || ret == HttpURLConnection.HTTP_MOVED_PERM || ret == HttpURLConnection.HTTP_SEE_OTHER ) {
					// A missing Location header makes new URL(null) throw MalformedURLException,
					// which ends in the toast below. The outer connection is disconnected in
					// finally after the nested request returns.
					String newUrl = conn.getHeaderField("Location");
					Logger.d(TAG, "newUrl =  " + newUrl);
					requestUrl(newUrl);
				}
			} catch(Exception ex) {
				// Network, parse and redirect failures all end here. The toast and the
				// progress-dialog dismissal happen without onResult, so the callback never runs
				// for this request.
				ex.printStackTrace();
				Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.network_error_noti));
				ProgressDialogUtility.dismissProgressDialog();
			} finally {
				if(conn != null)
					conn.disconnect();
			}
		}

		@Override
		public void run() {
			super.run();

			String urlString;
			// For model name X and local id 3, the query reads ?ModelNm=X_3&FileType=zip.
			urlString = FIRM_VER_URL_ALT + "?"+MODEL_NAME_PARAM+"=" + modelName + "_" + localId + "&"+FILE_TYPE_KEY+"=zip";
			Logger.d(TAG, urlString);

			// On the camera's access point the service fetches the URL and hands back the parsed
			// response as a Map; otherwise the request is made from this thread.
			if(com.pritabex.lima.util.Util.isBlackboxApConnected()) {
				try {
					service.getDeviceDataInfoRemoteHttpNB(urlString, new IDeviceDataInfoServiceCallback.Stub() {
						@Override
						public void onDeviceDataInfoRemoteHttp(String url, Map result) throws RemoteException {
							// JSONObject's getInt and getString in onResult convert string values
							// from this map, so RCode "1" still matches.
							json = new JSONObject(result);
							// From the binder thread to the caller's handler, as requestUrl does.
							handler.post(new Runnable() {
								@Override
								public void run() {
									onResult(VersionRequestThread.this);
								}
							});
						}
					});
				} catch (RemoteException e) {
					// Only printed; no result is posted and the callback does not run.
					e.printStackTrace();
				}
			} else {
				requestUrl(urlString);
			}
		}
	}

	/**
	 * Asks the service for drive info for the camera's local id. It always goes through the
	 * service, whatever the access-point state. The response map reaches the listener on the main
	 * looper.
	 */
	class SafeVersionThread extends Thread {

		private final VersionCompareListener listener;
		private IDeviceDataInfoService service;

		public SafeVersionThread(VersionCompareListener listener, IDeviceDataInfoService deviceDataInfoService) {
			this.listener = listener;
            this.service = deviceDataInfoService;
		}

		@Override
		public void run() {
			final String urlString = DRIVE_INFO_URL_PREFIX + AmbaConnection.getInstance().getSetting().get_local_id();
			Logger.d(TAG, "safe data url: " + urlString);
			try {
                service.getDeviceDataInfoRemoteHttpNB(urlString, new IDeviceDataInfoServiceCallback.Stub() {
                    @Override
                    public void onDeviceDataInfoRemoteHttp(String url, Map result) throws RemoteException {
                        Logger.d(TAG, "onDeviceDataInfoRemoteHttp");
                        final HashMap<String, String> jsonMap = (HashMap<String, String>) result;
                        // From the binder thread to the main looper, where the listeners show dialogs.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(true, jsonMap);
                            }
                        });

                    }
                });
			} catch (RemoteException e) {
				e.printStackTrace();
                listener.onResult(false, null);
			}
		}
	}

	/**
	 * Finds a download's size and reports it to the listener. The URL is the local guide address
	 * when useLocalSafeUrl is set. With no url given, it is the downloadUrl recorded for
	 * AmbaConnection's current model; otherwise it is the given url. The listener is skipped when
	 * it is a Fragment no longer added or an Activity that is finishing. Calls arrive on a worker
	 * or binder thread, not the main thread.
	 */
	class FileSizeThread extends Thread {

		private final IFileSizeListener listener;
		private final boolean useLocalSafeUrl;
		private final IDeviceDataInfoService service;
        private final String url;

        public FileSizeThread(IFileSizeListener listener, String url, boolean useLocalSafeUrl, IDeviceDataInfoService deviceDataInfoService) {
			this.listener = listener;
			this.useLocalSafeUrl = useLocalSafeUrl;
			this.service = deviceDataInfoService;
            this.url = url;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				URL u = null;
				AmbaConnection ambaConnection = AmbaConnection.getInstance();

				if(useLocalSafeUrl) {
					String urlString = String.format(SMART_GUIDE_URL_FORMAT, ambaConnection.getSetting().get_local_id());
					u = new URL(urlString);
				} else if( TextUtils.isEmpty(url)) {
					// Use dynamic url
					ModelVersionInfo entry = modelVersions.get(ambaConnection.getModelId());
					// With no record for the current model, the thread ends without calling the
					// listener at all.
					if (entry == null) {
						return;
					}

					u = new URL(entry.downloadUrl);
				}
				else {
                    u = new URL(url);
                }

				if(com.pritabex.lima.util.Util.isBlackboxApConnected()) {
					try {
						// The size arrives on a binder thread, and the same lifecycle checks as
						// the direct path apply before onFileSize.
						service.getFimewareDownloadSizeRemote(u.toString(), new IFirmwareDownloadSizeCallback.Stub() {
							@Override
							public void onFirmwareDownloadSizeRemoteHttp(int size) throws RemoteException {
								if (listener == null)
									return;

								if (listener instanceof Fragment) {
									if (!((Fragment) listener).isAdded())
										return;
								} else if (listener instanceof Activity) {
									if (((Activity) listener).isFinishing())
										return;
								}

								listener.onFileSize(size);
							}
						});
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					conn = (HttpURLConnection)u.openConnection();
					conn.setConnectTimeout(10000);
					conn.setUseCaches(false);
					int ret = conn.getResponseCode();
					if(ret == HttpURLConnection.HTTP_OK ) {
						// HttpURLConnection returns -1 here when the response has no
						// Content-Length, and that value is passed on as is.
						int fileLength = conn.getContentLength();
						if (listener != null) {
							if( listener instanceof Fragment){
								if(!((Fragment)listener).isAdded())
									return;
							}else if(listener instanceof Activity){
								if(((Activity)listener).isFinishing())
									return;
							}

							listener.onFileSize(fileLength);
						}

						conn.disconnect();
					} else {
						// A non-200 status is raised as MalformedURLException so it shares the
						// toast and the zero-size report below.
						throw new MalformedURLException("NO HTTP 200 OK");
					}
				}
			} catch (MalformedURLException e) {
				Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.firmeare_download_failed_general));
				e.printStackTrace();
				reportNoSize();
			} catch (IOException e) {
				Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.firmeare_download_failed_general));
				e.printStackTrace();
				Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.network_error_noti));
				reportNoSize();
			}
		}

		/** Reports size 0 to the listener, unless its screen is gone. */
		private void reportNoSize() {
			if (listener == null)
				return;

			if( listener instanceof Fragment){
				if(!((Fragment)listener).isAdded())
					return;
			}else if(listener instanceof Activity){
				if(((Activity)listener).isFinishing())
					return;
			}

			listener.onFileSize(0);
		}
	}

	/**
	 * Tracks a list download of Remote files: the list, the index of the file now being fetched,
	 * and the listener shared by all of them. postResult advances index, and startNextDownload
	 * reads it to pick the next URL.
	 */
	public class DownloadContext {
		ArrayList<AmbaFile> files;
		int index;
		DownloadListener listener;

		public int getIndex() {
			return index;
		}
    }

	/**
	 * Downloads one URL into a ".tmp" file whose folder and name depend on the model. It reports
	 * progress through postProgress, and postResult renames the file and records it. Failures
	 * reach notifyDownloadResult.
	 */
	class DownloadThread extends Thread {
		private final Handler handler;
		private final Context context;
		private final Enums.AmbaModel model;
		private final DownloadListener listener;
		private final String url;
		private HttpURLConnection conn;
		/**
		 * Cleared by cancel() from another thread. The direct loop checks it before each chunk,
		 * and the catch block uses it to tell a cancel from a failure.
		 */
		private boolean running;
		/**
		 * Set in run() before any bytes are written. postResult replaces it with the final file
		 * without the suffix.
		 */
		private File tempFile;
		private IDeviceDataInfoService service;

		public DownloadThread(Handler handler, Context context, Enums.AmbaModel model, DownloadListener listener, String url, IDeviceDataInfoService deviceDataInfoService) {
			this.handler = handler;
			this.context = context;
			this.model = model;
			this.listener = listener;
			this.url = url;
			running = true;
            service = deviceDataInfoService;
		}

		/**
		 * Deletes every regular file beside the downloaded file whose path does not contain
		 * currentVersion, so only files named for the version just recorded stay. For example,
		 * with currentVersion 1.2, x_3_1.2.zip stays and x_3_1.1.zip is deleted. It is called from
		 * setFirmwareDatabase, which postResult runs while downloadThread is still set.
		 */
		public void deleteOtherFiles(){

			String file = FirmwareManager.this.downloadThread.tempFile.getPath();
			// Cuts the path at the file name to get its folder, so /a/b/x.zip gives /a/b/.
			int name = file.indexOf(tempFile.getName());
			String fileDir = file.substring(0, name);

			File folderfile = new File(fileDir);

		    Logger.d(TAG, "fileDir = " + fileDir);
		    File[] filelist = folderfile.listFiles();

            for( int i = 0; i < filelist.length; i++){
                if(!filelist[i].isDirectory()){
                    if (!filelist[i].getPath().contains(currentVersion) ) {
                        File oldfile = new File(filelist[i].getPath());
                        oldfile.delete();
                        Logger.d(TAG, "deleted file = " + filelist[i].getPath());
                    }
                    Logger.d(TAG, "folder filelist = " + filelist[i].getPath());
                }
            }
		}
		/**
		 * Runs from postResult after the rename, so the stored path is the finished file.
		 * Safe-model downloads use their own key. Firmware and Remote downloads both overwrite the
		 * general key, and commit() writes it before returning.
		 */
		public void saveDownloadFileName() {
			SharedPreferences prefs = context.getSharedPreferences(FirmwareManager.PREFS_DEVICE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String keyName;
			String fileName;
			if ( model == Enums.AmbaModel.Safe ) {
				keyName = FirmwareManager.PREF_SAFE_DRIVE_FILENAME_KEY;
				fileName = tempFile.getPath();
			} else {
				keyName = FirmwareManager.PREFS_KEY_DOWNLOAD_FILENAME_KEY;
				fileName = tempFile.getPath();
			}
			editor.putString(keyName, fileName);
			editor.commit();
		}

		/**
		 * Called by cancelDownloading and cleanupFirmwareUpdateProcess. The service is told to
		 * stop its transfer. Disconnecting conn breaks a read that is blocked in the direct loop.
		 */
		public void cancel() {
			Logger.w(TAG, "Cancel Download!!");

			if(service != null) {
				try {
					service.cancelFirmwareDownload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// run() downloads directly off the camera's Wi-Fi even when it was given a service.
			running = false;
			if (conn != null)
				conn.disconnect();

		}

		@Override
		public void run() {
			try {
				String amobaDown = AmbaFile.getLocalSaveDirectory();
				final File parent = new File(amobaDown);
				if (!parent.exists())
					parent.mkdirs();

				File dir = null;
				String fileName;
				// Only used for the last path segment of the URL. For example, .../path/clip.mp4
				// gives clip.mp4.
				final File loadFile = new File(url);
				if (model == Enums.AmbaModel.Remote) {
					dir = new File(amobaDown);
					fileName = loadFile.getName();
				}
				else if (model == Enums.AmbaModel.Safe) {
					dir = new File(amobaDown + SAVE_DRIVING_DIR);
					fileName = loadFile.getName();
				}
				else {
					// Needs the model's record with remoteVersion. For product abc, local id 3 and
					// version 1.0, this gives firmware/abc/3/abc_3_1.0.zip.
					ModelVersionInfo entry = modelVersions.get(model);
					dir = new File(amobaDown + FIRMWARE_DIR + "/" + model.toProductName().toLowerCase() + "/" + entry.localId);
					fileName = model.toProductName().toLowerCase() + "_" + entry.localId + "_" + entry.remoteVersion + ".zip";
				}

				// Safe and firmware folders are emptied before each download so only the new file
				// remains. The Remote folder is shared by all camera files and is kept.
				if(!dir.exists()){
					dir.mkdirs();
				}else if (model != Enums.AmbaModel.Remote) {
					File[] files = dir.listFiles();
					for (File f : files) {
						f.delete();
					}
				}
				// The ".tmp" suffix marks an unfinished file until postResult strips it.
				// getFirmwareDownloadFile skips such files.
				String tempFilePath = dir + "/" + fileName + ".tmp";
				tempFile = new File(tempFilePath);
				// Free space is measured once, on the base save folder, before the transfer
				// starts.
				long freeBytes = AmbaFile.getAvailableBytes(amobaDown);

				Logger.v(TAG, "Opening file for write: " + tempFile);

				if(com.pritabex.lima.util.Util.isBlackboxApConnected()) {
					// The service streams the file back through these callbacks in order: start
					// with the length, then chunks, then finish or cancel. All of them run on
					// binder threads.
					service.fimewareDownloadRemote(url, new IFirmwareDownloadCallback.Stub() {
						FileOutputStream fos;

						@Override
						public void onStartFirmwareDownloadRemoteHttp(int fileLength) throws RemoteException {
							try {
								if( fileLength > 0 ) {
									// Requires free space of at least five times the reported
									// length; a 100 MB file needs 500 MB free. An unknown length
									// of 0 or less skips the check.
									if(freeBytes < fileLength * 5)  {
										notifyDownloadResult(handler, DownloadResult.NoSpaceAvailable, listener);
										return;
									}
								}
								tempFile.createNewFile();
								fos = new FileOutputStream(tempFile, false);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onFirmwareDownloadRemoteHttp(byte[] buf, int len, int progress, int fileLength) throws RemoteException {
							try {
								fos.write(buf, 0, len);
								// Progress and total are the figures reported by the service, not
								// bytes counted here.
								postProgress(FirmwareManager.DownloadThread.this, progress, fileLength);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						@Override
						public void onFinshFirmwareDownloadRemoteHttp() throws RemoteException {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The file is closed before the rename is posted, so postResult sees
							// the complete file.
							postResult(FirmwareManager.DownloadThread.this);
						}

						@Override
						public void onCancelFirmwareDownloadRemoteHttp(boolean loop) throws RemoteException {
							Logger.w(TAG, "Loop=" + loop);
							if (tempFile != null) {
								tempFile.delete();
							}

							// A false loop is treated as a user cancel and reports nothing. Any
							// other cancel is reported as a Network failure after the partial file
							// is deleted.
							if (loop == false) {
								Logger.w(TAG, "Loop is false. maybe canceled?");
								return;
							}
							else {
								notifyDownloadResult(handler, DownloadResult.Network, listener);
							}
						}
					});
				}
				else {
					URL u = new URL(url);

					conn = (HttpURLConnection) u.openConnection();
					conn.setConnectTimeout(10000);
					conn.setUseCaches(false);

					// The content length is -1 when the server sends none, which skips the space
					// check and makes onProgress report -1 as the total.
					int totalLen = conn.getContentLength();

					int ret = conn.getResponseCode();
					if(ret == HttpURLConnection.HTTP_OK ) {
						if (totalLen > 0) {
							if(freeBytes < totalLen * 5) { // 파일 크기의 5배 이상 여유 공간 필요
								notifyDownloadResult(handler, DownloadResult.NoSpaceAvailable, listener);
								return;
							}
						}

						tempFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(tempFile, false);
						InputStream bis = conn.getInputStream();
						byte[] buf = new byte[BUFFER_SIZE];
						int len = 0;
						int progress = 0;
						// running is checked before each read, so a cancel stops at the next
						// chunk. A disconnect during a blocked read surfaces as an IOException in
						// the catch below.
						while (running && (len = bis.read(buf)) > 0) {
							fos.write(buf, 0, len);
							progress += len;
							postProgress(this, progress, totalLen);
						}

						Logger.w(TAG, "Download Done. Loop=" + running);
						fos.close();
						if (running == false) {
							// Thrown so the catch deletes the partial file. Because running is
							// false there, the catch reports nothing.
							throw new Exception ("Canceled");
						}
						else {
							postResult(FirmwareManager.DownloadThread.this);
						}
					}
					else {
						throw new Exception ("NO HTTP 200 OK");
					}
				}

			} catch (Exception e) {
				// Every failure removes the partial file. A cancelled download ends silently, and
				// any other failure reaches the listener as Network.
				if (tempFile != null) {
					tempFile.delete();
				}
				e.printStackTrace();
				if (running == false) {
					Logger.w(TAG, "Loop is false. maybe canceled?");
					return;
				}
				notifyDownloadResult(handler, DownloadResult.Network, listener);
			}

		}

	}

	/**
	 * Returns "" when the key is missing or reading the preferences fails.
	 */
	private  String getLastConnectedModelInfoString(Context context) {
		String value = "";
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_CONNECTED_MODEL_INFO_NAME, Context.MODE_PRIVATE);
			value = prefs.getString(LAST_CONNECTED_MODEL_INFO_KEY, "");
			return value;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}


	/**
	 * Posts to the given handler. downloadThread is cleared for every result except
	 * AlreadyDownloading, so a rejected second request does not drop the reference to the download
	 * still running.
	 */
	private void notifyDownloadResult(Handler handler, final DownloadResult result, final DownloadListener listener) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (result != DownloadResult.AlreadyDownloading)
					downloadThread = null;
				listener.onResult(result, "");
			}
		});
	}

	/**
	 * Moves each progress report onto the listener's handler. A direct download posts once per
	 * chunk, so the queue gets one Runnable for every 64 KiB read.
	 */
	private void postProgress(final DownloadThread t, final int progress, final int max) {
		t.handler.post(new Runnable() {

			@Override
			public void run() {
				t.listener.onProgress(progress, max);
			}
		});
	}

	/**
	 * Runs on the download's handler. It renames the file, saves its path, records firmware
	 * versions and clears downloadThread, then either hands on to the next file of a list or
	 * reports NoError.
	 */
	private void postResult(final DownloadThread t) {
		t.handler.post(new Runnable() {

			@Override
			public void run() {
				// The finished file loses its ".tmp" suffix before its name is saved.
				String tempPath = t.tempFile.getPath();
				// Strips the suffix, for example /d/f.zip.tmp becomes /d/f.zip.
				File file = new File(tempPath.substring(0, tempPath.length() - ".tmp".length()));
				t.tempFile.renameTo(file);
				// saveDownloadFileName reads t.tempFile, so it must point at the renamed file
				// first.
				t.tempFile = file;
				t.saveDownloadFileName();

				if (t.model != Enums.AmbaModel.Remote && t.model != Enums.AmbaModel.Safe) {
					ModelVersionInfo entry = modelVersions.get(t.model);
					// setFirmwareDatabase and deleteOtherFiles both read these fields, so they are
					// set before that call.
					currentVersion = entry.remoteVersion;
					currentLocalId = String.valueOf(entry.localId);
					// setFirmwareDatabase reads downloadThread, so it is cleared only afterwards.
					setFirmwareDatabase();
				}
				downloadThread = null;

				// A cloud file with more to follow hands on to the next; the last one is reported done.
				if (t.model == Enums.AmbaModel.Remote && ++downloadContext.index < downloadContext.files.size()) {
					// The listener gets this manager and the new index. startNextDownload starts
					// the file at downloadContext.index.
					t.listener.onNextDownloadReady(FirmwareManager.this, downloadContext.index);
				} else {
					t.listener.onResult(DownloadResult.NoError, file.getAbsolutePath());
				}
			}
		});
	}

	/**
	 * Created on the first getInstance call, together with databaseManager, and kept for the life
	 * of the process.
	 */
	private static FirmwareManager instance;
	private static DatabaseManager databaseManager;
	/**
	 * Set by the list form of startDownload and cleared by the single-file form. postResult
	 * advances its index for Remote downloads.
	 */
	public DownloadContext downloadContext;
	/**
	 * Non-null while a download is in flight. The single-file startDownload answers
	 * AlreadyDownloading while it is set, except when a remoteUrl is given. Results,
	 * cancelDownloading and cleanupFirmwareUpdateProcess clear it.
	 */
	private DownloadThread downloadThread;
	// The service last handed to this manager; cloud files are fetched through it on the camera's Wi-Fi.
	private IDeviceDataInfoService deviceDataInfoService;
	/**
	 * The Upgrader from the last askUpgrade call. Both cleanup methods release it.
	 */
	private Upgrader upgrader;
	private Context appContext;
	/**
	 * currentModelName is set by startDownload. currentVersion and currentLocalId are set by
	 * postResult before setFirmwareDatabase reads all three.
	 */
	private String currentModelName = "";
	private String currentVersion = "";
	private String currentLocalId = "";

	/**
	 * Models in the order loadVersions found them. getModelAt reads it with a 1-based index.
	 */
	private ArrayList<Enums.AmbaModel> modelList = new ArrayList<Enums.AmbaModel>();
	/**
	 * Written on handler threads by loadVersions, requestRecentVersion and onResult. It is read by
	 * FileSizeThread and DownloadThread on their worker threads.
	 */
	private HashMap<Enums.AmbaModel, ModelVersionInfo> modelVersions = new HashMap<Enums.AmbaModel, ModelVersionInfo>();

	/**
	 * Handler() binds to the looper of the thread that builds the manager. The list form of
	 * startDownload replaces it with the caller's handler.
	 */
	private Handler handler = new Handler();

	/**
	 * Returns FirmwareManager singleton.
	 */
	public static FirmwareManager getInstance() {
		if (instance == null) {
			instance = new FirmwareManager();
			databaseManager =  DatabaseManager.getSingleton(DashcamApplication.getContext());
		}

		return instance;
	}

	/**
	 * Every overload replaces upgrader with a new Upgrader built from its arguments, shows its
	 * popup and always returns true.
	 */
	public boolean askUpgrade(final Context context, boolean hasAmbaFile, String downloadUrl) {
		upgrader = new Upgrader(context, hasAmbaFile, downloadUrl);
		upgrader.showUpgradePopup();

		return true;
	}

	public boolean askUpgrade(final Context context, boolean checkisroot, String downloadUrl, DialogInterface.OnClickListener listener){
		upgrader = new Upgrader(context, checkisroot, downloadUrl, listener);
		upgrader.showUpgradePopup();
		return true;
	}

	public boolean askUpgrade(final Context context, boolean checkisroot, boolean showalert, String downloadUrl) {
		upgrader = new Upgrader(context, checkisroot, showalert, downloadUrl);
		upgrader.showUpgradePopup();

		return true;
	}

	public boolean askUpgrade(final Context context, boolean checkisroot, boolean showalert, String downloadUrl, Upgrader.SafeDrivingCompletion listener) {
		upgrader = new Upgrader(context, checkisroot, showalert, downloadUrl, listener);
		upgrader.showUpgradePopup();

		return true;
	}

	public void cancelDownloading() {
		// Once cleared, the next startDownload no longer answers AlreadyDownloading.
		if (downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
	}

	/**
	 * Cancels any download and, only in that case, drops a camera client connection that is in
	 * ClientConnected state. It then releases the upgrader.
	 */
	public void cleanupFirmwareUpdateProcess() {
		if (downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;

			if(AmbaConnection.getInstance().getConnectionState().equals(Enums.AmbaConnectionState.ClientConnected)){
				AmbaConnection.getInstance().disconnect();
			}
		}

		if (upgrader != null) {
			upgrader.cleanupFirmwareProcess();
			upgrader = null;
		}
	}

	public void cleanupUpgraderPopup() {
		if (upgrader != null) {
			upgrader.cleanupPopup();
			upgrader = null;
		}
	}

		/**
		 * Records currentModelName, currentVersion and currentLocalId in the firmware table. A new
		 * row is inserted when none exists for the name. An existing row is updated when
		 * Util.compareToFirmwareVersion(stored, current) returns true. Whenever rows exist, files
		 * for other versions are pruned through downloadThread, so downloadThread must still be
		 * set; postResult keeps that order.
		 */
		protected void setFirmwareDatabase() {
		EntryBase entry = new FirmwareEntry();

		entry.setValue("name", currentModelName);
		entry.setValue("version", currentVersion);
		entry.setValue("local_id", currentLocalId);

		ArrayList<HashMap<String, String>> entries = null;

		// Selects rows by name; for model X the filter reads name == 'X'.
		entries = databaseManager.requestDataBase(RequestTypeDb.readFirmware, "name == '" + currentModelName + "'");


		if(entries != null && !entries.isEmpty()) {

			for(int i = 0; i < entries.size(); i++) {
				String firmwareName = entries.get(i).get("name");
				String firmwareVersion = entries.get(i).get("version");

				if(!TextUtils.equals(currentModelName, firmwareName) || !TextUtils.equals(currentVersion, firmwareVersion) ) {
					if(TextUtils.equals(currentModelName, firmwareName) && currentVersion != firmwareVersion) {
						if(Util.compareToFirmwareVersion(firmwareVersion, currentVersion)) {
							Logger.d(TAG, "Current DB Version low");

							downloadThread.deleteOtherFiles();

							databaseManager.requestDataBase(RequestTypeDb.updateFirmware, entry);
						}
					}

					Logger.d(TAG, "firmwareName = " + firmwareName + "\nfirmwareVersion = " + firmwareVersion);
				}
			}
			// Runs whenever rows exist, even when no update happened, so old firmware files are
			// pruned after every recorded download.
			downloadThread.deleteOtherFiles();
		}
		else
		{
			//엔트리없음 엔트리 생성
			databaseManager.requestDataBase(RequestTypeDb.insertFirmware, entry);
		}

	}

	public int getModelCount() {
		return modelList.size();
	}

	/**
	 * The index is 1-based, so getModelAt(1) returns the first model in modelList.
	 */
	public Enums.AmbaModel getModelAt(int index) {
		return modelList.get(index - 1);
	}

	public String getLocalVersion(Enums.AmbaModel model) {
		ModelVersionInfo entry = modelVersions.get(model);
		if (entry == null)
			return null;

		return entry.localVersion;
	}

	public String getRemoteVersion(Enums.AmbaModel model) {
		ModelVersionInfo entry = modelVersions.get(model);
		if (entry == null) {
			return null;
		}

		return entry.remoteVersion;
	}

	/**
	 * Returns true when remoteVersion is newer than the camera's driving-guide version. The packed
	 * version holds major, minor and patch in its top three bytes. For example, 0x01020300 becomes
	 * 1.02.03. Compared with a remote "1.2.4", the parts 1 and 2 are equal and 3 is less than 4,
	 * so it returns true.
	 */
	public boolean compareToVersion(String remoteVersion) {

		int packedVersion = AmbaConnection.getInstance().getSetting().getCopy().get_driving_guide_version();
		int major = packedVersion & 0xFF000000;
		int minor = packedVersion & 0x00FF0000;
		int patch = packedVersion & 0x0000FF00;
		// Each masked byte is shifted down to the low end, turning 0x02000000 into 2.
		major = (major & 0xFFFFFFFF) >> 24;
		minor = (minor & 0xFFFFFFFF) >> 16;
		patch = (patch & 0xFFFFFFFF) >> 8;

		// Padding only affects the log; parseInt below reads "02" and "2" as the same number.
		String newSafeDriveVerString = String.format("%d.%02d.%02d", major , minor, patch);
		String[] parseSafeDriveVer = newSafeDriveVerString.split("\\.");
		// The remote string needs at least three dot-separated integers. Fewer parts or
		// non-numeric text throw from this method to the caller.
		String[] parseSafeDriveRemoteVer = remoteVersion.split("\\.");

		Logger.d(TAG, "safe drive local:" + newSafeDriveVerString +", remote:" + remoteVersion);

		if(Integer.parseInt(parseSafeDriveVer[0]) < Integer.parseInt(parseSafeDriveRemoteVer[0])) {

			return true;
		}
		else if(Integer.parseInt(parseSafeDriveVer[0]) == Integer.parseInt(parseSafeDriveRemoteVer[0]) &&
				Integer.parseInt(parseSafeDriveVer[1]) < Integer.parseInt(parseSafeDriveRemoteVer[1])) {

			return true;
		}
		else if(Integer.parseInt(parseSafeDriveVer[0]) == Integer.parseInt(parseSafeDriveRemoteVer[0]) &&
				Integer.parseInt(parseSafeDriveVer[1]) == Integer.parseInt(parseSafeDriveRemoteVer[1]) &&
				Integer.parseInt(parseSafeDriveVer[2]) < Integer.parseInt(parseSafeDriveRemoteVer[2])) {

			return true;
		}
		return false;
	}

	public String getFirmwareUrl(Enums.AmbaModel model) {
		ModelVersionInfo entry = modelVersions.get(model);
		if (entry == null)
			return null;

		return entry.downloadUrl;
	}

	public int getSize(Enums.AmbaModel model) {
		ModelVersionInfo entry = modelVersions.get(model);
		if(entry == null)
			return 0;

		return entry.size;
	}

	/**
	 * Returns the most recently modified file in the safe-driving folder, or null when the folder
	 * is missing or empty.
	 */
	public String getSafeDrivingDownloadFile() {
		String path = AmbaFile.getLocalSaveDirectory() + SAVE_DRIVING_DIR;
		File dir = new File(path);

		File[] files = dir.listFiles();

		if (files != null && files.length > 0) {
			Arrays.sort(files, new Comparator<File>() {

				@Override
				public int compare(File o1, File o2) {
					if(o1.lastModified() > o2.lastModified()) {
						return -1;
					}
					else if(o1.lastModified() < o2.lastModified()) {
						return +1;
					}
					return 0;
				}
			});

			String newestFilePath = files[0].getAbsolutePath();
			return newestFilePath;
		}

		return null;
	}

	/**
	 * Checks the exact path DownloadThread gives finished firmware, with the model parsed from
	 * versionUrl by Enums.parseModel.
	 */
	public boolean isFirmwareFileExisted(String versionUrl, int localId, String version) {
		if(versionUrl == null || version == null)
			return false;

		Enums.AmbaModel model = Enums.parseModel(versionUrl);
		String name = model.toProductName().toLowerCase();

		String path = AmbaFile.getLocalSaveDirectory() + FIRMWARE_DIR + "/" + name + "/" +
				localId + "/" + name + "_" + localId + "_" + version + ".zip";
		File fileForVersion = new File(path);

		return fileForVersion.exists();
	}

	/**
	 * Returns the finished file in the model's folder for this local id that comes last in name
	 * order. DownloadThread empties that folder before each firmware download, so it normally
	 * holds one file.
	 */
	public String getFirmwareDownloadFile(String version, int localId) {
		if(version == null)
			return null;

		Enums.AmbaModel model = Enums.parseModel(version);
		String name = model.toProductName().toLowerCase();
		String path = AmbaFile.getLocalSaveDirectory() + FIRMWARE_DIR + "/" + name + "/" + localId;
		File dir = new File(path);

		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// A download still under way keeps its ".tmp" suffix and is not offered yet.
				return !file.isDirectory() && !file.getName().endsWith(".tmp");
			}
		});
		if (files != null && files.length > 0) {
			Arrays.sort(files);
			String newestFilePath = files[files.length - 1].getAbsolutePath();
			return newestFilePath;
		}
		return null;
	}

	public String getFirmwareDownloadVersion(String version, int localId) {
		String firmwarePath = getFirmwareDownloadFile(version, localId);
		if (firmwarePath == null)
			return null;

		// Takes the text after the last underscore and drops ".zip", so abc_3_1.0.5.zip gives
		// 1.0.5.
		String ver = firmwarePath.substring(firmwarePath.lastIndexOf("_") + 1);
		ver = ver.replace(".zip", "");

		return ver;
	}

	/**
	 * Rebuilds modelVersions and modelList from the ";"-separated recent-model list that
	 * setLastConnectedModelInfo writes. Unknown models and models without a stored version are
	 * skipped. When nothing loads, DEFAULT_MODEL is added with no version and local id 0, so the
	 * model list is never empty after this call.
	 */
	public void loadVersions(Context context) {

		SharedPreferences prefs =
				context.getSharedPreferences(PREFS_DEVICE_NAME, Context.MODE_PRIVATE);

		String recentModels = prefs.getString(PREFS_KEY_RECENT_MODELS, "");
		String[] parsedModels = recentModels.split(";");
		for (String modelId : parsedModels) {

			Enums.AmbaModel model = Enums.parseModel(modelId);
			if (model == Enums.AmbaModel.UnknownModel) {
				Logger.w(TAG, "Unknown Model: " + model);
				continue;
			}

			String keyName = model.toString();
			String prefKey = MODEL_VERSION_KEY_PREFIX + keyName;
			String version = prefs.getString(prefKey, null);
			if (version != null) {

				String idKey = MODEL_LOCAL_ID_KEY_PREFIX + keyName;
				int localId = prefs.getInt(idKey, 0);

				ModelVersionInfo entry = new ModelVersionInfo(version, localId);
				modelVersions.put(model, entry);
				modelList.add(model);
				Logger.w(TAG, "Model version loaded for: " + model + " / " + version);
			} else {
				Logger.w(TAG, "Version not loaded for model : " + model);
			}
		}
		if (modelVersions.size() == 0) {
			// 저장된 모델이 없으면 기본 모델을 사용
			Enums.AmbaModel model = Enums.DEFAULT_MODEL;
			ModelVersionInfo entry = new ModelVersionInfo(null, 0);
			modelVersions.put(model, entry);
			modelList.add(model);
			Logger.w(TAG, "No Model version loaded");
		}

	}

	/**
	 * Starts a VersionRequestThread for the model and remembers the service for later list
	 * downloads. callback runs on handler after onResult has stored the response, and after the
	 * size lookup when the response carries no size. For the two skipped models the callback is
	 * never run.
	 */
	public void requestRecentVersion(Handler handler, Enums.AmbaModel model, int localId, IDeviceDataInfoService deviceDataInfoService, Runnable callback) {

		// F200, F800PRO 모델은 버전 요청하지 않음
		if (model == Enums.AmbaModel.DVR_F200  || model == Enums.AmbaModel.DVR_F800PRO)
			return;

		ModelVersionInfo entry = modelVersions.get(model);
		if (entry == null) {

			entry = new ModelVersionInfo(null, localId);
			modelVersions.put(model, entry);
		} else if (localId != entry.localId) {
			entry = new ModelVersionInfo(null, localId);
			modelVersions.put(model, entry);
		}

		entry.timestamp = System.currentTimeMillis();
		VersionRequestThread t = new VersionRequestThread();
		t.localId = localId;
		t.handler = handler;
		t.model = model;
		t.modelName = model.toString();

		t.callback = callback;
		t.service = deviceDataInfoService;
		this.deviceDataInfoService = deviceDataInfoService;
		t.start();

	}

	/**
	 * Parses the stored "model;version;localId" string. It returns null when nothing is stored or
	 * the string has fewer than two parts.
	 */
	public MConnectedModelInfo getSPLastConnectedModelInfo( Context context ) {
		MConnectedModelInfo modelInfoObj = null;
		String modelInfo = getLastConnectedModelInfoString(context);
		if( true == TextUtils.isEmpty(modelInfo) ) {
			return modelInfoObj;
		}

		String[] parsedInfo = modelInfo.split(";");

		if(parsedInfo.length > 1 ) {
			modelInfoObj = new MConnectedModelInfo(parsedInfo[0], parsedInfo[1], parsedInfo[2], true);
		}

		return  modelInfoObj;
	}

	/**
	 * Saves the last connected model and adds it to the records loadVersions reads. The model key
	 * is appended to the recent list only once, so "A;" with model B becomes "A;B;". The first
	 * commit happens before localId is parsed, so a non-numeric local id still saves the
	 * last-model string. The exception is then swallowed, and the device records stay unchanged.
	 */
	public void setLastConnectedModelInfo(Context context, String modelName, String version, String localId) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_CONNECTED_MODEL_INFO_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			StringBuilder sb = new StringBuilder();
			sb.append(modelName);
			sb.append(';');
			sb.append(version);
			sb.append(';');
			sb.append(localId);
			editor.putString(LAST_CONNECTED_MODEL_INFO_KEY, sb.toString());
			editor.commit();

			// The same model also goes into the records loadVersions reads at the next start.
			String keyName = Enums.parseModel(modelName).toString();
			SharedPreferences devicePrefs = context.getSharedPreferences(PREFS_DEVICE_NAME, Context.MODE_PRIVATE);
			String recentModels = devicePrefs.getString(PREFS_KEY_RECENT_MODELS, "");
			devicePrefs.edit()
					.putString(PREFS_KEY_RECENT_MODELS, Arrays.asList(recentModels.split(";")).contains(keyName) ? recentModels : recentModels + keyName + ";")
					.putString(MODEL_VERSION_KEY_PREFIX + keyName, version)
					.putInt(MODEL_LOCAL_ID_KEY_PREFIX + keyName, Integer.parseInt(localId))
					.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the request's handler. RCode 1 fills the model's remote version, URL and size. A
	 * size of 0 starts a FileSizeThread and delays callback until the size is posted back. Missing
	 * fields, other codes and JSON errors leave the record as it is, but callback still runs.
	 */
	protected void onResult(VersionRequestThread t) {
		ModelVersionInfo entry = modelVersions.get(t.model);
		// The record may have been replaced while the request ran, so it is looked up again and
		// reset when the local id no longer matches.
		if (entry == null) {
			entry = new ModelVersionInfo(null, t.localId);
			modelVersions.put(t.model, entry);
		} else {
			if (t.localId != entry.localId) {
				entry = new ModelVersionInfo(null, t.localId);
				modelVersions.put(t.model, entry);
			}
		}
		boolean underFetching = false;
		try {

			int ret = t.json.getInt("RCode");

			if (ret == 1) {
				entry.remoteVersion = t.json.getString("FirmVer");
				entry.downloadUrl = t.json.getString("FirmUrl");
				entry.size = t.json.getInt("FirmSize");
				if (entry.size == 0) {
					underFetching = true;
					FileSizeThread thread = new FileSizeThread(new IFileSizeListener() {

						@Override
						public void onFileSize(final int fileSize) {
							t.handler.post(new Runnable() {
								@Override
								public void run() {
									// Looked up again because the record may have been replaced
									// between the size request and this post.
									ModelVersionInfo entry = modelVersions.get(t.model);
									if (entry != null) {
										entry.size = fileSize;
									}
									t.callback.run();
								}
							});
						}
					}, entry.downloadUrl, false, t.service);
					thread.start();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (underFetching == false) {
			t.callback.run();
		}

	}

	/**
	 * Remembers the service so later list downloads can use it, then starts the lookup thread.
	 */
	public void requestFileSize(IFileSizeListener listener, String url, boolean useSafeUrl, IDeviceDataInfoService deviceDataInfoService) {
		this.deviceDataInfoService = deviceDataInfoService;
		FileSizeThread thread = new FileSizeThread(listener, url, useSafeUrl, deviceDataInfoService);
		thread.start();
	}

	/**
	 * Remembers the service like the other request methods do, then starts the drive-info request.
	 */
	public void requestSafeVersion(IDeviceDataInfoService service, VersionCompareListener listenser) {
		deviceDataInfoService = service;
		SafeVersionThread thread = new SafeVersionThread(listenser, service);
		thread.start();
	}

	/**
	 * Starts one download and drops any list in progress. A given remoteUrl starts at once and
	 * replaces downloadThread without the AlreadyDownloading check. Otherwise the model needs a
	 * known remote version. The Safe model without one downloads from the local guide address
	 * instead, and any other model gets NoVersion.
	 */
	public void startDownload(Handler handler, Context context, Enums.AmbaModel model, String remoteUrl, IDeviceDataInfoService deviceDataInfoService, DownloadListener listener) {
		this.deviceDataInfoService = deviceDataInfoService;
		if (downloadContext != null) {
			downloadContext = null;
		}

		if (remoteUrl != null) {
			currentModelName = model.toString();
			downloadThread = new DownloadThread(handler, context, model, listener, remoteUrl, deviceDataInfoService);
			downloadThread.start();
			return;
		}
		ModelVersionInfo entry = modelVersions.get(model);
		currentModelName = model.toString();
		if (entry == null || entry.remoteVersion == null) {
			if(model.equals(Enums.AmbaModel.Safe)) {
				AmbaConnection ambaConnection = AmbaConnection.getInstance();
				String urlString = String.format(SMART_GUIDE_URL_FORMAT, ambaConnection.getSetting().get_local_id());
				downloadThread = new DownloadThread(handler, context, model, listener, urlString, deviceDataInfoService);
				downloadThread.start();
				return;
			}
			Logger.e(TAG, "Entry is null");
			notifyDownloadResult(handler, DownloadResult.NoVersion, listener);
			return;
		}

		// 이미 다른 다운로드가 진행 중이면 에러 표시
		if (downloadThread != null) {
			Logger.e(TAG, "Entry is null");
			notifyDownloadResult(handler, DownloadResult.AlreadyDownloading, listener);
			return;
		}

		downloadThread = new DownloadThread(handler, context, model, listener, entry.downloadUrl, deviceDataInfoService);
		downloadThread.start();

	}

	/**
	 * Starts a list of camera files from index 0. It replaces the manager's handler and context,
	 * which startNextDownload uses for every later file.
	 */
	public void startDownload(Handler handler, Context context, ArrayList<AmbaFile> files, DownloadListener listener) {
		this.handler = handler;
		this.appContext = context;
		downloadContext = new DownloadContext();
		downloadContext.files = files;
		downloadContext.listener = listener;
		downloadContext.index = 0;

		startNextDownload();
	}

	/**
	 * Starts the file at downloadContext.index as a Remote download. It uses the service
	 * remembered from the last request method. A missing context or list, or an index past the
	 * end, only logs and starts nothing.
	 */
	public void startNextDownload() {
		Enums.AmbaModel model = Enums.AmbaModel.Remote;
		if (downloadContext == null) {
			Logger.e(TAG, "downloadContext is null on downloadNextFile(). This is a bug!!");
			return;
		}
		if (downloadContext.files == null) {
			Logger.e(TAG, "downloadContext.files is null on downloadNextFile(). This is a bug!!");
			return;
		}

		int count = downloadContext.files.size();

		if (downloadContext.index >= count) {
			Logger.e(TAG, "Canceled?. This is a bug??");
			return;
		}
		String firstFile = downloadContext.files.get(downloadContext.index).recordDownUrl;
		// Each file replaces downloadThread, so cancelDownloading always stops the file currently
		// being fetched.
		downloadThread = new DownloadThread(handler, appContext, model, downloadContext.listener, firstFile, deviceDataInfoService);
		downloadThread.start();
	}
}
