/*
 * Parses a JSON response into a single HeaderEntry with resultCd and resultType. No body keys are
 * read, so BodyInfo is only ever cleared and stays empty.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.DeviceCreateEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCreateParser {

    private String jsonString = "";
    private JSONObject json;
    private DeviceCreateEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<DeviceCreateEntry> BodyInfo = new ArrayList<DeviceCreateEntry>();

    public DeviceCreateParser(String jsonString) {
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

            // Reached only when both keys are present. Otherwise the JSONException is printed,
            // HeaderInfo stays empty, and parse() still returns true.
            HeaderInfo.add( entry );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


}
