/*
 * Builds SQLite statement strings for the notification, firmware, connection-history and
 * Wi-Fi-terms tables from one DbRequest. The constructor stores the request. createQuery switches
 * on its requestType and unpacks requestData, which is either an entry object or a plain selection
 * string, into calls to the insert, update, delete, drop and read helpers. Each of those helpers
 * appends one finished string to the shared queries list, which getRequestQuery hands to the
 * caller, so the list is filled only after createQuery runs. Values are spliced straight into the
 * text: double quotes inside column values become &quot, and single quotes inside conditions are
 * doubled.
 */
package com.pritabex.lima.database;

import android.text.TextUtils;

import com.pritabex.lima.network.entry.BlackboxUUIDEntry;
import com.pritabex.lima.network.entry.ConnectionHistoryEntry;
import com.pritabex.lima.network.entry.FirmwareEntry;
import com.pritabex.lima.network.entry.PushEmergencyEntry;
import com.pritabex.lima.network.entry.PushEntryBase;
import com.pritabex.lima.network.entry.PushFirmwareEntry;
import com.pritabex.lima.network.entry.PushGeoFenceEntry;
import com.pritabex.lima.network.entry.PushParkingShockEntry;
import com.pritabex.lima.network.entry.PushShockVideoEntry;
import com.pritabex.lima.network.entry.WifiConnectedTermsEntry;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

public class QueryGenerator {
    private DbRequest request ;
    /**
     * Statements collect here in the order the helpers are called. Nothing in this class clears
     * the list, so a second createQuery call appends the same statements again.
     */
    private ArrayList<String> queries ;

    public final String SPECIAL_CHARACTER_QUOT = "&quot";

    public QueryGenerator(DbRequest request){
        this.request = request ;
        queries = new ArrayList<>() ;
    }

