/*
 * Reads only the header of a JSON response: resultCd and resultType go into one HeaderEntry, and
 * BodyInfo stays empty whatever the result code.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.AccountLangSetEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLangSetParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<AccountLangSetEntry> BodyInfo = new ArrayList<>();
    private AccountLangSetEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public AccountLangSetParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        // Clearing first keeps a second parse() from leaving two header entries.
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));
            HeaderInfo.add((HeaderEntry)headerEntry);
            // Both this early return and the one after the catch yield true, so the return value
            // carries no outcome.
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
