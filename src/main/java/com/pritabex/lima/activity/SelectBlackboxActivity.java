/*
 * Lists the dashcams found by a broadcast search on the phone's hotspot, marks the one the shared
 * AmbaConnection is attached to, and lets the user switch the connection by tapping a row.
 * onCreate starts the first search. Each finished search is merged into deviceList, and nicknames
 * from the server's blackbox list are copied onto matching devices, fetching that list once when
 * logged in. The list is then redrawn and searchHandler starts the next search, so searches repeat
 * while the hotspot stays on. When the connection becomes Connected, the device's AP info is read,
 * its phone id is set to this phone's UUID if needed, and the device may be registered with the
 * server.
 */
package com.pritabex.lima.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.HotspotListAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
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
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxCreateWorker;
import com.pritabex.lima.network.worker.BlackboxListWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for row taps, search results, server responses and progress-dialog
 * cancel. All of these update deviceList, which backs the adapter.
 */
public class SelectBlackboxActivity extends BaseActivity implements AdapterView.OnItemClickListener, IBroadcastDeviceListener, IContentListListener, DialogInterface.OnCancelListener {
	private final String logTag = SelectBlackboxActivity.class.getSimpleName();
	/**
	 * Message code for searchHandler that starts the next broadcast search.
	 */
	public static final int MSG_SEARCH_BLACKBOX = 11;
	private ListView blackboxListView;
	private RelativeLayout exitButton;
	private HotspotListAdapter hotspotListAdapter;
	private AmbaConnection ambaConnection;
	/**
	 * Devices from the latest searches, in the same order as the list rows. Entries kept across
	 * searches keep their nickname and state values.
	 */
	private ArrayList<BroadcastDeviceEntry> deviceList = new ArrayList<BroadcastDeviceEntry>();
	/**
	 * Registered blackboxes from the server. Once it is non-empty, later searches reuse it instead
	 * of asking the server again.
	 */
	private ArrayList<BlackboxListEntry> blackboxList = new ArrayList<BlackboxListEntry>();
	/**
	 * Timeout in milliseconds for the first search from onCreate. Searches started by
	 * searchHandler use searchRetryTimeout.
	 */
	private long searchTimeout = 5000L;
	private long searchRetryTimeout = 7000L;

	private RuntimeEnv runtimeEnv = null;
	/**
	 * Address to connect to once connectionListener sees the current connection closed.
	 */
	private String pendingServerIp = null;
	/**
	 * Set in onDestroy so a late server response does not start another search.
	 */
	private boolean destroyed = false;