    /**
     * Write cases expect an entry object and add nothing when requestData is null or of another
     * class. Read and key-delete cases cast requestData to String, so any other type there throws
     * ClassCastException.
     */
    public void createQuery(){
        switch (request.requestType){
            case RequestTypeDb.createTableAll :
                createTable("ta_notification", DatabaseValue.COLUMN_LIST_NOTIFICATION);
                createTable("ta_firmware", DatabaseValue.COLUMN_LIST_FIRMWARE);
                createTable("ta_connection_history", DatabaseValue.COLUMN_LIST_CONNECTION_HISTROY) ;
                createTable("ta_wifi_connected_terms", DatabaseValue.COLUMN_LIST_WIFI_CONNECTED_TERMS) ;
                break;
            // Clearing runs an unconditional DELETE on each table and keeps the schema, whereas
            // dropTableAll removes the tables themselves.
            case RequestTypeDb.initTableAll :
                deleteRecord("ta_notification", null);
                deleteRecord("ta_firmware", null);
                deleteRecord("ta_connection_history", null);
                deleteRecord("ta_wifi_connected_terms", null);
                break;
            case RequestTypeDb.initTableNotification :
                deleteRecord("ta_notification", null);
                break;
            case RequestTypeDb.initTableFirmware :
                deleteRecord("ta_firmware", null);
                break;
            case RequestTypeDb.initTableConnectionHistory :
                deleteRecord("ta_connection_history", null);
                break;
            case RequestTypeDb.initTableWifiConnectedTerms :
                deleteRecord("ta_wifi_connected_terms", null);
                break;
            case RequestTypeDb.dropTableAll :
                droupTable("ta_notification");
                droupTable("ta_firmware");
                droupTable("ta_connection_history");
                droupTable("ta_wifi_connected_terms");
                break ;
            case RequestTypeDb.updateNotification :
                if(request.requestData != null) {
                    if ((request.requestData) instanceof PushGeoFenceEntry) {
                        PushGeoFenceEntry entry = (PushGeoFenceEntry)request.requestData ;
                        // Geofence entries only ever change the address column of the row matched
                        // by _id.
                        updateRecord("ta_notification", new String[][]{
                                {"address", entry.getValue("address")}
                        }, "_id = '" + escapeQuote(entry.getValue("_id")) + "'");
                    } else {
                        // Any requestData that is not a geofence entry is cast to PushEntryBase,
                        // so an unrelated type throws ClassCastException here.
                        PushEntryBase entry = (PushEntryBase) request.requestData;
                        // With no _id the update hits every row still flagged Y. For example,
                        // is_new "N" with an empty _id yields UPDATE ta_notification SET is_new =
                        // "N" WHERE is_new = 'Y', which marks all new notifications at once.
                        if (entry.getValue("_id") == null || entry.getValue("_id").isEmpty()) {
                            updateRecord("ta_notification",
                                new String[][]{
                                    {"is_new", entry.getValue("is_new")}
                                },  "is_new = '" + "Y" + "'") ;
                        } else {
                            // With an _id only that single row's flag changes, and the id is
                            // quote-escaped because it sits inside single quotes.
                            updateRecord("ta_notification",
                                    new String[][]{
                                            {"is_new", entry.getValue("is_new")}
                                    }, "_id = '" + escapeQuote(entry.getValue("_id")) + "'");
                        }
                    }
                }
                break ;
            case RequestTypeDb.updateFirmware :
                if(request.requestData != null) {
                    // Firmware rows are located by name, and version and local_id are overwritten
                    // on every row carrying that name.
                    if ((request.requestData) instanceof FirmwareEntry) {
                        FirmwareEntry entry = (FirmwareEntry) request.requestData ;
                        updateRecord("ta_firmware", new String[][]{
                                {"version", entry.getValue("version")},
                                {"local_id", entry.getValue("local_id")}
                        }, "name = '" + escapeQuote(entry.getValue("name")) + "'");
                    }
                }
                break ;
            case RequestTypeDb.insertNotification :
                if(request.requestData != null) {
                    // Each push class fills its own set of columns, and a requestData of any other
                    // class produces no statement.
                    if ((request.requestData) instanceof PushGeoFenceEntry) {
                        PushGeoFenceEntry entry = (PushGeoFenceEntry)request.requestData ;
                        // Entry keys do not always equal column names: dateTime fills date, and
                        // camel-case keys such as geofence_notificationType, emergency_gPeak and
                        // emergency_eCall fill lower-case columns. Renaming either side must keep
                        // these pairs in step.
                        insertRecord("ta_notification", new String[][]{
                            {"type", entry.getValue("type")},
                            {"title", entry.getValue("title")},
                            {"message", entry.getValue("message")},
                            {"date", entry.getValue("dateTime")},
                            {"blackbox_uuid", entry.getValue("blackbox_uuid")},
                            {"blackbox_nickname", entry.getValue("blackbox_nickname")},
                            {"blackbox_model", entry.getValue("blackbox_model")},
                            {"geofence_id", entry.getValue("geofence_id")},
                            {"geofence_name", entry.getValue("geofence_name")},
                            {"geofence_radius", entry.getValue("geofence_radius")},
                            {"geofence_notificationtype", entry.getValue("geofence_notificationType")},
                            {"geofence_state", entry.getValue("geofence_state")},
                            {"geofence_lat", entry.getValue("geofence_lat")},
                            {"geofence_lng", entry.getValue("geofence_lng")},
                            {"address", entry.getValue("address")},
                            {"is_new", entry.getValue("is_new")}
                        });
                    } else if ((request.requestData) instanceof PushFirmwareEntry) {
                        PushFirmwareEntry entry = (PushFirmwareEntry) request.requestData ;
                        // A firmware push carries no blackbox uuid or nickname, so those columns
                        // are not written for it, and deleting by blackbox_uuid never matches such
                        // a row.
                        insertRecord("ta_notification", new String[][]{
                            {"type", entry.getValue("type")},
                            {"title", entry.getValue("title")},
                            {"message", entry.getValue("message")},
                            {"date", entry.getValue("dateTime")},
                            {"blackbox_model", entry.getValue("blackbox_model")},
                            {"firmware_version", entry.getValue("firmware_version")},
                            {"is_new", entry.getValue("is_new")}
                        });
                    } else if ((request.requestData) instanceof PushEmergencyEntry) {
                        PushEmergencyEntry entry = (PushEmergencyEntry) request.requestData ;
                        insertRecord("ta_notification", new String[][]{
                            {"type", entry.getValue("type")},
                            {"title", entry.getValue("title")},
                            {"message", entry.getValue("message")},
                            {"date", entry.getValue("dateTime")},
                            {"blackbox_uuid", entry.getValue("blackbox_uuid")},
                            {"blackbox_nickname", entry.getValue("blackbox_nickname")},
                            {"blackbox_model", entry.getValue("blackbox_model")},
                            {"emergency_datetime", entry.getValue("emergency_datetime")},
                            {"emergency_uuid", entry.getValue("emergency_uuid")},
                            {"emergency_devicemode", entry.getValue("emergency_devicemode")},
                            {"emergency_alert", entry.getValue("emergency_alert")},
                            {"emergency_lat", entry.getValue("emergency_lat")},
                            {"emergency_lng", entry.getValue("emergency_lng")},
                            {"emergency_azimuth", entry.getValue("emergency_azimuth")},
                            {"emergency_speed", entry.getValue("emergency_speed")},
                            {"emergency_gpeak", entry.getValue("emergency_gPeak")},
                            {"emergency_ecall", entry.getValue("emergency_eCall")},
                            {"is_new", entry.getValue("is_new")}
                        });
                    } else if ((request.requestData) instanceof PushShockVideoEntry) {
                        PushShockVideoEntry entry = (PushShockVideoEntry) request.requestData ;
                        insertRecord("ta_notification", new String[][]{
                                {"type", entry.getValue("type")},
                                {"title", entry.getValue("title")},
                                {"message", entry.getValue("message")},
                                {"date", entry.getValue("dateTime")},
                                {"blackbox_uuid", entry.getValue("blackbox_uuid")},
                                {"blackbox_nickname", entry.getValue("blackbox_nickname")},
                                {"blackbox_model", entry.getValue("blackbox_model")},
                                {"record_filename", entry.getValue("record_filename")},
                                {"record_playurl", entry.getValue("record_playurl")},
                                {"is_new", entry.getValue("is_new")}
                            });
                    } else if ((request.requestData) instanceof PushParkingShockEntry) {
                        // Parking-shock entries write exactly the same columns as shock-video
                        // entries; only the entry class that selects the branch differs.
                        PushParkingShockEntry entry = (PushParkingShockEntry) request.requestData ;
                        insertRecord("ta_notification", new String[][]{
                            {"type", entry.getValue("type")},
                            {"title", entry.getValue("title")},
                            {"message", entry.getValue("message")},
                            {"date", entry.getValue("dateTime")},
                            {"blackbox_uuid", entry.getValue("blackbox_uuid")},
                            {"blackbox_nickname", entry.getValue("blackbox_nickname")},
                            {"blackbox_model", entry.getValue("blackbox_model")},
                            {"record_filename", entry.getValue("record_filename")},
                            {"record_playurl", entry.getValue("record_playurl")},
                            {"is_new", entry.getValue("is_new")}
                        });
                    }
                }
                break ;
            case RequestTypeDb.insertFirmware :
                if(request.requestData != null) {
                    if ((request.requestData) instanceof FirmwareEntry) {
                        FirmwareEntry entry = (FirmwareEntry)request.requestData ;
                        insertRecord("ta_firmware", new String[][]{
                                {"name", entry.getValue("name")},
                                {"version", entry.getValue("version")},
                                {"local_id", entry.getValue("local_id")}
                        });
                    }
                }
                break ;

            case RequestTypeDb.insertConnectionHistory :  //추가 (생성)
                if(request.requestData != null) {
                    if ((request.requestData) instanceof ConnectionHistoryEntry) {
                        ConnectionHistoryEntry entry = (ConnectionHistoryEntry)request.requestData ;
                        // Both model tables share the model_uuid and model_name columns. Reads
                        // sort on model_uuid and deletes match on it below.
                        insertRecord("ta_connection_history", new String[][]{
                                {"model_uuid", entry.getValue("model_uuid")},
                                {"model_name", entry.getValue("model_name")}
                        });
                    }
                }
                break ;

            case RequestTypeDb.insertWifiConnectedTerms:  //와이파이 연결 약관 동의
                if(request.requestData != null) {
                    if ((request.requestData) instanceof WifiConnectedTermsEntry) {
                        WifiConnectedTermsEntry entry = (WifiConnectedTermsEntry)request.requestData ;
                        insertRecord("ta_wifi_connected_terms", new String[][]{
                                {"model_uuid", entry.getValue("model_uuid")},
                                {"model_name", entry.getValue("model_name")}
                        });
                    }
                }
                break ;

            case RequestTypeDb.readNotification :
                // A null or empty selection becomes "", so readDbRecord leaves out WHERE and
                // returns every row. Otherwise the string is used verbatim as the condition, for
                // example is_new = 'Y', and the rows come back newest first by _id.
                String selectionNotification = (String)request.requestData ;
                readDbRecord("ta_notification", null, (TextUtils.isEmpty(selectionNotification) ? "" : selectionNotification), "_id DESC") ;
                break ;
            case RequestTypeDb.readFirmware :
                String selectionFirmware = (String)request.requestData ;
                // The same rule applies here, with firmware rows listed by name in descending
                // order.
                readDbRecord("ta_firmware", null, (TextUtils.isEmpty(selectionFirmware) ? "" : selectionFirmware), "name DESC") ;
                break ;
            case RequestTypeDb.readConnectionHistory :
                String selectionConnectionHistrory = (String)request.requestData ;
                readDbRecord("ta_connection_history", null, (TextUtils.isEmpty(selectionConnectionHistrory) ? "" : selectionConnectionHistrory), "model_uuid DESC") ;
                break ;

            case RequestTypeDb.readWifiConnectedTerms: //와이파이 연결 약관 가져오기
                String selectionWifiConnectedTerms = (String)request.requestData ;
                readDbRecord("ta_wifi_connected_terms", null, (TextUtils.isEmpty(selectionWifiConnectedTerms) ? "" : selectionWifiConnectedTerms), "model_uuid DESC") ;
                break ;

            case RequestTypeDb.deleteNotification :
                if(request.requestData != null) {
                    // A BlackboxUUIDEntry deletes every notification of that device. The value is
                    // read from the entry's "uuid" key but matched against the blackbox_uuid
                    // column.
                    if (((request.requestData) instanceof BlackboxUUIDEntry)){
                        BlackboxUUIDEntry entry = (BlackboxUUIDEntry)request.requestData ;
                        deleteRecord("ta_notification", "blackbox_uuid = '" + escapeQuote(entry.getValue("uuid")) + "'");
                    } else {
                        String selectionDeleteNotification = (String) request.requestData;
                        // An empty string adds no statement instead of reaching deleteRecord with
                        // no condition, which would wipe the table. Removing everything needs the
                        // explicit marker "ALL".
                        if (TextUtils.isEmpty(selectionDeleteNotification)) {
                            break;
                        } else if (selectionDeleteNotification.equals("ALL")) {
                            deleteRecord("ta_notification", null);
                        } else {
                            // Any other string is taken as a single _id.
                            deleteRecord("ta_notification", "_id = '" + escapeQuote(selectionDeleteNotification) + "'");
                        }
                    }
                }
                break ;
            case RequestTypeDb.deleteFirmware :
                String selectionDeleteFirmware = (String)request.requestData ;
                // The same guard applies: an empty key yields no query, because deleteRecord with
                // an empty condition deletes all rows.
                if(!TextUtils.isEmpty(selectionDeleteFirmware)) {
                    deleteRecord("ta_firmware", "name = '" + escapeQuote(selectionDeleteFirmware) + "'");
                }
                break ;
            case RequestTypeDb.deleteConnectionHistory :
                String selectionDeleteConnectionHistrory = (String)request.requestData ;
                if(!TextUtils.isEmpty(selectionDeleteConnectionHistrory)) {
                    deleteRecord("ta_connection_history", "model_uuid = '" + escapeQuote(selectionDeleteConnectionHistrory) + "'");
                }
                break ;

            case RequestTypeDb.deleteWifiConnectedTerms:
                String selectionDeleteWifiConnectedTerms = (String)request.requestData ;
                if(!TextUtils.isEmpty(selectionDeleteWifiConnectedTerms)) {
                    deleteRecord("ta_wifi_connected_terms", "model_uuid = '" + escapeQuote(selectionDeleteWifiConnectedTerms) + "'");
                }
                break ;
        }
    }
    /**
     * Returns the live list rather than a copy. It stays empty until createQuery or one of the
     * helpers has run.
     */
    public ArrayList<String> getRequestQuery(){
        return queries ;
    }

