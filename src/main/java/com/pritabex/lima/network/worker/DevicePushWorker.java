/*
 * Parses the reply to a device push call into header entries and body entries, stored on a single
 * shared worker. The inherited worker hands each reply to parseReceiveMessage, and the getters
 * then return the parser's lists as they are.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.DevicePushEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.DevicePushParser;

import java.util.ArrayList;

public class DevicePushWorker extends AbstractContentListWorker {
    private static DevicePushWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<DevicePushEntry> bodyInfo;
    private DevicePushWorker()
    {
        super();
    }
    /**
     * Lazily builds the only instance; every later call returns it unchanged.
     */
    public static DevicePushWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new DevicePushWorker();

        return mSingleton;
    }



    public ArrayList<DevicePushEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The raw bytes and the request object go unused. The header and body are taken from the
     * parser even when parse returns false.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        DevicePushParser parser = new DevicePushParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
