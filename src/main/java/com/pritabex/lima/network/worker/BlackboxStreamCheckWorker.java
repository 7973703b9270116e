/*
 * Parses the reply to a black box stream check into header entries and body entries, kept on one
 * shared worker. It also publishes a set of stream status codes as public constants. The inherited
 * worker calls parseReceiveMessage with each reply, and callers read the lists afterwards through
 * the two getters.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxStreamCheckEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxStreamCheckParser;

import java.util.ArrayList;

public class BlackboxStreamCheckWorker extends AbstractContentListWorker {
    /**
     * These are public so other classes can compare a status value against them. Codes 0 through 7
     * run in sequence, and the default sits apart at 999, outside that range.
     */
    public final static int STREAM_STAUTS_AVAILABLE = 0;
    public final static int STREAM_STATUS_USEING = 1;
    public final static int STREAM_STATUS_NOT_AVAILABLE = 2;
    public final static int STREAM_STATUS_DRIVING_BIG_SHOCK = 3;
    public final static int STREAM_STATUS_PARKING_BIG_SHOCK = 4;
    public final static int STREAM_STATUS_SOS = 5;
    public final static int STREAM_STATUS_LIVE_VIEW = 6;
    public final static int STREAM_STATUS_SETTING = 7;
    public final static int STREAM_STATUS_DEFAULT = 999;


    private static BlackboxStreamCheckWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxStreamCheckEntry> bodyInfo;

    private BlackboxStreamCheckWorker() {
        super();
    }

    /**
     * Builds the instance on the first call and returns that same instance from then on.
     */
    public static BlackboxStreamCheckWorker getSingleton() {
        if (mSingleton == null)
            mSingleton = new BlackboxStreamCheckWorker();

        return mSingleton;
    }


    public ArrayList<BlackboxStreamCheckEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The parser works from the string form of the reply. Both lists are replaced on every call,
     * even when parse returns false.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxStreamCheckParser parser = new BlackboxStreamCheckParser(receiveMessage);
        result = parser.parse();
        headerInfo = parser.HeaderInfo;
        bodyInfo = parser.BodyInfo;
        return result;
    }
}
