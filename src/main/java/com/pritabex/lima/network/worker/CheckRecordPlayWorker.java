/*
 * Parses the reply to a record playback check. Unlike the list-based workers, it keeps a single
 * body entry rather than a list, next to the header list. Both are held on one shared worker and
 * are null until a reply has been parsed.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.CheckRecordPlayEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.CheckRecordPlayParser;

import java.util.ArrayList;

public class CheckRecordPlayWorker extends AbstractContentListWorker {
    private static CheckRecordPlayWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    /**
     * A single entry, not a list, so callers read its fields directly instead of iterating.
     */
    private CheckRecordPlayEntry bodyInfo;
    private CheckRecordPlayWorker()
    {
        super();
    }
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CheckRecordPlayWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new CheckRecordPlayWorker();

        return mSingleton;
    }



    public CheckRecordPlayEntry getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The parser's single BodyInfo entry is stored as it is. The result flag comes straight from
     * parse.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        CheckRecordPlayParser parser = new CheckRecordPlayParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
