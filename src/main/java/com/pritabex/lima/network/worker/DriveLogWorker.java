/*
 * Parses one drivelog.list reply per call. parseReceiveMessage hands the received string to a new
 * DriveLogParser, then copies its header and body lists into fields that the getters return to
 * callers.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.DriveLogEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.DriveLogParser;

import java.util.ArrayList;

/**
 * Worker for "drivelog.list" responses, keeping the last parsed header and the flattened log
 * entries of every blackbox.
 */
public class DriveLogWorker extends AbstractContentListWorker {
	private static DriveLogWorker mInstance;
	/**
	 * Null until the first parse. Each parse replaces it, so it reflects only the latest reply.
	 */
	private ArrayList<HeaderEntry> mHeaderInfo;
	private ArrayList<DriveLogEntry> mBodyInfo;
	
	private DriveLogWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static DriveLogWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new DriveLogWorker();
		}
		return mInstance;
	}
	
	public ArrayList<DriveLogEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		DriveLogParser parser = new DriveLogParser(location);
		boolean result = parser.parse();
		// Both lists are taken even when parse returns false, so a failed reply still replaces
		// earlier results.
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
