/*
 * Parses the reply to a black box stream call into header entries and body entries, kept on one
 * shared worker until the next reply overwrites them. Callers read them through the two getters
 * after the request completes.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxStreamEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.BlackboxStreamParser;

import java.util.ArrayList;

public class BlackboxStreamWorker extends AbstractContentListWorker {
    private static BlackboxStreamWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<BlackboxStreamEntry> bodyInfo;

    private BlackboxStreamWorker() {
        super();
    }

    /**
     * Returns the lazily created single instance, so the stored lists are shared by every caller.
     */
    public static BlackboxStreamWorker getSingleton() {
        if (mSingleton == null)
            mSingleton = new BlackboxStreamWorker();

        return mSingleton;
    }


    public ArrayList<BlackboxStreamEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Only the decoded string is parsed. Header and body are taken from the parser regardless of
     * the flag it returns.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        BlackboxStreamParser parser = new BlackboxStreamParser(receiveMessage);
        result = parser.parse();
        headerInfo = parser.HeaderInfo;
        bodyInfo = parser.BodyInfo;
        return result;
    }
}
