/*
 * Each usage-info reply is parsed by a fresh ServiceUsageInfoListParser. The worker then keeps the
 * parser's header and body lists and returns them from its getters, shared by every user of the
 * single instance.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.ServiceUsageInfoListEntry;
import com.pritabex.lima.network.parser.ServiceUsageInfoListParser;

import java.util.ArrayList;

/**
 * Worker for "servicelimit.getUsageInfo" responses, keeping the last parsed header and the single
 * usage entry.
 */
public class ServiceUsageInfoListWorker extends AbstractContentListWorker {
	private static ServiceUsageInfoListWorker mInstance;
	private ArrayList<HeaderEntry> mHeaderInfo;
	/**
	 * Null until the first reply; each later parse replaces it with the parser's body list.
	 */
	private ArrayList<ServiceUsageInfoListEntry> mBodyInfo;
	
	private ServiceUsageInfoListWorker(){}
	
	/**
	 * Lazy singleton without locking; the first call creates the instance.
	 */
	public static ServiceUsageInfoListWorker getSingleton() {
		if(mInstance == null) {
			mInstance = new ServiceUsageInfoListWorker();
		}
		return mInstance;
	}
	
	public ArrayList<ServiceUsageInfoListEntry> getBodyInfo() {
		return mBodyInfo;
	}
	
	public ArrayList<HeaderEntry> getHeaderInfo() {
		return mHeaderInfo;
	}
	
	@Override
	protected boolean parseReceiveMessage(byte[] obj, String location, ContentListRequest request) {
		ServiceUsageInfoListParser parser = new ServiceUsageInfoListParser(location);
		boolean result = parser.parse();
		// Fields change before the result returns and even if parse fails, so after a parse the
		// getters give that reply's lists.
		mHeaderInfo = parser.HeaderInfo;
		mBodyInfo = parser.BodyInfo;
		return result;
	}
}
