/*
 * Parses the reply to an email authentication call into header entries and body entries, held on a
 * single shared worker. parseReceiveMessage stores the parser's lists, and the two getters return
 * those same list objects, not copies.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.AuthEmailEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.AuthEmailParser;

import java.util.ArrayList;

public class AuthEmailWorker extends AbstractContentListWorker {
    private static AuthEmailWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;
    private ArrayList<AuthEmailEntry> bodyInfo;
    private AuthEmailWorker()
    {
        super();
    }
    /**
     * Lazily creates the only instance on first use; every later call gets that same object, so
     * results are shared by all callers.
     */
    public static AuthEmailWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new AuthEmailWorker();

        return mSingleton;
    }



    public ArrayList<AuthEmailEntry> getBodyInfo() {
        return bodyInfo;
    }

    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The byte array and request arguments are ignored; the boolean from the parser becomes this
     * method's return value.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        AuthEmailParser parser = new AuthEmailParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        bodyInfo= parser.BodyInfo;
        return result;
    }
}
