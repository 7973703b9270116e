/*
 * Keeps two per-device records, connection history and Wi-Fi connected terms, in the app database,
 * keyed by model_uuid with a model_name beside it. The check methods query a table for the uuid
 * and insert a row only when none is found, while the list methods turn query rows back into entry
 * objects. getInstance stores the latest context and lazily sets up the shared DatabaseManager in
 * static fields, so it must be called before any other method. getLatestModel reads the current
 * device from RuntimeEnv instead of the database.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.text.TextUtils;

import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.entry.ConnectionHistoryEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.WifiConnectedTermsEntry;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectionHistoryManager {
    private final String TAG = ConnectionHistoryManager.class.getSimpleName();

    private static Context appContext;
    private static DatabaseManager databaseManager;
    private static ConnectionHistoryManager instance;

    /**
     * appContext is replaced on every call even though the instance and database manager are
     * created only once, so getLatestModel uses the most recently passed context.
     */
    public static ConnectionHistoryManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new ConnectionHistoryManager();
        }
        if (databaseManager == null) {
            databaseManager = DatabaseManager.getSingleton(appContext);
        }
        return instance;
    }

    /**
     * Builds a model_uuid equality condition for the read request and inserts the pair only when
     * no row comes back, so a uuid already stored is not inserted again; for example uuid a'b
     * gives model_uuid == 'a''b', and a null uuid becomes the text 'null'.
     */
    public void checkConnectionHistory(final String uuid, final String model) {
        Logger.d(TAG, "checkConnectionHistory() uuid: " + uuid + " model: " + model);
        // quotes are doubled so the uuid stays inside the SQL string literal
        String condition = "model_uuid == '" + String.valueOf(uuid).replace("'", "''") + "'";

        ArrayList<HashMap<String, String>> list = databaseManager.requestDataBase(RequestTypeDb.readConnectionHistory, condition);

        if (list == null || list.isEmpty()) {
            insertConnectionHistory(uuid, model);
        }
    }

    /**
     * Same check as checkConnectionHistory, but against the Wi-Fi connected terms table.
     */
    public void checkWifiConnectedTerms(final String uuid, final String model) {
        Logger.d(TAG, "checkWifiConnectedTerms() uuid: " + uuid + " model: " + model);
        // quotes are doubled so the uuid stays inside the SQL string literal
        String condition = "model_uuid == '" + String.valueOf(uuid).replace("'", "''") + "'";

        ArrayList<HashMap<String, String>> list = databaseManager.requestDataBase(RequestTypeDb.readWifiConnectedTerms, condition);

        if (list == null || list.isEmpty()) {
            insertWifiConnectedTerms(uuid, model);
        }
    }

    /**
     * The uuid is passed as is, without the quoting the check methods apply, and any exception is
     * printed and swallowed, so the caller gets no sign of failure.
     */
    public void deleteConnectionHistory(String uuid) {
        try {
            databaseManager.requestDataBase(RequestTypeDb.deleteConnectionHistory, uuid);
            Logger.d(TAG, "deleteConnectionHistory() uuid: " + uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteWifiConnectedTerms(String uuid) {
        try {
            databaseManager.requestDataBase(RequestTypeDb.deleteWifiConnectedTerms, uuid);
            Logger.d(TAG, "deleteWifiConnectedTerms() uuid: " + uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when the table has no rows, so callers must
     * null-check; otherwise each row's model_name and model_uuid are copied into a new entry in
     * query order.
     */
    public ArrayList<ConnectionHistoryEntry> getConnectionHistoryList() {
        ArrayList<ConnectionHistoryEntry> list = new ArrayList<>();
        ArrayList<HashMap<String, String>> listFromDatabase = databaseManager.requestDataBase(RequestTypeDb.readConnectionHistory, null);
        if (listFromDatabase == null || listFromDatabase.isEmpty()) {
            return null;
        }

        Logger.d(TAG, "getConnectionHistoryList() get histroy count = " + listFromDatabase.size());
        for (int i = 0; i < listFromDatabase.size(); i++) {
            ConnectionHistoryEntry entry = new ConnectionHistoryEntry();
            entry.setValue("model_name", listFromDatabase.get(i).get("model_name"));
            entry.setValue("model_uuid", listFromDatabase.get(i).get("model_uuid"));
            list.add(entry);
            Logger.d(TAG, i + " : model_name" + entry.getValue("model_name"));
            Logger.d(TAG, i + " : model_uuid" + entry.getValue("model_uuid"));
        }
        return list;
    }

    /**
     * Returns null only when both the model id and the uuid are empty, so the entry may still
     * carry one empty value.
     */
    public ConnectionHistoryEntry getLatestModel() {
        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(appContext);
        if (TextUtils.isEmpty(runtimeEnv.getModelId()) && TextUtils.isEmpty(runtimeEnv.getUUID()))
            return null;

        ConnectionHistoryEntry entry = new ConnectionHistoryEntry();
        entry.setValue("model_uuid", runtimeEnv.getUUID());
        entry.setValue("model_name", runtimeEnv.getModelId());
        Logger.d(TAG, "getLatestModel() uuid : " + runtimeEnv.getUUID() + " modelid : " + runtimeEnv.getModelId());
        return entry;
    }

    /**
     * Like getConnectionHistoryList, this yields null instead of an empty list when no rows exist.
     */
    public ArrayList<WifiConnectedTermsEntry> getWifiConnectedTermsList() {
        ArrayList<WifiConnectedTermsEntry> list = new ArrayList<>();
        ArrayList<HashMap<String, String>> listFromDatabase = databaseManager.requestDataBase(RequestTypeDb.readWifiConnectedTerms, null);
        if (listFromDatabase == null || listFromDatabase.isEmpty()) {
            return null;
        }

        Logger.d(TAG, "getWifiConnectedTermsList() get count = " + listFromDatabase.size());
        for (int i = 0; i < listFromDatabase.size(); i++) {
            WifiConnectedTermsEntry entry = new WifiConnectedTermsEntry();
            entry.setValue("model_uuid", listFromDatabase.get(i).get("model_uuid"));
            entry.setValue("model_name", listFromDatabase.get(i).get("model_name"));
            list.add(entry);
            Logger.d(TAG, i + " : model_name" + entry.getValue("model_uuid"));
            Logger.d(TAG, i + " : model_uuid" + entry.getValue("model_name"));
        }
        return list;
    }

    /**
     * Inserts unconditionally; keeping duplicates out is left to checkConnectionHistory.
     */
    public void insertConnectionHistory(String uuid, String model) {

        Logger.d(TAG, "insertConnectionHistory() uuid: " + uuid + " model: " + model);
        EntryBase param = new ConnectionHistoryEntry();
        param.setValue("model_uuid", uuid);
        param.setValue("model_name", model);
        databaseManager.requestDataBase(RequestTypeDb.insertConnectionHistory, param);
    }

    /**
     * Inserts unconditionally; keeping duplicates out is left to checkWifiConnectedTerms.
     */
    public void insertWifiConnectedTerms(String uuid, String model) {
        Logger.d(TAG, "insertWifiConnectedTerms() uuid: " + uuid + " model: " + model);
        EntryBase param = new WifiConnectedTermsEntry();
        param.setValue("model_uuid", uuid);
        param.setValue("model_name", model);
        databaseManager.requestDataBase(RequestTypeDb.insertWifiConnectedTerms, param);
    }
}
