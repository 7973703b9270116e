/*
 * Reduces a JSON response to its result header: resultCd and resultType go into one HeaderEntry,
 * and BodyInfo is left empty on every outcome.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxDeleteEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxDeleteParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<BlackboxDeleteEntry> BodyInfo = new ArrayList<>();
    private BlackboxDeleteEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public BlackboxDeleteParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        // Earlier results are dropped first, so each parse() reflects only the current text.
        BodyInfo.clear();

        try {
            // Malformed text makes this throw JSONException, which is caught below and leaves both
            // lists empty.
            responseJson = new JSONObject(responseText);
            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));
            HeaderInfo.add((HeaderEntry)headerEntry);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also true after an exception, so the return value does not distinguish outcomes.
        return true;
    }
}
