/*
 * Parses a JSON response into one HeaderEntry carrying resultCd and resultType. When resultCd is
 * "000", it also builds one DeviceLangEntry copied from the nested "device" object's seven fields:
 * deviceId, pushRegId, os, notificationYn, lang, created and updated. HeaderInfo and BodyInfo are
 * public lists that each parse() empties before filling, so read them after the call.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.DeviceLangEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLangParser {

    private String jsonString = "";
    private JSONObject json;
    private DeviceLangEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<DeviceLangEntry> BodyInfo = new ArrayList<DeviceLangEntry>();

    public DeviceLangParser(String jsonString)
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

            // Any other code leaves BodyInfo empty; only the header records what came back.
            if(resCode.equals(resultSuccess)) {
                // Throws if "device" is missing or not an object. Every field is read before the
                // entry exists, so one absent key means nothing is added to BodyInfo.
                device = json.getJSONObject("device");

                deviceId = device.getString("deviceId");
                pushRegId = device.getString("pushRegId");
                os = device.getString("os");
                notificationYn = device.getString("notificationYn");
                lang = device.getString("lang");
                created = device.getString("created");
                updated = device.getString("updated");

                bodyEntry = new DeviceLangEntry();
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
        // True is returned whether or not a JSONException was caught.
        return true;
    }
}
