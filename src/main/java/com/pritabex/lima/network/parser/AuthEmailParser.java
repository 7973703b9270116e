/*
 * Reads the result header of a JSON response into HeaderInfo. The rest of the response is not
 * examined, so BodyInfo stays empty.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.AuthEmailEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthEmailParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<AuthEmailEntry> BodyInfo = new ArrayList<>();
    private AuthEmailEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public AuthEmailParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        // BodyInfo is cleared here and is never filled by this class.
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            EntryBase headerEntry = new HeaderEntry();
            // Any missing key throws before add(), so HeaderInfo gets either one complete entry or
            // none.
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));
            HeaderInfo.add((HeaderEntry)headerEntry);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the catch path reaches here, and it also returns true.
        return true;
    }
}
