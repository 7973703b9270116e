package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.PasswordChangeParser;

/**
 * Worker for "change.password" responses; nothing reads the parsed reply yet, so only the
 * parse result is passed on.
 */
public class PasswordChangeWorker extends AbstractContentListWorker {
	private static PasswordChangeWorker mInstance;
	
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
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		PasswordChangeParser parser = new PasswordChangeParser(location);
		return parser.parse();
	}
}
