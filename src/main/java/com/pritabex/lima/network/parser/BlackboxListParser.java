/*
 * Converts a device list response into one header entry plus one BlackboxListEntry for each
 * element of the "blackboxes" array, kept in array order. The array is read only when resultCd is
 * "000". Results are held in the public HeaderInfo and BodyInfo lists, which are rebuilt on each
 * parse().
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxListParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<BlackboxListEntry> BodyInfo = new ArrayList<>();
    private BlackboxListEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public BlackboxListParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            String jsonResultCode = responseJson.getString("resultCd");

            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));

            HeaderInfo.add((HeaderEntry)headerEntry);

            if(jsonResultCode.equals(successCode)) {
                JSONArray data = responseJson.getJSONArray("blackboxes");
                // An empty array gives an empty BodyInfo; three elements, at indices 0 to 2, give
                // three entries in the same order.
                for(int cnt=0; cnt < data.length(); cnt++) {

                    JSONObject jsonOne = data.getJSONObject(cnt);
                    // A fresh entry for each element keeps the items in BodyInfo distinct; reusing
                    // one object would make every item identical.
                    bodyEntry = new BlackboxListEntry();

                    bodyEntry.setValue("uuid", jsonOne.getString("uuid"));
                    bodyEntry.setValue("nickname", jsonOne.getString("nickname"));
                    bodyEntry.setValue("model", jsonOne.getString("model"));
                    bodyEntry.setValue("geofenceYn", jsonOne.getString("geofenceYn"));
                    bodyEntry.setValue("communicationYn", jsonOne.getString("communicationYn"));
                    bodyEntry.setValue("created", jsonOne.getString("created"));
                    bodyEntry.setValue("updated", jsonOne.getString("updated"));

                    BodyInfo.add(bodyEntry);
                    bodyEntry = null;
                }
            }
        } catch (JSONException e) {
            // If the second of three elements lacks a key, the first is already in BodyInfo and
            // the second and third are skipped.
            e.printStackTrace();
        }
        // Returns true on every path, so a partial list is not reported as a failure.
        return true;
    }
}
