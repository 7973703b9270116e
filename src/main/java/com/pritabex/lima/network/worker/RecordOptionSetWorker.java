/*
 * Passes each received string to the generic SgwNoBodyParser and returns its boolean result. The
 * worker holds no state beyond its own instance.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.SgwNoBodyParser;

/**
 * Shared worker for "record.setrecordoptions"; the response has no body, and nothing reads its
 * header yet, so only the parse result is passed on.
 */
public class RecordOptionSetWorker extends AbstractContentListWorker {
    /**
     * Starts null and is assigned once by getSingleton.
     */
    private static RecordOptionSetWorker mSingleton = null;

    private RecordOptionSetWorker()
    {
        super();
    }
    public static RecordOptionSetWorker getSingleton()
    {
        // Unsynchronized creation; the first access should not race.
        if(mSingleton==null)
            mSingleton = new RecordOptionSetWorker();

        return mSingleton;
    }

    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        SgwNoBodyParser parser = new SgwNoBodyParser(receiveMessage);
        // The parser is discarded after parse, so its header never leaves this method.
        return parser.parse();
    }
}
