/*
 * Turns a terms JSON reply into a header entry plus one entry per term, holding its title and URL.
 * parse() clears both public lists and reads the header first. It then reads the "terms" array
 * only when the result code matches the success code, and returns true whether or not the JSON
 * could be read.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.TermsEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<TermsEntry> BodyInfo = new ArrayList<TermsEntry>();
    private TermsEntry currentEntry = null;
    private String message = "";
    private JSONObject json;
    private String successCode = "000";

    public TermsParser(String message) {
        this.message = message;
    }

    public boolean parse() {
        HeaderInfo.clear();
        BodyInfo.clear();

        try {
            json = new JSONObject(message);
            String resultCode = json.getString("resultCd");

            HeaderEntry header = new HeaderEntry();
            header.setValue("resultCd", json.getString("resultCd"));
            header.setValue("resultType", json.getString("resultType"));
            HeaderInfo.add(header);

            // A non-success code ends parsing here with the header recorded and no terms.
            if (!resultCode.equals(successCode)) {
                return true;
            }

            JSONArray emp = json.getJSONArray("terms");

            // Entries keep array order; an element lacking either key ends the loop, leaving the
            // entries built before it, e.g. two of three when the third has no "AgreeURL".
            for (int i = 0; i < emp.length(); i++) {
                JSONObject  jsonObject = emp.getJSONObject(i);
                currentEntry = new TermsEntry();
                currentEntry.setValue("AgreeTitle", jsonObject.getString("AgreeTitle"));
                currentEntry.setValue("AgreeURL", jsonObject.getString("AgreeURL"));
                BodyInfo.add(currentEntry);
                currentEntry = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }
}
