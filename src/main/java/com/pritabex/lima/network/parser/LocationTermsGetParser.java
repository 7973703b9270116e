/*
 * Converts a location-terms list response into HeaderInfo plus one LocationTermsGetEntry per
 * element of locTermsList, each holding termsCode, termsTitle, termsUrl and version as strings.
 * Rows keep the array order. parse() clears both lists at the start, so calling it twice on the
 * same text gives the same contents rather than duplicates.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.LocationTermsGetEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationTermsGetParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<LocationTermsGetEntry> BodyInfo = new ArrayList<LocationTermsGetEntry>();
    private LocationTermsGetEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public LocationTermsGetParser(String responseText) {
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
            if (tempDetailCode.equals(successCode)) {
                // getJSONArray throws JSONException when locTermsList is missing or not an array,
                // which ends parsing with the header present and BodyInfo empty.
                JSONArray locTermsItem = rootObject.getJSONArray("locTermsList");
                if (locTermsItem != null) {
                    if (locTermsItem.length() > 0) {
                        // Items are added one by one, so if item kk lacks a field, items 0 to kk-1
                        // stay in BodyInfo; for example a three-item list failing on its second
                        // item leaves one row.
                        for (int kk = 0; kk < locTermsItem.length(); kk++) {
                            JSONObject locTermsItem_object = locTermsItem.getJSONObject(kk);
                            currentEntry = new LocationTermsGetEntry();
                            currentEntry.setValue("termsCode", locTermsItem_object.getString("termsCode"));
                            currentEntry.setValue("termsTitle", locTermsItem_object.getString("termsTitle"));
                            currentEntry.setValue("termsUrl", locTermsItem_object.getString("termsUrl"));
                            currentEntry.setValue("version", locTermsItem_object.getString("version"));

                            BodyInfo.add(currentEntry);
                            currentEntry = null;
                        }
                    }
                }
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            // Failures are only printed; the method still returns true.
            result = true;
        }
        return result;
    }

}
