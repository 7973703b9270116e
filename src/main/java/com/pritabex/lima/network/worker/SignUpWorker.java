/*
 * Parses a sign-up response, located by the given location string, into header and body entry
 * lists. Both lists are stored on a single shared instance that the getters expose until the next
 * parse replaces them.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.SignUpEntry;
import com.pritabex.lima.network.parser.SignUpParser;

import java.util.ArrayList;

public class SignUpWorker extends AbstractContentListWorker {
	private static SignUpWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	private ArrayList<SignUpEntry> mBodyInfo;
	
	private SignUpWorker(){}
	
	/**
	 * Built on the first call; every later call returns the same instance, so the cached lists are
	 * shared by all callers.
	 */
	public static SignUpWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new SignUpWorker();
		}
		return mInstance;
	}
	
	public ArrayList<SignUpEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		SignUpParser parser = new SignUpParser(location);
		boolean result = parser.parse();
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
