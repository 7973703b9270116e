/*
 * Parses a service usage response into HeaderInfo and, on a success resultCd, a single
 * ServiceUsageInfoListEntry built from the nested usageInfo object. The entry pairs each usage
 * count with its limit (live view, SOS, downloads, total data) and holds the start and end dates,
 * all kept as strings. parse() clears both lists first and returns true on every path.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.ServiceUsageInfoListEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUsageInfoListParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<ServiceUsageInfoListEntry> BodyInfo = new ArrayList<ServiceUsageInfoListEntry>();
    private ServiceUsageInfoListEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public ServiceUsageInfoListParser(String responseText) {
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
                // getJSONObject throws when usageInfo is missing or not an object, so BodyInfo
                // stays empty while the header is kept.
                JSONObject push_object = rootObject.getJSONObject("usageInfo");

                currentEntry = new ServiceUsageInfoListEntry();
                // Values stay strings with no arithmetic here, so a caller computing what is left,
                // e.g. limitSosNum 5 minus useSosNum 2 giving 3, must convert them itself.
                currentEntry.setValue("startDate", push_object.getString("startDate"));
                currentEntry.setValue("endDate", push_object.getString("endDate"));
                currentEntry.setValue("useLiveView", push_object.getString("useLiveView"));
                currentEntry.setValue("limitLiveView", push_object.getString("limitLiveView"));
                currentEntry.setValue("useSosNum", push_object.getString("useSosNum"));
                currentEntry.setValue("limitSosNum", push_object.getString("limitSosNum"));
                currentEntry.setValue("useDownNum", push_object.getString("useDownNum"));
                currentEntry.setValue("limitDownNum", push_object.getString("limitDownNum"));
                currentEntry.setValue("useTotalData", push_object.getString("useTotalData"));
                currentEntry.setValue("limitTotalData", push_object.getString("limitTotalData"));
                // Added only after all ten getString calls succeed, so BodyInfo holds zero or one
                // complete entry.
                BodyInfo.add(currentEntry);
                currentEntry = null;
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

}
