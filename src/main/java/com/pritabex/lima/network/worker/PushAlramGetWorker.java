/*
 * Builds a PushAlramGetParser from the received string for each reply and returns its boolean
 * directly, keeping no per-reply fields on the instance.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.PushAlramGetParser;

/**
 * Worker for "push.get" responses; nothing reads the parsed reply yet, so only the
 * parse result is passed on.
 */
public class PushAlramGetWorker extends AbstractContentListWorker {
	/**
	 * Null until getSingleton first creates the instance, and never cleared.
	 */
	private static PushAlramGetWorker mInstance;
	
	private PushAlramGetWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static PushAlramGetWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new PushAlramGetWorker();
		}
		return mInstance;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		PushAlramGetParser parser = new PushAlramGetParser(location);
		return parser.parse();
	}
}
