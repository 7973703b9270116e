/*
 * Parses a response that carries only header entries, using a parser built from the response
 * location. The last parsed headers are kept on one shared instance and are also handed to the
 * originating request.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.SgwNoBodyParser;

import java.util.ArrayList;

public class SgwNoBodyWorker extends AbstractContentListWorker {
	private static SgwNoBodyWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	
	private SgwNoBodyWorker(){}
	
	/**
	 * Creates the instance on the first call and returns that same one on every later call, so the
	 * cached headers are shared by all callers.
	 */
	public static SgwNoBodyWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new SgwNoBodyWorker();
		}
		return mInstance;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		SgwNoBodyParser parser = new SgwNoBodyParser(location);
		boolean result = parser.parse();
		mHeaderInfo = parser.HeaderInfo;
		request.setHeaderInfo(mHeaderInfo);
		return result;
	}
}
