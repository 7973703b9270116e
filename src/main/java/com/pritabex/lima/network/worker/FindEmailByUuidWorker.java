/*
 * Turns a find-email reply into header and body lists. A fresh FindEmailByUuidParser reads the
 * string argument, and its lists become this instance's state until the next reply overwrites
 * them.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.FindEmailByUuidEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.FindEmailByUuidParser;

import java.util.ArrayList;

/**
 * Worker for "blackbox.find.email.by.uuid" responses, keeping the last parsed header and the
 * owner's email entry.
 */
public class FindEmailByUuidWorker extends AbstractContentListWorker {
	private static FindEmailByUuidWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	/**
	 * Refers to the parser's own list object and is null before the first reply.
	 */
	private ArrayList<FindEmailByUuidEntry> mBodyInfo;
	
	private FindEmailByUuidWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static FindEmailByUuidWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new FindEmailByUuidWorker();
		}
		return mInstance;
	}
	
	public ArrayList<FindEmailByUuidEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		FindEmailByUuidParser parser = new FindEmailByUuidParser(location);
		// The result is held back until both fields are set, so a caller acting on the return
		// value can already read the new lists.
		boolean result = parser.parse();
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
