/*
 * Builds the list once in onCreate from the notification table, turning each row into a
 * NotificationItem and keeping the raw row in a parallel list. The adapter positions and that list
 * must stay aligned, because a tap on a video item reads the blackbox and file fields from the row
 * at the same position. Results go back to the caller through setResult: one code per type that
 * opens a screen, and RESULT_CODE_NONE for exit and back.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.NotificationListAdapter;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.NotificationItem;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.entry.PushEntryBase;
import com.pritabex.lima.network.entry.PushGeoFenceEntry;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * History of the stored push notifications, newest first. Opening the screen marks them all read.
 * A tap on a firmware or video notification closes the screen with the result code that tells
 * MainActivity which screen to open; leaving otherwise returns RESULT_CODE_NONE.
 */
public class NotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = NotificationActivity.class.getSimpleName();
    /**
     * The values 100 to 104 are handed to setResult, and the caller compares against these
     * constants, so each must stay distinct.
     */
    public static final int RESULT_CODE_NONE = 100;
    public static final int RESULT_CODE_FIRMWARE = 101;
    public static final int RESULT_CODE_SHOCK_VIDEO = 102;
    public static final int RESULT_CODE_PARKING_SHOCK_VIDEO = 103;
    public static final int RESULT_CODE_SOS_VIDEO = 104;

    private RelativeLayout exitButton;
    private ListView listView;
    private NotificationListAdapter adapter;
    // The rows behind the adapter's items, at the same positions.
    private ArrayList<HashMap<String, String>> notificationRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
        listView = (ListView) findViewById(R.id.notification_listview);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        listView.setOnItemClickListener(this);

        adapter = new NotificationListAdapter(this);
        adapter.setTypeface(RuntimeEnv.getInstance(this).getTypeface());
        // Reading happens before setAdapter, so the first draw already has the items.
        // readNotifications also fills notificationRows along the way.
        adapter.setData(readNotifications());
        listView.setAdapter(adapter);

        ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
        Util.applyTypefaceRecursive(root, RuntimeEnv.getInstance(this).getTypeface());
    }

    /**
     * Reads every stored notification (request 500, newest first), then marks them read (request
     * 400 with no _id sets is_new on every new row). The items keep the state they were read with,
     * so new ones still show as new this time.
     */
    private ArrayList<NotificationItem> readNotifications() {
        DatabaseManager databaseManager = DatabaseManager.getSingleton(this);
        // A null result means an empty list, and the early return also skips marking rows read.
        ArrayList<HashMap<String, String>> rows = databaseManager.requestDataBase(RequestTypeDb.readNotification, null);
        ArrayList<NotificationItem> items = new ArrayList<>();
        if (rows == null) {
            return items;
        }

        for (HashMap<String, String> row : rows) {
            NotificationItem item = new NotificationItem();
            String type = row.get("type");
            if (TextUtils.equals(type, PushEntryBase.TYPE_FIRMWARE)) {
                item.setType(NotificationItem.TYPE_FIRMWARE_UPDATE);
            } else if (TextUtils.equals(type, PushEntryBase.TYPE_GEOFENCE)) {
                item.setType(TextUtils.equals(row.get("geofence_state"), PushGeoFenceEntry.STATE_GEOFENCE_OUT)
                        ? NotificationItem.TYPE_GEOFENCE_OUT : NotificationItem.TYPE_GEOFENCE_IN);
            } else if (TextUtils.equals(type, PushEntryBase.TYPE_EMERGENCY)) {
                item.setType(NotificationItem.TYPE_EMERGENCY);
            } else if (TextUtils.equals(type, PushEntryBase.TYPE_SHOCK_VIDEO)) {
                item.setType(NotificationItem.TYPE_SHOCK_VIDEO);
            } else if (TextUtils.equals(type, PushEntryBase.TYPE_PARKING_SHOCK_VIDEO)) {
                item.setType(NotificationItem.TYPE_PARKING_SHOCK_VIDEO);
            } else if (TextUtils.equals(type, PushEntryBase.TYPE_SOS_VIDEO)) {
                item.setType(NotificationItem.TYPE_SOS_VIDEO);
            } else {
                // An unknown type is skipped before anything is added, so items and
                // notificationRows both leave it out and stay the same length.
                Logger.d(TAG, "unknown notification type " + type);
                continue;
            }
            item.setId(row.get("_id"));
            item.setTitle(row.get("title"));
            item.setSubTitle(row.get("message"));
            // Stored as yyyyMMddHHmmss, shown as the notification rows show dates: "2016.04.30 PM 04:15".
            String date = row.get("date");
            // An empty or missing date is passed through unchanged instead of being parsed.
            item.setDate(TextUtils.isEmpty(date) ? date : com.pritabex.lima.util.Util.convertToString(
                    com.pritabex.lima.util.Util.convertToDate(date, "yyyyMMddHHmmss"), "yyyy.MM.dd a hh:mm"));
            item.setModel(row.get("blackbox_model"));
            // Only the exact value Y counts as new; null or any other value shows as read.
            item.setIsNew(TextUtils.equals(row.get("is_new"), "Y"));
            items.add(item);
            notificationRows.add(row);
        }

        PushEntryBase readAll = new PushEntryBase();
        readAll.setValue(PushEntryBase.FIELD_IS_NEW, "N");
        databaseManager.requestDataBase(RequestTypeDb.updateNotification, readAll);
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item for the tapped position means the tap is ignored.
        NotificationItem item = adapter.getItem(position);
        if (item == null) return;

        int resultCode;
        switch (item.getType()) {
            case NotificationItem.TYPE_FIRMWARE_UPDATE:
                // Firmware returns no data, and unlike leave it sets no slide-down animation.
                setResult(RESULT_CODE_FIRMWARE);
                finish();
                return;
            case NotificationItem.TYPE_SHOCK_VIDEO:
                resultCode = RESULT_CODE_SHOCK_VIDEO;
                break;
            case NotificationItem.TYPE_PARKING_SHOCK_VIDEO:
                resultCode = RESULT_CODE_PARKING_SHOCK_VIDEO;
                break;
            case NotificationItem.TYPE_SOS_VIDEO:
                resultCode = RESULT_CODE_SOS_VIDEO;
                break;
            default:
                // Geo-fence and emergency notifications have no screen of their own to open.
                return;
        }

        // Uses the same index as the adapter item; this holds because readNotifications fills both
        // lists together.
        HashMap<String, String> row = notificationRows.get(position);
        Intent data = new Intent();
        // Extras go under the keys uuid, nickname and videoName, which the caller must read by
        // these names.
        data.putExtra("uuid", row.get("blackbox_uuid"));
        data.putExtra("nickname", row.get("blackbox_nickname"));
        data.putExtra("videoName", row.get("record_filename"));
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through leave, so the caller gets RESULT_CODE_NONE instead of the default
        // cancel result.
        leave();
    }

    private void leave() {
        setResult(RESULT_CODE_NONE);
        finish();
        overridePendingTransition(0, R.animator.slide_down_info);
    }
}
