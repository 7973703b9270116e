/*
 * Parses a JSON response that carries only a result header, storing resultCd and resultType in one
 * HeaderEntry, with no body. parse() empties HeaderInfo first. It returns true even when the JSON
 * is malformed or a key is missing, in which case HeaderInfo stays empty.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CountDownloadRecordParser {

    private String input = "";
    private JSONObject json;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();

    public CountDownloadRecordParser(String input)
    {
        this.input = input;
    }

    public boolean parse()
    {
        HeaderInfo.clear();

        try {
            json = new JSONObject( input );

            json.getString("resultCd");

            HeaderEntry entry = new HeaderEntry();
            entry.setValue("resultCd", json.getString("resultCd"));
            entry.setValue("resultType", json.getString("resultType"));

            HeaderInfo.add( entry );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
