/*
 * Turns the reply to a device lookup into a header list and a body list, kept on a single shared
 * instance. The getters return the stored list objects directly, and both are null until the first
 * reply is parsed.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.DeviceGetEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.DeviceGetParser;

import java.util.ArrayList;

public class DeviceGetWorker extends AbstractContentListWorker {
    private static DeviceGetWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<DeviceGetEntry> bodyInfo;
    private DeviceGetWorker()
    {
        super();
    }
    /**
     * Created on first use. Afterwards the same worker is returned, so its results are visible to
     * every caller.
     */
    public static DeviceGetWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new DeviceGetWorker();

        return mSingleton;
    }



    public ArrayList<DeviceGetEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The byte array and request are ignored. Each reply replaces the lists from the previous one
     * outright.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        DeviceGetParser parser = new DeviceGetParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
