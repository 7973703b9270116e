/*
 * Collects the black box list returned by the server as a header list and a list of entries, held
 * on a single shared instance. The inherited worker passes each reply to parseReceiveMessage,
 * which swaps in the parser's lists. The getters return those lists directly.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxListParser;

import java.util.ArrayList;

public class BlackboxListWorker extends AbstractContentListWorker {
    private static BlackboxListWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxListEntry> bodyInfo;

    private BlackboxListWorker() {
        super();
    }

    /**
     * Returns the single worker, building it only if none exists yet.
     */
    public static BlackboxListWorker getSingleton() {
        if (mSingleton == null)
            mSingleton = new BlackboxListWorker();

        return mSingleton;
    }


    public ArrayList<BlackboxListEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The new lists replace the old ones outright; nothing from an earlier reply is merged in.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxListParser parser = new BlackboxListParser(receiveMessage);
        result = parser.parse();
        headerInfo = parser.HeaderInfo;
        bodyInfo = parser.BodyInfo;
        return result;
    }
}
