/*
 * Turns a recording upload list response into HeaderInfo plus one RecordListEntry per element of
 * recordUploadList. Each entry copies the id, file status, play and download URLs, file name and
 * path, and the createdDt and sendDt strings. Rows follow the array order. parse() clears both
 * public lists before reading and returns true regardless of outcome, so an empty BodyInfo can
 * mean an empty list, a non-success code or a parse error.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.RecordListEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<RecordListEntry> BodyInfo = new ArrayList<RecordListEntry>();
    private RecordListEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public RecordListParser(String responseText) {
        this.responseText = responseText;
    }
    public boolean parse() {
        boolean result = true;
        String tempDetailCode;
        HeaderInfo.clear();
        BodyInfo.clear();
        try {
            rootObject = new JSONObject(responseText);
            HeaderEntry header = null;
            tempDetailCode = rootObject.getString("resultCd");
            header = new HeaderEntry();
            header.setValue("resultCd", rootObject.getString("resultCd"));
            header.setValue("resultType", rootObject.getString("resultType"));
            HeaderInfo.add(header);
            if (tempDetailCode.equals(successCode)) {
                // getJSONArray throws when recordUploadList is absent or not an array, ending the
                // parse with only the header stored.
                JSONArray recordlist = rootObject.getJSONArray("recordUploadList");

                if (recordlist != null) {
                    if (recordlist.length() > 0) {
                        for (int ii = 0; ii < recordlist.length(); ii++) {
                            JSONObject recordUploadList_object = recordlist.getJSONObject(ii);
                            // A fresh entry per item keeps rows independent. Each of the eight
                            // getString calls throws on a missing key, and rows from earlier items
                            // stay in BodyInfo: a failure on item 2 of 5 leaves items 0 and 1.
                            currentEntry = new RecordListEntry();
                            currentEntry.setValue("recordId", recordUploadList_object.getString("recordId"));
                            currentEntry.setValue("recordFileStatus", recordUploadList_object.getString("recordFileStatus"));
                            currentEntry.setValue("recordPlayUrl", recordUploadList_object.getString("recordPlayUrl"));

                            currentEntry.setValue("recordDownUrl", recordUploadList_object.getString("recordDownUrl"));
                            currentEntry.setValue("recordFileName", recordUploadList_object.getString("recordFileName"));
                            currentEntry.setValue("recordFilePath", recordUploadList_object.getString("recordFilePath"));
                            currentEntry.setValue("createdDt", recordUploadList_object.getString("createdDt"));
                            currentEntry.setValue("sendDt", recordUploadList_object.getString("sendDt"));
                            BodyInfo.add(currentEntry);
                            currentEntry = null;
                        }
                    }
                }
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

}
