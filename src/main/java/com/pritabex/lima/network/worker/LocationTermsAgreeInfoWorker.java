/*
 * Reads location agreement replies through a LocationTermsAgreeInfoParser made fresh for each
 * call, then exposes its header and body lists. Since one instance serves every caller, each new
 * reply replaces the lists the getters return.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.LocationTermsAgreeInfoEntry;
import com.pritabex.lima.network.parser.LocationTermsAgreeInfoParser;

import java.util.ArrayList;

/**
 * Worker for "location.getlocagreeinfo" responses, keeping the last parsed header and the
 * agreement entry.
 */
public class LocationTermsAgreeInfoWorker extends AbstractContentListWorker {
	private static LocationTermsAgreeInfoWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	/**
	 * Null before any reply; afterwards it holds the parser's body list for the latest one.
	 */
	private ArrayList<LocationTermsAgreeInfoEntry> mBodyInfo;
	
	private LocationTermsAgreeInfoWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static LocationTermsAgreeInfoWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new LocationTermsAgreeInfoWorker();
		}
		return mInstance;
	}
	
	public ArrayList<LocationTermsAgreeInfoEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		LocationTermsAgreeInfoParser parser = new LocationTermsAgreeInfoParser(location);
		boolean result = parser.parse();
		// Fields are set before the result goes back, and also when parse returns false.
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
