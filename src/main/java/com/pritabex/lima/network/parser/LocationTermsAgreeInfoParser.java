/*
 * Parses a location-terms agreement response: the header pair goes to HeaderInfo, and on a
 * resultCd equal to successCode a single entry holding locTermsAgreeYn goes to BodyInfo. parse()
 * empties both lists first and returns true on every path.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.LocationTermsAgreeInfoEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTermsAgreeInfoParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<LocationTermsAgreeInfoEntry> BodyInfo = new ArrayList<LocationTermsAgreeInfoEntry>();
    private LocationTermsAgreeInfoEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public LocationTermsAgreeInfoParser(String responseText) {
        this.responseText = responseText;
    }
    public boolean parse() {
        boolean result = true;
        String tempDetailCode;
        HeaderInfo.clear();
        BodyInfo.clear();
        try {
            rootObject = new JSONObject(responseText);
            HeaderEntry header = null;
            tempDetailCode = rootObject.getString("resultCd");
            header = new HeaderEntry();
            header.setValue("resultCd", rootObject.getString("resultCd"));
            header.setValue("resultType", rootObject.getString("resultType"));
            HeaderInfo.add(header);
            // With a non-success code, or when locTermsAgreeYn is missing and getString throws,
            // BodyInfo ends empty while HeaderInfo still holds the result pair.
            if (tempDetailCode.equals(successCode)) {
                currentEntry = new LocationTermsAgreeInfoEntry();
                currentEntry.setValue("locTermsAgreeYn", rootObject.getString("locTermsAgreeYn"));

                BodyInfo.add(currentEntry);
                currentEntry = null;
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception is only logged; a response that fails before the header is added
            // leaves HeaderInfo empty too.
            result = true;
        }
        return result;
    }

}
