/*
 * Holds the shared constants of the Amba message layer: fixed file paths, integer message ids,
 * parameter strings, status and notification keywords, timeouts and port numbers. AmbaMessage
 * places the ids under "msg_id" when it builds a request and names them in its log text. It also
 * compares response types against a status keyword, so changing a value here changes what is sent
 * and what is recognised in replies.
 */
package com.pritabex.lima.amba.message;

public class AmbaConstant {

    /**
     * Reading and writing the configuration use two different absolute paths, so the two constants
     * are not interchangeable.
     */
    public static final String CONFIG_PATH_FOR_READ = "/tmp/SD0/SETTING/setup.cfg";
    public static final String CONFIG_PATH_FOR_WRITE = "/tmp/FL0/__tmp_setup.cfg";
    /**
     * Both firmware upload directories end in a slash, so a file name can be concatenated onto
     * them directly.
     */
    public static final String FIRMWARE_UPLOAD_SETTING_PATH = "/tmp/SD0/SETTING/";
    public static final String T700_FIRMWARE_UPLOAD_SETTING_PATH = "/tmp/SD0/.TWSYS/";
    public static final String FILELIST_PATH = "/tmp/FL0/list.txt";
    public static final String HOTSPOT_LIST_PATH = "/tmp/FL0/wifi_hotspot.txt";
    public static final String PHONE_ID_LIST_PATH = "/tmp/FL0/phone_id.txt";

    /**
     * Message ids are plain ints matched with == in AmbaMessage.getMessageName. Any id that method
     * does not test is logged only as "MsgId(n)", so a new id needs its own branch there to get a
     * readable name.
     */
    public static final int AMBA_START_SESSION = 257;
    public static final int AMBA_STOP_SESSION = 258;
    public static final int AMBA_RESETVF = 259;
    public static final int AMBA_STOP_VF = 260;
    public static final int AMBA_SET_CLNT_INFO = 261;
    public static final int AMBA_RECORD_START = 513;
    public static final int AMBA_RECORD_STOP = 514;
    public static final int AMBA_GET_MEDIAINFO = 1026;
    public static final int AMBA_WIFI_RESTART = 1537;
    public static final int AMBA_SET_WIFI_SETTING = 1538;
    public static final int AMBA_GET_WIFI_SETTING = 1539;
    public static final int AMBA_LS = 1282;
    public static final int AMBA_CD = 1283;
    public static final int AMBA_PWD = 1285;
    public static final int AMBA_GET_FILE = 1285;
    public static final int AMBA_PUT_FILE = 1286;
    public static final int AMBA_CANCEL_FILE_XFER = 1287;
    public static final int AMBA_NOTIFICATION = 7;
    public static final int AMBA_BURNIN_FW = 8;
    /**
     * The ids from 2049 to 2056 run consecutively. AMBA_TW_ALIVE_TICK is the id
     * AmbaMessage.setToken uses to prebuild the cached tick message bytes whenever a positive
     * token is set.
     */
    public static final int AMBA_TW_SET_STATUS = 2049;
    public static final int AMBA_TW_GET_STATUS = 2050;
    public static final int AMBA_TW_ALIVE_TICK = 2051;
    public static final int AMBA_TW_APP_CONNECT = 2052;
    public static final int AMBA_TW_APP_DISCONNECT = 2053;
    public static final int AMBA_TW_APP_SWITCH_TO_MAIN = 2054;
    public static final int AMBA_TW_APP_SWITCH_TO_SUB = 2055;
    public static final int AMBA_TW_WIFI_RESTART = 2056;

