/*
 * Turns the server reply to an account notification setting call into a header list and a body
 * list, and keeps them on one shared worker. The inherited worker flow hands the reply to
 * parseReceiveMessage. Callers then read getHeaderInfo and getBodyInfo, which return null until a
 * reply has been parsed.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.AccountNotificationSetEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.AccountNotificationSetParser;

import java.util.ArrayList;

public class AccountNotificationSetWorker extends AbstractContentListWorker {
    private static AccountNotificationSetWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<AccountNotificationSetEntry> bodyInfo;
    private AccountNotificationSetWorker()
    {
        super();
    }
    /**
     * The instance is built on the first call and the same one is returned on every later call;
     * the private constructor stops other classes from making a second one.
     */
    public static AccountNotificationSetWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new AccountNotificationSetWorker();

        return mSingleton;
    }



    public ArrayList<AccountNotificationSetEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Only the text form of the reply is parsed. Both fields are assigned even when parse returns
     * false.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        AccountNotificationSetParser parser = new AccountNotificationSetParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
