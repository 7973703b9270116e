/*
 * Parses geofence list replies with a GeoFenceListParser created per call and publishes its header
 * and entry lists through the getters. Because there is a single instance, every caller sees the
 * same latest lists.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.GeoFenceListEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.GeoFenceListParser;

import java.util.ArrayList;

/**
 * Worker for "geofence.list" responses, keeping the last parsed header and geofence entries.
 */
public class GeoFenceListWorker extends AbstractContentListWorker {
	private static GeoFenceListWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	/**
	 * Set from the parser's body list on every parse, and null before the first one.
	 */
	private ArrayList<GeoFenceListEntry> mBodyInfo;
	
	private GeoFenceListWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static GeoFenceListWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new GeoFenceListWorker();
		}
		return mInstance;
	}
	
	public ArrayList<GeoFenceListEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		GeoFenceListParser parser = new GeoFenceListParser(location);
		boolean result = parser.parse();
		// Both fields are swapped together after parse returns, even when it returns false.
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
