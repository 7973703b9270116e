/*
 * Parses record list replies with a new RecordListParser per call and keeps the parser's header
 * and body lists. The getters hand these out until the next reply replaces them.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.RecordListEntry;
import com.pritabex.lima.network.parser.RecordListParser;

import java.util.ArrayList;

/**
 * Worker for "record.recordlist" responses, keeping the last parsed header and one entry per
 * uploaded record.
 */
public class RecordListWorker extends AbstractContentListWorker {
	private static RecordListWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	/**
	 * Null before the first reply; otherwise it refers to the parser's body list for the latest
	 * one.
	 */
	private ArrayList<RecordListEntry> mBodyInfo;
	
	private RecordListWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static RecordListWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new RecordListWorker();
		}
		return mInstance;
	}
	
	public ArrayList<RecordListEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		RecordListParser parser = new RecordListParser(location);
		boolean result = parser.parse();
		// Both lists are stored before the result is returned, including when parse returns false.
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