    /**
     * Each column is a triple {name, type code, key code}. The type codes TEXT, NUM, DATE and
     * VARCHAR map to text, integer, date and varchar, and the key codes P and PA add primary key
     * or primary key autoincrement. Any other code adds nothing, and all three elements must be
     * non-null. Example: {{"_id","NUM","PA"},{"name","TEXT",""}} for table t gives "create table t
     * ( _id integer primary key autoincrement, name text)".
     */
    private String createTable(String tableName, String[][] columns){
        String query = "create table " + tableName + " (" ;
        for(int i=0 ; i<columns.length ; i++){
            String[] item = columns[i] ; // 컬럼 아이템
            query += " "+item[0] ;
            if(item[1].equals("TEXT")){
                query += " text" ;
            } else if(item[1].equals("NUM")) {
                query += " integer";
            } else if(item[1].equals("DATE")) {
                query += " date";
            } else if(item[1].equals("VARCHAR")) {
                query += " varchar";
            }

            if(item[2].equals("P")){
                query += " primary key" ;
            } else if(item[2].equals("PA")){
                query += " primary key autoincrement" ;
            }
            query += "," ;
        }
        // Every column ends with a comma, so the last one is cut off here before the closing
        // bracket.
        query = query.substring(0, query.length() - 1) ;
        query += ")" ;
        return query ;
    }

