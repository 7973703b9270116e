/*
 * Lists recordings already saved on the device. A background thread reads the local save directory
 * and turns each accepted file name into an AmbaFile that is marked as downloaded and numbered in
 * order. The list then goes back to the thread that created the adapter, where it replaces the
 * adapter's items and the caller's callback runs.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.os.Handler;

import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class DownloadsListAdapter extends RecListWifiAdapter {

	public final static String REGEXF = "^(.+?)/(.+?)/((\\w+)_(((\\d+)_(\\d+)_(\\d+))_(\\d+)_(\\d+)_(\\d+))_(\\w)\\.(\\w+))$";

	public DownloadsListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Created along with the adapter, so it posts to the Looper of the thread that builds the
	 * adapter, and that thread must have a Looper.
	 */
	Handler handler = new Handler();
	class ListLoadThread extends Thread {
		String path;
		Runnable callback;
		@Override
		public void run() {
	        Logger.d("RecListAdapter", "Path = " + path);
	        File dir = new File(path);
	        File[] files = dir.listFiles();
	        
	        ArrayList<AmbaFile> ambaFilelist = new ArrayList<AmbaFile>();
	        // A missing or unreadable directory gives null here, and an empty list is still
	        // delivered, so the callback runs in both branches.
	        if(files == null) {
	        	deliverResult(ambaFilelist);
	        } else {
		        int recDayPosition = 0;
		        Pattern PATTERN = AmbaFile.PATTERN;
		        for(File file : files) {
		        	
			        // Each name gets a fixed directory prefix before parsing, and null results are
			        // skipped. Index counts only accepted files from 1: accepted, rejected,
			        // accepted gives 1 and 2.
			        AmbaFile aFile = AmbaFile.getAmbaFile("d:/down/"+ file.getName());
		        	if(aFile != null) {
		        		recDayPosition ++;
		        		aFile.index = recDayPosition;
		        		aFile.downloaded = true;
		        		ambaFilelist.add(aFile);
		        	}
		        }
		        deliverResult(ambaFilelist);
	        }
		}
		/**
		 * Runs the base-adapter updates and then the caller's callback on the handler's thread,
		 * with the callback last.
		 */
		private void deliverResult (final ArrayList<AmbaFile> items) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					clearList();
					addItem(items);
					requestRefresh(true);
					callback.run();
				}
			});
		}
	}
	public void loadList(Runnable callback) {
		ListLoadThread thread = new ListLoadThread();
		thread.path = AmbaFile.getLocalSaveDirectory();
		thread.callback = callback;
		thread.start();
	}
};
