/*
 * Reads the recording upload option from a response: HeaderInfo gets the result pair, and on a
 * success code BodyInfo gets one RecordOptionGetEntry holding the root-level recordUploadYn.
 * parse() clears both lists at the start and returns true on every path.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.RecordOptionGetEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordOptionGetParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<RecordOptionGetEntry> BodyInfo = new ArrayList<RecordOptionGetEntry>();
    private RecordOptionGetEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public RecordOptionGetParser(String responseText) {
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
                // throws when "pushSetting" is missing, skipping the body
                rootObject.getJSONObject("pushSetting");

                currentEntry = new RecordOptionGetEntry();

                // recordUploadYn is read from the root, not from the pushSetting object checked
                // above.
                currentEntry.setValue("recordUploadYn", rootObject.getString("recordUploadYn"));

                BodyInfo.add(currentEntry);
            } else {
                // A non-success code adds currentEntry as it stands, which is null unless an
                // earlier call threw after creating an entry, so BodyInfo then has one possibly
                // null row.
                BodyInfo.add(currentEntry);
            }
            currentEntry = null;
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

}
