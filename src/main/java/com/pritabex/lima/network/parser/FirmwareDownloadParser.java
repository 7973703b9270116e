/*
 * Parses a JSON response keyed by "result" rather than "resultCd", treating "1" as success. Each
 * element of the "fileDownList" array becomes a FirmwareDownloadEntry with modelNm, localId and
 * downPath. parse() returns true only when the code is "1" and every element reads cleanly;
 * otherwise it returns false.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.FirmwareDownloadEntry;
import com.pritabex.lima.network.entry.HeaderEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadParser {

    /**
     * Success value compared against the "result" field.
     */
    public static final String FIRMWARE_DOWNLOAD_RESULT_SUCCESS = "1";

    private String jsonString = "";
    private JSONObject json;
    private FirmwareDownloadEntry bodyEntry;
    private String resultSuccess = "000";

    public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
    public ArrayList<FirmwareDownloadEntry> BodyInfo = new ArrayList<FirmwareDownloadEntry>();

    public FirmwareDownloadParser(String jsonString)
    {
        this.jsonString = jsonString;
    }

    /**
     * Returns the BodyInfo list itself, which the next parse() clears and refills.
     */
    public ArrayList<FirmwareDownloadEntry> getBodyInfo() {
        return BodyInfo;
    }

    public boolean parse()
    {
        HeaderInfo.clear();
        BodyInfo.clear();

        String resCode = "";

        String modelNm = "";
        String localId = "";
        String downPath = "";

        try {

            json = new JSONObject( jsonString );

            resCode = json.getString("result");

            HeaderEntry entry = new HeaderEntry();
            // The header holds only the code, stored under resultCd; resultType is never read
            // here.
            entry.setValue("resultCd", resCode);
            HeaderInfo.add( entry );

            if(FIRMWARE_DOWNLOAD_RESULT_SUCCESS.equals(resCode)) {
                JSONArray bxArray = json.getJSONArray("fileDownList");

                // An empty fileDownList still returns true with BodyInfo empty. A bad element part
                // way through returns false and keeps the entries added before it.
                for( int i = 0; i < bxArray.length(); i++ ) {
                    JSONObject tempobj = bxArray.getJSONObject(i);
                    modelNm = tempobj.getString("modelNm");
                    localId = tempobj.getString("localId");
                    downPath = tempobj.getString("downPath");

                    bodyEntry = new FirmwareDownloadEntry();
                    bodyEntry.setValue("modelNm", modelNm);
                    bodyEntry.setValue("localId", localId);
                    bodyEntry.setValue("downPath", downPath);

                    BodyInfo.add(bodyEntry);
                    bodyEntry = null;
                }
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
