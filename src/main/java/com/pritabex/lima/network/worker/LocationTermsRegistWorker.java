/*
 * Sends each location-terms registration reply through the generic SgwNoBodyParser and keeps the
 * parser's header list for getHeaderInfo.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.SgwNoBodyParser;

import java.util.ArrayList;

/**
 * Shared worker for "location.registlocterms"; the response has no body, so only the header is kept.
 */
public class LocationTermsRegistWorker extends AbstractContentListWorker {
    /**
     * Null until getSingleton first runs; it is never reset afterwards.
     */
    private static LocationTermsRegistWorker mSingleton = null;
    /**
     * Replaced by every parse, so it reflects only the latest reply. It is null before the first.
     */
    private ArrayList<HeaderEntry> headerInfo;

    private LocationTermsRegistWorker()
    {
        super();
    }
    public static LocationTermsRegistWorker getSingleton()
    {
        // Unsynchronized creation; the first access should not race.
        if(mSingleton==null)
            mSingleton = new LocationTermsRegistWorker();

        return mSingleton;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        SgwNoBodyParser parser = new SgwNoBodyParser(receiveMessage);
        boolean result = parser.parse();
        // Assigned before the result is returned, and even when parse returns false.
        headerInfo = parser.HeaderInfo;
        return result;
    }
}
