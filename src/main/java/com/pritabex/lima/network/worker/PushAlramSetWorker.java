/*
 * Builds a PushAlramSetParser from the received string for each reply and returns its boolean
 * directly, keeping no per-reply fields on the instance.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.PushAlramSetParser;

/**
 * Worker for "push.set" responses; nothing reads the parsed reply yet, so only the
 * parse result is passed on.
 */
public class PushAlramSetWorker extends AbstractContentListWorker {
	/**
	 * Null until getSingleton first creates the instance, and never cleared.
	 */
	private static PushAlramSetWorker mInstance;
	
	private PushAlramSetWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static PushAlramSetWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new PushAlramSetWorker();
		}
		return mInstance;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		PushAlramSetParser parser = new PushAlramSetParser(location);
		return parser.parse();
	}
}
