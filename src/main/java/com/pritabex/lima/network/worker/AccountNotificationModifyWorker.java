/*
 * One shared worker for the account notification-modify call, built on the inherited request and
 * callback flow. Each JSON reply goes through AccountNotificationModifyParser. Its header and body
 * lists are kept for the getters, which return null until a reply has been parsed.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.AccountNotificationModifyEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.AccountNotificationModifyParser;

import java.util.ArrayList;

public class AccountNotificationModifyWorker extends AbstractContentListWorker{
    private static AccountNotificationModifyWorker self;

    private ArrayList<AccountNotificationModifyEntry> m_bodyInfo;
    public ArrayList<AccountNotificationModifyEntry> getBodyInfo(){
         return m_bodyInfo;
    }

    private ArrayList<HeaderEntry> m_headerInfo;
    public ArrayList<HeaderEntry> getHeaderInfo(){
        return m_headerInfo;
    }

    private AccountNotificationModifyWorker() {
    }

    /**
     * The first call creates the instance and later calls return that same object, so its
     * downloader and last parsed results are shared by all callers.
     */
    public static AccountNotificationModifyWorker getSingleton() {
        if (self == null) {
            self = new AccountNotificationModifyWorker();
        }
        return self;
    }

    @Override
    protected boolean parseReceiveMessage(byte[] result, String json, ContentListRequest contentListRequest) {
        AccountNotificationModifyParser parser = new AccountNotificationModifyParser(json);
        boolean isSuccess = parser.parse();
        m_headerInfo = parser.HeaderInfo;
        m_bodyInfo = parser.BodyInfo;
        return isSuccess;
    }
}
