/*
 * Builds one PushAlramGetEntry from a push-notification settings response. blackboxCnt comes from
 * the root object, and the four notification flags come from its nested pushSetting object. The
 * header pair goes to HeaderInfo first. parse() clears both lists, then fills them, and returns
 * true on every path.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.PushAlramGetEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAlramGetParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<PushAlramGetEntry> BodyInfo = new ArrayList<PushAlramGetEntry>();
    private PushAlramGetEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public PushAlramGetParser(String responseText) {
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
                // A missing pushSetting object throws here, before any entry is created, so
                // BodyInfo stays empty.
                JSONObject push_object = rootObject.getJSONObject("pushSetting");

                currentEntry = new PushAlramGetEntry();
                currentEntry.setValue("blackboxCnt", rootObject.getString("blackboxCnt"));
                currentEntry.setValue("geofenceNotiYn", push_object.getString("geofenceNotiYn"));
                currentEntry.setValue("emergencyNotiYn", push_object.getString("emergencyNotiYn"));
                currentEntry.setValue("parkingShockNotiYn2", push_object.getString("parkingShockNotiYn2"));
                currentEntry.setValue("parkingShockNotiYn", push_object.getString("parkingShockNotiYn"));
                BodyInfo.add(currentEntry);
            } else {
                // For a non-success code BodyInfo still gets one element, the current value of
                // currentEntry, which is null unless an earlier call threw after creating an
                // entry, so readers must handle a null row.
                BodyInfo.add(currentEntry);
            }
            currentEntry = null;
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

}
