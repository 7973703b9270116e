/*
 * Handles Firebase Cloud Messaging data messages: each payload is flattened, and nested JSON
 * objects become "parent.child" keys. When a session ID is stored, it then trims the stored
 * notification history, saves an entry chosen by the "type" code, broadcasts an ACTION_PUSH intent
 * and posts a system notification. storePushEntry and showNotification both read the dotted keys
 * that flattenPushData writes, so flattening must come first. The databaseManager field is only
 * assigned inside onMessageReceived, and trimHistoryIfNeeded and storePushEntry depend on that
 * having happened. onNewToken saves any non-empty refreshed token in RuntimeEnv.
 */
package com.pritabex.lima.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.PushEmergencyEntry;
import com.pritabex.lima.network.entry.PushGeoFenceEntry;
import com.pritabex.lima.network.entry.PushShockVideoEntry;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFirebaseMessageingService extends FirebaseMessagingService {
	
	
	/**
	 * Value of the emergency "alert" field that showNotification treats as an SOS rather than a
	 * shock.
	 */
	public static final String ALERT_TYPE_SOS 	= "2";
	
	private static final String logTag = "FCM";

	/**
	 * Used as the action string of the intent that the notification opens.
	 */
	private static final String appPackage = "com.pritabex.lima";
	
	/**
	 * History cap. trimHistoryIfNeeded runs before each insert, and once 50 rows are read it cuts
	 * the list down to 49, so the table holds at most 50 rows after the new entry is stored.
	 */
	private static final int maxQueueSize = 50;
	
	
	
	/**
	 * The channel ID is passed to both the channel and the builder on API 26+, so the two must
	 * match for the notification to be posted.
	 */
	private final String channelId = "PRITABEX_CLOUD_CHANNEL_ID";
	private final String channelName = "PRITABEX_CLOUD_CHANNEL_NAME";
	/**
	 * Null until the first data message that arrives with a session ID, which fetches the
	 * singleton.
	 */
	private DatabaseManager databaseManager;
	private int pollInterval = 1000;
	
	
	/**
	 * Copies the flattened keys into a type-specific entry, turning dotted keys into underscore
	 * column names, marks it new and inserts it. Type 01 is a geofence entry, 02 an emergency
	 * entry, and 03, 04 or 05 a recorded-video entry. Any other type stores nothing, and keys
	 * missing from the map are passed on as null.
	 */
	private void storePushEntry(Map<String, String> pushData)
	{
		EntryBase entry = null;

		String type = pushData.get("type");
		if(type.equals("01"))
		{
			entry = new PushGeoFenceEntry();
			entry.setValue("version", pushData.get("version"));
			entry.setValue("type", pushData.get("type"));
			entry.setValue("title", pushData.get("title"));
			entry.setValue("message", pushData.get("message"));
			entry.setValue("dateTime", pushData.get("dateTime"));
			entry.setValue("blackbox_uuid", pushData.get("blackbox.uuid"));
			entry.setValue("blackbox_nickname", pushData.get("blackbox.nickname"));
			entry.setValue("blackbox_model", pushData.get("blackbox.model"));
			entry.setValue("geofence_id", pushData.get("geofence.id"));
			entry.setValue("geofence_name", pushData.get("geofence.name"));
			entry.setValue("geofence_radius", pushData.get("geofence.radius"));
			entry.setValue("geofence_notificationType", pushData.get("geofence.notificationType"));
			entry.setValue("geofence_state", pushData.get("geofence.state"));
			entry.setValue("geofence_lat", pushData.get("geofence.lat"));
			entry.setValue("geofence_lng", pushData.get("geofence.lng"));
			// The address column gets the geofence name, so it holds the same value as
			// geofence_name.
			entry.setValue("address", pushData.get("geofence.name"));
			
			entry.setValue("is_new", "Y");

			databaseManager.requestDataBase(RequestTypeDb.insertNotification, entry);
		}
		else if(type.equals("02"))
		{
			entry = new PushEmergencyEntry();
			entry.setValue("version", pushData.get("version"));
			entry.setValue("type", pushData.get("type"));
			entry.setValue("title", pushData.get("title"));
			entry.setValue("message", pushData.get("message"));
			entry.setValue("dateTime", pushData.get("dateTime"));
			entry.setValue("blackbox_uuid", pushData.get("blackbox.uuid"));
			entry.setValue("blackbox_nickname", pushData.get("blackbox.nickname"));
			entry.setValue("blackbox_model", pushData.get("blackbox.model"));
			entry.setValue("emergency_datetime", pushData.get("emergency.dateTime"));
			entry.setValue("emergency_uuid", pushData.get("emergency.uuid"));
			entry.setValue("emergency_devicemode", pushData.get("emergency.deviceMode"));
			entry.setValue("emergency_alert", pushData.get("emergency.alert"));
			entry.setValue("emergency_lat", pushData.get("emergency.lat"));
			entry.setValue("emergency_lng", pushData.get("emergency.lng"));
			entry.setValue("emergency_azimuth", pushData.get("emergency.azimuth"));
			entry.setValue("emergency_speed", pushData.get("emergency.speed"));
			entry.setValue("emergency_gPeak", pushData.get("emergency.gPeak"));
			entry.setValue("emergency_eCall", pushData.get("emergency.eCall"));
			
			entry.setValue("is_new", "Y");

			databaseManager.requestDataBase(RequestTypeDb.insertNotification, entry);
		}
		else if(type.equals("03") || type.equals("04") || type.equals("05"))
		{
			entry = new PushShockVideoEntry();
			entry.setValue("version", pushData.get("version"));
			entry.setValue("type", pushData.get("type"));
			entry.setValue("title", pushData.get("title"));
			entry.setValue("message", pushData.get("message"));
			entry.setValue("dateTime", pushData.get("dateTime"));
			entry.setValue("blackbox_uuid", pushData.get("blackbox.uuid"));
			entry.setValue("blackbox_nickname", pushData.get("blackbox.nickname"));
			entry.setValue("blackbox_model", pushData.get("blackbox.model"));
			entry.setValue("record_filename", pushData.get("record.recordFileName"));
			entry.setValue("record_playurl", pushData.get("record.recordPlayUrl"));
			
			entry.setValue("is_new", "Y");
			databaseManager.requestDataBase(RequestTypeDb.insertNotification, entry);
		}

	}
	/**
	 * Reads every stored notification so the count can be checked against the cap before a new
	 * entry is added.
	 */
	private void trimHistoryIfNeeded() {
		ArrayList<HashMap<String, String>> trips = null;
		trips = databaseManager.requestDataBase(RequestTypeDb.readNotification, null);
		Logger.d("PUSHDB", "get db size = "+trips.size()); 
		if(trips.size() >= maxQueueSize){
			deleteExcessEntries(trips);
		}		
	}
	
	/**
	 * Deletes from the last list index down to index 49, because the loop stops when index reaches
	 * maxQueueSize - 2 = 48. With 50 rows only index 49 goes, leaving 49. With 55 rows, indices 54
	 * to 49 go (six rows). Which records those are depends on the order that readNotification
	 * returns.
	 */
	private void deleteExcessEntries(ArrayList<HashMap<String, String>> trips) {
		for (int index = trips.size() - 1; index > (maxQueueSize - 2); index--)
			databaseManager.requestDataBase(RequestTypeDb.deleteNotification, trips.get(index).get("_id"));
	}

	/**
	 * Below API 26 there are no channels, so it returns at once. Otherwise it creates the channel
	 * only if none exists with this ID, so later calls leave an existing channel's settings
	 * unchanged.
	 */
	private void createNotificationChannel() {
		
		if(Build.VERSION.SDK_INT < 26)
			return;
		
		NotificationManager notificationManager =
				(NotificationManager) DashcamApplication.getContext().getSystemService(NOTIFICATION_SERVICE);

		NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

		if (notificationChannel == null) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
			notificationChannel = new NotificationChannel(channelId, channelName, importance);
			notificationChannel.setDescription(getString(R.string.app_name));
			// Stops the launcher badge dot for notifications on this channel.
			notificationChannel.setShowBadge(false);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}
	
	/**
	 * Copies the five top-level scalar keys unchanged and drops any other unknown keys. The JSON
	 * strings under blackbox, geofence, emergency and record are parsed, and each field is stored
	 * as "parent.child". Every dotted key for a present parent is always written, using "" for
	 * fields that were not read.
	 */
	private HashMap<String, String> flattenPushData(Map<String, String> pushData) {

		Logger.d(logTag, "setPushData()");
		
		HashMap<String, String> newPushData = new HashMap<String, String>();
		
		for (String key : pushData.keySet()) {
			
			Logger.v(logTag, "key : " + key);
			
			// Values are stringified before matching, so each top-level key must map to a non-null
			// value.
			String value = pushData.get(key).toString();
			Logger.v(logTag, "value : " + value);
			if (TextUtils.equals(key, "version")) {
				newPushData.put("version", value);
			} else if (TextUtils.equals(key, "type")) {
				newPushData.put("type", value);
			} else if (TextUtils.equals(key, "title")) {
				newPushData.put("title", value);
			} else if (TextUtils.equals(key, "message")) {
				newPushData.put("message", value);
			} else if (TextUtils.equals(key, "dateTime")) {
				newPushData.put("dateTime", value);
			} else if (TextUtils.equals(key, "blackbox")) 
			{
				String uuid = "";
				String nickname = "";
				String model = "";

				// getString throws on the first missing field, so the fields after it stay "". For
				// {"uuid":"a","nickname":"n"} with no model, uuid is "a" while model and nickname
				// are both "", because nickname is read after model.
				try {
					JSONObject blackboxData  = new JSONObject(value);
					uuid = blackboxData.getString("uuid");
					model = blackboxData.getString("model");
					nickname = blackboxData.getString("nickname");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				newPushData.put("blackbox.uuid", uuid);
				newPushData.put("blackbox.model", model);
				newPushData.put("blackbox.nickname", nickname);
			} else if (TextUtils.equals(key, "geofence")) 
			{
				
				String id = "";
				String name = "";
				String lat = "";
				String lng = "";
				String radius = "";
				String notificationType = "";
				String state = "";

				// The read order is name, lat, lng, radius, notificationType, state, id. A missing
				// lat therefore leaves everything except name empty, including id.
				try {
					JSONObject blackboxData  = new JSONObject(value);
					name = blackboxData.getString("name");
					lat = blackboxData.getString("lat");
					lng = blackboxData.getString("lng");
					radius = blackboxData.getString("radius");
					notificationType = blackboxData.getString("notificationType");
					state = blackboxData.getString("state");
					id = blackboxData.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				newPushData.put("geofence.id", id);
				newPushData.put("geofence.name", name);
				newPushData.put("geofence.lat", lat);
				newPushData.put("geofence.lng", lng);
				newPushData.put("geofence.radius", radius);
				newPushData.put("geofence.notificationType", notificationType);
				newPushData.put("geofence.state", state);
			} 
			else if (TextUtils.equals(key, "emergency")) 
			{
				String dateTime = "";
				String uuid = "";
				String deviceMode = "";
				String alert = "";
				String lat = "";
				String lng = "";
				String azimuth = "";
				String speed = "";
				String gPeak = "";
				String eCall = "";

				// Same rule as above: if a field is missing, it and every field read after it in
				// this list stay "".
				try {
					JSONObject emergencyData  = new JSONObject(value);
					dateTime  = emergencyData.getString("dateTime");
					uuid = emergencyData.getString("uuid");
					deviceMode = emergencyData.getString("deviceMode");
					alert = emergencyData.getString("alert");
					lat = emergencyData.getString("lat");
					lng = emergencyData.getString("lng");
					azimuth = emergencyData.getString("azimuth");
					speed = emergencyData.getString("speed");
					gPeak = emergencyData.getString("gPeak");
					eCall = emergencyData.getString("eCall");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
				newPushData.put("emergency.dateTime", dateTime);
				newPushData.put("emergency.uuid", uuid);
				newPushData.put("emergency.deviceMode", deviceMode);
				newPushData.put("emergency.alert", alert);
				newPushData.put("emergency.lat", lat);
				newPushData.put("emergency.lng", lng);
				newPushData.put("emergency.azimuth", azimuth);
				newPushData.put("emergency.speed", speed);
				newPushData.put("emergency.gPeak", gPeak);
				newPushData.put("emergency.eCall", eCall);

				
			} 
			else if (TextUtils.equals(key, "record")) 
			{
				String recordFileName = "";
				String recordPlayUrl = "";
				
			
				try {
					JSONObject emergencyData  = new JSONObject(value);
					recordFileName  = emergencyData.getString("recordFileName");
					recordPlayUrl = emergencyData.getString("recordPlayUrl");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				newPushData.put("record.recordFileName", recordFileName);
				newPushData.put("record.recordPlayUrl", recordPlayUrl);
			}

		}
		
		return newPushData;
	}
	
	/**
	 * Builds the tap intent, composes the body text from the type and flattened fields, wraps the
	 * intent in a PendingIntent, and posts one notification whose ID comes from the dateTime
	 * value.
	 */
	private void showNotification(Map<String, String> pushData) {

		 createNotificationChannel();

		 // An intent built from the package string as its action and limited to this app's
		 // package, so it opens this app's activity that declares that action. The "call" extra
		 // tells the receiver whether to open a video or the general notification view.
		 Intent 	mainIntent = new Intent(appPackage);
		 mainIntent.setPackage(getPackageName());

		 // Compared with TextUtils.equals, so a null type falls through to the generic branches
		 // here instead of throwing.
		 String type  =  pushData.get("type"); 

		 if( TextUtils.equals(type, "03") || TextUtils.equals(type, "04") || TextUtils.equals(type, "05"))
		 {
			 mainIntent.putExtra("call", "notification_video");
			 mainIntent.putExtra("remote_video_url", pushData.get("record.recordPlayUrl"));
			 mainIntent.putExtra("remote_video_name", pushData.get("record.recordFileName"));
			 mainIntent.putExtra("remote_video_bb_nick_name", pushData.get("blackbox.nickname"));
			 mainIntent.putExtra("remote_video_type", type);
		 }
		else
		 {
			 mainIntent.putExtra("call", "notification"); 
		 }

		 // The device uuid is attached for every type, so the opened screen can tell which device
		 // the notification came from.
		 mainIntent.putExtra("uuid",pushData.get("blackbox.uuid"));
		 // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
		 // SINGLE_TOP delivers the intent to an existing instance of the target activity instead
		 // of stacking a new one.
		 int flag = (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
		 mainIntent.setFlags(flag);

		 StringBuffer sb = new StringBuffer();

		 // The geofence body is "[nickname]message", a newline, then the geofence name, the
		 // localized radius label and the radius formatted by Util.getRadiusData.
		 if(TextUtils.equals(type,"01"))
		 {
			 sb.append("[" + pushData.get("blackbox.nickname") + "]");
			 sb.append(pushData.get("message") + "\n");

			
			 String radius =  pushData.get("geofence.radius");
			 radius = Util.getRadiusData(radius);
			
			 sb.append(pushData.get("geofence.name"));
			 sb.append(getResources().getString(R.string.radius));
			 sb.append(radius);
		 }
		 else
		 {
			 // The emergency text is chosen as follows: alert "2" gives SOS; otherwise deviceMode
			 // "0" gives driving shock; otherwise alert "7" gives parking shock and any other
			 // alert gives strong parking shock.
			 if(TextUtils.equals("02", type))
			 {
				 String deviceMode = pushData.get("emergency.deviceMode");
				 String alertType = pushData.get("emergency.alert");
				 
				 sb.append("[" + pushData.get("blackbox.nickname") + "]");

				 if(TextUtils.equals(ALERT_TYPE_SOS, alertType)) // SOS
				 {
					 sb.append(getResources().getString(R.string.str_sos_occurrence));
				 }
				 else // shock
				 {
					 if(TextUtils.equals("0",deviceMode)) // driving
					 {
						 sb.append(getResources().getString(R.string.notification_driving_shock));
					 }
					 else
					 {
						 if(TextUtils.equals("7",alertType)) // 7=일반충격
						 {
							 sb.append(getResources().getString(R.string.notification_parking_shock));
						 }
						 else
						 {
							 sb.append(getResources().getString(R.string.notification_parking_shock_strong));	 
						 }
					 }
				 }
			 }
			 else if (TextUtils.equals("03", type)) {

				 // Type 03 uses a fixed localized line instead of the server message, and puts the
				 // recorded file name on the next line.
				 sb.append("[" + pushData.get("blackbox.nickname") + "]");
				 sb.append(getResources().getString(R.string.str_driving_shock_upload));
				 sb.append("\n");
				 sb.append(pushData.get("record.recordFileName"));
			 } 
			 else if (TextUtils.equals("04", type)) {

				 sb.append("[" + pushData.get("blackbox.nickname") + "]");
				 sb.append(pushData.get("message") + "\n");
				 sb.append(pushData.get("record.recordFileName"));
			 }
			 else if (TextUtils.equals("05", type)) {
				 sb.append("[" + pushData.get("blackbox.nickname") + "]");
				 sb.append(pushData.get("message") + "\n");
				 sb.append(pushData.get("record.recordFileName"));
			 }
			 else {

				 // Unknown types show only "[nickname]message" with no extra detail.
				 sb.append("[" + pushData.get("blackbox.nickname") + "]");
				 sb.append(pushData.get("message"));
			 }

		 }

		 // Takes the dateTime characters from index 8 onward as an int. For "12345678901234" that
		 // gives 901234. The value serves as both the PendingIntent request code and the
		 // notification ID, so two messages with the same tail replace each other. A missing
		 // dateTime, a value shorter than 8 characters, non-digits, or a tail too large for an int
		 // all throw here.
		 int requestCode = Integer.valueOf(pushData.get("dateTime").substring(8));

		 // UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
		 // request code. On API 31+ an explicit mutability flag is required, which IMMUTABLE
		 // supplies.
		 int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		 if (Build.VERSION.SDK_INT >= 23) {
			 pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
		 }
		 PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, mainIntent, pendingFlags);

		 NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

		 style.setBigContentTitle(pushData.get("title"));
		 style.bigText(sb);

		 Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 NotificationCompat.Builder mBuilder = null;
		 // API 26+ needs the channel ID on the builder. These notifications are also marked as the
		 // summary of the app's group.
		 if(Build.VERSION.SDK_INT >= 26)
		 {
			 mBuilder = new NotificationCompat.Builder(this, channelId);
			 mBuilder.setChannelId(channelId);
			 mBuilder.setGroupSummary(true);
			 mBuilder.setGroup("com.pritabex.lima");
		 }
		 else
		 {
			 mBuilder = new NotificationCompat.Builder(this);
		 }
		 
		 String ticker = "[" + pushData.get("blackbox.nickname") + "]" + pushData.get("message");
		 
		 // On API 28+ a dedicated status-bar icon is used. Earlier versions use the launcher icon
		 // as the small icon.
		 int $drawable = R.mipmap.ic_launcher;
		 if (Build.VERSION.SDK_INT >= 28) {
			 $drawable = R.drawable.app_icon_statusbar_over_p_for_cloud;
		 } else {
			 $drawable = R.mipmap.ic_launcher;
		 }
		 
		 mBuilder.setTicker(ticker)
		 	.setWhen(System.currentTimeMillis())
        	.setContentTitle(pushData.get("title"))
        	.setContentText(sb)
            .setStyle(style)
        	.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
        	.setAutoCancel(true)
        	.setSound(sound)
        	.setContentIntent(pendingIntent)
        ;
		 
		 // On API 24 and 25 this is the only place the group is set, since the branch above runs
		 // only on 26+.
		 if (Build.VERSION.SDK_INT >= 24) {
			 mBuilder.setGroup("com.pritabex.lima");
		 }
		 
		 mBuilder.setSmallIcon($drawable);


		 // Posting with the same ID as an existing notification replaces it instead of adding a
		 // new one.
		 NotificationManagerCompat.from(this).notify(requestCode, mBuilder.build());
	}

	/**
	 * Messages with an empty data map are ignored. Without a session ID the payload is flattened,
	 * but nothing is stored, broadcast or shown. Trimming runs before the insert so the history
	 * stays within the cap.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Log.d(logTag, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(logTag, "Message data payload: " + remoteMessage.getData());

			HashMap<String, String> pushData = flattenPushData(remoteMessage.getData());

			// The session ID read from RuntimeEnv decides whether the message is acted on at all.
			String session  = RuntimeEnv.getInstance(this).getSessionId();

			if (!TextUtils.isEmpty(session)) {


				// Fetched on first use, because the rest of this path reads the field directly.
				if(databaseManager == null)
				{
					databaseManager = DatabaseManager.getSingleton(this);
				}

				trimHistoryIfNeeded();

				storePushEntry(pushData);
				// Sent to all receivers of this action, so open screens can react. It goes out
				// before the notification is built, so the broadcast still happens if building the
				// notification throws.
				Intent pushIntent = new Intent("com.pritabex.lima.ACTION_PUSH");
				// type must be present, or this throws after the entry has already been stored.
				// The video types (03, 04, 05) add a type extra to the broadcast.
				if(pushData.get("type").equals("03") || pushData.get("type").equals("04") || pushData.get("type").equals("05"))
				{
					pushIntent.putExtra("type", pushData.get("type"));
				}
				sendBroadcast(pushIntent);
				showNotification(pushData);
			}
		}
	}

	/**
	 * Called when the messaging token changes. An empty token is not saved, so the previously
	 * stored ID stays in place.
	 */
	@Override
	public void onNewToken(String token) {
		Log.d(logTag, "Refreshed token: " + token);

		if (!TextUtils.isEmpty(token)){
			RuntimeEnv.getInstance(getApplicationContext()).setFCMRegId(token);
		}
	}
}
