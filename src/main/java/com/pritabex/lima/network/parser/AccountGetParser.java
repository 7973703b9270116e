/*
 * Turns the JSON text of an account query response into one header entry and, on success, one
 * account entry. The constructor only stores the text, and parse() refills the two public lists,
 * so callers read HeaderInfo and BodyInfo only after calling it.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.AccountGetEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountGetParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<AccountGetEntry> BodyInfo = new ArrayList<>();
    private AccountGetEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    /**
     * Result code that marks success; any other code leaves BodyInfo empty.
     */
    private String successCode = "000";

    public AccountGetParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        // Clearing first makes a repeated parse() replace its results rather than append to them.
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            String jsonResultCode = responseJson.getString("resultCd");

            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));

            HeaderInfo.add((HeaderEntry)headerEntry);
            bodyEntry = new AccountGetEntry();

            // Example: a resultCd of "000" fills the body from the nested account object, while
            // "100" keeps only the header.
            if(jsonResultCode.equals(successCode)) {
                JSONObject accountObject = responseJson.getJSONObject("account");

                bodyEntry.setValue("notificationYn", accountObject.getString("notificationYn"));
                bodyEntry.setValue("lang", accountObject.getString("lang"));
                bodyEntry.setValue("created", accountObject.getString("created"));
                bodyEntry.setValue("updated", accountObject.getString("updated"));

                BodyInfo.add(bodyEntry);
                bodyEntry = null;
            }
        } catch (JSONException e) {
            // If a key is missing after the header has been added, HeaderInfo keeps one entry and
            // BodyInfo stays empty.
            e.printStackTrace();
        }
        // Returns true on every path, including a JSON failure, so success must be judged from the
        // lists.
        return true;
    }
}