    // 값 안의 큰따옴표를 &quot 로 치환
    private String replaceSpecialCharacter(String columns){
        // Insert and update values are wrapped in double quotes, so a quote inside would end the
        // literal early. For example, 5"inch becomes 5&quotinch, and null passes through
        // unchanged.
        if(columns != null && columns.indexOf("\"") != -1)
            columns = columns.replaceAll("\"", "&quot") ;

        return columns ;
    }

    // 작은따옴표로 감싸는 조건 값의 ' 를 '' 로 이스케이프
    private String escapeQuote(String value){
        // createQuery wraps conditions in single quotes, and SQL writes a literal quote as two, so
        // it's becomes it''s. A null value stays null.
        return value == null ? null : value.replace("'", "''") ;
    }

    /**
     * Appends caller-supplied SQL unchanged, with no quoting or escaping.
     */
    public void byPassQuery(String request){
        queries.add(request);
    }

    /**
     * A null or empty where deletes every row, which the clearing cases and the "ALL" marker rely
     * on. The condition is appended as given, so callers must escape values themselves.
     */
    public void deleteRecord(String tableName, String where){
        StringBuffer query = new StringBuffer() ;
        query.append("DELETE FROM " + tableName) ;
        if(where != null && !where.equals("")) {
            query.append(" WHERE " + where) ;
        }

        // Every generated delete is logged before it is queued.
        Logger.d("JROH", "delete query = " + query);

        queries.add(query.toString()) ;
    }

