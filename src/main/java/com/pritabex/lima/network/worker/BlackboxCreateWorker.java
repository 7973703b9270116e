/*
 * Handles the reply to a black box creation call. It keeps the header list and the created-entry
 * list from the most recent parse on one shared instance. A request is completed first through the
 * inherited worker, which calls parseReceiveMessage; the getters are read after that and give null
 * before any reply.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxCreateEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxCreateParser;

import java.util.ArrayList;

public class BlackboxCreateWorker extends AbstractContentListWorker {
    private static BlackboxCreateWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxCreateEntry> bodyInfo;
    private BlackboxCreateWorker()
    {
        super();
    }
    /**
     * Returns the one instance, making it on the first call; the constructor is private, so this
     * is the only way to get a worker.
     */
    public static BlackboxCreateWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new BlackboxCreateWorker();

        return mSingleton;
    }



    public ArrayList<BlackboxCreateEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The parser reads the decoded string. The header and body lists are copied over whatever
     * parse returned.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxCreateParser parser = new BlackboxCreateParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
