/*
 * Holds the database name and version, the table and column names, and one column table for each
 * table. DatabaseHelper turns each column table into a CREATE TABLE statement. Each row is {name,
 * type code, key flag}, the order of rows sets the column order, and the version drives the
 * upgrade steps in onUpgrade.
 */
package com.pritabex.lima.database;

/**
 * Only static constants; an instance carries no state.
 */
public class DatabaseValue {

	/**
	 * Database / Table Info.
	 */
	public static final String DATABASE_NAME = "dashcam_db.db";
	/**
	 * Raising this makes getWritableDatabase call onUpgrade with the stored older version. The new
	 * step must be added as a case in the onUpgrade switch, or that version falls to the default
	 * and only runs onCreate.
	 */
	public static final int DATABASE_VERSION = 5;

	/**
	 * Used both as SQL table names and as the keys that pair each table with its column list in
	 * onCreate.
	 */
	public static final String TABLE_NOTIFICATION = "ta_notification";
	public static final String TABLE_FIRMWARE = "ta_firmware";
	public static final String TABLE_CONNECTION_HISTORY = "ta_connection_history";
	public static final String TABLE_WIFI_CONNECTED_TERMS = "ta_wifi_connected_terms";
	
	/**
	 * Table Column Definition.
	 */

	public static final String COLUMN_NOTIFICATION_ID = "_id";
	/**
	 * All notification columns except _id are declared TEXT, so dates, coordinates and flags are
	 * stored and read back as strings.
	 */
	public static final String COLUMN_NOTIFICATION_TYPE = "type";
	public static final String COLUMN_NOTIFICATION_TITLE = "title";
	public static final String COLUMN_NOTIFICATION_MESSAGE = "message";
	public static final String COLUMN_NOTIFICATION_DATE = "date";
	public static final String COLUMN_NOTIFICATION_BLACKBOX_UUID = "blackbox_uuid";
	public static final String COLUMN_NOTIFICATION_BLACKBOX_NICKNAME = "blackbox_nickname";
	public static final String COLUMN_NOTIFICATION_BLACKBOX_MODEL = "blackbox_model";
	public static final String COLUMN_NOTIFICATION_GEOFENCE_ID = "geofence_id";
	public static final String COLUMN_NOTIFICATION_GEOFENCE_NAME = "geofence_name";
	public static final String COLUMN_NOTIFICATION_GEOFENCE_RADIUS = "geofence_radius";
	public static final String COLUMN_NOTIFICATION_GEOFENCE_NOTIFICATIONTYPE = "geofence_notificationtype";
	public static final String COLUMN_NOTIFICATION_GEOFENCE_STATE = "geofence_state";
	public static final String COLUMN_NOTIFICATION_GEOFENCE_LAT = "geofence_lat";
	public static final String COLUMN_NOTIFICATION_GEOFENCE_LNG = "geofence_lng";
	public static final String COLUMN_NOTIFICATION_FIRMWARE_VERSION = "firmware_version";
	public static final String COLUMN_NOTIFICATION_ADDRESS = "address";
	public static final String COLUMN_NOTIFICATION_IS_NEW = "is_new";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_ECALL = "emergency_ecall";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_AZIMUTH = "emergency_azimuth";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_SPEED = "emergency_speed";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_DATE_TIME = "emergency_datetime";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_LAT = "emergency_lat";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_LNG = "emergency_lng";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_UUID = "emergency_uuid";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_DEVICE_MODE = "emergency_devicemode";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_ALERT = "emergency_alert";
	public static final String COLUMN_NOTIFICATION_EMERGENCY_GPEAK = "emergency_gpeak";
	/**
	 * Record columns were added after the first schema, so version 1 and 2 databases get them
	 * through ALTER TABLE in onUpgrade.
	 */
	public static final String COLUMN_NOTIFICATION_RECORD_FILENAME = "record_filename";
	public static final String COLUMN_NOTIFICATION_RECORD_PLAYURL = "record_playurl";
	
	/**
	 * Primary key of the firmware table, so each model name has at most one row.
	 */
	public static final String COLUMN_FIRMWARE_MODEL_NAME = "name";
	public static final String COLUMN_FIRMWARE_VERSION = "version";
	/**
	 * Added to older firmware tables in onUpgrade when the database is at version 4 or lower.
	 */
	public static final String COLUMN_FIRMWARE_LOCAL_ID = "local_id";
	
	
	/**
	 * Primary key of the connection history table, so each model UUID has one row.
	 */
	public static final String COLUMN_CONNECTION_MODEL_UUID = "model_uuid";
	public static final String COLUMN_CONNECTION_MODEL_NAME = "model_name";

	/**
	 * Same column names as the connection history table, but they belong to a separate table.
	 */
	public static final String COLUMN_WIFI_CONNECTED_TERMS_MODEL_UUID = "model_uuid";
	public static final String COLUMN_WIFI_CONNECTED_TERMS_MODEL_NAME = "model_name";
	

	/**
	 * _id becomes "integer primary key autoincrement". Every other row is plain text with no key.
	 * Rows appear in a different order from the constants above, and the CREATE statement follows
	 * this array.
	 */
	public static final String[][] COLUMN_LIST_NOTIFICATION = { 
		{ COLUMN_NOTIFICATION_ID, "NUM", "PA" }, 
		{ COLUMN_NOTIFICATION_TYPE, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_TITLE, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_MESSAGE, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_DATE, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_BLACKBOX_UUID, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_BLACKBOX_NICKNAME, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_BLACKBOX_MODEL, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_GEOFENCE_ID, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_GEOFENCE_NAME, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_GEOFENCE_RADIUS, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_GEOFENCE_NOTIFICATIONTYPE, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_GEOFENCE_STATE, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_GEOFENCE_LAT, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_GEOFENCE_LNG, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_ADDRESS, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_FIRMWARE_VERSION, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_IS_NEW, "TEXT", "N" },
		{ COLUMN_NOTIFICATION_EMERGENCY_DATE_TIME, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_UUID, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_DEVICE_MODE, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_ALERT, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_LAT, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_LNG, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_AZIMUTH, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_SPEED, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_GPEAK, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_EMERGENCY_ECALL, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_RECORD_FILENAME, "TEXT", "N" }, 
		{ COLUMN_NOTIFICATION_RECORD_PLAYURL, "TEXT", "N" }
	};
	
	/**
	 * local_id is listed here so new databases get it at creation. Older ones gain it through the
	 * version 4 step in onUpgrade.
	 */
	public static final String[][] COLUMN_LIST_FIRMWARE = { 
		{ COLUMN_FIRMWARE_MODEL_NAME, "TEXT", "P" },
		{ COLUMN_FIRMWARE_VERSION, "TEXT", "N" },
		{ COLUMN_FIRMWARE_LOCAL_ID, "TEXT", "N" }
	};
	
	/**
	 * Two text columns keyed by model UUID.
	 */
	public static final String[][] COLUMN_LIST_CONNECTION_HISTROY = {
		{ COLUMN_CONNECTION_MODEL_UUID, "TEXT", "P"},
		{ COLUMN_CONNECTION_MODEL_NAME, "TEXT", "N"}
	};
	
	/**
	 * Built with the same structure as the connection history table.
	 */
	public static final String[][] COLUMN_LIST_WIFI_CONNECTED_TERMS = {
		{ COLUMN_WIFI_CONNECTED_TERMS_MODEL_UUID, "TEXT", "P"},
		{ COLUMN_WIFI_CONNECTED_TERMS_MODEL_NAME, "TEXT", "N"}	
	};
}
