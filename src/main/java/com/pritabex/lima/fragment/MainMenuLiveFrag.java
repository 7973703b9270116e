/*
 * Shows one pager card per registered blackbox from the server's drive-log list, plus a final card
 * for registering a device, and starts remote live viewing from a card. onCreateView sends
 * drivelog.list, and onListCompleted sends each reply to a branch by worker type. Pressing live
 * sends blackbox.stream.check; a "Y" reply sends blackbox.stream, and its reply opens
 * DashcamMediaPlayer. Card buttons carry an index into driveLogEntries in their view tags.
 * clickedButton stays disabled while the live request chain runs and is turned back on by response
 * or failure callbacks.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.LoginActivity;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.activity.NotificationActivity;
import com.pritabex.lima.activity.SelectRegistrationBlackboxActivity;
import com.pritabex.lima.adapter.LiveFragViewPagerAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxStreamCheckEntry;
import com.pritabex.lima.network.entry.BlackboxStreamEntry;
import com.pritabex.lima.network.entry.DriveLogEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxStreamCheckWorker;
import com.pritabex.lima.network.worker.BlackboxStreamWorker;
import com.pritabex.lima.network.worker.DriveLogWorker;
import com.pritabex.lima.player.mediaplayer.DashcamMediaPlayer;
import com.pritabex.lima.util.CircleIndicator;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both card button clicks and network results; every request passes this fragment as the
 * listener together with the shared handler.
 */
public class MainMenuLiveFrag extends MachLinkFragment implements View.OnClickListener, IContentListListener {
	private static final String TAG = "MainMenuLiveFrag";
	/**
	 * Extra keys on the intent that starts DashcamMediaPlayer: stream URL, device uuid and channel
	 * number.
	 */
	public static final String REMOTE_LIVE_URL = "remote_live_url";
	public static final String REMOTE_LIVE_UUID = "remote_live_uuid";
	public static final String CHANNEL_NUM = "channelNum";
	private ViewPager             viewPager;
	private LiveFragViewPagerAdapter pagerAdapter;
	private TextView titleView;
	private CircleIndicator indicator;
	/**
	 * Body of the last blackbox.stream reply; only element 0 is read.
	 */
	private ArrayList<BlackboxStreamEntry> streamEntries;
	/**
	 * Body of the last blackbox.stream.check reply; only element 0 is read.
	 */
	private ArrayList<BlackboxStreamCheckEntry> streamCheckEntries;
	/**
	 * Live button disabled when a stream check starts; later setButtonClickable(null, true) calls
	 * act on this reference.
	 */
	private Button clickedButton;
	/**
	 * Header property key and values that tag drivelog.list requests. onListCompleted reads them
	 * back through request.getHeaderProperty() to tell a full reload from a single-device refresh.
	 */
	private final String typeKey   = "type";
	private final String typeAll   = "type_all";
	private final String typeOne   = "type_one";
	private Handler      handler              = new Handler();
	/**
	 * Null until the first successful full list. Positions match pager pages and the indexes
	 * stored in view tags, and after a non-empty reload the last element is the appended
	 * registration entry.
	 */
	private ArrayList<DriveLogEntry> driveLogEntries      = null;
	private RuntimeEnv             runtimeEnv           = null;
	/**
	 * Key used for the device uuid both in entries and in request header properties.
	 */
	private final String           uuidKey              = "uuid";

