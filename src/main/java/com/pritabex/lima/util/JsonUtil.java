/*
 * Turns string maps and lists of maps into JSON text with org.json, logging both input and output.
 */
package com.pritabex.lima.util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
  private static final String TAG = JsonUtil.class.getSimpleName();

  public static String mapToJsonString(Map<String, String> map) {
    Logger.d(TAG, "mapToJsonString(" + map + ")");
    String result = new JSONObject(map).toString();
    result = replaceJsonchar(result);
    Logger.d(TAG, "result = " + result);
    return result;
  }

  public static String arrayToJsonString(ArrayList<Map<String, String>> array) {
    Logger.d(TAG, "arrayToJsonString(" + array + ")");
    String result = new JSONArray(array).toString();
    Logger.d(TAG, "result = " + result);
    return result;
  }

  public static String replaceJsonchar(String result) {
    // Removes escaped newlines and every backslash, then unquotes nested JSON. For example
    // {"a":"{\"b\":1}"} becomes {"a":"{"b":1}"}, and then "{ becomes { and }" becomes }, giving
    // {"a":{"b":1}}; arrayToJsonString does not apply this step.
    String replace0 = result.replace("\\n", "");
    String replace = replace0.replace("\\", "");
    replace = replace.replace("\"{", "{");
    replace = replace.replace("}\"", "}");
    replace = replace.replace("\"[", "[");
    replace = replace.replace("]\"", "]");

    return replace;
  }
}