    /**
     * 테이블 삭제
     */
    public void droupTable(String tableName){
        StringBuffer query = new StringBuffer() ;
        // IF EXISTS turns dropping a missing table into a no-op instead of an error, so dropAll
        // still works when some tables were never created.
        query.append("DROP TABLE IF EXISTS " + tableName) ;

        queries.add(query.toString()) ;
    }


    /**
     * Turns {name, value} pairs into INSERT INTO t (a, b) VALUES ("x", "y"). There must be at
     * least one pair, because only the last iteration writes the closing parenthesis. Values are
     * rewritten in place in the caller's array.
     */
    public void insertRecord(String tableName, String[][] columns){
        StringBuffer query = new StringBuffer() ;
        query.append("INSERT INTO " + tableName + " (") ;
        for(int i=0 ; i<columns.length ; i++){
            query.append(columns[i][0]) ;
            if(i != columns.length - 1){
                query.append(", ") ;
            } else {
                query.append(") ") ;
            }
        }
        query.append("VALUES (") ;
        for(int i=0 ; i<columns.length ; i++){
            columns[i][1] = replaceSpecialCharacter(columns[i][1]);
            // Both a real null and the text "null" are stored as an empty string, so a missing
            // entry value never lands in the row as the word null.
            if(columns[i][1] == null || columns[i][1].equals("null")){ columns[i][1] = ""; }
            // Double quotes delimit each value, which is why embedded double quotes were replaced
            // just above.
            query.append("\"" +columns[i][1]+ "\"") ; // value 값 해석
            if(i != columns.length - 1){
                query.append(", ") ;
            } else {
                query.append(") ") ;
            }
        }

        queries.add(query.toString()) ;
    }

