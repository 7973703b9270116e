/*
 * Reads only the result header (resultCd and resultType) from a geofence monitoring change
 * response into HeaderInfo; BodyInfo is cleared but never filled, and parse() reports true whether
 * or not the JSON could be read.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.GeoFenceListEntry;
import com.pritabex.lima.network.entry.GeoFenceMonitoringModifyEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceMonitoringModifyParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<GeoFenceMonitoringModifyEntry> BodyInfo = new ArrayList<GeoFenceMonitoringModifyEntry>();
    private GeoFenceListEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public GeoFenceMonitoringModifyParser(String responseText) {
        this.responseText = responseText;
    }
    public boolean parse() {
        boolean result = true;
        HeaderInfo.clear();
        BodyInfo.clear();
        try {
            rootObject = new JSONObject(responseText);
            HeaderEntry header = null;
            header = new HeaderEntry();
            header.setValue("resultCd", rootObject.getString("resultCd"));
            header.setValue("resultType", rootObject.getString("resultType"));
            HeaderInfo.add(header);

            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error HeaderInfo stays empty, which is the only sign of failure since the
            // return value is true here as well.
            result = true;
        }
        return result;
    }

}
