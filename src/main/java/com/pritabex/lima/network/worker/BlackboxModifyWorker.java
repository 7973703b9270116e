/*
 * Handles the reply to a black box modification call. It keeps header entries and body entries
 * from the latest reply on one shared worker, for callers to read after the request finishes. Both
 * stay null until a reply has been parsed.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxModifyEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxModifyParser;

import java.util.ArrayList;

public class BlackboxModifyWorker extends AbstractContentListWorker {
    private static BlackboxModifyWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxModifyEntry> bodyInfo;
    private BlackboxModifyWorker()
    {
        super();
    }
    /**
     * Lazy creation of the only instance, which every caller shares.
     */
    public static BlackboxModifyWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new BlackboxModifyWorker();

        return mSingleton;
    }



    public ArrayList<BlackboxModifyEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The parser reads the decoded string; the byte array and request are left unused. Its success
     * flag is returned after the lists are stored.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxModifyParser parser = new BlackboxModifyParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
