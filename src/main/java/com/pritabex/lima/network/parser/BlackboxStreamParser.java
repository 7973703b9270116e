/*
 * Reads a stream response. The result header goes into HeaderInfo, and when resultCd is "000" the
 * top-level streamUrl, useLiveView and limitLiveView strings form one BlackboxStreamEntry in
 * BodyInfo. parse() must run before the lists are read.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxStreamEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxStreamParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<BlackboxStreamEntry> BodyInfo = new ArrayList<>();
    private BlackboxStreamEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public BlackboxStreamParser(String response)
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
            // Built ahead of the success test; for a code other than "000" it is left unused in
            // the field, and BodyInfo stays empty.
            bodyEntry = new BlackboxStreamEntry();

            if(jsonResultCode.equals(successCode)) {
                // A response that lacks streamUrl throws here, so neither usage value is stored;
                // BodyInfo ends empty while HeaderInfo keeps its entry.
                bodyEntry.setValue("streamUrl", responseJson.getString("streamUrl"));
                bodyEntry.setValue("useLiveView", responseJson.getString("useLiveView"));
                bodyEntry.setValue("limitLiveView", responseJson.getString("limitLiveView"));

                BodyInfo.add(bodyEntry);
                bodyEntry = null;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true in every case.
        return true;
    }
}
