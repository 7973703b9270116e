/*
 * Extracts only the result header from a JSON response. No body fields are read, so BodyInfo is
 * empty after every parse().
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.AccountNotificationModifyEntry;
import com.pritabex.lima.network.entry.AccountNotificationSetEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountNotificationModifyParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<AccountNotificationModifyEntry> BodyInfo = new ArrayList<>();
    private AccountNotificationSetEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public AccountNotificationModifyParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            // Malformed text throws here, before the header entry exists, so HeaderInfo ends
            // empty.
            responseJson = new JSONObject(responseText);
            EntryBase headerEntry = new HeaderEntry();
            // If resultType is missing, resultCd has already been set but the entry is never
            // added, so HeaderInfo stays empty.
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));
            HeaderInfo.add((HeaderEntry)headerEntry);
            // Returns true whether or not parsing succeeded; callers check HeaderInfo to learn the
            // outcome.
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
