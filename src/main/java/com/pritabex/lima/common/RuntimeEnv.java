/*
 * Keeps app-wide settings for the dashcam app in the default SharedPreferences behind one lazily
 * created instance. getInstance runs init on a new instance before returning it; init binds the
 * preferences object, sets the config and log paths and loads the font. Most getters read straight
 * from preferences, and most setters go through the savePref overloads, which commit each write at
 * once. A few values, such as the live view URL and typeface, live only in memory. Popup flags are
 * mirrored in fields that are reloaded on every query, and the model and UUID setters also keep
 * the previously connected device as a second entry.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.util.Logger;

import java.util.Locale;

public class RuntimeEnv {
    /**
     * Null until the first getInstance call creates it; reused for every later call.
     */
    private static RuntimeEnv instance;
    private static final String DB_VERSION_KEY = "db_version";
    private static final String FCM_ID_KEY = "fcm_id";
    private static final String FCM_REG_APP_VERSION_KEY = "fcm_reg_app_version";
    private static final String GCM_ID_KEY = "gcm_id";
    private static final String GCM_REG_APP_VERSION_KEY = "gcm_reg_app_version";
    private static final String NEW_NOTIFICATION_KEY = "is_new_notification";
    private static final String SAVED_SSID_KEY = "saved_ssid";
    private static final String SAVED_SSID_PASSWORD_KEY = "saved_ssid_password";
    private static final String SAVED_BSSID_KEY = "saved_bssid";
    private static final String SAVED_NETWORK_SETUP_KEY = "saved_netwokr_setup";
    private static final String POPUP_ADAS_AND_REC_KEY = "popup_adas_and_rec";
    private static final String POPUP_WIFI_CONFIG_NOTI_KEY = "popup_wifi_config_noti";
    private static final String SESSION_ID_KEY = "session_id";
    private static final String EMAIL_ID_KEY = "email_id";
    private static final String EMAIL_PASSWORD_KEY = "email_password";

    /**
     * Public so callers can pass these keys to getBooleanPref and savePref directly; of these,
     * only the driving-shock key has its own getter and setter here.
     */
    public static final String PREF_NOTIFICATION_DRIVING_SHOCK = "notification_driving_shock";
    public static final String PREF_NOTIFICATION_PARKING_SHOCK = "notification_parking_shock";
    public static final String PREF_NOTIFICATION_PARKING_BIG_SHOCK = "notification_parking_big_shock";
    public static final String PREF_NOTIFICATION_GEOFENCE = "notification_geofence";
    public static final String PREF_NOTIFICATION_FIRMWARE = "notification_firmware";

    private static final String APP_VERSION_KEY = "app_version";
    private static final String SEPARATOR_KEY_KEY = "key";
    private static final String SALT_KEY = "salt";
    private static final String UUID_KEY = "uuid";
    private static final String NICKNAME_KEY = "nickname";
    private static final String LDWS_LINE_YN_KEY = "ldwslineyn";
    private static final String MODEL_KEY = "model";
    private static final String SAFE_VERSION_KEY = "safeversion";
    private static final String SECOND_UUID_KEY = "second_uuid";
    private static final String SECOND_MODEL_KEY = "second_model";
    private static final String SECURITY_KEY_KEY = "security_key";
    private static final String GEOFENCE_MONITORING_KEY = "geofence_monitoring_yn";
    private static final String DEVICE_UUID_KEY = "device_uuid";
    private static final String POPUP_WIFI_RESTRICT_KEY = "popup_wifi_restrict";
    private static final String LATEST_MENU_KEY = "latest_menu";
    private static final String HELP_GUIDE_KEY = "help_guide";
    private static final String LIVE_VIEW_ADAS_RESTRICT_POPUP_KEY = "live_view_adas_restrice_popup";
    private static final String RESET_SETUP_CFG_KEY = "reset.setup.cfg";

    private static final String TAG = "RuntimeEnv";

    /* Popup */
    public enum DisabledPopup {
        ADAS_AND_RECORDING,
        /**
         * Has no stored flag, so isPopupDisabled returns false for it and setPopupDisable ignores
         * it.
         */
        FAST_CONNECTION,
        WIFI_CONFIG_NOTI,
        LIVE_VIEW_ADAS_RESTRICT
    }

    /**
     * Bound in init, which getInstance runs before handing out a new instance; every getter and
     * savePref overload uses it.
     */
    private SharedPreferences prefs = null;

    /**
     * In-memory copies of flags stored in prefs; isPopupDisabled reloads them and savePref()
     * writes all three back.
     */
    private boolean adasAndRecPopupDisabled = false;
    private boolean wifiConfigPopupDisabled = false;

    private Typeface typeface = null;

    /**
     * Where a setter fills one of these fields, the matching getter still reads preferences, so
     * the field does not change what the getter returns.
     */
    private String ssid = "";
    private String ssidPassword = "";
    private String bssid = "";
    private String fcmRegIdCache = "";
    private String gcmRegIdCache = "";
    private String nicknameCache = "";

    private String networkSetup = "";

    private String separatorKey = "";
    private String encryptionSalt = "";

    private String serverAppVersion = "";

    private String uuid = "";
    private String emailPasswordCache = "";

    private String modelId = "";

    private String secUuid = "";

    private String secModelId = "";

    private boolean monitoringGeofence = false;

    /**
     * Held in memory only and never persisted; null until setLiveviewUrl runs and gone when the
     * process ends.
     */
    private String liveviewUrl = null;

    private String serverKeyCache = null;

    /**
     * Default path, replaced in init by setup.cfg inside the app's internal files directory.
     */
    private String localConfigPath = "/sdcard/setup.cfg";

    /**
     * Null until init sets it to a tiger_log folder under external storage.
     */
    private String logDir = null;

    private boolean liveViewAdasRestrictPopupDisabled = false;

    private RuntimeEnv() {
    }

    // Keeps the previously connected model as the second model
    private void updateSecModelId(String currentModel) {
        // With stored current model A and second B: an argument of A returns at once; B swaps so A
        // becomes second; C makes A the second. Both reads go through the getters, so a stored
        // BLACK_M1G is compared as M1.
        String curModel = getModelId();
        String secModel = getSecModelID();

        if (TextUtils.equals(curModel, currentModel)) {
            return;
        }

        if (TextUtils.equals(secModel, currentModel)) {
            setSecModelId(curModel);
        } else if (TextUtils.isEmpty(secModel)) {
            setSecModelId(currentModel);
        } else if (!TextUtils.isEmpty(curModel)) {
            setSecModelId(curModel);
        }
    }

    // Keeps the previously connected device UUID as the second UUID
    private void updateSecUuid(String currentUUID) {
        // Same rules as updateSecModelId, applied to the raw stored UUID strings with no name
        // mapping.
        String curUUID = getUUID();
        String secUUID = getSecUUID();

        if (TextUtils.equals(curUUID, currentUUID)) {
            return;
        }

        if (TextUtils.equals(secUUID, currentUUID)) {
            setSecUUID(curUUID);
        } else if (TextUtils.isEmpty(secUUID)) {
            setSecUUID(currentUUID);
        } else if (!TextUtils.isEmpty(curUUID)) {
            setSecUUID(curUUID);
        }
    }

    private void init(final Context appContext) {
        // Must be bound first, because loadPopupFlags on the next line reads from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        loadPopupFlags();

        appContext.getResources().getDisplayMetrics();
        localConfigPath = appContext.getFilesDir() + "/setup.cfg";
        logDir = Environment.getExternalStorageDirectory() + "/tiger_log";

        // Japanese locales get the mplush1p font and every other language inavi_rixgo; chosen
        // once, so a later locale change does not switch it.
        typeface = ResourcesCompat.getFont(appContext, Locale.getDefault().getLanguage().equals("ja") ? R.font.mplush1p : R.font.inavi_rixgo);
    }

    /**
     * Each flag defaults to false when its key is absent.
     */
    private void loadPopupFlags() {
        adasAndRecPopupDisabled = prefs.getBoolean(POPUP_ADAS_AND_REC_KEY, false);
        wifiConfigPopupDisabled = prefs.getBoolean(POPUP_WIFI_CONFIG_NOTI_KEY, false);
        liveViewAdasRestrictPopupDisabled = prefs.getBoolean(LIVE_VIEW_ADAS_RESTRICT_POPUP_KEY, false);
    }

    /**
     * The context is only used on the first call, to set up preferences, paths and font; later
     * calls ignore it.
     */
    public static RuntimeEnv getInstance(Context context) {
        if (instance == null) {
            instance = new RuntimeEnv();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Clears login data by writing empty strings rather than removing keys, so the getters then
     * return empty. It then asks the database manager to delete all notifications, using the
     * application context rather than the one given to getInstance.
     */
    public void deleteLogoutPref(){
        setSessionId("");
        setEmailId("");
        setEmailPassword("");
        setNickname("");
        DatabaseManager.getSingleton(DashcamApplication.getContext()).requestDataBase(RequestTypeDb.deleteNotification,"ALL");
    }


    /**
     * Generic boolean read; an absent key gives false.
     */
    public boolean getBooleanPref(String key) {
        return prefs.getBoolean(key, false);
    }

    public String getDeviceUUID() {
        return prefs.getString(DEVICE_UUID_KEY, "");
    }

    public String getSSID() {
        return prefs.getString(SAVED_SSID_KEY, "");
    }

    public String getSSIDPassword() {
        return prefs.getString(SAVED_SSID_PASSWORD_KEY, "");
    }

    public String getBSSID() {
        return prefs.getString(SAVED_BSSID_KEY, "");
    }

    public String getFCMRegId() {
        return prefs.getString(FCM_ID_KEY, "");
    }

    /**
     * Returns a boxed Boolean, but never null, because the default false applies.
     */
    public Boolean getDrivingShock()
    {
        return prefs.getBoolean(PREF_NOTIFICATION_DRIVING_SHOCK,false);
    }

    public String getEmailId(){
        return prefs.getString(EMAIL_ID_KEY, "");
    }

    public String getEmailPasswrod(){
        return prefs.getString(EMAIL_PASSWORD_KEY, "");
    }

    public String getFCMRegAppVersion() {
        return prefs.getString(FCM_REG_APP_VERSION_KEY, "");
    }

    public String getGCMRegAppVersion() {
        return prefs.getString(GCM_REG_APP_VERSION_KEY, "");
    }
    public boolean getIsNewNotification() {
        return prefs.getBoolean(NEW_NOTIFICATION_KEY, false);
    }
    public String getNickname() {
        return prefs.getString(NICKNAME_KEY, "");
    }

    public String getLiveviewUrl() {
        return liveviewUrl;
    }


    /**
     * Unlike the typed getters, an absent key yields null rather than an empty string.
     */
    public String getStringPref(String key) {
        return prefs.getString(key, null);
    }

    public String getNetwokrSetup() {
        return prefs.getString(SAVED_NETWORK_SETUP_KEY, "");
    }

    public String getLocalConfigPath() {
        return localConfigPath;
    }

    public String getLogDir() {
        return logDir;
    }

    public String getEncryptionSalt() {
        return prefs.getString(SALT_KEY, "");
    }

    /**
     * 0 when no version has been stored.
     */
    public int getDatabaseVersion() {
        return prefs.getInt(DB_VERSION_KEY, 0);
    }

    /**
     * Reloads from prefs first, so values written straight through savePref(key, boolean) with
     * these keys are seen. Types without a case, such as FAST_CONNECTION, leave isDisabled false.
     */
    public boolean isPopupDisabled(DisabledPopup type) {
        loadPopupFlags();

        boolean isDisabled = false;

        switch (type) {
            case ADAS_AND_RECORDING:
                isDisabled = adasAndRecPopupDisabled;
                break;

            case WIFI_CONFIG_NOTI:
                isDisabled = wifiConfigPopupDisabled;
                break;

            case LIVE_VIEW_ADAS_RESTRICT:
                isDisabled = liveViewAdasRestrictPopupDisabled;
                break;
        }

        return isDisabled;
    }

    public String getSeparatorKey() {
        return prefs.getString(SEPARATOR_KEY_KEY, "");
    }

    public String getServerAppVersion() {
        return prefs.getString(APP_VERSION_KEY, "");
    }

    public String getServerSafeVersion()
    {

        return prefs.getString(SAFE_VERSION_KEY, "");
    }

    /**
     * Writes all three in-memory popup flags back together; commit blocks until the write
     * finishes.
     */
    public void savePref() {
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(POPUP_ADAS_AND_REC_KEY, adasAndRecPopupDisabled);
        editor.putBoolean(POPUP_WIFI_CONFIG_NOTI_KEY, wifiConfigPopupDisabled);
        editor.putBoolean(LIVE_VIEW_ADAS_RESTRICT_POPUP_KEY, liveViewAdasRestrictPopupDisabled);

        editor.commit();
    }

    /**
     * Each overload opens its own editor and commits synchronously, so the value is on disk before
     * the call returns.
     */
    public void savePref(String key, int value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void savePref(String key, String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public void savePref(String key, boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setDatabaseVersion(int value) {
        savePref(DB_VERSION_KEY, value);
    }

    public void setDeviceUUID(String value) {
        savePref(DEVICE_UUID_KEY, value);
    }

    /**
     * Only the exact string Y enables it; null, y or N all store false.
     */
    public void setDrivingShock(String value)
    {
        savePref(PREF_NOTIFICATION_DRIVING_SHOCK, "Y".equals(value));

    }

    public void setEmailId(String value){
        savePref(EMAIL_ID_KEY, value);
    }

    public void setEmailPassword(String value){
        savePref(EMAIL_PASSWORD_KEY, value);
    }

    public void setFCMRegId(String value) {
        savePref(FCM_ID_KEY, value);
    }

    public void setFCMRegAppVersion(String value)
    {
        savePref(FCM_REG_APP_VERSION_KEY, value);
    }

    public void setHelpGuideDisplay(boolean value) {
        savePref(HELP_GUIDE_KEY, value);
    }
    public boolean isHelpGuideDisplay() {
        return prefs.getBoolean(HELP_GUIDE_KEY, false);
    }

    public void setIsNewNotification(boolean value) {
        savePref(NEW_NOTIFICATION_KEY, value);
    }

    public void setLatestMenu(int latestMenu) {
        savePref(LATEST_MENU_KEY, latestMenu);
    }

    /**
     * 0 when no menu has been saved.
     */
    public int getLatestMenu() {
        return prefs.getInt(LATEST_MENU_KEY, 0);
    }
    public void setLDWSLineYn(boolean value)
    {
        savePref(LDWS_LINE_YN_KEY, value);
    }

    public boolean getLDWSLineYn() {

        // Defaults to true, unlike the other boolean flags here, which default to false.
        return prefs.getBoolean(LDWS_LINE_YN_KEY, true);
    }
    public void setNickname(String value) {
        savePref(NICKNAME_KEY, value);
    }

    public void setPopupWifiRestrict(boolean value) {
        savePref(POPUP_WIFI_RESTRICT_KEY, value);
    }

    public boolean getPopupWifiRestrict() {
        return prefs.getBoolean(POPUP_WIFI_RESTRICT_KEY, false);
    }

    public void setResetSetupIfNeed(boolean value) {
        savePref(RESET_SETUP_CFG_KEY, value);
    }

    public boolean getResetSetupIfNeed() {
        return prefs.getBoolean(RESET_SETUP_CFG_KEY, false);
    }

    public void setModelId(String modelId) {
        // Must run before the new value is saved, because it compares against the model already
        // stored.
        updateSecModelId(modelId);
        this.modelId = modelId;

        // getModelId reads prefs, not the field just set, so this checks whether the stored model
        // already matches. For example, stored BLACK_M1G and argument M1 match through the
        // mapping, and BLACK_M1G stays in prefs. An empty argument never returns here, so it is
        // always saved.
        if (!TextUtils.isEmpty(getModelId()) && TextUtils.equals(getModelId(), modelId)) {
            Logger.d("DEVLOG", "getModel data : "
                    + "\ncurmodel = " + getModelId()
                    + "\nsecModel = " + getSecModelID());
            return;
        }

        savePref(MODEL_KEY, this.modelId);

        Logger.d("DEVLOG", "getModel data : "
                + "\ncurmodel = " + getModelId()
                + "\nsecModel = " + getSecModelID());
    }

    public void setUUID(String uuid) {
        updateSecUuid(uuid);
        this.uuid = uuid;

        // Same order and skip rule as setModelId but without name mapping: a matching non-empty
        // stored UUID is not rewritten, and an empty argument is always saved.
        if (!TextUtils.isEmpty(getUUID()) && TextUtils.equals(getUUID(), uuid)) {
            Logger.d("DEVLOG", "getUUID data : "
                    + "\ncurUUID = " + getUUID()
                    + "\nsecUUID = " + getSecUUID());
            return;
        }

        savePref(UUID_KEY, this.uuid);

        Logger.d("DEVLOG", "getUUID data : "
                + "\ncurUUID = " + getUUID()
                + "\nsecUUID = " + getSecUUID());
    }

    public String getUUID() {
        return prefs.getString(UUID_KEY, "");
    }

    public void setLiveviewUrl(String liveviewUrl) {
        this.liveviewUrl = liveviewUrl;
    }

    /**
     * Field and preference are written together; getMonitoringGeofence reads only the preference.
     */
    public void setMonitoringGeofence(boolean yn) {
        this.monitoringGeofence = yn;
        savePref(GEOFENCE_MONITORING_KEY, monitoringGeofence);
    }

    public void setNetwokrSetup(String value) {
        this.networkSetup = value;
        Log.d("CHECK", "set shared Networksetup = " + this.networkSetup);
        savePref(SAVED_NETWORK_SETUP_KEY, this.networkSetup);
    }

    /**
     * Updates one field, then rewrites all three flags. The default branch returns before saving,
     * so FAST_CONNECTION changes nothing.
     */
    public void setPopupDisable(DisabledPopup type, boolean flag) {
        switch (type) {
            case ADAS_AND_RECORDING:
                adasAndRecPopupDisabled = flag;
                break;

            case WIFI_CONFIG_NOTI:
                wifiConfigPopupDisabled = flag;
                break;

            case LIVE_VIEW_ADAS_RESTRICT:
                liveViewAdasRestrictPopupDisabled = flag;
                break;

            default:
                return;
        }
        savePref();
    }

    public void setEncryptionSalt(String value) {
        this.encryptionSalt = value;
        Log.d("CHECK", "set Encryption salt");
        savePref(this.SALT_KEY, this.encryptionSalt);
    }

    public void setSeparatorKey(String value) {
        this.separatorKey = value;
        Log.d("CHECK", "set Separator key");
        savePref(this.SEPARATOR_KEY_KEY, this.separatorKey);
    }

    public void setServerAppVersion(String value) {
        this.serverAppVersion = value;
        savePref(this.APP_VERSION_KEY, this.serverAppVersion);
    }
    public void setServerSafeVersion(String value)
    {
        savePref(this.SAFE_VERSION_KEY,value);
    }

    /**
     * deleteLogoutPref clears this by saving an empty string.
     */
    public void setSessionId(String value){
        savePref(SESSION_ID_KEY, value);
    }

    public String getSessionId(){
        String sessionId = prefs.getString(SESSION_ID_KEY, "");
        return sessionId;
    }

    public void setSsidPassword(String ssidPassword) {
        this.ssidPassword = ssidPassword;
        savePref(SAVED_SSID_PASSWORD_KEY, this.ssidPassword);
    }

    /**
     * Only the SSID goes to preferences; the BSSID is kept in the field and shows up in the log
     * line.
     */
    public void setSsid(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
        savePref(this.SAVED_SSID_KEY, ssid);
        Logger.d(TAG, "SSID=" + ssid + ", BSSID=" + bssid + " saved");
    }

    public String getSecurityKey() {
        return prefs.getString(SECURITY_KEY_KEY, "");
    }

    public void setSecurityKey(String securityKey) {
        savePref(SECURITY_KEY_KEY, securityKey);
    }

    public boolean getMonitoringGeofence() {
        return prefs.getBoolean(GEOFENCE_MONITORING_KEY, false);
    }

    /**
     * A stored BLACK_M1G is reported as M1; any other value is returned unchanged, and the result
     * is empty when unset.
     */
    public String getModelId() {
        String curModel = prefs.getString(MODEL_KEY, "");
        if(TextUtils.equals("BLACK_M1G", curModel))
            return "M1";
        else
            return curModel;
    }

    /**
     * Writes directly, with no rotation; updateSecModelId calls it to record the previous model.
     */
    public void setSecModelId(String modelId) {
        this.secModelId = modelId;
        savePref(SECOND_MODEL_KEY, secModelId);
    }

    /**
     * Applies the same BLACK_M1G to M1 mapping as getModelId.
     */
    public String getSecModelID() {
        String secModel = prefs.getString(SECOND_MODEL_KEY, "");
        if(TextUtils.equals("BLACK_M1G", secModel))
            return "M1";
        else
            return secModel;
    }

    public void setSecUUID(String uuid) {
        this.secUuid = uuid;
        savePref(SECOND_UUID_KEY, secUuid);
    }

    public String getSecUUID() {
        return prefs.getString(SECOND_UUID_KEY, "");
    }

    /**
     * Fixed at the first getInstance call; see init for the locale rule.
     */
    public Typeface getTypeface() {
        return typeface;
    }
}