    /**
     * These strings are sent or matched as exact text, including the space inside "bytes sent".
     */
    public static final String PARAM_RESETVF_NONE_FORCE = "none_force";
    public static final String PARAM_BYTES_SENT = "bytes sent";
    public static final String PARAM_CHECKSUM = "md5sum";
    public static final String PARAM_LIST_COUNT = "list_cnt";
    /**
     * Some status values carry a semicolon, either between a keyword and its value as in
     * "wifi_mode;ap" or at the end as in "wifi_set;". A value concatenated onto a constant with a
     * trailing semicolon therefore needs no separator of its own.
     */
    public static final String STATUS_WIFI_MODE_AP = "wifi_mode;ap";
    public static final String STATUS_WIFI_MODE_STA = "wifi_mode;sta";
    public static final String STATUS_WIFI_INFO = "wifi_info";
    public static final String STATUS_AP_INFO = "ap_info";
    public static final String STATUS_WIFI_PREFIX = "wifi_set;";
    public static final String STATUS_FRONT_ONLY = "front_only";
    public static final String STATUS_GPS = "gps";
    public static final String STATUS_DEVICE = "device";
    public static final String STATUS_SYSTEM = "system";
    public static final String STATUS_CONFIG_INIT = "cfg_init";
    public static final String STATUS_CONFIG_SET = "cfg_set;";
    public static final String STATUS_SET_TIME = "set_time;";
    public static final String STATUS_SYSTEM_RESET = "system_reset";
    public static final String STATUS_GPS_RESET = "gps_reset";
    public static final String STATUS_ADAS_RESET = "adas_reset";
    public static final String STATUS_CHANNEL_FRONT = "preview_front";
    public static final String STATUS_CHANNEL_REAR = "preview_rear";
    public static final String STATUS_VOICE_REC_ON = "voice_rec;on";
    public static final String STATUS_VOICE_REC_OFF = "voice_rec;off";
    public static final String STATUS_BURN_FW = "fwup";
    public static final String STATUS_FORMAT = "format";
    public static final String STATUS_MODEM_INFO = "modem_info";
    public static final String STATUS_MODEM_INFO_SERVICE = "modem_info.service";
    public static final String STATUS_MODEM_INFO_USIM = "modem_info.USIM";
    public static final String STATUS_MODEM_INFO_RSRP = "modem_info.RSRP";
    public static final String STATUS_PHONE_ID_GET = "phone_id_info";
    /**
     * This is the status type AmbaMessage.runResponseBlock checks: a reply whose type is
     * "phone_id_set" is logged and never handed to the response block.
     */
    public static final String STATUS_PHOEN_ID_SET = "phone_id_set";
    public static final String STATUS_DELETE_DUALSAVE = "ds_del";
    public static final String STATUS_COPY_DUALSAVE = "ds_copy";
    public static final String STATUS_LIVEVIEW = "liveview";
    public static final String STATUS_RTSP_ON = "rtsp;on";
    public static final String STATUS_RTSP_OFF = "rtsp;off";
    public static final String STATUS_FILELIST_PREFIX = "filelist;";
    public static final String STATUS_DELFILE_PREFIX = "delfile_index;";
    public static final String STATUS_SPACE = "space";

    // Hotspot
    public static final String STATUS_HOTSPOT_INFO = "hotspot_info";
    public static final String STATUS_HOTSPOT_ADD = "hotspot_add";
    public static final String STATUS_HOTSPOT_DEL = "hotspot_del";
    public static final String STATUS_HOTSPOT_RENAME = "hotspot_rename";
    public static final String STATUS_HOTSPOT_INDEX = "hotspot_index";
    public static final String STATUS_HOTSPOT_ALL_DEL = "hotspot_all_del";

    // Notifications
    public static final String NOTIFICATION_GET_FILE_FAIL = "get_file_fail";
    public static final String NOTIFICATION_FILE_COMPLETE = "get_file_complete";
    public static final String NOTIFICATION_PUT_FILE_COMPLETE = "put_file_complete";
    public static final String NOTIFICATION_PUT_FILE_FAIL = "put_file_fail";
    public static final String NOTIFICATION_SHUTDOWN = "shutdown";
    public static final String NOTIFICATION_REAR_CAM_DISCONNECTION = "rear_cam_discon";
    public static final String NOTIFICATION_PARKING_ENTRY = "parking_entry";
    public static final String NOTIFICATION_WIFI_OFF = "wifi_off";

    public static final String RES_DOWNLOAD_KEY_SIZE = "size";

    /**
     * CONNECT_TIMEOUT_MSEC is in milliseconds, so 3000 is three seconds, while the three
     * TIMEOUT_MINUTES values are in minutes. One minute is 60000 milliseconds, so mixing the two
     * units gives a timeout off by that factor.
     */
    public static final int CONNECT_TIMEOUT_MSEC = 3000;
    public static final int TIMEOUT_MINUTES_NORMAL = 2;
    public static final int TIMEOUT_MINUTES_MEDIUM = 5;
    public static final int TIMEOUT_MINUTES_LONG = 10;
    /**
     * 1048576 equals 1024 × 1024.
     */
    public static final int MEMORY_DOWNLOAD_THRESHOULD = 1048576;
    /**
     * Commands and data use two distinct port numbers.
     */
    public static final int AMBA_COMMAND_PORT = 7878;
    public static final int AMBA_DATA_PORT = 8787;
    public static final String CLIENT_TYPE = "TCP";
    public static final int DOWNLOADER_FREE_SPACE_MULTIPLIER = 5;
}
