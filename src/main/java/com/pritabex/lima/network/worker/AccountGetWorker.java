/*
 * Single shared worker for the account-get call. The inherited request() methods queue the call.
 * When a reply arrives, parseReceiveMessage runs AccountGetParser over the JSON text and keeps its
 * header and body lists. The getters return the lists from the latest reply, or null before any
 * reply has been parsed.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.AccountGetEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.AccountGetParser;

import java.util.ArrayList;

public class AccountGetWorker extends AbstractContentListWorker{
    private static AccountGetWorker self;

    private ArrayList<AccountGetEntry> m_bodyInfo;
    public ArrayList<AccountGetEntry> getBodyInfo(){
         return m_bodyInfo;
    }

    private ArrayList<HeaderEntry> m_headerInfo;
    public ArrayList<HeaderEntry> getHeaderInfo(){
        return m_headerInfo;
    }

    private AccountGetWorker() {
    }

    public static AccountGetWorker getSingleton() {
        if (self == null) {
            self = new AccountGetWorker();
        }
        return self;
    }

    @Override
    protected boolean parseReceiveMessage(byte[] result, String json, ContentListRequest contentListRequest) {
        // Only the string argument is used, so on the byte-array path the parser receives null.
        AccountGetParser parser = new AccountGetParser(json);
        
        boolean isSuccess = parser.parse();
        m_headerInfo = parser.HeaderInfo;
        m_bodyInfo = parser.BodyInfo;
        return isSuccess;
    }
}
