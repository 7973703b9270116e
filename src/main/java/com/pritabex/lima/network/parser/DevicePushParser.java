/*
 * Parses a JSON response into one HeaderEntry (resultCd, resultType). When resultCd is "000", it
 * also builds one DevicePushEntry holding the nested "device" object's deviceId, pushRegId, os,
 * notificationYn, lang, created and updated. The public HeaderInfo and BodyInfo lists are emptied
 * at the start of every parse(), so callers read them only after the call returns.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.DevicePushEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePushParser {

    private String jsonString = "";
    private JSONObject json;
    private DevicePushEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<DevicePushEntry> BodyInfo = new ArrayList<DevicePushEntry>();

    public DevicePushParser(String jsonString)
    {
        this.jsonString = jsonString;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        String resCode = "";

        String deviceId = "";
        String pushRegId = "";
        String os = "";
        String notificationYn = "";
        String lang = "";
        String created = "";
        String updated = "";

        JSONObject device;

        try {
            json = new JSONObject( jsonString );

            resCode = json.getString("resultCd");

            HeaderEntry entry = new HeaderEntry();
            entry.setValue("resultCd", json.getString("resultCd"));
            entry.setValue("resultType", json.getString("resultType"));

            HeaderInfo.add( entry );

            // Other codes add no body entry; HeaderInfo alone carries the returned code and type.
            if(resCode.equals(resultSuccess)) {
                // A missing or non-object "device" throws here. Because all seven values are read
                // before the entry is made, any absent field leaves BodyInfo empty.
                device = json.getJSONObject("device");

                deviceId = device.getString("deviceId");
                pushRegId = device.getString("pushRegId");
                os = device.getString("os");
                notificationYn = device.getString("notificationYn");
                lang = device.getString("lang");
                created = device.getString("created");
                updated = device.getString("updated");

                bodyEntry = new DevicePushEntry();
                bodyEntry.setValue("deviceId", deviceId);
                bodyEntry.setValue("pushRegId", pushRegId);
                bodyEntry.setValue("os", os);
                bodyEntry.setValue("notificationYn", notificationYn);
                bodyEntry.setValue("lang", lang);
                bodyEntry.setValue("created", created);
                bodyEntry.setValue("updated", updated);

                BodyInfo.add(bodyEntry);
                bodyEntry = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always true, even when a JSONException was caught and printed.
        return true;
    }
}
