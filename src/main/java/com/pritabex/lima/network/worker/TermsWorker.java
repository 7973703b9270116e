/*
 * Parses the terms response, found through the location string, into header and body entry lists.
 * Both lists are kept on one lazily created shared instance and read back through its getters.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.TermsEntry;
import com.pritabex.lima.network.parser.TermsParser;

import java.util.ArrayList;

public class TermsWorker extends AbstractContentListWorker {
	private static TermsWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	private ArrayList<TermsEntry> mBodyInfo;
	
	private TermsWorker(){}
	
	public static TermsWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new TermsWorker();
		}
		return mInstance;
	}
	
	/**
	 * Null until the first parse; after that, the list from the most recent parse, replaced even
	 * if that parse failed.
	 */
	public ArrayList<TermsEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		TermsParser parser = new TermsParser(location);
		boolean result = parser.parse();
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
	
}
