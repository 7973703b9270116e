/*
 * Turns a sign-in response into header and body entry lists through a parser built from the
 * response location. Both lists are cached on one lazily created shared instance, so callers can
 * read them through the getters after the parse hook has run.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.SignInEntry;
import com.pritabex.lima.network.parser.SignInParser;

import java.util.ArrayList;

public class SignInWorker extends AbstractContentListWorker {
	private static SignInWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	private ArrayList<SignInEntry> mBodyInfo;
	
	private SignInWorker(){}
	
	public static SignInWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new SignInWorker();
		}
		return mInstance;
	}
	
	public ArrayList<SignInEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		SignInParser parser = new SignInParser(location);
		// Both lists are copied from the parser whatever parse returns, so a failed parse still
		// replaces the lists from the previous call.
		boolean result = parser.parse();
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
