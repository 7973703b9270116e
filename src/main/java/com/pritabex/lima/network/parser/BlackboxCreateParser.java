/*
 * Pulls resultCd and resultType from a JSON response into one HeaderEntry. Unlike the parsers that
 * compare against a success code, it defines no such code and reads no body.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxCreateEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxCreateParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<BlackboxCreateEntry> BodyInfo = new ArrayList<>();
    private BlackboxCreateEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    public BlackboxCreateParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        // Cleared on each call; no code here adds anything to BodyInfo.
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));
            HeaderInfo.add((HeaderEntry)headerEntry);
            // Returns true after a full header read. The catch path below also returns true, so
            // the flag never signals failure.
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
