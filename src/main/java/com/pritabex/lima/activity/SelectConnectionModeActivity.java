/*
 * Lets the user choose how the phone reaches a blackbox (phone hotspot or Wi-Fi), and on each
 * resume tries to find and connect to one on its own. With the phone hotspot on, a broadcast
 * search runs and a single found device is connected by IP; when the phone is joined to the
 * blackbox AP, a client connection is opened directly. A Connected state leads to reading the
 * blackbox AP info, sending this phone's id to the device, and then either registering the
 * blackbox with the server or broadcasting the accept-terms action and closing. The server's
 * registration answer arrives in onListCompleted, which opens the completion screen or broadcasts
 * the accept-terms action, and closes this screen either way.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaResultJsonListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.blackbox.BroadcastDeviceEntry;
import com.pritabex.lima.blackbox.BroadcastManager;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.listener.IBroadcastDeviceListener;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxCreateWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectConnectionModeActivity extends BaseActivity implements View.OnClickListener, IBroadcastDeviceListener, IContentListListener {
   /**
    * Log tag taken from the runtime class name.
    */
   private final String tag = getClass().getSimpleName();

   private RelativeLayout wifiConnectionLayout;
   private RelativeLayout hotspotConnectionLayout;
   private RelativeLayout exitLayout;
   private RelativeLayout helpLayout;

   private RuntimeEnv runtimeEnv;

   /**
    * Created with the activity on the main thread and passed to RequestHelper.requestSgw along
    * with the listener for the registration request.
    */
   private Handler handler = new Handler();

   public static String WIFI_CONF_VIEWPAGER = "wifi_conf";

   /**
    * 2 * 1000 = 2000, passed to BroadcastManager.request as the search timeout.
    */
   private long searchTimeout = 2 * 1000;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_select_connection_mode);

      runtimeEnv = RuntimeEnv.getInstance(this);

      // Walks the whole decor view tree, so it must run after setContentView has inflated the
      // layout.
      com.pritabex.lima.common.Util.applyTypefaceRecursive((ViewGroup) this.getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(this).getTypeface());

      initViews();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // With the phone's hotspot on, or the phone on the blackbox AP, the blackbox is looked for.
      searchBlackboxDevices();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   /**
    * Only two states are acted on: Connected continues with the AP-info exchange, and
    * ClientConnected closes this screen; any other state is ignored here.
    */
   @Override
   public void onAmbaStateChanged() {
      super.onAmbaStateChanged();

      Enums.AmbaConnectionState connectionState = AmbaConnection.getInstance().getConnectionState();
      if (connectionState == Enums.AmbaConnectionState.Connected) {
         requestBlackboxApInfo();
      } else if (connectionState == Enums.AmbaConnectionState.ClientConnected) {
          finish();
          overridePendingTransition(0, R.animator.slide_down_info);
      }
   }

   private void initViews() {
      // Slide-up enter animation, matched by the slide-down exit used wherever this screen
      // finishes.
      overridePendingTransition(R.animator.slide_up_info, 0);

      TextView hotspotTextView = (TextView) findViewById(R.id.hotspot_connection);
      // The highlighted text replaces the layout's own text only when the helper returns something
      // non-empty.
      SpannableString hotspotString = com.pritabex.lima.common.Util.getPointColorString(R.string.str_select_connect_mode_hotspot_1, "#3898d3");
      if(!TextUtils.isEmpty(hotspotString))
         hotspotTextView.setText(hotspotString);

      TextView wifiTextView = (TextView) findViewById(R.id.wifi_connection);
      SpannableString wifiString = com.pritabex.lima.common.Util.getPointColorString(R.string.str_select_connect_mode_wifi_1, "#3898d3");
      if(!TextUtils.isEmpty(wifiString))
         wifiTextView.setText(wifiString);

      hotspotConnectionLayout =  (RelativeLayout) findViewById(R.id.btn_hotspot_connection);
      wifiConnectionLayout =  (RelativeLayout) findViewById(R.id.btn_wifi_connection);
      exitLayout = (RelativeLayout) findViewById(R.id.btn_exit);
      helpLayout = (RelativeLayout) findViewById(R.id.btn_help);

      // All four buttons route to onClick, which tells them apart by comparing the view reference.
      hotspotConnectionLayout.setOnClickListener(this);
      wifiConnectionLayout.setOnClickListener(this);
      exitLayout.setOnClickListener(this);
      helpLayout.setOnClickListener(this);
   }

   private void requestBlackboxApInfo() {
      ModelFunction modelFunction = ModelFunction.get();
      // Models without communication-type support close right away, with no AP info, phone id or
      // server registration.
      if(!modelFunction.supportsCommunicationtype()) {
         finish();
         overridePendingTransition(0, R.animator.slide_down_info);
         return;
      }

      AmbaConnection connection = AmbaConnection.getInstance();
      connection.BlakcboxApInfo(new AmbaResultJsonListener() {
         @Override
         public void onResult(boolean success, JSONObject jsonObject) {
            // The answer is asynchronous, so nothing is done if the activity is already finishing
            // by the time it arrives.
            if (!isFinishing()) {
               // Fields start empty and are read in order SSID, PASSWORD, INDEX, PHONE_ID, so
               // after a JSONException the catch block sees only the fields read before the
               // failing key; e.g. a missing SSID leaves id and phoneId empty and only a log line
               // follows.
               String phoneId = "";
               String id = "";
               String ssid = "";
               String pass = "";
               try {
                  ssid = jsonObject.getString("SSID");
                  pass = jsonObject.getString("PASSWORD");

                  id = jsonObject.getString("INDEX");

                  phoneId = jsonObject.getString("PHONE_ID");
                  String deviceUUID = runtimeEnv.getDeviceUUID();
                  if (!TextUtils.isEmpty(phoneId) && TextUtils.isEmpty(phoneId)) {

                  } else {
                     // Sends the blackbox index, its SSID and password, and this phone's device
                     // UUID back to the connection.
                     connection.setPhoneId(new AmbaResultListener() {
                        @Override
                        public void onResult(boolean b) {

                        }
                     }, id, ssid, pass, deviceUUID);
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
                  if (TextUtils.isEmpty(id) && TextUtils.isEmpty(phoneId)) {
                     Logger.d("JROH==================", "phoneid, " +
                             "index = null");
                  } else {
                     String deviceUUID = runtimeEnv.getDeviceUUID();
                     if (!TextUtils.isEmpty(phoneId) && TextUtils.isEmpty(phoneId)) {

                     } else {
                        connection.setPhoneId(new AmbaResultListener() {
                           @Override
                           public void onResult(boolean b) {

                           }
                        }, id, ssid, pass, deviceUUID);
                     }
                  }
               } finally {
                  // Runs whether parsing succeeded or failed; registration needs both mobile data
                  // and a stored session id, otherwise the accept-terms action is broadcast and
                  // the screen closes.
                  if (Util.isMobileConnected() && !TextUtils.isEmpty(runtimeEnv.getSessionId())) {
                     requestBlackboxCreate();
                  } else {
                     sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
                     finish();
                     overridePendingTransition(0, R.animator.slide_down_info);
                  }
               }
            }
         }
      });
   }

   /**
    * 블랙박스 등록.
    */
   private void requestBlackboxCreate(){
      // The URL resource is a format string filled with the server base URL.
      String requestUrl = String.format(getResources().getString(R.string.request_blackbox_create),
              RequestHelper.getServerUrl());

      // 등록된 모델 정보 모두 전달
      AmbaConnection connection = AmbaConnection.getInstance();
      // Application context is used, so the UUID does not depend on this activity.
      final String uuid = RuntimeEnv.getInstance(DashcamApplication.getContext()).getUUID();
      final String model = connection.getModelName();

      ModelFunction modelFunction = ModelFunction.get();
      String commYn = modelFunction.supportsCommunicationtype() ? "Y" : "N";

      // If model is null, getBytes throws, the exception is caught, and the body is sent with uuid
      // and model but without nickname and communicationYn.
      Map<String, String> bodyParams = new HashMap<String, String>();
      try {
         bodyParams.put("uuid", uuid);
         bodyParams.put("model", model);
         // Android Base64 with DEFAULT adds line breaks and a trailing newline, so model "AB"
         // becomes "QUI=\n".
         String nickname = new String(Base64.encode(model.getBytes(), Base64.DEFAULT));
         bodyParams.put("nickname", nickname);
         bodyParams.put("communicationYn", commYn);
      } catch (Exception e) {
         e.printStackTrace();
      }

      String strJson = JsonUtil.mapToJsonString(bodyParams);
      // The response comes back through this activity's IContentListListener methods, handled in
      // onListCompleted.
      RequestHelper.requestSgw("blackbox.create", requestUrl, strJson, this, null, handler);
   }

   // Searches for blackboxes on the phone's hotspot, or connects directly when joined to the blackbox AP.
   private void searchBlackboxDevices() {
      // The hotspot check comes first, so with both conditions true only the broadcast search
      // runs.
      if (Util.isApOn(this)) {
         // Results arrive through onAddBlackboxList and onSearchBlackboxComplete.
         BroadcastManager.getSingleton().request(this, searchTimeout);
      } else if (Util.isBlackboxApConnected()) {
         connectToClient();
      }
   }

   private void connectToClient() {
      AmbaConnection connection = AmbaConnection.getInstance();
      // The state is reset before the new client connection, and the outcome is then read in
      // onAmbaStateChanged.
      connection.setNotConnectState();
      connection.connectClient(this);
   }

   private void connectToBlackbox(String ipAddress) {
      AmbaConnection connection = AmbaConnection.getInstance();
      // Same reset as connectToClient, but connects to the IP address found by the broadcast
      // search.
      connection.setNotConnectState();
      connection.connect(this, ipAddress);
   }

   /**
    * Hotspot and Wi-Fi choices start the next screen and finish this one; help opens on top
    * without finishing, so going back returns here.
    */
   @Override
   public void onClick(View view) {
      Intent callIntent;
      if(view == exitLayout){
         finish();
         overridePendingTransition(0, R.animator.slide_down_info);

      } else if(view == hotspotConnectionLayout){
         startActivity(new Intent(this, WelcomActivity.class));
         finish();
         overridePendingTransition(R.animator.slide_up_info, 0);

      } else if(view == wifiConnectionLayout) {
         callIntent = new Intent(this, GuideLineActivity.class);
         // The extra tells GuideLineActivity which guide to show; SelectModelActivity uses the
         // same key.
         callIntent.putExtra("intent_call_type", "intent_call_wifi");
         startActivity(callIntent);
         finish();
         overridePendingTransition(R.animator.slide_up_info, 0);

      } else if(view == helpLayout){
         callIntent = new Intent(this, ConnectionHelpActivity.class);
         startActivity(callIntent);
      }
   }

   @Override
   public void onAddBlackboxList() {
      Logger.d("KCCHO", "[KCCHO] onAddBlackboxList receive");
      ArrayList<BroadcastDeviceEntry> deviceEntryList = BroadcastManager.getSingleton().deviceListArrayList;
      // Connects only when exactly one device is in the list; with none or several nothing is
      // connected from here.
      if(deviceEntryList.size() == 1) {
         String blackboxIp = deviceEntryList.get(0).getValue(BroadcastDeviceEntry.BLACKBOX_IP_ADDRESS);
         connectToBlackbox(blackboxIp);
      }
   }

   @Override
   public void onSearchBlackboxStart() {
      Logger.d(tag, "onSearchBlackboxStart receive");
   }

   @Override
   public void onSearchBlackboxFail() {

   }

   @Override
   public void onSearchBlackboxComplete() {
      Logger.d(tag, "onSearchBlackboxComplete receive");
      // An empty result list after the search ends cancels the broadcast search.
      if(BroadcastManager.getSingleton().deviceListArrayList.size() == 0) {
         BroadcastManager.getSingleton().cancel();
      }
   }

   @Override
   public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
      // Only the blackbox registration worker is handled; a resultCd of "000" in the first header
      // entry is treated as success.
      if (worker instanceof BlackboxCreateWorker) {
         BlackboxCreateWorker createWorker = (BlackboxCreateWorker) worker;

         String code = createWorker.getHeaderInfo().get(0).getValue("resultCd");
         if (code.equals("000")) {
            AmbaConnection connection = AmbaConnection.getInstance();
            String modelId = connection.getModelName();

            Intent intent = new Intent(this, BlackboxRegiCompleteActivity.class);
            intent.putExtra("device_name", modelId);
            startActivity(intent);
         } else {
            sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
         }

         // Both branches close this screen after starting the completion screen or sending the
         // broadcast.
         finish();
      }
   }

   @Override
   public void onParsingException(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onSessionExpired(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onNetworkFailed(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onNetworkBlock(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onListFailed(AbstractContentListWorker listWorker, ContentListRequest request) {
   }
}
