/*
 * Handles push messages delivered to this IntentService, one intent at a time on its worker
 * thread. onHandleIntent accepts only GCM data messages and flattens the extras into a map whose
 * nested JSON fields get dotted keys such as "blackbox.uuid". When a session id is present, it
 * trims stored history, saves a typed entry, broadcasts ACTION_PUSH and posts a notification, in
 * that order. databaseManager is set lazily in onHandleIntent, so the trim and store helpers only
 * work after that assignment. The wake lock from the starting receiver is released at the end.
 */
package com.pritabex.lima;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.PushEmergencyEntry;
import com.pritabex.lima.network.entry.PushGeoFenceEntry;
import com.pritabex.lima.network.entry.PushParkingShockEntry;
import com.pritabex.lima.network.entry.PushShockVideoEntry;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCM Push Intent Service
 *
 * GCM 서버로 부터 수신한 푸시에 대한 데이터 처리 전용 클래스이다.
 *
 * @see IntentService
 */
public class GCMIntentService extends IntentService {
	
	private final String TAG = GCMIntentService.class.getSimpleName();
	/**
	 * Null until onHandleIntent assigns the singleton; trimPushHistory, deleteExcessRows and
	 * storePushEntry dereference it without checking.
	 */
	private DatabaseManager databaseManager;

	/**
	 * Used as the action string of the launch intent in showPushNotification, so an activity must
	 * declare an intent filter for this action.
	 */
	private static final String PACKAGE_NAME = "com.pritabex.lima";
	
	/**
	 * Shared by createNotificationChannel and the O-and-later builder; both must use the same id,
	 * or notifications are posted to a channel that was never created.
	 */
	private final String channelId = "PRITABEX_CLOUD_CHANNEL_ID";
	private final String channelName = "PRITABEX_CLOUD_CHANNEL_NAME";

	private int maxPushEntries = 1000;
	/**
	 * trimPushHistory deletes only once the stored count reaches this value, while
	 * deleteExcessRows keeps a hard-coded 49 rows; the two numbers must change together.
	 */
	private final int trimThreshold = 50;

	/**
	 * IntentService uses this string only as its worker thread name; it is read through
	 * DashcamApplication.getContext(), so the application context must exist before the service is
	 * built.
	 */
	public GCMIntentService() {
		super(DashcamApplication.getContext().getString(R.string.gcm_project_id));
	}
	
