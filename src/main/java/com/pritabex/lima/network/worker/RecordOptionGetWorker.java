/*
 * Wraps RecordOptionGetParser. Each reply is parsed by a new parser whose boolean result is
 * returned, and nothing is stored on the worker.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.RecordOptionGetParser;

/**
 * Worker for "record.getrecordoption" responses; nothing reads the parsed reply yet, so only the
 * parse result is passed on.
 */
public class RecordOptionGetWorker extends AbstractContentListWorker {
	/**
	 * Set once by getSingleton and never cleared.
	 */
	private static RecordOptionGetWorker mInstance;
	
	private RecordOptionGetWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static RecordOptionGetWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new RecordOptionGetWorker();
		}
		return mInstance;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		RecordOptionGetParser parser = new RecordOptionGetParser(location);
		// The parser goes out of scope after this call, taking any parsed values with it.
		return parser.parse();
	}
}
