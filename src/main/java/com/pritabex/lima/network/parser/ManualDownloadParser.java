/*
 * Parses a manual download response whose status sits in a result field rather than resultCd. The
 * code is stored in HeaderInfo under resultCd. When it equals MANUAL_DOWNLOAD_RESULT_SUCCESS, each
 * fileDownList item becomes a ManualDownloadEntry with modelNm, language and downPath. Unlike the
 * parsers that read resultCd, parse() here returns false for a non-success result or any JSON
 * error.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.ManualDownloadEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualDownloadParser {
    public final static String MANUAL_DOWNLOAD_RESULT_SUCCESS =  "1";
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<ManualDownloadEntry> BodyInfo = new ArrayList<ManualDownloadEntry>();
    private ManualDownloadEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public ManualDownloadParser(String responseText) {
        this.responseText = responseText;
    }

    /**
     * Returns the live list, not a copy, so a later parse() call clears and refills what the
     * caller holds.
     */
    public ArrayList<ManualDownloadEntry> getBodyInfo() {
        return BodyInfo;
    }

    public boolean parse() {
        String resultCode;
        HeaderInfo.clear();
        BodyInfo.clear();
        try {
            rootObject = new JSONObject(responseText);
            HeaderEntry header = null;
            resultCode = rootObject.getString("result");
            header = new HeaderEntry();
            // No resultType is read, so this header carries only resultCd.
            header.setValue("resultCd", resultCode);
            HeaderInfo.add(header);
            if (MANUAL_DOWNLOAD_RESULT_SUCCESS.equals(resultCode)) {
                JSONArray FileDownList = rootObject.getJSONArray("fileDownList");
                for(int i = 0; i < FileDownList.length(); i++) {
                    JSONObject downloadobect = FileDownList.getJSONObject(i);
                    currentEntry = new ManualDownloadEntry();
                    currentEntry.setValue("modelNm", downloadobect.getString("modelNm"));
                    currentEntry.setValue("language", downloadobect.getString("language"));
                    currentEntry.setValue("downPath", downloadobect.getString("downPath"));
                    BodyInfo.add(currentEntry);
                    currentEntry = null;
                }
            } else {
                // HeaderInfo still holds the failing code here, so it can be inspected after a
                // false return.
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

}
