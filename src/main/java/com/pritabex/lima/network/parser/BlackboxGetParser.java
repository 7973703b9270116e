/*
 * Parses a single-device query response. The result header goes into HeaderInfo, and when resultCd
 * equals "000" the seven string fields of the "blackbox" object become one BlackboxGetEntry in
 * BodyInfo. The constructor only stores the text, so both lists are empty until parse() runs.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxGetEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxGetParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<BlackboxGetEntry> BodyInfo = new ArrayList<>();
    private BlackboxGetEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public BlackboxGetParser(String response)
    {
        responseText = response;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            responseJson = new JSONObject(responseText);
            // Read before the header is built so the success test below can use it. A missing
            // resultCd throws here and leaves both lists empty.
            String jsonResultCode = responseJson.getString("resultCd");

            EntryBase headerEntry = new HeaderEntry();
            headerEntry.setValue("resultCd", responseJson.getString("resultCd"));
            headerEntry.setValue("resultType", responseJson.getString("resultType"));

            HeaderInfo.add((HeaderEntry)headerEntry);

            // Example: a resultCd of "000" with a complete blackbox object gives one header entry
            // and one body entry, while any other code gives one header entry and no body entry.
            if(jsonResultCode.equals(successCode)) {
                JSONObject blackboxeObject = responseJson.getJSONObject("blackbox");

                // If any of the seven keys is missing, the read throws partway through, so the
                // partly filled entry is never added to BodyInfo.
                bodyEntry = new BlackboxGetEntry();
                bodyEntry.setValue("uuid", blackboxeObject.getString("uuid"));
                bodyEntry.setValue("model", blackboxeObject.getString("model"));
                bodyEntry.setValue("nickname", blackboxeObject.getString("nickname"));
                bodyEntry.setValue("geofenceYn", blackboxeObject.getString("geofenceYn"));
                bodyEntry.setValue("communicationYn", blackboxeObject.getString("communicationYn"));
                bodyEntry.setValue("created", blackboxeObject.getString("created"));
                bodyEntry.setValue("updated", blackboxeObject.getString("updated"));

                BodyInfo.add(bodyEntry);
                bodyEntry = null;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
