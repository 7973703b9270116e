/*
 * Turns the reply to a black box stream reporting call into a header list and a body list, held on
 * a single shared worker. parseReceiveMessage stores the parser's output, and getHeaderInfo and
 * getBodyInfo return those same list objects. They are null before the first reply.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxStreamReportingEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxStreamReportingParser;

import java.util.ArrayList;

public class BlackboxStreamReportingWorker extends AbstractContentListWorker {
    private static BlackboxStreamReportingWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxStreamReportingEntry> bodyInfo;
    private BlackboxStreamReportingWorker()
    {
        super();
    }
    /**
     * The private constructor makes this the only way to get a worker. The instance is created
     * once, on first call.
     */
    public static BlackboxStreamReportingWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new BlackboxStreamReportingWorker();

        return mSingleton;
    }



    public ArrayList<BlackboxStreamReportingEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The raw bytes and the request object are ignored here. The return value is exactly what the
     * parser reported.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxStreamReportingParser parser = new BlackboxStreamReportingParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
