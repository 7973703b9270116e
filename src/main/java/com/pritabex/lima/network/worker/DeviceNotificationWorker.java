/*
 * Handles the reply to a device notification call. It keeps the header list and body list from the
 * latest reply on one shared worker, for callers to read once the request finishes. Before any
 * reply is parsed, both getters return null.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.DeviceNotificationEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.DeviceNotificationParser;

import java.util.ArrayList;

public class DeviceNotificationWorker extends AbstractContentListWorker {
    private static DeviceNotificationWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<DeviceNotificationEntry> bodyInfo;
    private DeviceNotificationWorker()
    {
        super();
    }
    /**
     * The private constructor leaves this as the only way to get a worker. The instance is created
     * once and then reused.
     */
    public static DeviceNotificationWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new DeviceNotificationWorker();

        return mSingleton;
    }



    public ArrayList<DeviceNotificationEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Only the text of the reply is parsed. Both fields are overwritten on every call, so earlier
     * results are not kept.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        DeviceNotificationParser parser = new DeviceNotificationParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
