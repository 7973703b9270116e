/*
 * Lists and deletes recordings already downloaded to the phone, reusing the record-list screen but
 * reading the local save directory instead of the camera. A LocalFileLoader thread scans that
 * directory and keeps names that AmbaFile can parse. It then posts the list to the handler, which
 * sorts it, shows the current tab and hides the progress overlay. Multi-file deletion keeps its
 * state in a DeleteContext and removes one file per step posted to the list view, reporting
 * progress to the listener. Cancelling clears that context, so the next posted step stops. The
 * info dialog takes its size from the local file and its time from the parsed timestamp.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.DownloadsListAdapter;
import com.pritabex.lima.adapter.PopupListAdapter;
import com.pritabex.lima.adapter.RecListWifiAdapter;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.AmbaFileListener;
import com.pritabex.lima.common.MediaScanner;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DownloadsFrag extends RecordListFrag {
	private static final String TAG = "DownloadsFrag";
	private Handler handler = new Handler();

	/**
	 * State of one multi-file deletion carried across posted steps: its own copy of the files, the
	 * index of the next file to delete, and the progress listener.
	 */
	private class DeleteContext {
		ArrayList<AmbaFile> files;
		int index;
		AmbaFileListener listener;
	}

	private DeleteContext deleteContext;

	/**
	 * Deletes one file per call and posts itself for the next, so the UI thread runs other work
	 * between files. It returns quietly once the context is cleared or exhausted.
	 */
	private void deleteNextFile() {
		if (deleteContext == null) {
			Logger.v(TAG, "deleteContext is null on deleteNextFile()");
			return;
		}

		if (deleteContext.files == null) {
			Logger.v(TAG, "deleteContext.files is null on deleteNextFile()");
			return;
		}

		final int count = deleteContext.files.size();
		final int index = deleteContext.index;

		if (index >= count) {
			Logger.v(TAG, "deleteContext.files.size() = " + count + " while deleteContext.index = " + index);
			return;
		}

		final AmbaFile file = deleteContext.files.get(index);
		Logger.v(TAG, "Deleting file: " + file);
		final String localFilename = file.getLocalFilename();
		// The media scan runs only when the file was really removed.
		if (new File(localFilename).delete()) {
			MediaScanner.scanFile(localFilename);
		}

		final int index2 = index + 1;

		final AmbaFileListener listener = deleteContext.listener;
		if (listener != null) {
			// Progress is reported with the index before it is advanced; for 3 files the listener
			// sees 0/3, 1/3 and 2/3, then 3/3 from the final branch.
			postToListView(new Runnable() {
				@Override
				public void run() {
					listener.onFileProgress(file, index, count);
				}
			});
		}

		// The index is stored before the next step is posted, so that step picks up the following
		// file.
		if (index2 < count) {
			deleteContext.index = index2;
			postToListView(new Runnable() {
				@Override
				public void run() {
					DownloadsFrag.this.deleteNextFile();
				}
			});
		} else {
			// After the last file the whole save directory is rescanned, a final (count, count)
			// progress is posted, and the context is cleared.
			MediaScanner.scanFile(AmbaFile.getLocalSaveDirectory());

			if (listener != null) {
				postToListView(new Runnable() {
					@Override
					public void run() {
						listener.onFileProgress(file, count, count);
					}
				});
			}

			deleteContext = null;
		}
	}

	/**
	 * Runs the step on the list view's message queue, so the view must already exist.
	 */
	private void postToListView(Runnable runnable) {
		mListView.post(runnable);
	}

	/**
	 * Background scan of a local directory; path must be set before start() is called.
	 */
	class LocalFileLoader extends Thread {
		String path;

		@Override
		public void run() {
			Logger.d(TAG, "Path = " + path);
			File[] files = new File(path).listFiles();
			final ArrayList<AmbaFile> list = new ArrayList<AmbaFile>();
			// listFiles returns null for a missing or unreadable directory; an empty list is still
			// published so the progress overlay gets hidden.
			if (files == null) {
				publishList(list);
				return;
			}

			int i = 0;
			Pattern pattern = AmbaFile.PATTERN;
			for (File file : files) {
				// Each name is prefixed with the fixed "c:/down/" path before being parsed; names
				// that AmbaFile.getAmbaFile rejects come back null and are skipped.
				String filename = "c:/down/" + file.getName();
				Logger.v(TAG, "File: " + filename);
				AmbaFile amba = AmbaFile.getAmbaFile(filename);
				if (amba != null) {
					// Numbering starts at 1 and counts only accepted files, in whatever order
					// listFiles returned them.
					amba.index = ++i;
					amba.downloaded = true;
					list.add(amba);
				}
			}

			publishList(list);
		}

		/**
		 * Posts to the handler so the list fields and adapter are updated there rather than on the
		 * loader thread. The sorted result becomes the full list, and the adapter gets only the
		 * current tab's subset.
		 */
		private void publishList(final ArrayList<AmbaFile> list) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mTotalList = mListAdapter.sortList(list);
					mListAdapter.setFiles(getList(getCurrentTab()));

					hideFullProgress();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		mActivity.configureMenu(true, false);

		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AmbaFile.Type getStorageType() {
		return AmbaFile.Type.Download;
	}

	@Override
	protected int getTitleResId() {
		return R.string.menu_downloads;
	}

	/**
	 * Logs an error and returns a fixed value; the same holds for getFilePrefix and
	 * getRemoteRootPath.
	 */
	@Override
	protected TitleBarFrag.ButtonType getTitleLeftButtonType() {
		Logger.e(TAG, "Should not be called");
		return TitleBarFrag.ButtonType.BACK;
	}

	@Override
	protected String getFilePrefix() {
		Logger.e(TAG, "Should not be called");
		return "REC";
	}

	@Override
	protected RecListWifiAdapter getRecListAdapter() {
		return new DownloadsListAdapter(getActivity());
	}

	@Override
	protected void changeTitleButtons() {
		mTitlebar.setButtons(TitleBarFrag.ButtonType.CANCEL, TitleBarFrag.ButtonType.HIDDEN,
				TitleBarFrag.ButtonType.TRASH);
	}

	@Override
	protected String getRemoteRootPath() {
		Logger.e(TAG, "Should not be called");
		return "/tmp/fuse_d";
	}

	@Override
	protected void requestList() {
		Logger.v(TAG, "requestList()");

		// The overlay shown here is hidden by publishList once the background scan finishes. The
		// select-all box and upper buttons are reset right away, before the new list arrives.
		showFullProgress();

		loadList();

		mAllSelectCheckBox.setChecked(false);
		updateUpperButtons();
	}

	public void loadList() {
		LocalFileLoader task = new LocalFileLoader();
		task.path = AmbaFile.getLocalSaveDirectory();
		task.start();
	}

	@Override
	protected void fillListItems(Boolean downloaded) {
		PopupListAdapter.PopupListItem item;

        item = new PopupListAdapter.PopupListItem(mListLabelExport);
        mItemMenuDialog.addListItem(item);

        item = new PopupListAdapter.PopupListItem(mListLabelInfo);
        mItemMenuDialog.addListItem(item);

        item = new PopupListAdapter.PopupListItem(mListLabelDelete);
        mItemMenuDialog.addListItem(item);

        item = new PopupListAdapter.PopupListItem(mListLabelCancel);
        mItemMenuDialog.addListItem(item);
	}

	/**
	 * Delete files in the multi select mode (asynch mode)
	 *
	 * @param listener
	 *            The event listener
	 * @param files
	 *            The list of files to delete
	 */

	@Override
	protected void doDeleteFiles(AmbaFileListener listener, ArrayList<AmbaFile> files) {
		DeleteContext context = new DeleteContext();
		context.listener = listener;
		// The list is copied so later changes to the caller's list don't affect the walk.
		// Installing the context replaces any deletion already in progress, and the first file is
		// deleted synchronously on the caller's thread.
		context.files = new ArrayList<AmbaFile>(files);
		context.index = 0;
		deleteContext = context;

		deleteNextFile();
	}

	@Override
	protected void doCancelDeletingFiles() {
		Logger.w(TAG, "Canceling Deleting Files");
		// With the context cleared, the next posted step returns at its null check; progress
		// callbacks already posted are still delivered.
		deleteContext = null;
	}

    @Override
    public void onConnection() {
        Logger.v(TAG, "Doing nothing on onConnection()");
    }

    @Override
    protected void requestVideoInfo() {
        final AmbaFile selectedFile = mSelectedItem;

        String filename = selectedFile.getLocalFilename();
        File file = new File(filename);
        long fileSize = file.length();

        String timeFormatStr = getResources().getString(R.string.format_display_time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormatStr);
        // Formatted in GMT, so timeInMillis is shown without the device's zone offset applied.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
        String timeString = dateFormat.format(new Date(selectedFile.timeInMillis));

        String sizeString;
        // The KB branch needs at least 2048 bytes, since the integer division must exceed 1. For
        // example, 1500 bytes gives "1500 Bytes", 5000 gives "5 KB", 1048576 gives "1024 KB" (MB
        // must exceed 1.0), and 5242880 gives "5 MB".
        if( (fileSize / 1024) > 1 )
        {
            float fileSizeKB = (float)fileSize / 1024.f;
            float fileSizeMB = fileSizeKB / 1024.0f;
            if ( fileSizeMB > 1.0f )
            {
                sizeString = String.format("%.0f MB", fileSizeMB);
            }
            else
            {
                sizeString = String.format("%.0f KB", fileSizeKB);
            }
        }
        else
        {
            sizeString = String.format("%d Bytes", fileSize);
        }


        int resourceId = selectedFile.type.getStringResourceId();
        Resources resources = mActivity.getResources();

        String type = resources.getString(resourceId);
        // For an "SOS" type, when the connected camera reports this specific model name, the label
        // is replaced with the manual-option string.
        if ( type.startsWith("SOS") ) {
            String modelName = mAmbaConn.getModelName();
            if (modelName.equals("DVR-C440"))
				type = resources.getString(R.string.common_manual_option);
        }

        StringBuffer sBuf = new StringBuffer();
        sBuf.append(timeString);
        sBuf.append("\n");
        sBuf.append(file.getName());
        sBuf.append("\n");
        sBuf.append(type);
        sBuf.append("\n");
        sBuf.append(sizeString);

        String message = sBuf.toString();
        final MessageDialog dialog = new MessageDialog(mActivity);

        dialog.setTitle(R.string.common_video_info);
        dialog.setSubLeftText(message);

        int lineSpace = getResources().getDimensionPixelSize(R.dimen.y18);
        dialog.setSubLeftTextLineSpacing(lineSpace);

        // The first button is hidden, so the dialog shows only the confirm button.
        Button btn = dialog.getButton(DialogBase.ButtonIndex.BUTTON_1);
        btn.setVisibility(View.GONE);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);

        dialog.show();
    }
}
