/*
 * Parses password change replies with a new PasswordChangeParser per call and stores only the
 * header list, which getHeaderInfo returns.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.PasswordChangeParser;

import java.util.ArrayList;

/**
 * Worker for "change.password" responses, keeping the last parsed header on a single shared
 * instance; the reply has no body.
 */
public class PasswordChangeWorker extends AbstractContentListWorker {
	private static PasswordChangeWorker mInstance;
	/**
	 * Null until a reply has been parsed. Each parse swaps in the parser's header list.
	 */
	private ArrayList<HeaderEntry> mHeaderInfo;
	
	private PasswordChangeWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static PasswordChangeWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new PasswordChangeWorker();
		}
		return mInstance;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		PasswordChangeParser parser = new PasswordChangeParser(location);
		boolean result = parser.parse();
		// Stored regardless of the parse result, so the header of a failed reply replaces an
		// earlier successful one.
		mHeaderInfo = parser.HeaderInfo;
		return result;
	}
}
