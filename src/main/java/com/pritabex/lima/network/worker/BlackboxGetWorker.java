/*
 * Parses the reply to a black box lookup into header entries and body entries, and keeps them on
 * one shared worker until the next reply replaces them. Before the first parse, both getters
 * return null.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxGetEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxGetParser;

import java.util.ArrayList;

public class BlackboxGetWorker extends AbstractContentListWorker {
    private static BlackboxGetWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxGetEntry> bodyInfo;
    private BlackboxGetWorker()
    {
        super();
    }
    /**
     * Created on demand the first time it is asked for. After that the same object is handed to
     * every caller.
     */
    public static BlackboxGetWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new BlackboxGetWorker();

        return mSingleton;
    }



    public ArrayList<BlackboxGetEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Only the string form of the reply reaches the parser. Both result lists are stored whether
     * or not parse succeeded.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxGetParser parser = new BlackboxGetParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
