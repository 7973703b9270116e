/*
 * Mutable holder for one notification: a type code from the TYPE_ constants plus strings such as
 * the device UUID, title, model, video URL, date and emergency coordinates, read and written
 * through plain getters and setters. Nothing is validated, so the type accepts any int and every
 * string may stay null until set.
 */
package com.pritabex.lima.data;

public class NotificationItem {
    /**
     * The codes run 0 to 6. Because int fields default to 0, an item whose setType was never
     * called reads as TYPE_GEOFENCE_IN.
     */
    public static final int TYPE_GEOFENCE_IN = 0;
    public static final int TYPE_GEOFENCE_OUT = 1;
    public static final int TYPE_FIRMWARE_UPDATE = 2;
    public static final int TYPE_EMERGENCY = 3;
    public static final int TYPE_SHOCK_VIDEO = 4;
    public static final int TYPE_PARKING_SHOCK_VIDEO = 5;
    public static final int TYPE_SOS_VIDEO = 6;

    private String blackboxUUID;
    private int type;
    private String id;
    private String title;
    private String subTitle;
    private String model;
    private String remoteVideoUrl;
    private String date;
    /**
     * Defaults to false, so an item counts as not new until setIsNew(true) is called.
     */
    private boolean isNew;
    private String remoteVideoName;
    private String deviceMode;
    //region FOR EMERGENCY CALL
    private String emergencyLat;
    /**
     * Emergency coordinates are kept as strings; no parsing to numbers or range check happens in
     * this class.
     */
    private String emergencyLng;

    //endregion

    public String getAlert() {
        return alert;
    }

    /**
     * Declared after its getter; field order has no effect on behavior.
     */
    private String alert;

    public String getBlackboxUUID() {
        return blackboxUUID;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public String getEmergencyLat() {
        return emergencyLat;
    }

    public String getEmergencyLng() {
        return emergencyLng;
    }

    public String getId() {
        return id;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public String getModel() {
        return model;
    }

    public String getRemoteVideoName() {
        return remoteVideoName;
    }

    public String getRemoteVideoUrl() {
        return remoteVideoUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBlackboxUUID(String blackboxUUID) {
        this.blackboxUUID = blackboxUUID;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this prefix.
     */
    public void setEmergencyLat(String lat) {
        emergencyLat = lat;
    }

    public void setEmergencyLng(String lng) {
        emergencyLng = lng;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRemoteVideoName(String remoteVideoName) {
        this.remoteVideoName = remoteVideoName;
    }

    public void setRemoteVideoUrl(String remoteVideoUrl) {
        this.remoteVideoUrl = remoteVideoUrl;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the code as given; values outside 0 to 6 are not rejected.
     */
    public void setType(int type) {
        this.type = type;
    }
}
