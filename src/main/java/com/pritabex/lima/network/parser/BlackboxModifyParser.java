/*
 * Extracts the result header of a JSON response into a single HeaderEntry. No body is parsed, so
 * BodyInfo is empty after each call.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxModifyEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxModifyParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<BlackboxModifyEntry> BodyInfo = new ArrayList<>();
    private BlackboxModifyEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public BlackboxModifyParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        // Clearing on entry means a reused parser never shows stale header entries.
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            // If resultType is absent this throws, and the entry that already has resultCd set is
            // dropped.
            headerEntry.setValue("resultType", responseJson.getString("resultType"));
            HeaderInfo.add((HeaderEntry)headerEntry);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The catch path falls through to this return, which still gives true.
        return true;
    }
}
