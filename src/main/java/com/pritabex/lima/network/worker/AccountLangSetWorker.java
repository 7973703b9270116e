/*
 * Shared worker for the account language-set call: inherited request() queues it, and each reply
 * is run through AccountLangSetParser. The resulting header and body lists stay readable through
 * the getters until the next reply replaces them; before the first reply both getters return null.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.AccountLangSetEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.AccountLangSetParser;

import java.util.ArrayList;

public class AccountLangSetWorker extends AbstractContentListWorker{
    private static AccountLangSetWorker self;

    private ArrayList<AccountLangSetEntry> m_bodyInfo;
    public ArrayList<AccountLangSetEntry> getBodyInfo(){
         return m_bodyInfo;
    }

    private ArrayList<HeaderEntry> m_headerInfo;
    public ArrayList<HeaderEntry> getHeaderInfo(){
        return m_headerInfo;
    }

    private AccountLangSetWorker() {
    }

    public static AccountLangSetWorker getSingleton() {
        if (self == null) {
            self = new AccountLangSetWorker();
        }
        return self;
    }

    @Override
    protected boolean parseReceiveMessage(byte[] result, String json, ContentListRequest contentListRequest) {
        AccountLangSetParser parser = new AccountLangSetParser(json);
        boolean isSuccess = parser.parse();
        // The worker keeps the parser's own list objects, not copies, and replaces them on every
        // reply.
        m_headerInfo = parser.HeaderInfo;
        m_bodyInfo = parser.BodyInfo;
        return isSuccess;
    }
}
