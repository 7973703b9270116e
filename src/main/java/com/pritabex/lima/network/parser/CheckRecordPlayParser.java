/*
 * Parses a JSON response into one HeaderEntry with resultCd and resultType. When resultCd is
 * "000", it also builds a single CheckRecordPlayEntry holding useDownNum and limitDownNum. Here
 * BodyInfo is one object that parse() replaces, not a list that it clears.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.CheckRecordPlayEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRecordPlayParser {

    private String jsonString = "";
    private JSONObject json;
    private CheckRecordPlayEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    /**
     * Starts as an empty entry. A parse whose code is not "000", or that throws, leaves whatever
     * entry an earlier call stored here.
     */
    public CheckRecordPlayEntry BodyInfo = new CheckRecordPlayEntry();

    public CheckRecordPlayParser(String jsonString)
    {
        this.jsonString = jsonString;
    }

    public boolean parse()
    {
        HeaderInfo.clear();

        String resCode = "";

        try {
            json = new JSONObject( jsonString );

            resCode = json.getString("resultCd");

            HeaderEntry entry = new HeaderEntry();
            entry.setValue("resultCd", json.getString("resultCd"));
            entry.setValue("resultType", json.getString("resultType"));

            HeaderInfo.add( entry );

            if(resCode.equals(resultSuccess)) {
                bodyEntry = new CheckRecordPlayEntry();
                bodyEntry.setValue("useDownNum", json.getString("useDownNum"));
                bodyEntry.setValue("limitDownNum", json.getString("limitDownNum"));
                // Assigned only after both keys are read, so a missing key keeps the previous
                // BodyInfo in place.
                BodyInfo = bodyEntry;
                bodyEntry = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
