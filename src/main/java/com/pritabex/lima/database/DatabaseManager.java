/*
 * Runs the SQL statements built for a request against the app database. Each call opens a new
 * helper and writable database and closes it afterwards. requestDataBase wraps a type and a
 * payload in a DbRequest and lets QueryGenerator turn them into a list of statements. It runs the
 * statements in order inside one transaction and gathers the rows of every result into one list of
 * maps from column name to string value. Callers get the shared instance through getSingleton.
 */
package com.pritabex.lima.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseManager {
	public static final int MESSAGE_TYPE_SYNC_DATA_INSERT_RESULT = 0;
	public static final int MESSAGE_TYPE_THUMBNAIL_IMAGE_UPDATE_RESULT = 1;

	private final static int MODE_NONE = 0;
	private final static int MODE_ONE = 1;

	public SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private DatabaseValue dbValue = new DatabaseValue();
	private Context context;

	private static DatabaseManager singleton;
	private IDatabaseListener listener;

	private ArrayList<String> requestQueries;

	protected DatabaseManager(Context context) {
		this.context = context;
	}
	
	/**
	 * The Context from the first call is kept. Later calls get the same instance whatever Context
	 * they pass.
	 */
	public static DatabaseManager getSingleton(Context context){
        if( singleton == null){
        	singleton = new DatabaseManager(context);
        }
        
        return singleton;
    }

	// DB Close
	public void close() {
		mDbHelper.close();
	}

	// DB open
	public boolean open() throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return (mDb != null);
	}

	/**
	 * Returns an empty list when no statements were generated and null on SQLException. Rows from
	 * all statements are appended in order, so two queries returning 2 and 3 rows give one list of
	 * 5 maps.
	 */
	public synchronized ArrayList<HashMap<String, String>> requestDataBase(int type, Object data) {
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		DbRequest request = new DbRequest(type, data);
		QueryGenerator queryGenerator = new QueryGenerator(request);

		queryGenerator.createQuery();
		requestQueries = queryGenerator.getRequestQuery();
		
		if(requestQueries.size() > 0){
			int pos = 0;
			try{
				open();
				Cursor cursor = null;
				mDb.beginTransaction();

				for (int i = 0; i < requestQueries.size(); i++) {
					// Keeps the index of the running statement so the catch block can log which
					// one failed.
					pos = i;
					cursor = mDb.rawQuery(requestQueries.get(i), null);
					if (cursor != null) {
						if (cursor.getCount() != 0) {
							cursor.moveToFirst();
							do {
								String tempString = null;
								HashMap<String, String>  tempMap = new HashMap<String, String>();
								// Every column is read as a string and keyed by its name, so a
								// repeated column name in one row keeps only the last value.
								for(int param=0; param < cursor.getColumnCount(); param++){
									tempString = cursor.getString(param);
									// Stored "&quot" markers are turned back into double quotes
									// before the value is returned.
									if(tempString != null && tempString.indexOf("&quot") != -1){
										tempString = tempString.replaceAll("&quot", "\"");
									}
									tempMap.put(cursor.getColumnName(param), tempString);
								}
								dataList.add(tempMap);
							} while (cursor.moveToNext());
						}
					}
					cursor.close();
				}
				mDb.setTransactionSuccessful();
			}catch(SQLException e){
				Logger.d("CHECKS","[CHECKS] SQLException : "+e);
				Logger.d("CHECKS","[CHECKS] last request Query : "+requestQueries.get(pos));
				return null;
			}finally{
				// endTransaction commits only if setTransactionSuccessful was reached. After an
				// exception it rolls back, so earlier statements of the same request are undone
				// too.
				mDb.endTransaction();
				close();
			}
			return dataList;
		}else{
			return dataList;
		}
	}
}
