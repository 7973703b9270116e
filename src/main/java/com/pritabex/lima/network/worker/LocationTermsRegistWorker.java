package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.SgwNoBodyParser;

/**
 * Shared worker for "location.registlocterms"; the response has no body, and nothing reads its
 * header yet, so only the parse result is passed on.
 */
public class LocationTermsRegistWorker extends AbstractContentListWorker {
    private static LocationTermsRegistWorker mSingleton = null;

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

    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        SgwNoBodyParser parser = new SgwNoBodyParser(receiveMessage);
        return parser.parse();
    }
}