	/**
	 * Must run after runtimeEnv is set, because the footer's typeface is read from it.
	 */
	private void initViews() {
		blackboxListView = (ListView) findViewById(R.id.blackbox_listview);
		hotspotListAdapter = new HotspotListAdapter(this,this);
		hotspotListAdapter.setTypeface(RuntimeEnv.getInstance(this).getTypeface());
		blackboxListView.setAdapter(hotspotListAdapter);
		blackboxListView.setOnItemClickListener(this);
		
		// Footer row whose add button opens GuideLineActivity for hotspot setup and closes this
		// screen.
		View view = getLayoutInflater().inflate(R.layout.list_item_new_blackbox_add, null);
		TextView textView = (TextView) view.findViewById(R.id.blackbox_model_name);
		textView.setTypeface(runtimeEnv.getTypeface());
		view.findViewById(R.id.blackbox_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectBlackboxActivity.this, GuideLineActivity.class);
				intent.putExtra("intent_call_type", "intent_call_hotspot");
				startActivity(intent);
				finish();
			}
		});
		// The footer is added as not selectable, so onItemClick is never called for it. Row
		// positions then map straight to deviceList indices.
		blackboxListView.addFooterView(view, Boolean.FALSE, false);
		
		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.animator.slide_down_info);
			}
		});
	}

	/**
	 * Shows the progress dialog, then returns at once for models without communication-type
	 * support.
	 */
	private void requestBlackboxApInfo() {

		ProgressDialogUtility.showProgressDialog(SelectBlackboxActivity.this, this);
		
		ModelFunction mf = ModelFunction.get();
		
		if (!mf.supportsCommunicationtype()) {
			return;
		}
		
		final AmbaConnection amc = AmbaConnection.getInstance();
		
		// Asks the connected device for its SSID, password, index and phone id.
		amc.BlakcboxApInfo(new AmbaResultJsonListener() {
			@Override
			public void onResult(boolean success, JSONObject json) {
				// A reply arriving after the screen started closing is ignored, finally block
				// included.
				if (SelectBlackboxActivity.this.isFinishing()) {
					return;
				}
				
				// Empty defaults let the catch block tell how far parsing got. Fields are read in
				// order SSID, PASSWORD, INDEX, PHONE_ID, and the first missing one throws.
				String ssid = "";
				String password = "";
				String index = "";
				String phoneId = "";

				try {

					ssid = json.getString("SSID");
					password = json.getString("PASSWORD");
					index = json.getString("INDEX");
					phoneId = json.getString("PHONE_ID");

					if (mf.supportsCommunicationtype()) {
						String uuid = runtimeEnv.getDeviceUUID();
						// The phone id is only sent when the device has none or holds another
						// phone's UUID. The result of the call is ignored.
						if (TextUtils.isEmpty(phoneId) || (!TextUtils.isEmpty(phoneId) && !phoneId.equals(uuid))) {

							amc.setPhoneId(new AmbaResultListener() {
								@Override
								public void onResult(boolean result) {
								};
							}, index, ssid, password, uuid);
						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					// If parsing failed before INDEX was read, no phone id is sent. The finally
					// block still runs after this return.
					if (TextUtils.isEmpty(index) && TextUtils.isEmpty(phoneId)) {
						Logger.d("DEVB==================", "phoneid, index = null");
						return;
					}
					
					if (mf.supportsCommunicationtype()) {
						String uuid = runtimeEnv.getDeviceUUID();
						if (TextUtils.isEmpty(phoneId) || (!TextUtils.isEmpty(phoneId) && !phoneId.equals(uuid))) {

							amc.setPhoneId(new AmbaResultListener() {
								@Override
								public void onResult(boolean result) {
								};
							}, index, ssid, password, uuid);
						}
					}
					
					
				} finally {
					// Runs on every path. With a session, the device is registered through
					// blackbox.create, but only on mobile data. Without one, the accept-terms
					// action is broadcast and the dialog is closed.
					if (!TextUtils.isEmpty(runtimeEnv.getSessionId())) {
						if (Util.isMobileConnected())
							requestBlackboxCreate();
					} else {
						SelectBlackboxActivity.this.sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
						ProgressDialogUtility.dismissProgressDialog();
					}
				}
			}
		});
	}

	/**
	 * The reply reaches onListCompleted as a BlackboxCreateWorker. Failures reach the other
	 * IContentListListener callbacks.
	 */
	private void requestBlackboxCreate() {
		String url = String.format(getResources().getString(R.string.request_blackbox_create), RequestHelper.getServerUrl());

		RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());

		String uuid = runtimeEnv.getUUID();
		String model = AmbaConnection.getInstance().getModelName();

		ModelFunction mf = ModelFunction.get();
		// For example, a model with communication-type support sends communicationYn "Y".
		String communicationYn = mf.supportsCommunicationtype() ? "Y" : "N";

		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uuid", uuid);
			params.put("model", model);
			// The nickname is the model name's bytes in Base64 with the DEFAULT flag, which wraps
			// long output and ends it with a newline.
			params.put("nickname", new String(Base64.encode(model.getBytes(), Base64.DEFAULT)));
			params.put("communicationYn", communicationYn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonStr = JsonUtil.mapToJsonString(params);
		RequestHelper.requestSgw("blackbox.create", url, jsonStr, this, null, searchHandler);
	}

	/**
	 * The reply reaches onListCompleted as a BlackboxListWorker.
	 */
	private void requestBlackboxList() {
		String url = String.format(getResources().getString(R.string.request_blackbox_list), RequestHelper.getServerUrl());
		RequestHelper.requestSgw("blackbox.list", url, null, this, null,searchHandler);
	}

	private void updateConnectionStates() {
		String ipAddress = ambaConnection.getServerIpAddress();
		Enums.AmbaConnectionState ambaConnectionState = ambaConnection.getConnectionState();
		if (ipAddress != null) {
			for (int i = 0; i < deviceList.size(); i++) {
				if (TextUtils.equals(ipAddress, deviceList.get(i).getValue(BroadcastDeviceEntry.BLACKBOX_IP_ADDRESS))) {
					if (ambaConnectionState.equals(Enums.AmbaConnectionState.Connected)) {
						deviceList.get(i).setValue(BroadcastDeviceEntry.CURRENT_CONNECTED_STATE, "connected");
					} else {
						deviceList.get(i).setValue(BroadcastDeviceEntry.CURRENT_CONNECTED_STATE, "notconnected");
					}
				} else {
					deviceList.get(i).setValue(BroadcastDeviceEntry.CURRENT_CONNECTED_STATE, "notconnected");
				}
			}
		} else {
			for (int i = 0; i < deviceList.size(); i++) {
				deviceList.get(i).setValue(BroadcastDeviceEntry.CURRENT_CONNECTED_STATE, "notconnected");

			}
		}
	}

	/**
	 * Also closes the progress dialog, so each path that ends a search or request goes through
	 * here.
	 */
	private void refreshList() {
		hotspotListAdapter.setDataSet(deviceList);
		hotspotListAdapter.notifyDataSetChanged();
		ProgressDialogUtility.dismissProgressDialog();
	}

	@Override
	public void onAddBlackboxList() {
	}

	/**
	 * Connected and NotConnected redraw the rows. Connected also starts the AP info exchange.
	 * Other states change nothing here.
	 */
	@Override
	public void onAmbaStateChanged() {
		super.onAmbaStateChanged();
		Enums.AmbaConnectionState ambaConnectionState = AmbaConnection.getInstance().getConnectionState();
		Log.d(logTag, "check current state = " + ambaConnectionState.toString());
		switch (ambaConnectionState) {
		case Connected:
			updateConnectionStates();
			refreshList();
			requestBlackboxApInfo();
			break;
		case NotConnected:
			updateConnectionStates();
			refreshList();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.animator.slide_down_info);
	}

	/**
	 * runtimeEnv and ambaConnection are set before initViews, which reads runtimeEnv. With the
	 * hotspot off, no search starts and only the footer shows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_blackbox);
		overridePendingTransition(R.animator.slide_up_info, 0);
		
		com.pritabex.lima.common.Util.applyTypefaceRecursive(((ViewGroup) getWindow().getDecorView().getRootView()), RuntimeEnv.getInstance(this).getTypeface());
		
		runtimeEnv = RuntimeEnv.getInstance(this);
		ambaConnection = AmbaConnection.getInstance();
		initViews();

		if (Util.isApOn(this)) {
			BroadcastManager.getSingleton().request(this, searchTimeout);
			ProgressDialogUtility.showProgressDialog(SelectBlackboxActivity.this, this);
		}
	}

	/**
	 * Cancels the running search and drops any queued search message, which ends the repeat cycle.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		BroadcastManager.getSingleton().cancel();
		searchHandler.removeMessages(MSG_SEARCH_BLACKBOX);
	}

	@Override
	public void onGeneralNotification(com.pritabex.lima.amba.protocol.Enums.AmbaNotification notification) {
		super.onGeneralNotification(notification);
	}

	/**
	 * Tapping the connected device does nothing. If another device is connected, the chosen
	 * address is saved and the current connection is closed, and connectionListener reconnects
	 * later. From NotConnected, it connects directly. Other states are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String ipAddress = deviceList.get(position).getValue(BroadcastDeviceEntry.BLACKBOX_IP_ADDRESS);
		ambaConnection = AmbaConnection.getInstance();
		Enums.AmbaConnectionState connectionState = ambaConnection.getConnectionState();
		String ambaIpAddress = ambaConnection.getServerIpAddress();
		if (!TextUtils.isEmpty(ambaIpAddress) && ambaIpAddress.equals(ipAddress)) {
			Log.d(logTag, "already connected");
		} else {
			if (connectionState.equals(Enums.AmbaConnectionState.Connected)) {
				pendingServerIp = ipAddress;
				ambaConnection.addListener(connectionListener);
				ambaConnection.disconnect();
			} else if (connectionState.equals(Enums.AmbaConnectionState.NotConnected)) {
				ambaConnection.setNotConnectState();
				ambaConnection.connect(this, ipAddress);
			}
		}
		
		hotspotListAdapter.notifyDataSetChanged();
	}

	// Once the current connection is closed, connects to the device chosen in the list.
	AmbaConnectionListener connectionListener = new AmbaConnectionListener() {

		@Override
		public void onAmbaStateChanged() {
			if (ambaConnection.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
				ambaConnection.setNotConnectState();
				ambaConnection.connect(SelectBlackboxActivity.this, pendingServerIp);
				// Removes itself after one reconnect, so a later disconnect does not reconnect to
				// pendingServerIp again.
				ambaConnection.removeListener(connectionListener);
			}
		}

		@Override
		public void onGeneralNotification(Enums.AmbaNotification ambaNotification) {
		}
	};

	/**
	 * A list reply copies nicknames onto devices with matching UUIDs, redraws and, unless
	 * destroyed, starts the next search. A create reply opens a result screen. In both cases the
	 * dialog is closed.
	 */
	@Override
	public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
		if (worker instanceof BlackboxListWorker) {
			BlackboxListWorker blackboxListWorker = (BlackboxListWorker) worker;
			HeaderEntry headerEntry = blackboxListWorker.getHeaderInfo().get(0);
			String resultCd = headerEntry.getValue("resultCd");
			// Only result code "000" replaces blackboxList. Other codes keep the earlier list.
			if (resultCd.equals("000")) {
				blackboxList = blackboxListWorker.getBodyInfo();
				if (blackboxList.size() > 0) {
					for (int i = 0; i < deviceList.size(); i++) {
						String deviceUUID = deviceList.get(i).getValue(BroadcastDeviceEntry.BLACKBOX_UUID);
						for (int j = 0; j < blackboxList.size(); j++) {
							String registeredUUID = blackboxList.get(j).getValue("uuid");
							// For example, a device with UUID "A" and a server entry with uuid "A"
							// and nickname "Car" gets nickname "Car". The first match wins.
							if (deviceUUID.equals(registeredUUID)) {
								// It means registered blackbox.
								String nickName = blackboxList.get(j).getValue("nickname");
								deviceList.get(i).setValue(BroadcastDeviceEntry.BLACKBOX_NICKNAME, nickName);
								break;
							}
						}
					}
				}
			}
			refreshList();
			if (!destroyed) {
				Message msg = searchHandler.obtainMessage(MSG_SEARCH_BLACKBOX);
				searchHandler.sendMessage(msg);
			}
		} else if (worker instanceof BlackboxCreateWorker) {
			BlackboxCreateWorker blackboxCreateWorker = (BlackboxCreateWorker) worker;
			HeaderEntry headerEntry = blackboxCreateWorker.getHeaderInfo().get(0);
			String resultCd = headerEntry.getValue("resultCd");
			// On success, shows the completion screen and closes this one. A blackbox already
			// registered to this account broadcasts the accept-terms action, one registered to
			// another account and any other failure show their failure screens.
			if (resultCd.equals("000")) {
				Intent intent = new Intent(this, BlackboxRegiCompleteActivity.class);
				intent.putExtra("device_name", ambaConnection.getModelName());
				startActivity(intent);
				finish();
			} else if (resultCd.equals(Util.BLACKBOX_DUPLICATE_ERROR)) {
				SelectBlackboxActivity.this.sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
			} else if (resultCd.equals(Util.BLAKCBOX_ALREADY_REGISTERED)) {
				Intent intent = new Intent(this, RegistFailAlreadyExistActivity.class);
				intent.putExtra(RegistFailAlreadyExistActivity.INTENT_CALL_UUID, runtimeEnv.getUUID());
				startActivity(intent);
			} else {
				startActivity(new Intent(this, RegistFailActivity.class));
			}
		}
		ProgressDialogUtility.dismissProgressDialog();
	}

	/**
	 * Failed list requests only redraw the rows and close the dialog. No next search is posted
	 * from here.
	 */
	@Override
	public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
		if (worker instanceof BlackboxListWorker) {
			refreshList();
		}
	}

	/**
	 * Same handling as onListFailed. Create requests get no handling here.
	 */
	@Override
	public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
		if (worker instanceof BlackboxListWorker) {
			refreshList();
		}
	}

	/**
	 * Same handling as onListFailed.
	 */
	@Override
	public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");
		if (worker instanceof BlackboxListWorker) {
			refreshList();
		}
	}

	/**
	 * Same handling as onListFailed.
	 */
	@Override
	public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");
		if (worker instanceof BlackboxListWorker) {
			refreshList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSearchBlackboxComplete() {
		
		@SuppressWarnings("unchecked")
		ArrayList<BroadcastDeviceEntry> localList = BroadcastManager.getSingleton().deviceListArrayList;
		
		if (localList.size() > 0) {
			
			if (deviceList.size() != 0) {
				
				//이전에 찾은 deviceList에 있었다가 방금 찾은 목록에 없는 device를 제거
				for (int i = deviceList.size() - 1; i >= 0; i--) { 
					boolean stateDelete = true;
					for (int j = 0; j < localList.size(); j++) {

						if (deviceList.get(i).getValue(BroadcastDeviceEntry.BLACKBOX_UUID).equals(localList.get(j).getValue(BroadcastDeviceEntry.BLACKBOX_UUID))) {
							stateDelete = false;
							break;
						}
					}

					if (stateDelete) {
						deviceList.remove(i);
					}

				}

				//방금 찾은 목록에서 deviceList에 이미 있는 device를 제거
				for (int j = localList.size() - 1; j >= 0; j--) {
					boolean stateAdded = false;
					
					for (int i = 0; i < deviceList.size(); i++) {

						if (localList.get(j).getValue(BroadcastDeviceEntry.BLACKBOX_UUID).equals(deviceList.get(i).getValue(BroadcastDeviceEntry.BLACKBOX_UUID))) {

							stateAdded = true;
							break;

						}
					}
					if (stateAdded) {
						localList.remove(j);
					}
				}
				
				//중복제거한 목록에서 새롭게 추가되야할 목록을 추가한다
				if (localList.size() > 0) {
					deviceList.addAll(localList);
				}

			} else {

				deviceList.addAll(localList);
				
			}
		} else {
			// A search that finds nothing empties the list.
			deviceList.clear();
		}

		updateConnectionStates();
		
		// With devices, a session and no cached server list, fetches the list and stops here.
		// onListCompleted then copies nicknames, redraws and posts the next search.
		if (deviceList.size() > 0 && !TextUtils.isEmpty(RuntimeEnv.getInstance(this).getSessionId())) {
			if (blackboxList != null && blackboxList.size() > 0) {
				// it's already registered.
			} else {
				requestBlackboxList();	
				return;
			}
		}
		
		// Without a new request, nicknames come from the cached list, matched by UUID.
		if (blackboxList.size() > 0) {
			for (int i = 0; i < deviceList.size(); i++) {
				String deviceUUID = deviceList.get(i).getValue(BroadcastDeviceEntry.BLACKBOX_UUID);
				for (int j = 0; j < blackboxList.size(); j++) {
					String registeredUUID = blackboxList.get(j).getValue("uuid");
					if (deviceUUID.equals(registeredUUID)) {
						// It means registered blackbox.
						String nickName = blackboxList.get(j).getValue("nickname");
						deviceList.get(i).setValue(BroadcastDeviceEntry.BLACKBOX_NICKNAME, nickName);
						break;
					}
				}
			}
		}

		refreshList();
		
		// Keeps the cycle going: searchHandler starts the next search, whose completion returns
		// here.
		Message msg = searchHandler.obtainMessage(MSG_SEARCH_BLACKBOX);
		searchHandler.sendMessage(msg);
	}

	@Override
	public void onSearchBlackboxFail() {
	}

	@Override
	public void onSearchBlackboxStart() {
	}

	@Override
	public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
		if (worker instanceof BlackboxListWorker) {
			refreshList();
		}
	}

	/**
	 * Built without an explicit Looper, so it uses the looper of the thread constructing the
	 * activity. With the hotspot off, no search starts and the cycle ends.
	 */
	private Handler searchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_SEARCH_BLACKBOX) {

				if (Util.isApOn(DashcamApplication.getContext())) {
					Logger.d("DEVA", "[DEVA] search request~~~~~~");
					BroadcastManager.getSingleton().request(SelectBlackboxActivity.this, searchRetryTimeout);
					// Drops any other queued search message, so only one search request is pending
					// at a time.
					searchHandler.removeMessages(MSG_SEARCH_BLACKBOX);
				}
			}
			return false;
		}
	});
}
