/*
 * Runs the sign-out response through a parser created from its location and keeps the resulting
 * header and body lists on a lazily created shared instance, where the getters read them back. The
 * request argument is not updated here.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.SignOutEntry;
import com.pritabex.lima.network.parser.SignOutParser;

import java.util.ArrayList;

public class SignOutWorker extends AbstractContentListWorker {
	private static SignOutWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	private ArrayList<SignOutEntry> mBodyInfo;
	
	private SignOutWorker(){}
	
	public static SignOutWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new SignOutWorker();
		}
		return mInstance;
	}
	
	public ArrayList<SignOutEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		SignOutParser parser = new SignOutParser(location);
		// The cached lists are replaced whatever parse returns, so a failed parse still overwrites
		// the previous result.
		boolean result = parser.parse();
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}		
	
}
