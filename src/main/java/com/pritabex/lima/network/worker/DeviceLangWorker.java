/*
 * Parses the reply to a device language call into header entries and body entries, held on one
 * shared worker. parseReceiveMessage fills both from the parser, and callers read them afterwards
 * through getHeaderInfo and getBodyInfo.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.DeviceLangEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.DeviceLangParser;

import java.util.ArrayList;

public class DeviceLangWorker extends AbstractContentListWorker {
    private static DeviceLangWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<DeviceLangEntry> bodyInfo;
    private DeviceLangWorker()
    {
        super();
    }
    /**
     * Returns the single instance, making it only if it does not exist yet.
     */
    public static DeviceLangWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new DeviceLangWorker();

        return mSingleton;
    }



    public ArrayList<DeviceLangEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The parser reads the decoded string. Its lists are stored whatever parse returns, and that
     * boolean is then passed back to the caller.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        DeviceLangParser parser = new DeviceLangParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
