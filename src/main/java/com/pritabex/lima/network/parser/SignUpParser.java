/*
 * Extracts the result code and result type of a sign-up JSON reply into one HeaderEntry, with
 * BodyInfo cleared and left empty. Every path of parse() returns true. A caller therefore judges
 * success from HeaderInfo, which holds nothing if the text fails to parse or a field is absent.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.SignUpEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<SignUpEntry> BodyInfo = new ArrayList<SignUpEntry>();
    private SignUpEntry currentEntry = null;
    private String message = "";
    private JSONObject json;
    private String successCode = "000";

    public SignUpParser(String message) {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }
}