	public MainMenuLiveFrag() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_main_menu_live, container, false);
		// 드라이브 로그
		viewPager = (ViewPager) v.findViewById(R.id.frag_main_menu_live_map_viewpager);
		pagerAdapter = new LiveFragViewPagerAdapter(mActivity, this, getChildFragmentManager());

		titleView = (TextView)v.findViewById(R.id.frag_main_menu_live_title);
		indicator = (CircleIndicator) v.findViewById(R.id.frag_main_menu_live_map_viewpager_indicator);
		mActivity.applyTypefaceRecursive((ViewGroup) v);

		runtimeEnv = RuntimeEnv.getInstance(mActivity);
		String userSession = runtimeEnv.getSessionId();
		// With a session, the adapter is attached only when the drivelog.list reply arrives in
		// onListCompleted, so no network means no adapter in this path. Without a session, the
		// adapter is attached at once with no data set. The empty uuid marks the request as a full
		// reload.
		if (!TextUtils.isEmpty(userSession)) {
			if (Util.isMobileConnected() || Util.isWifiConnected()) {
				requestDriveLogList("");
			}
		}
		else {
			viewPager.setAdapter(pagerAdapter);
		}

		return v;
	}

	@Override
	public void onClick(View view) {
		Fragment frag = null;
		Bundle bundle = null;
		// Opens MapSettingFrag with the entry's uuid, model and nickname.
		if (view.getId() == R.id.frag_main_menu_live_map_more_button) {
			frag   = new MapSettingFrag();
			Object tag    = view.getTag(R.id.frag_main_menu_live_map_more_button);
			if(null==tag) {return;}
			int    index  = Integer.parseInt(tag.toString());
			bundle = new Bundle();
			bundle.putString("uuid", driveLogEntries.get(index).getValue("uuid"));
			// The nickname is stored Base64-encoded; flag 0 selects the default decoder, and the
			// bytes are turned into text with the platform default charset.
			byte[] b = Base64.decode(driveLogEntries.get(index).getValue("nickname"),0);
			bundle.putString("nickname", new String(b));
			bundle.putString("modelname", driveLogEntries.get(index).getValue("model"));
			frag.setArguments(bundle);

		}
		else if(view.getId() == R.id.frag_main_menu_live_view) {
			Object tag = view.getTag(R.id.frag_main_menu_live_view);
			if(null==tag) {return;}
			frag   = new CarLocationFrag();
			int    index  = Integer.parseInt(tag.toString());
			bundle = new Bundle();
			bundle.putString("uuid", driveLogEntries.get(index).getValue("uuid"));
			frag.setArguments(bundle);
		}
		else if (view.getId() == R.id.frag_main_menu_live_noti_view_button) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("call", "main");
			mActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_LOGIN);
			return;
		}
		else if(view.getId()== R.id.frag_main_menu_live_location_view_button) {
			Object tag = view.getTag(R.id.frag_main_menu_live_location_view_button);
			if(tag != null) {
				int index = Integer.parseInt(tag.toString());
				showFullProgress();
				requestDriveLogList(driveLogEntries.get(index).getValue("uuid"));
			}
			return;
		}
		else if (view.getId() == R.id.frag_main_menu_live_button) {
			Object tag = view.getTag(R.id.frag_main_menu_live_button);
			if (tag == null) {
				return;
			}
			if (isWhetherDuplicateClicks()) {
				return;
			}
			setButtonClickable(view, false);
			showFullProgress();
			int index = Integer.parseInt(tag.toString());
			requestStreamCheck(driveLogEntries.get(index).getValue(uuidKey));
			return;
		}else if(view.getId() == R.id.frag_main_menu_live_regist_device_button) {
			Intent intent = new Intent(mActivity, SelectRegistrationBlackboxActivity.class);
			String[] uuidArray = extractUuids(driveLogEntries);
			if(uuidArray != null && uuidArray.length > 0) {
				intent.putExtra("intent_call_entry_data", uuidArray);
			}

			mActivity.startActivity(intent);
			return;
		}

		// Only reached by the two branches that build a fragment; other branches return earlier.
		if(null==frag) {
			return;
		}

		mActivity.stackFragment(frag);
	}

	/**
	 * collect the uuid of every drive log entry
	 */
	private String[] extractUuids(ArrayList<DriveLogEntry> driveLogEntries) {
		if (null == driveLogEntries) {
			return null;
		}

		if (driveLogEntries.size() <= 0) {
			return null;
		}

		String[] uuids = new String[driveLogEntries.size()];

		for (int index = 0, count = driveLogEntries.size(); index < count; index++) {
			DriveLogEntry entry = driveLogEntries.get(index);
			String uuid = entry.getValue(this.uuidKey);
			uuids[index] = uuid;
		}

		return uuids;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar is reconfigured on each resume: all three buttons are hidden and the badge
		// button is shown.
		mTitlebar.setTitle(R.string.label_cloud_tap_title);
		mTitlebar.setButtons(TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
		mTitlebar.showBadgeButton(true);
		mTitlebar.setListener(titlebarListener);

		// Makes the title visible again after onDestroyView hid it.
		if(null!=titleView){
			titleView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only ALARM presses act: with no session they open login for a result, otherwise the
	 * notification screen.
	 */
	private TitleBarFrag.TitlebarListener    titlebarListener = new TitleBarFrag.TitlebarListener() {
		@Override
		public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
			if (type == TitleBarFrag.ButtonType.ALARM) {
				String sessionId = RuntimeEnv.getInstance(DashcamApplication.getContext()).getSessionId();
				if (TextUtils.isEmpty(sessionId)) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					intent.putExtra("call", "main");
					mActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_LOGIN);
				} else {
					Intent intent = new Intent(mActivity, NotificationActivity.class);
					mActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_NOTIFICATION);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clears the pager's child views and hides the title when the view is torn down.
		if(viewPager!=null){
			viewPager.removeAllViews();
		}
		if(null != titleView){
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only logs the camera connection state for this request code; nothing else changes.
		if (requestCode == 45067) {
			Log.d(TAG, "result ok");
			if (AmbaConnection.getInstance().getConnectionState() == Enums.AmbaConnectionState.Connected) {
				Log.d(TAG, "connected");
			} else {
				Log.d(TAG, "not disconnected");
			}
		}
	}

	@Override
	public void onListCompleted(AbstractContentListWorker alWorker, ContentListRequest request) {

		if (alWorker instanceof DriveLogWorker) {
			DriveLogWorker          worker   = (DriveLogWorker) alWorker;
			ArrayList<DriveLogEntry> bodyInfo = worker.getBodyInfo();

			String resultCode = worker.getHeaderInfo().get(0).getValue("resultCd");

			HashMap<String, String> properties = request.getHeaderProperty();
			if (null != properties) {
				String type = properties.get(typeKey);
				// A full reload first clears the old indicator dots, pager views and entries, so
				// that pages from an earlier list do not remain.
				if(TextUtils.equals(type, typeAll)) {
					if(driveLogEntries!=null && driveLogEntries.size()>0) {
						indicator.removeAllViews();
						viewPager.removeAllViews();
						driveLogEntries.clear();
					}

					if (!TextUtils.equals(resultCode, "000")) {
						com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti)+" ["+resultCode+"]");
					} else {
						if(null==bodyInfo || bodyInfo.size()<=0) {
						}else
						{
							// The reply body becomes the list, and the connected device is moved
							// first. A synthetic entry marked blackbox_regist=true is then
							// appended, so the pager shows one more page than there are devices.
							this.driveLogEntries = bodyInfo;

							if(null != runtimeEnv && !TextUtils.isEmpty(runtimeEnv.getUUID())) {
								moveCurrentUuidToFront();
							}

							if(driveLogEntries.size()>=1){
								DriveLogEntry item = new DriveLogEntry();
								item.setValue("blackbox_regist", "true");
								driveLogEntries.add(item);
							}
							pagerAdapter.setDataSet(driveLogEntries);
						}
					}

					viewPager.setAdapter(pagerAdapter);
					// The indicator is set only above one entry. For example, one device plus the
					// registration entry gives 2 entries, so dots are shown; an empty reply leaves
					// the list empty or null, and no dots are set.
					if(null != driveLogEntries && driveLogEntries.size() > 1) {
						indicator.setViewPager(viewPager,
								getResources().getDimensionPixelSize(R.dimen.y18),
								getResources().getDimensionPixelSize(R.dimen.y24));
					}
				}else
				{
					// A single-device refresh swaps in the first body item for each entry with the
					// same uuid. It then re-sets the adapter to redraw the pages and restores the
					// page that was showing.
					if(TextUtils.equals(resultCode, "000")) {
						if(driveLogEntries != null) {
							for(int i = 0 ; i < driveLogEntries.size(); i++){
								EntryBase entry = bodyInfo.get(0);
								if(TextUtils.equals(entry.getValue(uuidKey), driveLogEntries.get(i).getValue(uuidKey))){
									driveLogEntries.remove(i);
									driveLogEntries.add(i, (DriveLogEntry) entry);
									int index = viewPager.getCurrentItem();
									viewPager.setAdapter(pagerAdapter);
									viewPager.setCurrentItem(index);
								}
							}
						}
					}else
					{
						com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti)+" ["+resultCode+"]");
					}

				}
			}

		}
		// blackbox.stream
		else if (alWorker instanceof BlackboxStreamWorker) {
			BlackboxStreamWorker worker = (BlackboxStreamWorker) alWorker;
			String resultCode = worker.getHeaderInfo().get(0).getValue("resultCd");

			// Checks monthly usage again before playing. For example, useLiveView 31 with
			// limitLiveView 30 shows the over-time dialog with 30. A missing or zero value skips
			// the check, and a non-numeric value is caught and playback continues.
			if (resultCode.equals("000")) {

				String uuid = "";
				String channelNum = "";

				// uuid from request and channelNum
				HashMap<String, String> properties = request.getHeaderProperty();
				if (null != properties) {
					uuid = properties.get(uuidKey);
					channelNum = properties.get("channelNum");
				}

				this.streamEntries = worker.getBodyInfo();
				String useLiveViewStr = streamEntries.get(0).getValue("useLiveView");
				String limitLiveViewStr = streamEntries.get(0).getValue("limitLiveView");

				if (!TextUtils.isEmpty(useLiveViewStr) && !TextUtils.isEmpty(limitLiveViewStr)) {
					try {
						int useLiveView = Integer.parseInt(useLiveViewStr);
						int limitLiveView = Integer.parseInt(limitLiveViewStr);
						if (useLiveView > 0 && limitLiveView > 0 && useLiveView > limitLiveView) {
							showOverTimeDialog(limitLiveView);
							setButtonClickable(null, true);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The uuid and channel number come back from this request's header properties,
				// which requestBlackboxStream filled from the stream check reply.
				String streamUrl = streamEntries.get(0).getValue("streamUrl");
				if (!TextUtils.isEmpty(streamUrl)) {
					Intent intent = new Intent(getActivity(), DashcamMediaPlayer.class);
					intent.putExtra(REMOTE_LIVE_URL, streamUrl);
					intent.putExtra(CHANNEL_NUM, channelNum);
					if (!TextUtils.isEmpty(uuid)) {
						intent.putExtra(REMOTE_LIVE_UUID, uuid);
					}

					startActivity(intent);
				} else {
					com.pritabex.lima.common.Util.showToast(getActivity(), "BLACKBOX STREAM URL : empty");
				}

			} else {
                com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti)+" ["+resultCode+"]");
			}

			// Turns the live button back on after a stream reply; the over-limit path does this
			// itself before returning.
			setButtonClickable(null, true);
		}
		// blackbox.stream.check
		else if (alWorker instanceof BlackboxStreamCheckWorker) {
			BlackboxStreamCheckWorker worker = (BlackboxStreamCheckWorker) alWorker;
			String resultCode = worker.getHeaderInfo().get(0).getValue("resultCd");

			// On success the same usage limit check as the stream branch runs first, using the
			// check reply's values.
			if (resultCode.equals("000")) {
				String uuid = "";

				// uuid from request
				HashMap<String, String> properties = request.getHeaderProperty();
				if (null != properties) {
					uuid = properties.get(uuidKey);
				}

				this.streamCheckEntries = worker.getBodyInfo();
				String streamYN = streamCheckEntries.get(0).getValue("streamYN");
				String channelNum  = streamCheckEntries.get(0).getValue("channelNum");
				String useLiveViewStr =streamCheckEntries.get(0).getValue("useLiveView");
				String limitLiveViewStr =streamCheckEntries.get(0).getValue("limitLiveView");
				if(!TextUtils.isEmpty(useLiveViewStr) && !TextUtils.isEmpty(limitLiveViewStr)) {
					try {
						int useLiveView = Integer.parseInt(useLiveViewStr);
						int limitLiveView = Integer.parseInt(limitLiveViewStr);
						if(useLiveView > 0 && limitLiveView > 0 && useLiveView > limitLiveView) {
							showOverTimeDialog(limitLiveView);
							setButtonClickable(null, true);
							return;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				// "Y" sends the stream start request with this reply's channel number, leaving the
				// button disabled until that reply arrives. It also empties the stored exit time,
				// so showUnavailableDialog will not treat the last exit as recent.
				if (TextUtils.equals(streamYN, "Y")) {
					requestBlackboxStream(uuid, "F", "START", channelNum);
					SharedPreferences prefs = mActivity.getSharedPreferences("REMOTE_LIVEVIEW", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("PREFS_KEY_REMOTE_LIVEVIEW_EXIT_TIME", "");
					editor.commit();
				} else {
					setButtonClickable(null, true);
					// If streamStatusDetail is missing or not numeric, the value stays -1 and
					// showStreamStatusDialog falls to its retry dialog. A detail of 0 shows no
					// dialog and continues to hideFullProgress.
					int detailInt = -1;
					try {
						detailInt = Integer.parseInt(streamCheckEntries.get(0).getValue("streamStatusDetail"));
					} catch(Exception ex) {
						ex.printStackTrace();
					}

					if(0 != detailInt) {
						showStreamStatusDialog(detailInt, uuid);
						return;
					}
				}

			} else {
				setButtonClickable(null, true);

				// Result 402 gets the unavailable dialog; any other failure code is shown in a
				// toast.
				if (resultCode.equals("402")) {
					showUnavailableDialog();
				} else {
                    com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti)+" ["+resultCode+"]");
				}
			}
		}
		hideFullProgress();
	}

	@Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onListFailed("+worker+", "+request+")");
		setButtonClickable(null, true);
		hideFullProgress();
	}

	@Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkBlock("+worker+", "+request+")");
		setButtonClickable(null, true);
		hideFullProgress();
	}

	@Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkFailed("+worker+", "+request+")");
		setButtonClickable(null, true);
		hideFullProgress();
	}

	@Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onParsingException("+worker+", "+request+")");
		setButtonClickable(null, true);
		hideFullProgress();
	}

	@Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onSessionExpired("+worker+", "+request+")");
		setButtonClickable(null, true);
		hideFullProgress();
	}

	// request to the WEB Server about DRIVELOG.LIST
	private void requestDriveLogList(String uuid) {
		String dlServerUrl = String.format(getResources().getString(R.string.request_drivelog_list), RequestHelper.getServerUrl());

		try {
			JSONObject request = new JSONObject();

			JSONArray uuids = new JSONArray();
			if(!TextUtils.isEmpty(uuid)) {
				uuids.put(uuid);
			}
			request.put("uuids", uuids);
			request.put("limit", "");
			String requestBody = JsonUtil.replaceJsonchar(request.toString());
			// an empty uuid list is tagged as a request for all drive logs
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put(typeKey, TextUtils.isEmpty(uuid)?typeAll:typeOne);

			RequestHelper.requestSgw("drivelog.list", dlServerUrl, requestBody, MainMenuLiveFrag.this, headers, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * uuid and channelNum go into the header properties as well as the body; onListCompleted reads
	 * them back to fill the player intent.
	 */
	private void requestBlackboxStream(String uuid, String connectType, String mode, String channelNum) {
		String dlServerUrl = String.format(getResources().getString(R.string.request_blackbox_stream), RequestHelper.getServerUrl());

		try {
			JSONObject request = new JSONObject();
			request.put("uuid", uuid);
			request.put("position", connectType);
			request.put("status", mode);
			request.put("reqTime", "");
			String requestBody = JsonUtil.replaceJsonchar(request.toString());

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put(uuidKey, uuid);
			headers.put("channelNum", channelNum);

			RequestHelper.requestSgw("blackbox.stream", dlServerUrl, requestBody, MainMenuLiveFrag.this, headers, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * check whether the exit time (in milliseconds) lies within the last 30 seconds
	 * @param exitTime
	 * @return
	 */
	private boolean isExitTimeRecent(String exitTime){
		try {
			long currentTime = System.currentTimeMillis();
			long exitTimeValue = Long.parseLong(exitTime);
			long gapInSecond = (long)((currentTime - exitTimeValue)*0.001);

			if(gapInSecond <= 30)
				return true;
			return false;
		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * set the current click enable/disable
	 *
	 * @param clickable
	 */
	private void setButtonClickable(View view, boolean clickable) {
		Button button = clickedButton;
		if (null != view) {
			// findViewById with the view's own id returns the view itself, so this casts the
			// clicked view to Button.
			button        = (Button) view.findViewById(view.getId());
			clickedButton = button;
		}

		if (null != button) {
			clickedButton.setClickable(clickable);
		}
	}

	/**
	 * show dialog which can display the liveView failed.
	 */
	private void showStreamCheckFailedDialog(final String uuid) {
		Logger.v(TAG, "showStreamCheckFailed()");

		String title   = getResources().getString(R.string.dialog_stream_check_faild_title);
		String contents = getResources().getString(R.string.dialog_stream_check_faild_contents);
		MessageDialog dialog = new MessageDialog(mActivity);
		dialog.setTitle(R.string.information);
		dialog.setMainText(title);
		dialog.setSubCenterText(contents);
		dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
		dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.retry);
		dialog.setListener(new DialogBase.DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog fialog, DialogBase.ButtonIndex index) {
				if (DialogBase.ButtonIndex.BUTTON_2 == index) {
					requestStreamCheck(uuid);
				} else {
					fialog.dismiss();
				}
				return true;
			}
		});
		dialog.show();

		ProgressDialogUtility.dismissProgressDialog();
	}

	/**
	 * The monthly limit value is formatted into the message, and the dialog shows a single confirm
	 * button.
	 */
	private void showOverTimeDialog(int limitedTime) {
		Logger.v(TAG, "showStreamCheckFailedOverTime()");

		String title   = getResources().getString(R.string.str_exceeded_usage_time_for_month);
		String contents = getResources().getString(R.string.str_remote_streaming_mins_per_month, limitedTime);
		MessageDialog dialog = new MessageDialog(mActivity);
		dialog.setTitle(R.string.information);
		dialog.setMainText(title);
		dialog.setSubCenterText(contents);
		dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
		dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
		dialog.setListener(new DialogBase.DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
				dialog.dismiss();
				return true;
			}
		});
		dialog.show();

		ProgressDialogUtility.dismissProgressDialog();
	}

	/**
	 * show dialog for connect the system which can display the liveView failed.
	 */
	private void showUnavailableDialog() {
		Logger.v(TAG, "showStreamCheckFailedUnavailable()");

		String title   = getResources().getString(R.string.dialog_stream_check_fail_by_unavailable_title);
		String contents = getResources().getString(R.string.dialog_stream_check_fail_by_unavailable_contents);

		// The exit time is read from the REMOTE_LIVEVIEW preferences. When it lies within the last
		// 30 seconds, the title switches to the ending-connection text and the body is left empty.
		SharedPreferences prefs = mActivity.getSharedPreferences("REMOTE_LIVEVIEW", Context.MODE_PRIVATE);
		String exitTime = prefs.getString("PREFS_KEY_REMOTE_LIVEVIEW_EXIT_TIME", "");
		if(!TextUtils.isEmpty(exitTime) && isExitTimeRecent(exitTime)){
			title = getResources().getString(R.string.str_ending_an_existing_connection);
			contents = "";
		}

		MessageDialog dialog = new MessageDialog(mActivity);
		dialog.setTitle(R.string.information);
		dialog.setMainText(title);
		dialog.setSubCenterText(contents);
		dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
		dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
		dialog.setListener(new DialogBase.DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
				dialog.dismiss();
				return true;
			}
		});
		dialog.show();

		ProgressDialogUtility.dismissProgressDialog();
	}

	/**
	 * show dialog telling that streaming is blocked while a video is being uploaded.
	 */
	private void showVideoUploadFailedDialog(final int streamDetail) {
		Logger.v(TAG, "showStreamCheckFailedVideoUploading()");
		String title = "";

		switch (streamDetail) {
			case 3 :
				title = getResources().getString(R.string.str_stream_status_failed_video_upload_driving_big_shock);
				break;
            case 4 :
				title = getResources().getString(R.string.str_stream_status_failed_video_upload_parking_big_shock);
				break;
			case 5 :
				title = getResources().getString(R.string.str_stream_status_failed_video_upload_sos_video);
				break;
		}

		String contents = getResources().getString(R.string.str_stream_status_failed_video_upload_message);
		MessageDialog dialog = new MessageDialog(mActivity);
		dialog.setTitle(R.string.information);
		dialog.setMainText(title);
		dialog.setSubCenterText(contents);
		dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
		dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
		dialog.setListener(new DialogBase.DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
				dialog.dismiss();
				return true;
			}
		});
		dialog.show();

		ProgressDialogUtility.dismissProgressDialog();
	}

	// picks the failure dialog matching the stream status detail code
	private void showStreamStatusDialog(int streamDetail, String uuid) {
		switch (streamDetail) {
			case 1:
				showUnavailableDialog();
				break;
			case 3:
			case 4:
			case 5:
				showVideoUploadFailedDialog(streamDetail);
				break;
			case 6:
				showUnavailableDialog();
				break;
			case 7:
				showUnavailableDialog();
				break;
			default:
				showStreamCheckFailedDialog(uuid);
				break;
		}
	}

	// request to the WEB Server about BLACKBOX.STREAM.CHECK
	private void requestStreamCheck(final String uuid) {
		String dlServerUrl = String.format(getResources().getString(R.string.request_blackbox_stream_check), RequestHelper.getServerUrl());

		try {
			JSONObject request = new JSONObject();
			request.put("uuid", uuid);
			String requestBody = JsonUtil.replaceJsonchar(request.toString());
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put(uuidKey, uuid);

			RequestHelper.requestSgw("blackbox.stream.check", dlServerUrl, requestBody, MainMenuLiveFrag.this, headers, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * move the current connected device(car) information to the first position.
	 */
	private void moveCurrentUuidToFront(){

		if(driveLogEntries == null || driveLogEntries.size() <= 1)
			return;

		String uuid = runtimeEnv.getUUID();
		for(int i = 0; i < driveLogEntries.size(); i++){
			DriveLogEntry dlogEntity = driveLogEntries.get(i);
			if(TextUtils.equals(uuid, dlogEntity.getValue(uuidKey))){
				if(i != 0){
					driveLogEntries.remove(i);
					driveLogEntries.add(0, dlogEntity);
				}
				break;
			}
		}
	}


}
