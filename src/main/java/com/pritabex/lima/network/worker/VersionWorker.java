/*
 * Parses a version response, reached through the location string, into header and body entry lists
 * with a freshly built parser for each call. The lists are cached on one shared instance and
 * exposed by the getters until the next call overwrites them.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.VersionEntry;
import com.pritabex.lima.network.parser.VersionParser;

import java.util.ArrayList;

public class VersionWorker extends AbstractContentListWorker {
	private static VersionWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	private ArrayList<VersionEntry> mBodyInfo;
	
	private VersionWorker(){}
	
	public static VersionWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new VersionWorker();
		}
		return mInstance;
	}
	
	public ArrayList<VersionEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		VersionParser parser = new VersionParser(location);
		boolean result = parser.parse();		
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		// Returns the parser's own success flag; the lists above are already set either way.
		return result;
	}
	
}
