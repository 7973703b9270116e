/*
 * Holds the parsed outcome of a black box deletion call as a header list and a body list on a
 * single shared worker. parseReceiveMessage fills both from the parser, and callers then read them
 * through getHeaderInfo and getBodyInfo.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxDeleteEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxDeleteParser;

import java.util.ArrayList;

public class BlackboxDeleteWorker extends AbstractContentListWorker {
    private static BlackboxDeleteWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxDeleteEntry> bodyInfo;
    private BlackboxDeleteWorker() {
        super();
    }

    /**
     * The first call creates the instance; later calls return it unchanged.
     */
    public static BlackboxDeleteWorker getSingleton() {
        if (mSingleton == null)
            mSingleton = new BlackboxDeleteWorker();

        return mSingleton;
    }


    public ArrayList<BlackboxDeleteEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Each reply overwrites the lists from the one before, so after a second request the getters
     * show only the newer data. The raw bytes and the request are not consulted.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxDeleteParser parser = new BlackboxDeleteParser(receiveMessage);
        result = parser.parse();
        headerInfo = parser.HeaderInfo;
        bodyInfo = parser.BodyInfo;
        return result;
    }
}
