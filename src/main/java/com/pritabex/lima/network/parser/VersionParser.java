/*
 * Reads a version reply into one header entry and one entry holding the "version" value. parse()
 * clears both public lists, then fills them in that order. It always returns true, even when the
 * text cannot be parsed.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.VersionEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<VersionEntry> BodyInfo = new ArrayList<VersionEntry>();
    private VersionEntry currentEntry = null;
    private String message = "";
    private JSONObject json;
    private String successCode = "000";

    public VersionParser(String message) {
        this.message = message;
    }

    public boolean parse() {
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            json = new JSONObject(message);

            HeaderEntry header = new HeaderEntry();
            header.setValue("resultCd", json.getString("resultCd"));
            header.setValue("resultType", json.getString("resultType"));
            HeaderInfo.add(header);

            // No result-code check guards this, so the version is read whatever the code; if the
            // key is absent the header stays while BodyInfo remains empty.
            currentEntry = new VersionEntry();
            currentEntry.setValue("version", json.getString("version"));
            BodyInfo.add(currentEntry);
            currentEntry = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }
}
