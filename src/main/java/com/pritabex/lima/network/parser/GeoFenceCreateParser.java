/*
 * Parses a JSON response into a single HeaderEntry holding resultCd and resultType. Nothing beyond
 * those two keys is read, so BodyInfo is cleared on each parse() and stays empty.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.GeoFenceCreateEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceCreateParser {

    private String jsonString = "";
    private JSONObject json;
    private GeoFenceCreateEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<GeoFenceCreateEntry> BodyInfo = new ArrayList<GeoFenceCreateEntry>();

    public GeoFenceCreateParser(String jsonString) {
        this.jsonString = jsonString;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            json = new JSONObject( jsonString );

            HeaderEntry entry = new HeaderEntry();
            entry.setValue("resultCd", json.getString("resultCd"));
            entry.setValue("resultType", json.getString("resultType"));

            // Only reached when both keys exist. Otherwise a JSONException is printed, HeaderInfo
            // stays empty, and parse() still returns true.
            HeaderInfo.add( entry );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
