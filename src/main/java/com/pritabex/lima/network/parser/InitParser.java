/*
 * Parses an initialization response into one HeaderEntry and, when resultCd equals successCode,
 * one InitEntry with version, key, salt and accountLeaveYn copied as strings from the root object.
 * parse() clears both public lists first, so they hold only the latest call's result, and it
 * returns true on every path.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.InitEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InitParser {
    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<InitEntry> BodyInfo = new ArrayList<InitEntry>();
    private InitEntry currentEntry = null;
    private JSONObject rootObject = null;
    private String responseText = "";
    private String successCode = "000";

    public InitParser(String responseText) {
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
            // Any other result code leaves BodyInfo empty while HeaderInfo still carries the code.
            if (tempDetailCode.equals(successCode)) {
                currentEntry = new InitEntry();

                currentEntry.setValue("version", rootObject.getString("version"));
                currentEntry.setValue("key", rootObject.getString("key"));
                currentEntry.setValue("salt", rootObject.getString("salt"));
                currentEntry.setValue("accountLeaveYn", rootObject.getString("accountLeaveYn"));
                // If any of the four fields is missing, getString throws before this add, so
                // BodyInfo stays empty rather than holding a half-filled entry.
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
