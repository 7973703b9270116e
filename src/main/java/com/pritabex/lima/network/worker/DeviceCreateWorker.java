/*
 * Parses the reply to a device creation call into header entries and body entries. Both are held
 * on one shared worker until the next reply replaces them. The inherited worker passes the reply
 * to parseReceiveMessage, and callers then read the lists through the getters.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.DeviceCreateEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.DeviceCreateParser;

import java.util.ArrayList;

public class DeviceCreateWorker extends AbstractContentListWorker {
    private static DeviceCreateWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<DeviceCreateEntry> bodyInfo;
    private DeviceCreateWorker()
    {
        super();
    }
    /**
     * Lazily creates the only worker; every later call returns that same object.
     */
    public static DeviceCreateWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new DeviceCreateWorker();

        return mSingleton;
    }



    public ArrayList<DeviceCreateEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Only the string form of the reply is parsed. Both lists are assigned even if parse reports
     * failure.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        DeviceCreateParser parser = new DeviceCreateParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
