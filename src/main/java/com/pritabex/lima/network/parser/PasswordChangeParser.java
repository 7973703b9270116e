/*
 * Extracts resultCd and resultType from a password change response into a single HeaderEntry; no
 * body fields are read, so BodyInfo is cleared and stays empty.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.PasswordChangeEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<PasswordChangeEntry> BodyInfo = new ArrayList<PasswordChangeEntry>();
    private PasswordChangeEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public PasswordChangeParser(String responseText) {
        this.responseText = responseText;
    }
    public boolean parse() {
        boolean result = true;
        HeaderInfo.clear();
        BodyInfo.clear();
        try {
            rootObject = new JSONObject(responseText);
            HeaderEntry header = null;
            header = new HeaderEntry();
            header.setValue("resultCd", rootObject.getString("resultCd"));
            header.setValue("resultType", rootObject.getString("resultType"));
            // HeaderInfo gets its entry only when both keys are present; a missing resultType
            // throws before the add.
            HeaderInfo.add(header);

            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error is logged and parse() still returns true, leaving an empty HeaderInfo
            // as the only trace of the failure.
            result = true;
        }
        return result;
    }

}
