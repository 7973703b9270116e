/*
 * Builds outgoing command messages as a map of JSON fields and serialises them to UTF-8 JSON
 * bytes. Each message also tracks its send time, its expiry and a response callback. A static
 * session token, set through setToken, is copied into every message built afterwards and also
 * drives a cached tick message. markSendTime must run before isExpired, which reads the stored
 * time, and runResponseBlock later hands the parsed AmbaJsonMessage reply to the registered
 * callback.
 */
package com.pritabex.lima.amba.message;

import android.text.TextUtils;

import com.pritabex.lima.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbaMessage {
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PARAM = "param";
    public static final String KEY_TYPE = "type";
    public static final String KEY_RETVAL = "rval";
    public static final String KEY_FILECNT = "filecnt";

    private static final String logTag = "AmbaMessage";
    /**
     * s_tickMessageBytes and s_token are shared by every message in the process. Constructors copy
     * s_token when they run, so a later token change does not reach messages that already exist.
     */
    protected static byte[] s_tickMessageBytes;
    protected static int s_token = 0;
    /**
     * Expiry limit for isExpired, in milliseconds: 10000 is ten seconds.
     */
    private static final int timeoutMsec = 10000;

    protected AmbaJsonMessage response = null;
    private boolean expirationEnabled = true;
    private AmbaResponseBlock responseBlock = null;
    private HashMap<String, Object> values = null;
    protected Date sentOn = null;
    protected boolean extendsTimeout = true;

    public static byte[] getTickMessageBytes() {
        return s_tickMessageBytes;
    }

    public static void setToken(int token) {
        // The token is stored before the tick message is built because that constructor copies
        // s_token; in the reverse order the tick would carry the previous token.
        s_token = token;

        if (token > 0) {
            s_tickMessageBytes = (new AmbaMessage(AmbaConstant.AMBA_TW_ALIVE_TICK)).toJsonData();
        } else {
            // A token of zero or below clears the cached bytes, so getTickMessageBytes returns
            // null until a positive token is set.
            s_tickMessageBytes = null;
        }
    }

    public interface AmbaResponseBlock {
        void onResponse(AmbaJsonMessage response);
    }

    /**
     * Leaves values null, so a subclass using this constructor must override the getters that read
     * values, as AmbaJsonMessage does.
     */
    protected AmbaMessage() {}

    public AmbaMessage(int msgId) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(KEY_MSG_ID, msgId);
        values.put(KEY_TOKEN, s_token);
        this.values = values;
    }

    public AmbaMessage(int msgId, String param) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(KEY_MSG_ID, msgId);
        values.put(KEY_TOKEN, s_token);
        values.put(KEY_PARAM, param);
        this.values = values;
    }

    @SuppressWarnings("unused")
    public AmbaMessage(int msgId, String param, int list_cnt, JSONArray hotspotInfoArray) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(KEY_MSG_ID, msgId);
        values.put(KEY_TOKEN, s_token);
        values.put(KEY_PARAM, param);
        // The file count is stored as a String, not a number. getInt(KEY_FILECNT) therefore
        // returns 0, while getString returns the digits, for example "3" for a list_cnt of 3.
        values.put(KEY_FILECNT, String.valueOf(list_cnt));

        for(int i=0; i < hotspotInfoArray.length(); i++) {
            try {
                JSONObject hotspotInfoItem = hotspotInfoArray.getJSONObject(i);
                Iterator<?> ssids = hotspotInfoItem.keys();

                while(ssids.hasNext()){
                    String ssid = (String)ssids.next();
                    // Each key of each array object becomes a top-level field. A key equal to
                    // "msg_id", "token", "param" or "filecnt" overwrites that field, and a
                    // repeated key keeps the value from the later object.
                    values.put(ssid, hotspotInfoItem.getString(ssid));
                }
            } catch (JSONException e) {
                // A failing element is skipped and the loop continues with the next one; any keys
                // already copied from that element stay in the map.
                e.printStackTrace();
            }
        }

        this.values = values;
    }

    public AmbaMessage(int msgId, String param, String type) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(KEY_MSG_ID, msgId);
        values.put(KEY_TOKEN, s_token);
        values.put(KEY_PARAM, param);
        values.put(KEY_TYPE, type);
        this.values = values;
    }

    /**
     * putAll overwrites fields that share a key, including msg_id and token.
     */
    public void addProperties(HashMap<String, Object> properties) {
        this.values.putAll(properties);
    }

    public boolean doesExtendTimeout() {
        return extendsTimeout;
    }

    public int getId() {
        return getInt(KEY_MSG_ID);
    }

    /**
     * Any value that is absent or not an Integer reads as 0. A null fails with a
     * NullPointerException when unboxed and a String fails the cast, and both exceptions are
     * caught.
     */
    public int getInt(String key) {
        try {
            return (Integer) values.get(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getIntParam() {
        return getInt(KEY_PARAM);
    }

    protected String getMessageName() {
        int msgId = getId();

        if (msgId == AmbaConstant.AMBA_NOTIFICATION)
            return "AMBA_NOTIFICATION(" + AmbaConstant.AMBA_NOTIFICATION + ")";
        else if (msgId == AmbaConstant.AMBA_START_SESSION)
            return "AMBA_START_SESSION(" + AmbaConstant.AMBA_START_SESSION + ")";
        else if (msgId == AmbaConstant.AMBA_STOP_SESSION)
            return "AMBA_STOP_SESSION(" + AmbaConstant.AMBA_STOP_SESSION + ")";
        else if (msgId == AmbaConstant.AMBA_RESETVF)
            return "AMBA_RESETVF(" + AmbaConstant.AMBA_RESETVF + ")";
        else if (msgId == AmbaConstant.AMBA_STOP_VF)
            return "AMBA_STOP_VF(" + AmbaConstant.AMBA_STOP_VF + ")";
        else if (msgId == AmbaConstant.AMBA_RECORD_START)
            return "AMBA_RECORD_START(" + AmbaConstant.AMBA_RECORD_START + ")";
        else if (msgId == AmbaConstant.AMBA_RECORD_STOP)
            return "AMBA_RECORD_STOP(" + AmbaConstant.AMBA_RECORD_STOP + ")";
        else if (msgId == AmbaConstant.AMBA_GET_MEDIAINFO)
            return "AMBA_GET_MEDIAINFO(" + AmbaConstant.AMBA_GET_MEDIAINFO + ")";
        else if (msgId == AmbaConstant.AMBA_WIFI_RESTART)
            return "AMBA_WIFI_RESTART(" + AmbaConstant.AMBA_WIFI_RESTART + ")";
        else if (msgId == AmbaConstant.AMBA_SET_WIFI_SETTING)
            return "AMBA_SET_WIFI_SETTING(" + AmbaConstant.AMBA_SET_WIFI_SETTING
                    + ")";
        else if (msgId == AmbaConstant.AMBA_GET_WIFI_SETTING)
            return "AMBA_GET_WIFI_SETTING(" + AmbaConstant.AMBA_GET_WIFI_SETTING
                    + ")";
        else if (msgId == AmbaConstant.AMBA_LS)
            return "AMBA_LS(" + AmbaConstant.AMBA_LS + ")";
        else if (msgId == AmbaConstant.AMBA_CD)
            return "AMBA_CD(" + AmbaConstant.AMBA_CD + ")";
        else if (msgId == AmbaConstant.AMBA_GET_FILE)
            return "AMBA_GET_FILE(" + AmbaConstant.AMBA_GET_FILE + ")";
        else if (msgId == AmbaConstant.AMBA_PUT_FILE)
            return "AMBA_PUT_FILE(" + AmbaConstant.AMBA_PUT_FILE + ")";
        else if (msgId == AmbaConstant.AMBA_CANCEL_FILE_XFER)
            return "AMBA_CANCEL_FILE_XFER(" + AmbaConstant.AMBA_CANCEL_FILE_XFER
                    + ")";
        else if (msgId == AmbaConstant.AMBA_BURNIN_FW)
            return "AMBA_BURNIN_FW(" + AmbaConstant.AMBA_BURNIN_FW + ")";
        else if (msgId == AmbaConstant.AMBA_TW_SET_STATUS)
            return "AMBA_TW_SET_STATUS(" + AmbaConstant.AMBA_TW_SET_STATUS + ")";
        else if (msgId == AmbaConstant.AMBA_TW_GET_STATUS)
            return "AMBA_TW_GET_STATUS(" + AmbaConstant.AMBA_TW_GET_STATUS + ")";
        else if (msgId == AmbaConstant.AMBA_TW_ALIVE_TICK)
            return "AMBA_TW_ALIVE_TICK(" + AmbaConstant.AMBA_TW_ALIVE_TICK + ")";
        else if (msgId == AmbaConstant.AMBA_TW_APP_CONNECT)
            return "AMBA_TW_APP_CONNECT(" + AmbaConstant.AMBA_TW_APP_CONNECT
                    + ")";
        else if (msgId == AmbaConstant.AMBA_TW_APP_DISCONNECT)
            return "AMBA_TW_APP_DISCONNECT("
                    + AmbaConstant.AMBA_TW_APP_DISCONNECT + ")";
        else if (msgId == AmbaConstant.AMBA_TW_APP_SWITCH_TO_MAIN)
            return "AMBA_TW_APP_SWITCH_TO_MAIN("
                    + AmbaConstant.AMBA_TW_APP_SWITCH_TO_MAIN + ")";
        else if (msgId == AmbaConstant.AMBA_TW_APP_SWITCH_TO_SUB)
            return "AMBA_TW_APP_SWITCH_TO_SUB("
                    + AmbaConstant.AMBA_TW_APP_SWITCH_TO_SUB + ")";
        else if (msgId == AmbaConstant.AMBA_TW_WIFI_RESTART)
            return "AMBA_TW_WIFI_RESTART(" + AmbaConstant.AMBA_TW_WIFI_RESTART
                    + ")";
        else if (msgId == AmbaConstant.AMBA_SET_CLNT_INFO)
            return "AMBA_SET_CLNT_INFO(" + AmbaConstant.AMBA_SET_CLNT_INFO
                    + ")";
        // Any id not tested above gets this fallback, for example a message with no msg_id reads
        // as id 0 and gives "MsgId(0)".
        return "MsgId(" + msgId + ")";
    }

    public int getRetVal() {
        return getInt(KEY_RETVAL);
    }

    public String getString(String key) {
        try {
            String value = (String)values.get(key);

            // A missing key reads as "", and a non-String value throws ClassCastException on the
            // cast, which is caught and also yields "".
            return (value == null) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public String getStringParam() {
        return getString(KEY_PARAM);
    }

    public String getType() {
        return getString(KEY_TYPE);
    }

    public boolean isExpired() {
        if (!expirationEnabled)
            return false;

        // sentOn is null until markSendTime runs, so calling this earlier with expiration enabled
        // throws a NullPointerException. The elapsed milliseconds must exceed 10000: a message
        // sent 10000 ms ago gives false, and one sent 10001 ms ago gives true.
        return (int)(new Date().getTime() - sentOn.getTime()) > timeoutMsec;
    }

    public void markSendTime() {
        sentOn = new Date();
    }

    public void runResponseBlock(AmbaJsonMessage response) {
        // The response is stored before any check, so it is kept even when no block is set or the
        // reply is ignored.
        this.response = response;

        if (responseBlock == null) {
            Logger.v(logTag, "Response block is null for response: " + response);
        } else {
            // getType on the reply reads its JSON "type" key through the overridden getString.
            // Replies of type "phone_id_set" are logged and not delivered.
            if (TextUtils.equals(response.getType(), AmbaConstant.STATUS_PHOEN_ID_SET)) {
                Logger.v(logTag, "Ignore: " + response);
            } else {
                Logger.v(logTag, "Running response block for: " + response);
                responseBlock.onResponse(response);
            }
        }
    }

    public void setExpiration(boolean enabled) {
        expirationEnabled = enabled;
    }

    public void setExtendsTimeout(boolean extendsTimeout) {
        this.extendsTimeout = extendsTimeout;
    }

    public void setResponseBlock(AmbaResponseBlock responseBlock) {
        this.responseBlock = responseBlock;
    }

    public final byte[] toJsonData() {
        JSONObject jsonObject = new JSONObject(values);

        try {
            //noinspection CharsetObjectCanBeUsed
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the encoding fails, the result is the two bytes of an empty JSON object, "{}".
            return new byte[] { '{', '}' };
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getMessageName());

        // rval is always printed, as 0 when absent. param and type are added only when non-empty,
        // so a param stored as an Integer, which getString reads as "", is left out.
        int rval = getRetVal();
        builder.append(" rval:").append(rval);

        String param = getStringParam();
        if (!param.isEmpty()) {
            builder.append(" param:").append(param);
        }

        String type = getType();
        if (!type.isEmpty()) {
            builder.append(" type:").append(type);
        }

        if (!doesExtendTimeout()) {
            builder.append(" Not extending timeout");
        }

        return builder.toString();
    }
}
