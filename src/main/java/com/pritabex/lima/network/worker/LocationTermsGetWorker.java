/*
 * Each terms-list reply goes to a new LocationTermsGetParser. The worker then keeps the parser's
 * header and body lists and returns them from its getters until another reply arrives.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.LocationTermsGetEntry;
import com.pritabex.lima.network.parser.LocationTermsGetParser;

import java.util.ArrayList;

/**
 * Worker for "location.getloctermslist" responses, keeping the last parsed header and terms list
 * on a single shared instance.
 */
public class LocationTermsGetWorker extends AbstractContentListWorker {
	private static LocationTermsGetWorker mInstance;
	/**
	 * Null until the first parse, then the header list of the latest reply.
	 */
	private ArrayList<HeaderEntry> mHeaderInfo;
	private ArrayList<LocationTermsGetEntry> mBodyInfo;
	
	private LocationTermsGetWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static LocationTermsGetWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new LocationTermsGetWorker();
		}
		return mInstance;
	}
	
	public ArrayList<LocationTermsGetEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		LocationTermsGetParser parser = new LocationTermsGetParser(location);
		boolean result = parser.parse();
		// Both lists come from the parser in the same call, so after it returns, header and body
		// belong to one reply, successful or not.
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
