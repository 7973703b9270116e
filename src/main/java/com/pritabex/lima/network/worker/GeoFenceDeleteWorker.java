/*
 * Each geofence delete reply is parsed by a new GeoFenceDeleteParser. Only the header list
 * survives the call, and getHeaderInfo exposes it.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.GeoFenceDeleteParser;

import java.util.ArrayList;

/**
 * Worker for "geofence.delete" responses; callers read only the result header.
 */
public class GeoFenceDeleteWorker extends AbstractContentListWorker {
	private static GeoFenceDeleteWorker mInstance;
	/**
	 * Reflects only the most recent reply, and is null until one has been parsed.
	 */
	private ArrayList<HeaderEntry> mHeaderInfo;
	
	private GeoFenceDeleteWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static GeoFenceDeleteWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new GeoFenceDeleteWorker();
		}
		return mInstance;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		GeoFenceDeleteParser parser = new GeoFenceDeleteParser(location);
		// The header is stored before the result is returned, and is stored even when parse
		// reports failure.
		boolean result = parser.parse();
		mHeaderInfo = parser.HeaderInfo;
		return result;
	}
}
