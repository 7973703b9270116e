/*
 * Builds and migrates the app's SQLite schema from the column tables in DatabaseValue. onCreate
 * stores the schema version in RuntimeEnv and runs one generated CREATE TABLE statement per table.
 * onUpgrade steps from the stored version to the current one inside a transaction. Before each
 * ALTER TABLE it calls columnNameAvailableCheck, so a column that is already present is never
 * added a second time. The make...Query methods only join strings; the caller runs the result.
 */
package com.pritabex.lima.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final String logTag = DatabaseHelper.class.getSimpleName();
	public RuntimeEnv mRuntimeEnv;

	/**
	 * Each DatabaseManager.open() creates a new helper. The version passed to super decides
	 * whether getWritableDatabase runs onCreate, onUpgrade or neither.
	 */
	DatabaseHelper(Context context) {
		super(context, DatabaseValue.DATABASE_NAME, null, DatabaseValue.DATABASE_VERSION);
		this.mRuntimeEnv	= RuntimeEnv.getInstance(context);
	}
	
	/**
	 * Selects every row only to read the cursor's column names, then compares them with equals, so
	 * the match is exact and case-sensitive.
	 */
	public boolean columnNameAvailableCheck(SQLiteDatabase db, String tableName, String columnName){
		String select = "select * from " + tableName;
        Cursor mCursor = db.rawQuery(select, null);
                
        String[] temp = mCursor.getColumnNames();
        for(int i=0 ; i<temp.length ; i++){
        	if(temp[i].equals(columnName)){
        		return true;
        	}
        }
        
        return false;
	}
	
	/**
	 * Table, column and type are put into the statement exactly as given; onUpgrade passes "text"
	 * as the type.
	 */
	public String makeAddColumnQuery(String table, String column, String type){
		String query = "alter table " + table + " add column " + column + " " + type;
        return query;               
	}
	
	/**
	 * Each row gives a name, a type code and a key flag. Type codes outside TEXT, NUM, DATE,
	 * VARCHAR and BLOB add no type. Flag P adds "primary key" and PA adds "primary key
	 * autoincrement"; any other flag adds only a comma. Example:
	 * {{"name","TEXT","P"},{"version","TEXT","N"}} for ta_firmware gives "create table if not
	 * exists ta_firmware ( name text primary key, version text)".
	 */
	public String makeCreateTableQuery(String table, String column[][]){
		Logger.d(logTag, "makeCreateTableQuery("+table+", "+column+")");
		String query = "create table if not exists "+table + " (";
		for (int i = 0; i < column.length; i++) {
			// each entry: { name, type, key flag }
			String name = column[i][0];
			String type = column[i][1];
			String pk = column[i][2];
			
			
			query += (" "+name);
			
			if (type.equals("TEXT")) {
				query += (" text");
			}
			else if (type.equals("NUM")) {
				query += (" integer");
			}
			else if (type.equals("DATE")) {
				query += (" date");
			}
			else if (type.equals("VARCHAR")) {
				query += (" varchar");
			}
			else if (type.equals("BLOB")) {
				query += (" blob");
			}

			if (pk.equals("P")) {
				query += (" primary key,");
			}
			else if (pk.equals("PA")) {
				query += (" primary key autoincrement,");
			}
			else {
				query += (",");
			}
			
		}
		
		// Drops the comma left by the last column. With an empty column array it removes the
		// opening parenthesis instead, so callers pass at least one column.
		query = query.substring(0, query.length()-1);
		query += (")");

        return query;
	}

	
	public String makeDropColumnQuery(String table, String column){
		String query = "alter table " + table + " drop column " + column;
        return query;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d(logTag, "onCreate()");
		this.mRuntimeEnv.setDatabaseVersion(DatabaseValue.DATABASE_VERSION);
		// "if not exists" lets onUpgrade call onCreate on a database that already has some of
		// these tables.
		db.execSQL(this.makeCreateTableQuery(DatabaseValue.TABLE_NOTIFICATION, DatabaseValue.COLUMN_LIST_NOTIFICATION));
		db.execSQL(this.makeCreateTableQuery(DatabaseValue.TABLE_FIRMWARE, DatabaseValue.COLUMN_LIST_FIRMWARE));
		db.execSQL(this.makeCreateTableQuery(DatabaseValue.TABLE_CONNECTION_HISTORY, DatabaseValue.COLUMN_LIST_CONNECTION_HISTROY));
		db.execSQL(this.makeCreateTableQuery(DatabaseValue.TABLE_WIFI_CONNECTED_TERMS, DatabaseValue.COLUMN_LIST_WIFI_CONNECTED_TERMS));
	}
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The starting version selects the first step, and each case falls through to the next,
    	// so one call applies every step up to newVersion.
    	if(oldVersion < newVersion){
            db.beginTransaction();
            // Example: old version 2 adds both record columns, falls through the empty case 3 into
            // case 4, adds local_id and stops. Any version not listed runs only onCreate.
            switch (oldVersion) {
            case 1:
                // Creates only the tables that are missing. Tables that already exist keep their
                // old columns, and the cases below add those columns.
                onCreate(db);

            case 2:
            	// The check is needed because onCreate in case 1 may have just built the table
            	// with these columns, and adding a column that exists makes the ALTER fail.
            	if(!columnNameAvailableCheck(db, DatabaseValue.TABLE_NOTIFICATION, DatabaseValue.COLUMN_NOTIFICATION_RECORD_FILENAME)){
            		db.execSQL(makeAddColumnQuery(DatabaseValue.TABLE_NOTIFICATION, DatabaseValue.COLUMN_NOTIFICATION_RECORD_FILENAME, "text"));                    
                }
            	if(!columnNameAvailableCheck(db, DatabaseValue.TABLE_NOTIFICATION, DatabaseValue.COLUMN_NOTIFICATION_RECORD_PLAYURL)){
            		db.execSQL(makeAddColumnQuery(DatabaseValue.TABLE_NOTIFICATION, DatabaseValue.COLUMN_NOTIFICATION_RECORD_PLAYURL, "text"));                    
                }

            case 3:
            	
            case 4:
            	if(!columnNameAvailableCheck(db, DatabaseValue.TABLE_FIRMWARE, DatabaseValue.COLUMN_FIRMWARE_LOCAL_ID)){
                    db.execSQL(makeAddColumnQuery(DatabaseValue.TABLE_FIRMWARE, DatabaseValue.COLUMN_FIRMWARE_LOCAL_ID, "text"));                    
                }
            	break;
            	
            default:
                onCreate(db);
                break;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
