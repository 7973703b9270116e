/*
 * Parses a JSON response into one HeaderEntry with resultCd and resultType. When resultCd is
 * "000", it also builds a single FindEmailByUuidEntry holding the top-level "email" value. Both
 * public lists are emptied by each parse() before being refilled.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.FindEmailByUuidEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindEmailByUuidParser {

    private String jsonString = "";
    private JSONObject json;
    private FindEmailByUuidEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<FindEmailByUuidEntry> BodyInfo = new ArrayList<FindEmailByUuidEntry>();

    public FindEmailByUuidParser(String jsonString)
    {
        this.jsonString = jsonString;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        String resCode = "";

        try {
            json = new JSONObject( jsonString );

            resCode = json.getString("resultCd");

            HeaderEntry entry = new HeaderEntry();
            entry.setValue("resultCd", json.getString("resultCd"));
            entry.setValue("resultType", json.getString("resultType"));

            HeaderInfo.add( entry );

            // For any other code BodyInfo stays empty. A missing "email" key throws here and also
            // leaves it empty, with the header kept.
            if(resCode.equals(resultSuccess)) {
                bodyEntry = new FindEmailByUuidEntry();
                bodyEntry.setValue("email", json.getString("email"));

                BodyInfo.add(bodyEntry);
                bodyEntry = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true regardless of outcome, so only the lists show what was found.
        return true;
    }
}
