/*
 * Feeds each monitoring-modify reply to a new GeoFenceMonitoringModifyParser and keeps its header
 * list for getHeaderInfo. No body list is read from the parser.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.GeoFenceMonitoringModifyParser;

import java.util.ArrayList;

/**
 * Worker for "geofence.monitoring.modify" responses; callers read only the result header.
 */
public class GeoFenceMonitoringModifyWorker extends AbstractContentListWorker {
	private static GeoFenceMonitoringModifyWorker mInstance;
	/**
	 * Overwritten on every parse and null before the first, so after any parse it matches the
	 * latest reply.
	 */
	private ArrayList<HeaderEntry> mHeaderInfo;
	
	private GeoFenceMonitoringModifyWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static GeoFenceMonitoringModifyWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new GeoFenceMonitoringModifyWorker();
		}
		return mInstance;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		GeoFenceMonitoringModifyParser parser = new GeoFenceMonitoringModifyParser(location);
		boolean result = parser.parse();
		// Stored before returning and regardless of the parse result, so a caller checking the
		// result can read the header straight away.
		mHeaderInfo = parser.HeaderInfo;
		return result;
	}
}
