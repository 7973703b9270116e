package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.PasswordResetParser;

/**
 * Worker for "rest.password" responses; nothing reads the parsed reply yet, so only the
 * parse result is passed on.
 */
public class PasswordResetWorker extends AbstractContentListWorker {
	private static PasswordResetWorker mInstance;
	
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
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		PasswordResetParser parser = new PasswordResetParser(location);
		return parser.parse();
	}
}
