/*
 * Parses a JSON response into one HeaderEntry with resultCd and resultType. When resultCd is
 * "000", it also builds one DeviceNotificationEntry whose seven fields are copied straight from
 * the nested "device" object. HeaderInfo and BodyInfo are public lists that each parse() empties
 * before refilling. parse() returns true on every path.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.DeviceNotificationEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNotificationParser {

    private String jsonString = "";
    private JSONObject json;
    private DeviceNotificationEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<DeviceNotificationEntry> BodyInfo = new ArrayList<DeviceNotificationEntry>();

    public DeviceNotificationParser(String jsonString)
    {
        this.jsonString = jsonString;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        String resCode = "";

        JSONObject device;

        try {
            json = new JSONObject( jsonString );

            resCode = json.getString("resultCd");

            HeaderEntry entry = new HeaderEntry();
            entry.setValue("resultCd", json.getString("resultCd"));
            entry.setValue("resultType", json.getString("resultType"));

            HeaderInfo.add( entry );

            // Created before the result check. For a code other than "000" it is left in bodyEntry
            // and never added to BodyInfo.
            bodyEntry = new DeviceNotificationEntry();
            if(resCode.equals(resultSuccess)) {
                // Each setValue runs as its key is read. A key missing part way through throws
                // after some fields are already set, and that partial entry is not added.
                device = json.getJSONObject("device");

                bodyEntry.setValue("deviceId", device.getString("deviceId"));
                bodyEntry.setValue("pushRegId", device.getString("pushRegId"));
                bodyEntry.setValue("os", device.getString("os"));
                bodyEntry.setValue("notificationYn", device.getString("notificationYn"));
                bodyEntry.setValue("lang", device.getString("lang"));
                bodyEntry.setValue("created", device.getString("created"));
                bodyEntry.setValue("updated", device.getString("updated"));

                BodyInfo.add(bodyEntry);
                bodyEntry = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