	/**
	 * Copies dotted map keys into underscore column names for each type. Types "01" and "02" break
	 * out to the shared tail, "03" and "04" insert inline and return, and any other type stores
	 * nothing. A null type throws, because switch on a null String raises NullPointerException.
	 */
	private void storePushEntry(HashMap<String, String> data) {
			EntryBase entry;
			String type = data.get("type");

			switch (type) {
				case "01":  // Geofence
					entry = new PushGeoFenceEntry();
					entry.setValue("version", data.get("version"));
					entry.setValue("type", data.get("type"));
					entry.setValue("title", data.get("title"));
					entry.setValue("message", data.get("message"));
					entry.setValue("dateTime", data.get("dateTime"));
					entry.setValue("blackbox_uuid", data.get("blackbox.uuid"));
					entry.setValue("blackbox_nickname", data.get("blackbox.nickname"));
					entry.setValue("blackbox_model", data.get("blackbox.model"));
					entry.setValue("geofence_id", data.get("geofence.id"));
					entry.setValue("geofence_name", data.get("geofence.name"));
					entry.setValue("geofence_radius", data.get("geofence.radius"));
					entry.setValue("geofence_notificationType", data.get("geofence.notificationType"));
					entry.setValue("geofence_state", data.get("geofence.state"));
					entry.setValue("geofence_lat", data.get("geofence.lat"));
					entry.setValue("geofence_lng", data.get("geofence.lng"));
					// The geofence name is also stored as address, so both columns hold the same
					// text.
					entry.setValue("address", data.get("geofence.name"));
					break;
				case "02":  // Emergency
					entry = new PushEmergencyEntry();
					entry.setValue("version", data.get("version"));
					entry.setValue("type", data.get("type"));
					entry.setValue("title", data.get("title"));
					entry.setValue("message", data.get("message"));
					entry.setValue("dateTime", data.get("dateTime"));
					entry.setValue("blackbox_uuid", data.get("blackbox.uuid"));
					entry.setValue("blackbox_nickname", data.get("blackbox.nickname"));
					entry.setValue("blackbox_model", data.get("blackbox.model"));
					entry.setValue("emergency_datetime", data.get("emergency.dateTime"));
					entry.setValue("emergency_uuid", data.get("emergency.uuid"));
					entry.setValue("emergency_devicemode", data.get("emergency.deviceMode"));
					entry.setValue("emergency_alert", data.get("emergency.alert"));
					entry.setValue("emergency_lat", data.get("emergency.lat"));
					entry.setValue("emergency_lng", data.get("emergency.lng"));
					entry.setValue("emergency_azimuth", data.get("emergency.azimuth"));
					entry.setValue("emergency_speed", data.get("emergency.speed"));
					entry.setValue("emergency_gPeak", data.get("emergency.gPeak"));
					entry.setValue("emergency_eCall", data.get("emergency.eCall"));
					break;
				case "03": // Shock Video
					entry = new PushShockVideoEntry();
					entry.setValue("version", data.get("version"));
					entry.setValue("type", data.get("type"));
					entry.setValue("title", data.get("title"));
					entry.setValue("message", data.get("message"));
					entry.setValue("dateTime", data.get("dateTime"));
					entry.setValue("blackbox_uuid", data.get("blackbox.uuid"));
					entry.setValue("blackbox_nickname", data.get("blackbox.nickname"));
					entry.setValue("blackbox_model", data.get("blackbox.model"));
					entry.setValue("record_filename", data.get("record.recordFileName"));
					entry.setValue("record_playurl", data.get("record.recordPlayUrl"));
					// Every stored entry is flagged "Y", whichever branch inserts it.
					entry.setValue("is_new", "Y");
					databaseManager.requestDataBase(RequestTypeDb.insertNotification, entry);
					return;
				case "04": // Parking Mode Shock Video
					entry = new PushParkingShockEntry();
					entry.setValue("version", data.get("version"));
					entry.setValue("type", data.get("type"));
					entry.setValue("title", data.get("title"));
					entry.setValue("message", data.get("message"));
					entry.setValue("dateTime", data.get("dateTime"));
					entry.setValue("blackbox_uuid", data.get("blackbox.uuid"));
					entry.setValue("blackbox_nickname", data.get("blackbox.nickname"));
					entry.setValue("blackbox_model", data.get("blackbox.model"));
					entry.setValue("record_filename", data.get("record.recordFileName"));
					entry.setValue("record_playurl", data.get("record.recordPlayUrl"));
					entry.setValue("is_new", "Y");
					databaseManager.requestDataBase(RequestTypeDb.insertNotification, entry);
					return;
				default:
					// Unknown types store nothing, but onHandleIntent still broadcasts and
					// notifies for them.
					return;
			}
			// Reached only by types "01" and "02".
			entry.setValue("is_new", "Y");
			databaseManager.requestDataBase(RequestTypeDb.insertNotification, entry);
	}
	/**
	 * Reads every notification row and trims only at 50 or more. It runs before storePushEntry, so
	 * after trimming to 49 the new entry brings the count back to 50 at most. Which rows survive
	 * depends on the order readNotification returns.
	 */
	private void trimPushHistory() {
		ArrayList<HashMap<String, String>> data = (ArrayList)databaseManager.requestDataBase(RequestTypeDb.readNotification, null);

		Logger.d("JROH", "get db size = "+ data.size());

		if (data.size() < trimThreshold) {
			return;
		}

		deleteExcessRows(data);
	}

	/**
	 * Walks from the last index down to 49 and deletes each row by its "_id". For example, with 60
	 * rows, indices 59 through 49 are deleted, which is 11 rows, leaving 49. Walking backwards
	 * only reads the in-memory list, so the deletions do not shift the indices still to be
	 * visited.
	 */
	private void deleteExcessRows(ArrayList<HashMap<String, String>> data) {
		// keep the first 49 rows, delete the rest
		for (int i = data.size()-1; i > 48; --i) {
			HashMap<String, String> item = data.get(i);
			databaseManager.requestDataBase(RequestTypeDb.deleteNotification, item.get("_id"));
		}
	}

