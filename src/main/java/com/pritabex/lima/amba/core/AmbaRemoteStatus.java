/*
 * Keeps the latest status reported by the camera, one snapshot per category, in package-visible
 * fields that start null. storeStatus picks a nested class by an exact type string and replaces
 * the previous snapshot of that category with a new, final-field object. Each nested class reads
 * its values from an AmbaJsonMessage in its constructor, mapping some strings to booleans or enums
 * and using fixed fallbacks. The static asIFUnit helpers turn a message straight into a domain
 * object without storing anything.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.model.domain.IFUnitGps;
import com.pritabex.lima.model.domain.IFUnitInfo;
import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.model.domain.IFUnitVehicle;
import com.pritabex.lima.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmbaRemoteStatus {
    private static final String TAG = "AmbaRemoteStatus";
    /**
     * Each field stays null until storeStatus receives its type string, and is replaced whole on
     * each later update.
     */
    WifiInfo wifiInfo;
    Device device;
    Space space;
    System system;
    Gps gps;
    LiveView liveView;
    PhoneId phoneId;
    ModemInfo modemInfo;
    ModemInfoService modemInfoService;
    ModemInfoRSRP modemInfoRsrp;
    ModemInfoUSIM modemInfoUsim;

    /**
     * Snapshot of the "device" status.
     */
    public static class Device {
        public final boolean front;
        public final String liveViewUrl;
        public final int micomVersion;
        public final int channelCount;
        public final int rtspPlayMode;

        public Device(AmbaJsonMessage json) {
            this.liveViewUrl = json.getStringParam("liveview_url");
            this.micomVersion = json.getIntParam("micom_ver");
            this.channelCount = json.getIntParam("channel_num");
            // A single-channel device is always front, whatever preview_ch says; otherwise front
            // holds only for exactly "preview_front".
            if (this.channelCount == 1) {
                this.front = true;
            } else {
                String ch = json.getStringParam("preview_ch");
                this.front = "preview_front".equals(ch);
            }
            // -1 is passed as the fallback mode.
            this.rtspPlayMode = json.getIntParam("rtsp_play_mode", -1);
        }
    }

    /**
     * Reads the message's single unnamed param and keeps the raw JSON text beside it;
     * ModemInfoRSRP and ModemInfoService work the same way.
     */
    public static class ModemInfoUSIM {
        public final String USIM;
        public final String json;

        public ModemInfoUSIM(AmbaJsonMessage json) {
            this.USIM = json.getStringParam();
            this.json = json.getJsonString();
        }
    }

    /**
     * Same shape as ModemInfoUSIM, for the "modem_info.RSRP" update.
     */
    public static class ModemInfoRSRP {
        public final String RSRP;
        public final String json;

        public ModemInfoRSRP(AmbaJsonMessage json) {
            this.RSRP = json.getStringParam();
            this.json = json.getJsonString();
        }
    }

    /**
     * Same shape as ModemInfoUSIM, for the "modem_info.service" update.
     */
    public static class ModemInfoService {
        public final String service;
        public final String json;

        public ModemInfoService(AmbaJsonMessage json) {
            this.service = json.getStringParam();
            this.json = json.getJsonString();
        }
    }

    /**
     * Full modem snapshot: every value is kept as the string sent, with no conversion, plus the
     * raw JSON text.
     */
    public static class ModemInfo {
        public final String model;
        public final String external;
        public final String PLMN;
        public final String service;
        public final String EARFCN;
        public final String RSRP;
        public final String IMEI;
        public final String USIM;
        public final String ICCID;
        public final String MDN;
        public final String IP;
        public final String SWVER;
        public final String json;

        public ModemInfo(AmbaJsonMessage json) {
            this.model = json.getStringParam("model");
            this.external = json.getStringParam("external");
            this.PLMN = json.getStringParam("PLMN");
            this.service = json.getStringParam("service");
            this.EARFCN = json.getStringParam("EARFCN");
            this.RSRP = json.getStringParam("RSRP");
            this.IMEI = json.getStringParam("IMEI");
            this.USIM = json.getStringParam("USIM");
            this.ICCID = json.getStringParam("ICCID");
            this.MDN = json.getStringParam("MDN");
            this.IP = json.getStringParam("IP");
            this.SWVER = json.getStringParam("SWVER");
            this.json = json.getJsonString();
        }
    }

    /**
     * Holds the four strings of the "get_pid" reply as sent.
     */
    public static class PhoneId {
        public final String index;
        public final String ssid;
        public final String password;
        public final String phone_id;

        public PhoneId(AmbaJsonMessage json) {
            this.index = json.getStringParam("index");
            this.ssid = json.getStringParam("ssid");
            this.password = json.getStringParam("password");
            this.phone_id = json.getStringParam("phone_id");
        }
    }

    public static class LiveView {
        public final boolean micEnabled;
        public final String rec;
        public final String gps;
        public final String speed;
        public final String voltage;
        public final String time;

        public LiveView(AmbaJsonMessage json) {
            // The mic counts as enabled only for exactly "on"; null or any other text gives false.
            this.micEnabled = "on".equals(json.getStringParam("mic"));
            this.rec = json.getStringParam("rec_status");
            this.gps = json.getStringParam("gps");
            this.speed = json.getStringParam("speed");
            this.voltage = json.getStringParam("voltage");
            this.time = json.getStringParam("date_time");
        }
    }

    public static class Gps {
        public final int extgps;
        public final Connection connection;
        public final String time;
        public final String speed;
        public final String altitude;
        public final String hdop;
        public final Sensitivity sensitivity;

        public enum Connection {
            Connecting,
            Connected,
            Disconnected,
        }
        public enum Sensitivity {
            Strong,
            Medium,
            Weak,
        }

        /**
         * The conn and sens strings map to enums; the numeric-looking fields stay strings.
         */
        public Gps(AmbaJsonMessage json) {
            this.extgps = json.getIntParam("extgps");
            String str = json.getStringParam("conn");
            // "failed" maps to Disconnected; null or any unknown text falls back to Connecting.
            if ("connected".equals(str)) { this.connection = Connection.Connected; }
            else if ("connecting".equals(str)) { this.connection = Connection.Connecting; }
            else if ("failed".equals(str)) { this.connection = Connection.Disconnected; }
            else { this.connection = Connection.Connecting; }

            this.time = json.getStringParam("time");
            this.speed = json.getStringParam("speed");
            this.altitude = json.getStringParam("altitude");
            this.hdop = json.getStringParam("hdop");

            str = json.getStringParam("sens");
            // Only "strong" and "weak" are recognised; everything else, null included, gives
            // Medium.
            if ("strong".equals(str)) { this.sensitivity = Sensitivity.Strong; }
            else if ("weak".equals(str)) { this.sensitivity = Sensitivity.Weak; }
            else {
                this.sensitivity = Sensitivity.Medium;
            }
        }
    }

    public static class WifiInfo {
        public final String ssid;
        public final String password;

        public WifiInfo(AmbaJsonMessage json) {
            this.ssid = json.getStringParam("ssid");
            this.password = json.getStringParam("password");
        }
    }

    public static class System {
        public final String power;
        public final String recStatus;
        public final boolean sdcardInserted;
        public final boolean rtspOn;
        public final String param_lang;
        public final String [] languages;

        public System(AmbaJsonMessage json) {
            this.power = json.getStringParam("power");
            this.recStatus = json.getStringParam("rec_status");
            // Each flag is true only for its exact string, so a missing value reads as false.
            this.sdcardInserted = "inserted".equals(json.getStringParam("sdcard"));
            this.rtspOn = "on".equals(json.getStringParam("rtsp"));
            this.param_lang = json.getStringParam("lang");

            // The "lang" key is read again, this time as a JSON array. Any exception leaves langs
            // null and selects the fallback. But if the failure comes after the array was
            // allocated, the partly filled array is kept, with null in the unread slots.
            String[] langs = null;
            JSONObject root = json.getJsonParam();
            try {
                JSONArray arr = root.getJSONArray("lang");
                int langCount = arr.length();
                langs = new String[langCount];
                for (int i=0; i<langCount; i++) {
                    langs[i] = arr.getString(i);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            // A fixed five-entry fallback whose positions 2 and 3 are empty strings.
            this.languages = (langs != null) ? langs : new String [] { "en", "fr", "", "", "es" };

            Logger.v(TAG, "Langs: [" + this.languages.length + "] " + this.languages);
        }
    }

    /**
     * Snapshot of the "space" reply, read as two ints.
     */
    public static class Space {
        public final int freeKb;
        public final int totalKb;

        public Space(AmbaJsonMessage json) {
            this.freeKb = json.getIntParam("free");
            this.totalKb = json.getIntParam("total");
        }
    }

    /**
     * Dispatches on the exact, case-sensitive type string; the dotted names update a single modem
     * value without touching the full ModemInfo snapshot.
     */
    void storeStatus(String type, AmbaJsonMessage json) {
        if ("device".equals(type)) {
            this.device = new Device(json);
        } else if ("space".equals(type)) {
            this.space = new Space(json);
        } else if ("system".equals(type)) {
            this.system = new System(json);
        } else if ("wifi_info".equals(type)) {
            this.wifiInfo = new WifiInfo(json);
        } else if ("gps".equals(type)) {
            this.gps = new Gps(json);
        } else if ("get_pid".equals(type)) {
            this.phoneId = new PhoneId(json);
        } else if ("modem_info".equals(type)) {
            this.modemInfo = new ModemInfo(json);
        } else if ("modem_info.service".equals(type)) {
            this.modemInfoService = new ModemInfoService(json);
        } else if ("modem_info.RSRP".equals(type)) {
            this.modemInfoRsrp = new ModemInfoRSRP(json);
        } else if ("modem_info.USIM".equals(type)) {
            this.modemInfoUsim = new ModemInfoUSIM(json);
        } else {
            // Nothing is stored for an unknown type, and the existing snapshots stay as they were.
            Logger.e(TAG, "Is this a bug?? No type: " + type);
        }
    }

    /**
     * Unlike Gps, passes conn and sens through as raw strings, and stores nothing.
     */
    public static IFUnitGps asIFUnitGps(AmbaJsonMessage param) {
        return new IFUnitGps(param.getIntParam("extgps"),
                param.getStringParam("conn"),
                param.getStringParam("sens"),
                param.getStringParam("time"),
                param.getStringParam("speed"),
                param.getStringParam("altitude"),
                param.getStringParam("hdop"));
    }

    /**
     * Maps four int params, in this order, into a vehicle object.
     */
    public static IFUnitVehicle asIFUnitVehicle(AmbaJsonMessage param) {
        return new IFUnitVehicle(param.getIntParam("mode"),
                param.getIntParam("reverse"),
                param.getIntParam("turn"),
                param.getIntParam("odometer"));
    }

    /**
     * Builds an NFC object from one int status and three strings.
     */
    public static IFUnitNfc asIFUnitNfc(AmbaJsonMessage param) {
        return new IFUnitNfc(param.getIntParam("status"),
                param.getStringParam("delivery_date"),
                param.getStringParam("expiration_date"),
                param.getStringParam("chip_id"));
    }

    /**
     * Builds a unit-info object from the name and version params.
     */
    public static IFUnitInfo asIFUnit(AmbaJsonMessage param) {
        return new IFUnitInfo(param.getStringParam("name"),
                param.getStringParam("version"));
    }


}
