/*
 * Parses the reply of a leave-account request with the generic SgwNoBodyParser and stores its
 * header list, which getHeaderInfo hands back until the next reply.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.SgwNoBodyParser;

import java.util.ArrayList;

/**
 * Shared worker for "account.leaveaccountexe"; the response has no body, so only the header is kept.
 */
public class LeaveAccountWorker extends AbstractContentListWorker {
    /**
     * Starts null and is set once by getSingleton; nothing here clears it.
     */
    private static LeaveAccountWorker mSingleton = null;
    /**
     * Null until the first reply is parsed; each later parse replaces it.
     */
    private ArrayList<HeaderEntry> headerInfo;

    private LeaveAccountWorker()
    {
        super();
    }
    public static LeaveAccountWorker getSingleton()
    {
        // Unsynchronized creation; the first access should not race.
        if(mSingleton==null)
            mSingleton = new LeaveAccountWorker();

        return mSingleton;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        SgwNoBodyParser parser = new SgwNoBodyParser(receiveMessage);
        // The header is assigned whether or not parse succeeds, and before the result is returned.
        boolean result = parser.parse();
        headerInfo = parser.HeaderInfo;
        return result;
    }
}
