/*
 * Parses a JSON response whose "blackboxes" array nests a "drivelogs" array in each element,
 * flattening them into one DriveLogEntry per log record. Each entry repeats its blackbox's uuid,
 * nickname and model beside fourteen per-log fields such as dateTime, lat, lng, speed and the
 * event flags. A blackbox with an empty drivelogs array still gets one entry carrying only uuid
 * and nickname. parse() empties both public lists, adds one HeaderEntry, and fills BodyInfo only
 * when resultCd is "000".
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.DriveLogEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveLogParser {

    private String jsonString = "";
    private JSONObject json;
    private DriveLogEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<DriveLogEntry> BodyInfo = new ArrayList<DriveLogEntry>();

    public DriveLogParser(String jsonString)
    {
        this.jsonString = jsonString;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        String resCode = "";

        try {
            json = new JSONObject( jsonString );

            resCode = json.getString("resultCd");
            // Throws if resultType is absent, so HeaderInfo is filled only when both header keys
            // exist.
            json.getString("resultType");

            HeaderEntry entry = new HeaderEntry();
            entry.setValue("resultCd", json.getString("resultCd"));
            entry.setValue("resultType", json.getString("resultType"));

            HeaderInfo.add( entry );

            JSONArray drivelogsobj;

            String bx_uuid;
            String bx_nickname;
            String bx_model;

            JSONObject drivelog;

            if(resCode.equals(resultSuccess)) {
                // Throws if "blackboxes" is missing, leaving HeaderInfo filled and BodyInfo empty.
                JSONArray blackboxes = json.getJSONArray("blackboxes");
                if( blackboxes != null && blackboxes.length() > 0 ) {
                    // Example: two blackboxes, the first with three drivelogs and the second with
                    // an empty array, give four entries in order. These are three full entries for
                    // the first box, then a uuid/nickname-only entry for the second.
                    for( int i = 0; i < blackboxes.length(); i++ ) {
                        bx_uuid = blackboxes.getJSONObject(i).getString("uuid");
                        bx_nickname = blackboxes.getJSONObject(i).getString("nickname");
                        bx_model = blackboxes.getJSONObject(i).getString("model");

                        // A blackbox without a "drivelogs" key throws here and ends the whole
                        // parse. Entries already added for earlier blackboxes remain in BodyInfo.
                        drivelogsobj = blackboxes.getJSONObject(i).getJSONArray("drivelogs");
                        if( drivelogsobj != null && drivelogsobj.length() > 0 ) {
                            for( int j = 0; j < drivelogsobj.length(); j++ ) {
                                drivelog = drivelogsobj.getJSONObject(j);

                                // A fresh entry per log record. The blackbox fields read once in
                                // the outer loop are copied into each one.
                                bodyEntry = new DriveLogEntry();
                                bodyEntry.setValue("uuid", bx_uuid);
                                bodyEntry.setValue("nickname", bx_nickname);
                                bodyEntry.setValue("model", bx_model);
                                bodyEntry.setValue("dateTime", drivelog.getString("dateTime"));
                                bodyEntry.setValue("deviceMode", drivelog.getString("deviceMode"));
                                bodyEntry.setValue("eventType", drivelog.getString("eventType"));
                                bodyEntry.setValue("shockPosition", drivelog.getString("shockPosition"));
                                bodyEntry.setValue("lat", drivelog.getString("lat"));
                                bodyEntry.setValue("lng", drivelog.getString("lng"));
                                bodyEntry.setValue("azimuth", drivelog.getString("azimuth"));
                                bodyEntry.setValue("speed", drivelog.getString("speed"));
                                bodyEntry.setValue("batt", drivelog.getString("batt"));
                                bodyEntry.setValue("gPeak", drivelog.getString("gPeak"));
                                bodyEntry.setValue("suddenStop", drivelog.getString("suddenStop"));
                                bodyEntry.setValue("quickTurn", drivelog.getString("quickTurn"));
                                bodyEntry.setValue("overSpeed", drivelog.getString("overSpeed"));
                                bodyEntry.setValue("driveMode", drivelog.getString("driveMode"));

                                BodyInfo.add(bodyEntry);
                                bodyEntry = null;
                            }
                        } else {
                            // One entry stands for a blackbox with no logs. Model and every log
                            // field are left unset, so only uuid and nickname are present.
                            bodyEntry = new DriveLogEntry();
                            bodyEntry.setValue("uuid", bx_uuid);
                            bodyEntry.setValue("nickname", bx_nickname);
                            BodyInfo.add(bodyEntry);
                            bodyEntry = null;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // True on every path, including after a JSONException that stopped the loops part way.
        return true;
    }
}
