/*
 * Parses a JSON response string into one HeaderEntry holding resultCd and resultType. When
 * resultCd is "000", it also builds one BlackboxStreamReportingEntry with streamStatus,
 * useLiveView and limitLiveView. Construct it with the string, call parse(), then read the public
 * HeaderInfo and BodyInfo lists. Each parse() empties both lists before refilling them.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxStreamReportingEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxStreamReportingParser {

    private String jsonString = "";
    private JSONObject json;
    private BlackboxStreamReportingEntry bodyEntry;
    /**
     * Only a resultCd equal to this value leads to reading the body keys.
     */
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<BlackboxStreamReportingEntry> BodyInfo = new ArrayList<BlackboxStreamReportingEntry>();

    public BlackboxStreamReportingParser(String jsonString)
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

            bodyEntry = new BlackboxStreamReportingEntry();

            // A missing body key throws before BodyInfo.add. HeaderInfo then keeps its entry while
            // BodyInfo stays empty.
            if(resCode.equals(resultSuccess)) {
                bodyEntry.setValue("streamStatus", json.getString("streamStatus"));
                bodyEntry.setValue("useLiveView", json.getString("useLiveView"));
                bodyEntry.setValue("limitLiveView", json.getString("limitLiveView"));
                BodyInfo.add(bodyEntry);
                bodyEntry = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true on every path, including after a caught JSONException. Whether the lists
        // are empty is the only sign of how far parsing got.
        return true;
    }
}
