package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.parser.SgwNoBodyParser;

/**
 * Shared worker for "account.leaveaccountexe"; the response has no body, and nothing reads its
 * header yet, so only the parse result is passed on.
 */
public class LeaveAccountWorker extends AbstractContentListWorker {
    private static LeaveAccountWorker mSingleton = null;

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

    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        SgwNoBodyParser parser = new SgwNoBodyParser(receiveMessage);
        return parser.parse();
    }
}
