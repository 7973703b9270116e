/*
 * Wraps a parsed JSON reply so that the inherited AmbaMessage getters read from the JSON instead
 * of the base value map. Because getInt and getString are overridden, inherited calls such as
 * getId, getRetVal and getType resolve against JSON keys. The param accessors accept "param"
 * either as an object or as an array of objects, flattening an array in place the first time a
 * param is read.
 */
package com.pritabex.lima.amba.message;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbaJsonMessage extends AmbaMessage {
    private final JSONObject json;

    public AmbaJsonMessage(JSONObject json) {
        this.json = json;
    }

    // Merges an array of objects under "param" into a single object
    private void flattenParamArray() throws JSONException {
        JSONArray jsonValues = json.getJSONArray("param");

        JSONObject flattened = new JSONObject();
        int objects_count = jsonValues.length();
        for(int i = 0;i<objects_count;i++){
            JSONObject sub_object = jsonValues.getJSONObject(i);
            Iterator<?> keys = sub_object.keys();

            while(keys.hasNext()){
                String key = (String)keys.next();
                // Keys are copied in array order, so a later object overwrites an earlier one with
                // the same key: [{"a":1},{"a":2}] flattens to {"a":2}.
                flattened.put(key, sub_object.get(key));
            }
        }

        // Replacing "param" with the flattened object means later param lookups take the object
        // branch and skip the merge.
        json.put("param", flattened);
    }

    @Override
    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getIntParam(String key) {
        return getIntParam(key, 0);
    }

    public int getIntParam(String key, int defaultValue) {
        try {
            Object param = json.get("param");
            JSONObject jsonParam;
            if (param instanceof JSONArray) {
                flattenParamArray();
                jsonParam = json.getJSONObject("param");
            } else {
                jsonParam = (JSONObject) param;
            }
            return jsonParam.getInt(key);
        } catch (Exception e) {
            // A "param" that is missing or is neither an object nor an array, or that lacks the
            // key, yields defaultValue.
            return defaultValue;
        }
    }

    public JSONObject getJsonParam() {
        try {
            return json.getJSONObject("param");
        } catch (Exception e) {
            return null;
        }
    }

    public String getJsonString() {
        return json.toString();
    }

    @Override
    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public String getStringParam(String key) {
        try {
            Object param = json.get("param");
            JSONObject jsonParam;
            if (param instanceof JSONArray) {
                flattenParamArray();
                jsonParam = json.getJSONObject("param");
            } else {
                jsonParam = (JSONObject) param;
            }
            return jsonParam.getString(key);
        } catch (Exception e) {
            // Unlike getString, which yields "", a missing param, a missing key or an unreadable
            // value yields null here.
            return null;
        }
    }
}
