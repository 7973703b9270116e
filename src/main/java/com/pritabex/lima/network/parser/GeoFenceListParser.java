/*
 * Turns a JSON geofence-list response into one HeaderEntry (resultCd and resultType) and a list of
 * GeoFenceListEntry rows, one per element of the geofences array. Call parse() after construction;
 * it clears and refills the public HeaderInfo and BodyInfo lists, so they reflect only the latest
 * call. The root-level geofenceYn flag is stored on the first row only. When the array is empty,
 * it goes on a lone row that has no geofence fields.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.GeoFenceListEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceListParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<GeoFenceListEntry> BodyInfo = new ArrayList<GeoFenceListEntry>();
    private GeoFenceListEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    /**
     * Only a resultCd equal to this string lets parse read the geofences array; any other code
     * leaves BodyInfo empty.
     */
    private String successCode = "000";

    public GeoFenceListParser(String responseText) {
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
            currentEntry = new GeoFenceListEntry();

            // getString throws JSONException when geofenceYn is missing, so such a response yields
            // the header but no rows, even with a success code.
            String geofenceYn = rootObject.getString("geofenceYn");
            if (geofenceYn != null) {
                currentEntry.setValue("geofenceYn", rootObject.getString("geofenceYn"));
            }

            if (tempDetailCode.equals(successCode)) {
                JSONArray geofence = rootObject.getJSONArray("geofences");
                if (geofence.length() > 0) {
                    for (int ii = 0; ii < geofence.length(); ii++) {
                        JSONObject geofence_object = geofence.getJSONObject(ii);
                        // the first item reuses the entry that already holds geofenceYn
                        if (ii > 0) currentEntry = new GeoFenceListEntry();

                        currentEntry.setValue("geofenceId", geofence_object.getString("geofenceId"));
                        currentEntry.setValue("uuid", geofence_object.getString("uuid"));
                        currentEntry.setValue("name", geofence_object.getString("name"));
                        currentEntry.setValue("lat", geofence_object.getString("lat"));
                        currentEntry.setValue("lng", geofence_object.getString("lng"));
                        currentEntry.setValue("radius", geofence_object.getString("radius"));
                        currentEntry.setValue("notificationType", geofence_object.getString("notificationType"));
                        currentEntry.setValue("created", geofence_object.getString("created"));
                        BodyInfo.add(currentEntry);
                        // Clearing the field after each add leaves no reference to a stored row;
                        // if a later item throws, the rows added so far stay in BodyInfo.
                        currentEntry = null;
                    }
                } else {
                    // An empty geofences array still produces one row, carrying only geofenceYn,
                    // so BodyInfo has size 1 rather than 0.
                    BodyInfo.add(currentEntry);
                    currentEntry = null;
                }
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed or incomplete response is only logged; parse returns true on every path,
            // so failure shows only through HeaderInfo or BodyInfo contents.
            result = true;
        }
        return result;
    }

}