	/**
	 * Channels exist only on API 26 and later. This runs before every notification, but the lookup
	 * means the channel is created once, and an existing channel's settings are left as they are.
	 */
	private void createNotificationChannel() {
		// Android Version 8.0 (Oreo) or higher.
		if (Build.VERSION.SDK_INT < 26) {
			return;
		}

		NotificationManager manager = (NotificationManager)DashcamApplication.getContext().getSystemService (Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = manager.getNotificationChannel(channelId);
		if (channel == null) {
			channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(getString(R.string.app_name));
			// Configure the notification channel.
			channel.setShowBadge(false);
			manager.createNotificationChannel(channel);
		}
    }

	/**
	 * Converts each extra to a string. Plain keys are copied as they are. The blackbox, geofence,
	 * emergency and record values are parsed as JSON and flattened into "prefix.field" entries,
	 * and other keys are ignored. If parsing fails partway, the fields read before the failure
	 * keep their values and the rest stay "", but every prefixed key is still put. For example,
	 * blackbox {"uuid":"a","model":"m"} with no nickname yields uuid "a", model "m" and nickname
	 * "". Keys absent from the bundle are absent from the map, so later get calls return null.
	 */
	private HashMap<String, String> extractPushData(Bundle extras) {
		Logger.d(TAG, "setPushData()");
        HashMap<String, String> pushData = new HashMap<String, String>();

		for(String key : extras.keySet()) {
			Logger.v(TAG, "key : " + key);
			// A null extra value makes toString throw here.
			String value = extras.get(key).toString();
			Logger.v(TAG, "value : " + value);
			if (TextUtils.equals(key, "version")) {
				pushData.put("version", value);
			} else if(TextUtils.equals(key, "type")) {
				pushData.put("type", value);
			} else if(TextUtils.equals(key, "title")) {
				pushData.put("title", value);
			} else if(TextUtils.equals(key, "message")) {
				pushData.put("message", value);
			} else if (TextUtils.equals(key, "dateTime")) {
				pushData.put("dateTime", value);
			} else if (TextUtils.equals(key, "blackbox")) {
				String dvrUuid = "";
				String model = "";
				String nickname = "";
				try {
					JSONObject json = new JSONObject(value);
					dvrUuid = json.getString("uuid"); 
					model = json.getString("model");
					nickname = json.getString("nickname");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pushData.put("blackbox.uuid", dvrUuid);
				pushData.put("blackbox.model", model);
				pushData.put("blackbox.nickname", nickname);
			} else if (TextUtils.equals(key, "geofence")) {
				String name = "";
				String lat = "";
				String lng = "";
				String radius = "";
				String notificationType = "";
				String state = "";
				String id = "";
				try {
					JSONObject json = new JSONObject(value);
					name = json.getString("name"); 
					lat = json.getString("lat"); 
					lng = json.getString("lng");			 
					radius = json.getString("radius");
					notificationType = json.getString("notificationType");
					state = json.getString("state");
					id = json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				pushData.put("geofence.name", name);
				pushData.put("geofence.lat", lat);  
				pushData.put("geofence.lng", lng);   
				pushData.put("geofence.radius", radius);
				pushData.put("geofence.notificationType", notificationType);
				pushData.put("geofence.state", state);
				pushData.put("geofence.id", id);
				
			} else if (TextUtils.equals(key, "emergency")) {
				// All ten fields start as "" so a JSONException leaves the later ones blank
				// instead of unassigned.
				String dateTime, uuid, deviceMode, alert, lat, lng, azimuth, speed, gPeak, eCall;
				dateTime = uuid = deviceMode = alert = lat = lng = azimuth = speed = gPeak = eCall = "";
				try {
					JSONObject json = new JSONObject(value);
					dateTime = json.getString("dateTime");
					uuid = json.getString("uuid");
					deviceMode = json.getString("deviceMode");
					alert = json.getString("alert");
					lat = json.getString("lat"); 
					lng = json.getString("lng");
					azimuth = json.getString("azimuth");
					speed = json.getString("speed");
					gPeak = json.getString("gPeak");
					eCall = json.getString("eCall");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				pushData.put("emergency.dateTime", dateTime);
				pushData.put("emergency.uuid", uuid);
				pushData.put("emergency.deviceMode", deviceMode);
				pushData.put("emergency.alert", alert);
				pushData.put("emergency.lat", lat);
				pushData.put("emergency.lng", lng);
				pushData.put("emergency.azimuth", azimuth);
				pushData.put("emergency.speed", speed);
				pushData.put("emergency.gPeak", gPeak);
				pushData.put("emergency.eCall", eCall);

			} else if (TextUtils.equals(key, "record")) {
				String fileName = "";
				String playUrl = "";
				try {
					JSONObject json = new JSONObject(value);
					fileName = json.getString("recordFileName");
					playUrl = json.getString("recordPlayUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				pushData.put("record.recordFileName", fileName);
				pushData.put("record.recordPlayUrl", playUrl);
			}
		}
		
		return pushData;
	}

	/**
	 * Builds the launch intent and the text, then posts. Video types "03" and "04" carry the play
	 * URL and file name so the receiver can open the clip; all other types get "notification".
	 */
	private void showPushNotification(HashMap<String, String> data){
		createNotificationChannel();

		Intent launchMainIntent = new Intent(PACKAGE_NAME);

		if (TextUtils.equals(data.get("type"), "03") || TextUtils.equals(data.get("type"), "04")) {
			launchMainIntent.putExtra("call", "notification_video");
			launchMainIntent.putExtra("remote_video_url", data.get("record.recordPlayUrl"));
			launchMainIntent.putExtra("remote_video_name", data.get("record.recordFileName"));
		} else {
			launchMainIntent.putExtra("call", "notification");
		}

		launchMainIntent.putExtra("uuid", data.get("blackbox.uuid"));
		launchMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		String notiMessage;

		// Geofence pushes add a second line: the geofence name, the radius label and the radius
		// formatted by Util.getRadiusData.
		if (TextUtils.equals(data.get("type"), "01")) {
			notiMessage = "["
					+ data.get("blackbox.nickname")
					+ "]"
					+ data.get("message")
					+ "\n"
					+ data.get("geofence.name")
					+ getResources().getString(R.string.radius)
					+ Util.getRadiusData(data.get("geofence.radius"));
		} else {
			notiMessage = "["
					+ data.get("blackbox.nickname")
					+ "]"
					+ data.get("message");
		}

		// Everything from index 8 of dateTime on is parsed as the id; for example, "000000001234"
		// gives 1234. A missing value, a string shorter than 8 characters, non-digits, or a tail
		// too large for an int all throw here.
		int pushIdx = Integer.valueOf(data.get("dateTime").substring(8));
		// pushIdx is both the request code and the notification id, so pushes with the same id
		// replace the earlier notification, and FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, pushIdx, launchMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
		notiStyle.setBigContentTitle(data.get("title"));
		notiStyle.bigText(notiMessage);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = null;

		// On API 26 and later the builder is bound to the channel and marked as a group summary.
		// Older versions use the constructor without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder = new NotificationCompat.Builder(this, channelId);

			mBuilder.setChannelId(channelId);
			mBuilder.setGroupSummary(true);
			mBuilder.setGroup("com.pritabex.lima");
		} else {
			mBuilder = new NotificationCompat.Builder(this);
		}

		int notiSmallIcon;
		// API 28 and later use a dedicated status-bar drawable; earlier versions reuse the
		// launcher icon.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			notiSmallIcon = R.drawable.app_icon_statusbar_over_p_for_cloud;
		} else {
			notiSmallIcon = R.mipmap.ic_launcher;
		}

		// The ticker matches the plain message format, without the geofence line.
		mBuilder.setTicker("["+data.get("blackbox.nickname")+"]"+data.get("message"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(data.get("title"))
                .setContentText(notiMessage)
                .setStyle(notiStyle)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)
				.setSmallIcon(notiSmallIcon);

		// On API 24 and 25 this is the only place the group is set; on 26 and later it repeats the
		// group set in the O branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mBuilder.setGroup("com.pritabex.lima");
		}

        NotificationManagerCompat mNM = NotificationManagerCompat.from(this);
        // Uses the same id as the PendingIntent request code.
        mNM.notify(pushIdx, mBuilder.build());
	}

	/**
	 * Runs on the IntentService worker thread. Deleted, error and other non-message types are
	 * skipped, and without a session id nothing is stored, broadcast or shown. Every path that
	 * returns normally reaches completeWakefulIntent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d(TAG, "onHandleIntent()");

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {  
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				HashMap<String, String> pushData = extractPushData(extras);

				// A non-empty session id gates all storage and display, so pushes that arrive
				// while it is empty are dropped.
				if (!TextUtils.isEmpty(RuntimeEnv.getInstance(this).getSessionId())) {

					if (databaseManager == null) {
						databaseManager = DatabaseManager.getSingleton(this);
					}

					// Trimming first keeps the new entry out of the rows considered for deletion.
					trimPushHistory();
					storePushEntry(pushData);

					// Other components learn of a new push through this action string, so
					// receivers must register it exactly as written.
					Intent intentBroadcast = new Intent("com.pritabex.lima.ACTION_PUSH");

					// Only the video types get the "type" extra. Other types are broadcast with the
					// bare action. A missing type throws here.
					if (pushData.get("type").equals("03")) { // Shock Video
						intentBroadcast.putExtra("type", "03");
					} else if (pushData.get("type").equals("04")) { // Parking Mode Shock Video
						intentBroadcast.putExtra("type", "04");
					}
					sendBroadcast(intentBroadcast);

					// show notification!
					showPushNotification(pushData);
				}
			}
		}
		// Releases the wake lock taken by the WakefulBroadcastReceiver that started this service;
		// skipping it would leave the device held awake.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

}
