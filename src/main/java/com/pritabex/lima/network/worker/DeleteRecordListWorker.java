/*
 * Handles the reply to a record list deletion. It parses the response with a parser that yields
 * only a header, and keeps that header list on one shared worker. Callers read it through
 * getHeaderInfo, which returns null before any reply.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.SgwNoBodyParser;

import java.util.ArrayList;

public class DeleteRecordListWorker extends AbstractContentListWorker {
    private static DeleteRecordListWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;

    private DeleteRecordListWorker()
    {
        super();
    }
    /**
     * The instance is built on the first call and reused on every call after.
     */
    public static DeleteRecordListWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new DeleteRecordListWorker();

        return mSingleton;
    }



    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * SgwNoBodyParser provides only HeaderInfo, so no body field is stored. The success flag is
     * returned unchanged.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        SgwNoBodyParser parser = new SgwNoBodyParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        return result;
    }
}
