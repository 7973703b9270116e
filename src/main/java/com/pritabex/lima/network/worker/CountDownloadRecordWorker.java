/*
 * Handles the reply to a download-count call. It reuses the record playback check parser but keeps
 * only the header list, on a single shared worker. No body getter exists, so any body the parser
 * builds is dropped.
 */
package com.pritabex.lima.network.worker;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.parser.CheckRecordPlayParser;

import java.util.ArrayList;

public class CountDownloadRecordWorker extends AbstractContentListWorker {
    private static CountDownloadRecordWorker mSingleton = null;
    private ArrayList<HeaderEntry> headerInfo;

    private CountDownloadRecordWorker()
    {
        super();
    }
    /**
     * Returns the single instance, creating it only when none exists yet.
     */
    public static CountDownloadRecordWorker getSingleton()
    {
        if(mSingleton==null)
            mSingleton = new CountDownloadRecordWorker();

        return mSingleton;
    }



    public ArrayList<HeaderEntry> getHeaderInfo() {
        return headerInfo;
    }

    /**
     * Parses with CheckRecordPlayParser and copies only its header. The parser's body is never
     * read, so this worker exposes headers alone.
     */
    @Override
    protected boolean parseReceiveMessage(byte[] receiveMessageBytes, String receiveMessage, ContentListRequest request) {
        boolean result = false;
        CheckRecordPlayParser parser = new CheckRecordPlayParser(receiveMessage);
        result = parser.parse();
        headerInfo= parser.HeaderInfo;
        return result;
    }
}
