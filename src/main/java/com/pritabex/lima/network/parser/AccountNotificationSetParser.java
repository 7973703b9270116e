/*
 * Parses a JSON response down to its header: one HeaderEntry holding resultCd and resultType, with
 * nothing placed in BodyInfo.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.AccountNotificationSetEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountNotificationSetParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<AccountNotificationSetEntry> BodyInfo = new ArrayList<>();
    private AccountNotificationSetEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public AccountNotificationSetParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        // Both lists are cleared up front, so after a failed parse() they are empty rather than
        // holding the previous results.
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));
            // The cast holds because headerEntry was created as a HeaderEntry above.
            HeaderInfo.add((HeaderEntry)headerEntry);
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, and it still reports true.
        return true;
    }
}
