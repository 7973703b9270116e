/*
 * Parses a response whose fields sit at the top level of the JSON rather than in a nested object.
 * The header goes into HeaderInfo, and when resultCd is "000" one entry holding streamYN,
 * channelNum, streamStatusDetail, useLiveView and limitLiveView goes into BodyInfo.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.BlackboxStreamCheckEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackboxStreamCheckParser {

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<>();
    public ArrayList<BlackboxStreamCheckEntry> BodyInfo = new ArrayList<>();
    private BlackboxStreamCheckEntry bodyEntry;

    private JSONObject responseJson;
    private String responseText = "";

    private String successCode = "000";

    public BlackboxStreamCheckParser(String response)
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
            // The entry is created before the success test. On a non-success code it is built but
            // never added, and the field keeps that empty entry until the next call.
            bodyEntry = new BlackboxStreamCheckEntry();

            if(jsonResultCode.equals(successCode)) {
                // All five values are read with getString from the root object, the same object
                // that holds resultCd.
                bodyEntry.setValue("streamYN", responseJson.getString("streamYN"));
                bodyEntry.setValue("channelNum", responseJson.getString("channelNum"));
                bodyEntry.setValue("streamStatusDetail", responseJson.getString("streamStatusDetail"));
                bodyEntry.setValue("useLiveView", responseJson.getString("useLiveView"));
                bodyEntry.setValue("limitLiveView", responseJson.getString("limitLiveView"));

                BodyInfo.add(bodyEntry);
                // Nulling the field after the add drops this parser's reference, while BodyInfo
                // still holds the entry.
                bodyEntry = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