    /**
     * Works like the two-argument insert, except that the column named autoColumn is written
     * without quotes. For example, autoColumn "cnt" with value "5" gives VALUES (5, "x") instead
     * of ("5", "x").
     */
    public void insertRecord(String tableName, String[][] columns, String autoColumn){
        StringBuffer query = new StringBuffer();
        query.append("INSERT INTO " + tableName + " (");
        for (int i = 0; i < columns.length; i++) {
            query.append(columns[i][0]);
            if (i != columns.length - 1) {
                query.append(", ");
            } else {
                query.append(") ");
            }
        }
        query.append("VALUES (");
        for (int i = 0; i < columns.length; i++) {
            columns[i][1] = replaceSpecialCharacter(columns[i][1]);
            if(columns[i][1] == null || columns[i][1].equals("null")){ columns[i][1] = ""; }
            query.append(columns[i][0].equals(autoColumn) ? columns[i][1] : "\"" + columns[i][1] + "\"");
            if (i != columns.length - 1) {
                query.append(", ");
            } else {
                query.append(") ");
            }
        }
        queries.add(query.toString()) ;
    }

    /**
     * Null columns select *. Otherwise the first element of each pair is joined with commas, so
     * {{"name"},{"version"}} gives SELECT name, version. An empty table name leaves out FROM, an
     * empty where leaves out WHERE, and the where text is used verbatim.
     */
    public void readDbRecord(String tableName, String[][] columns, String where){
        String query = "SELECT ";
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                query += i<(columns.length-1) ? (columns[i][0] + ", ") : (columns[i][0]);
            }
        } else {
            query = "SELECT " + "*";
        }
        if (tableName != null && !tableName.equals("")) {
            query += " FROM " + tableName;
        }
        if (where != null && !where.equals("")) {
            query += " WHERE " + where;
        }

        queries.add(query) ;
    }

    /**
     * Same as the three-argument form, plus an ORDER BY clause when orderBy is non-empty.
     * createQuery always uses this form so its lists come back in a fixed order.
     */
    public void readDbRecord(String tableName, String[][] columns, String where, String orderBy){
        String query = "SELECT ";
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                query += i<(columns.length-1) ? (columns[i][0] + ", ") : (columns[i][0]);
            }
        } else {
            query = "SELECT " + "*";
        }
        if (tableName != null && !tableName.equals("")) {
            query += " FROM " + tableName;
        }
        if (where != null && !where.equals("")) {
            query += " WHERE " + where;
        }
        if (orderBy != null && !orderBy.equals("")) {
            query += " ORDER BY " + orderBy;
        }

        queries.add(query) ;
    }

    /**
     * Builds UPDATE t SET a = "x", b = "y" followed by the condition. Unlike insertRecord, a null
     * value is not blanked, so string concatenation writes it as null inside the quotes. A null or
     * empty where updates every row.
     */
    public void updateRecord(String tableName, String[][] columns, String where){
        StringBuffer query = new StringBuffer() ;
        query.append("UPDATE " + tableName + " SET ") ;
        for(int i=0 ; i<columns.length ; i++){
            columns[i][1] = replaceSpecialCharacter(columns[i][1]);
            query.append(columns[i][0] + " = " + "\"" + columns[i][1] + "\"") ;
            if(i != columns.length - 1){
                query.append(", ") ;
            }
        }
        if(where != null && !where.equals("")) {
            query.append(" WHERE " + where) ;
        }

        queries.add(query.toString()) ;
    }

    /**
     * Queries SQLite's sqlite_master catalogue, which returns one row holding the name when a
     * schema object of that name exists and no rows otherwise.
     */
    public void checkTable(String tableName){
        StringBuffer query = new StringBuffer() ;
        query.append("SELECT name FROM sqlite_master WHERE name = '").append(tableName).append("'") ;

        queries.add(query.toString()) ;
    }
}
