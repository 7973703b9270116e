/*
 * Parses a JSON response into one HeaderEntry (resultCd, resultType). When resultCd is "000", it
 * also builds one DeviceGetEntry from the nested "device" object's deviceId, pushRegId, os,
 * notificationYn, lang, created and updated. Construct it with the response string, call parse(),
 * then read the public HeaderInfo and BodyInfo lists, which every call empties first.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.DeviceGetEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGetParser {

    private String jsonString = "";
    private JSONObject json;
    private DeviceGetEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<DeviceGetEntry> BodyInfo = new ArrayList<DeviceGetEntry>();

    public DeviceGetParser(String jsonString)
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

            // For any other code BodyInfo stays empty, while HeaderInfo still records the code and
            // type.
            if(resCode.equals(resultSuccess)) {
                // Throws if "device" is absent or not an object. All seven fields are read into
                // locals before the entry is built, so a missing field adds nothing to BodyInfo.
                device = json.getJSONObject("device");

                deviceId = device.getString("deviceId");
                pushRegId = device.getString("pushRegId");
                os = device.getString("os");
                notificationYn = device.getString("notificationYn");
                lang = device.getString("lang");
                created = device.getString("created");
                updated = device.getString("updated");

                bodyEntry = new DeviceGetEntry();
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
        // Returns true on every path, including after a caught JSONException.
        return true;
    }
}
