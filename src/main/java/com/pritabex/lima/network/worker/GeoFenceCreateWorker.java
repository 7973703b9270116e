/*
 * Runs a GeoFenceCreateParser over each received string and keeps only its header list, which
 * getHeaderInfo returns until the next reply replaces it.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.GeoFenceCreateParser;

import java.util.ArrayList;

/**
 * Worker for "geofence.create" responses; callers read only the result header.
 */
public class GeoFenceCreateWorker extends AbstractContentListWorker {
	private static GeoFenceCreateWorker mInstance;
	/**
	 * Null before the first parse, and shared by every caller of the single instance.
	 */
	private ArrayList<HeaderEntry> mHeaderInfo;
	
	private GeoFenceCreateWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static GeoFenceCreateWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new GeoFenceCreateWorker();
		}
		return mInstance;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		GeoFenceCreateParser parser = new GeoFenceCreateParser(location);
		boolean result = parser.parse();
		// Assigned whatever the parse outcome, so a failed reply still replaces the earlier
		// header.
		mHeaderInfo = parser.HeaderInfo;
		return result;
	}
}
