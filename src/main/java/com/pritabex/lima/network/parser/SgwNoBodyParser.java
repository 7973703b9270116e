/*
 * Reads only the resultCd and resultType header of a response into HeaderInfo; unlike the other
 * parsers it has no body list, and parse() returns true even when the text is not valid JSON.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SgwNoBodyParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    private JSONObject rootObject = null;
    private String responseText = "";

    public SgwNoBodyParser(String responseText) {
        this.responseText = responseText;
    }
    public boolean parse() {
        boolean result = true;
        HeaderInfo.clear();
        try {
            rootObject = new JSONObject(responseText);
            HeaderEntry header = null;
            header = new HeaderEntry();
            header.setValue("resultCd", rootObject.getString("resultCd"));
            header.setValue("resultType", rootObject.getString("resultType"));
            // HeaderInfo is cleared before parsing, so it holds at most one entry after each call.
            HeaderInfo.add(header);

            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

}
