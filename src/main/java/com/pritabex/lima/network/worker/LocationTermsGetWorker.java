package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.LocationTermsGetParser;

/**
 * Worker for "location.getloctermslist" responses; nothing reads the parsed reply yet, so only the
 * parse result is passed on.
 */
public class LocationTermsGetWorker extends AbstractContentListWorker {
	private static LocationTermsGetWorker mInstance;
	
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
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		LocationTermsGetParser parser = new LocationTermsGetParser(location);
		return parser.parse();
	}
}
