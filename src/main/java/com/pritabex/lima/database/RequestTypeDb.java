/*
 * Integer codes carried in a request's requestType and switched on by QueryGenerator.createQuery.
 * The hundreds digit groups the operation: 0 create, 100 check, 200 clear rows, 300 insert, 400
 * update, 500 read, 600 delete, 700 drop. Because they serve as case labels, every value must stay
 * unique and constant.
 */
package com.pritabex.lima.database;

public class RequestTypeDb {
    //Generate query
    public static final int createTableAll = 0 ;
    /**
     * Within a group the last digit picks the table, but the offset is not uniform. Notifications
     * are 201, 301, 500 and 600, yet 400 for update, so look codes up rather than computing them.
     */
    public static final int initTableAll = 200 ;
    public static final int initTableNotification = 201 ;
    public static final int initTableFirmware = 202 ;
    public static final int initTableConnectionHistory = 203 ;
    public static final int initTableWifiConnectedTerms = 204 ;
    public static final int dropTableAll = 700 ;
    public static final int updateNotification = 400 ;
    public static final int updateFirmware = 401 ;
    public static final int updateConnectionHistory = 402 ;
    public static final int updateWifiConnectedTerms = 403;
    public static final int insertNotification = 301 ;
    public static final int insertFirmware = 302 ;
    public static final int insertConnectionHistory = 303 ;
    public static final int insertWifiConnectedTerms = 304 ;
    public static final int readNotification = 500 ;
    public static final int readFirmware = 501 ;
    public static final int readConnectionHistory = 502 ;
    public static final int readWifiConnectedTerms = 503 ;
    public static final int deleteNotification = 600 ;
    public static final int deleteFirmware = 601 ;
    public static final int deleteConnectionHistory = 602 ;
    public static final int deleteWifiConnectedTerms = 603 ;
    public static final int checkTableNotification = 100 ;
    public static final int checkTableFirmware = 101 ;
    public static final int checkTableConnectionHistory = 102 ;
}
