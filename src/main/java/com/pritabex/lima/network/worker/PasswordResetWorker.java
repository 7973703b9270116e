/*
 * A PasswordResetParser made for each reply parses the received string, and its header list is
 * kept for getHeaderInfo.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.PasswordResetParser;

import java.util.ArrayList;

/**
 * Worker for "rest.password" responses, keeping the last parsed header on a single shared
 * instance; the reply has no body.
 */
public class PasswordResetWorker extends AbstractContentListWorker {
	private static PasswordResetWorker mInstance;
	/**
	 * Holds the latest reply's header list, or null before any reply.
	 */
	private ArrayList<HeaderEntry> mHeaderInfo;
	
	private PasswordResetWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static PasswordResetWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new PasswordResetWorker();
		}
		return mInstance;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		PasswordResetParser parser = new PasswordResetParser(location);
		boolean result = parser.parse();
		// Set before returning and also on failure, so readers checking the result can read the
		// header right after.
		mHeaderInfo = parser.HeaderInfo;
		return result;
	}
}
