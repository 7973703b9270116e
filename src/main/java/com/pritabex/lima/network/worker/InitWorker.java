/*
 * Handles init replies. An InitParser built from the received string does the parsing, and this
 * worker holds on to the parser's header and body lists for the getters.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.InitEntry;
import com.pritabex.lima.network.parser.InitParser;

import java.util.ArrayList;

/**
 * Worker for "init" responses, keeping the last parsed header and the version, key and salt
 * entry on a single shared instance.
 */
public class InitWorker extends AbstractContentListWorker {
	private static InitWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	/**
	 * Same list object the parser produced. It is null until a reply is parsed and replaced on
	 * each later one.
	 */
	private ArrayList<InitEntry> mBodyInfo;
	
	private InitWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static InitWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new InitWorker();
		}
		return mInstance;
	}
	
	public ArrayList<InitEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		InitParser parser = new InitParser(location);
		boolean result = parser.parse();
		// The lists are taken even if parse fails, so init data from an older reply does not
		// outlive a newer one.
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
